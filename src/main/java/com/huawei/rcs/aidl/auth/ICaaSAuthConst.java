/*
 * Constants shared by the auth service and its clients: the bind action, result codes 0 for
 * success and 1 for failure, the result bundle keys, and the event name.
 */
package com.huawei.rcs.aidl.auth;

public class ICaaSAuthConst {
	public static final String CAAS_ACTION_SERVICE_AUTH = "com.huawei.rcs.service.auth.CaaSAuthService";

	//认证结果
	public static final int AUTH_SUCCESS = 0; //认证成功
	public static final int AUTH_FAILED = 1; // 认证失败

	public static final String PARAM_APP_AUTH_RETCODE = "app_auth_retcode"; // 认证结果
	public static final String PARAM_APP_AUTH_NUMBER = "app_home_number"; // 本机号码

	public static final String BROADCAST_APPLICATION_AUTH_RESLULT = "com.huawei.rcs.caasompaidl.BROADCAST_APPLICATION_AUTH_RESLULT"; //认证广播
}
