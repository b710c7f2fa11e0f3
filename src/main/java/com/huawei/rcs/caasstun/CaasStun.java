/*
 * Bridges app code to the native STUN detection service: init captures the local broadcast manager
 * and registers the receive callback, stunAlloc and stunFree manage detection objects, and
 * stunCheck sends a request. Results arrive asynchronously in the callback and are rebroadcast
 * locally as EVENT_STUN_RESULT intents.
 */
package com.huawei.rcs.caasstun;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.sci.SciLog;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspStun;
import com.huawei.usp.UspSys;
import com.huawei.usp.UspSysCb;

/**
 * Stun检测业务
 */
public class CaasStun {
	private static final String TAG = "CaasStun";
	/**
	 * Set only by init; the callback dereferences it, so init must run before any result arrives.
	 */
	private static LocalBroadcastManager mLocalBroadcastManager;
	public static final String EVENT_STUN_RESULT = "com.huawei.rcs.login.STUN_RESULT";

	// Stun事件
	public static final String PARAM_STUN_ID = "stun_id";
	public static final String PARAM_STUN_RESULT = "stun_result";

	public static final int EN_USTUN_RESULT_NOT_DETECT = 0; // 表示没有检测
	public static final int EN_USTUN_RESULT_NORMAL_RSP = 1; // 表示检测成功
	public static final int EN_USTUN_RESULT_NOT_RSP = 2; // 表示检测地址失败

	public static int init(Context context) {
		SciLog.logApi(TAG, "init");

		CaasStun.mLocalBroadcastManager = LocalBroadcastManager
				.getInstance(context);

		int iRet = UspStun.setCallback(mOnRecvMsg);

		return iRet;
	}

	public static int stunAlloc() {
		int instId = UspSys.getInitialInstanceId();
		// The returned ID is what stunCheck and stunFree expect.
		return UspStun.objAlloc(instId, 0);
	}

	public static int stunFree(int iStunID) {
		// Non-positive IDs are skipped; the method returns 0 either way.
		if (iStunID > 0) {
			UspStun.objFree(iStunID);
		}

		return 0;
	}

	public static int stunCheck(int iStunID, String serverAddr, int serverPort,
			int icount) {
		int instId = UspSys.getInitialInstanceId();
		SciLog.logApi(TAG, "stunCheck");
		// 消息7：Stun检测请求
		final UspMessage msg = new UspMessage(instId, 7, 0,
				iStunID, 0);
		// 参数0：服务器地址，1：服务器端口，2：检测次数
		msg.addString(0, serverAddr);
		msg.addUint(1, serverPort);
		msg.addUint(2, icount);
		// Returns only the send status; the detection outcome comes later through the callback.
		return msg.send();

	}

	private static UspSysCb mOnRecvMsg = new UspSysCb()
	{
		@Override
		public int onRecvMsg(UspMessage uspMsg) {
			
			// 解析消息，参数10为结果码
			int retCode = uspMsg.getUint(10,
					0);

			switch (uspMsg.getMsg()) {
			// Stun处理，消息100为检测结果
			case 100: {
				Intent intentStun = new Intent(EVENT_STUN_RESULT);

				// The source resource ID tells listeners which allocated STUN object produced this
				// result.
				intentStun.putExtra(PARAM_STUN_ID, uspMsg.getSrcResId());
				intentStun.putExtra(PARAM_STUN_RESULT, retCode);

				mLocalBroadcastManager.sendBroadcast(intentStun);

				SciLog.logNty(TAG, "EVENT_STUN_RESULT: " + retCode);
			}
				break;

			default:
				break;
			}

			return 0;
		}
	};	
		
}
