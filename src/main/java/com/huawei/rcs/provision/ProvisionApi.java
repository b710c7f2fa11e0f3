/*
 * Wraps the SciProvision calls for registration, password reset and change, and IMSI-based
 * automatic registration, and turns their asynchronous results into local broadcasts. The
 * constructor registers mCallback, which maps each result's operation type and status to the
 * public TYPE_ and STATUS_ constants and broadcasts them under BROADCAST_ACCOUNT. For IMSI
 * registration, statuses 408 and 409 start an SMS step: the short-message info is fetched once and
 * cached, and the SMS is then either announced with STATUS_SEND_SMS or sent through SmsManager. A
 * successful send triggers a result query, whose answer returns as TYPE_GET_SM_RESULT, with
 * isInquirying and iSendSMSTime tracking it between callbacks.
 */
package com.huawei.rcs.provision;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;

import com.huawei.rcs.login._LoginApi;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciProvision;
import com.huawei.sci.SciProvisionCb;
import com.huawei.sci.SciSys;

public class ProvisionApi
{
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_STATUS = "status";
    public static final String PARAM_MESSAGE = "message";
    private static final String TAG = ProvisionApi.class.getSimpleName();

    /**
     * These operation codes are carried in PARAM_TYPE; mapScOpTypeToSa turns SC types 0 to 10 into
     * 100 to 110, and SC types 12 and 13 into 111 and 112.
     */
    public static final int TYPE_REGISTER = 100;
    public static final int TYPE_RESETPWD = 101;
    public static final int TYPE_CHANGEPWD = 102;
    public static final int TYPE_QUERYCLNGS = 103;
    public static final int TYPE_CHANGECLNGS = 104;
    public static final int TYPE_QUERYCFD = 105;
    public static final int TYPE_CHANGECFD = 106;
    public static final int TYPE_REGISTERWITHBOSS = 107;
    public static final int TYPE_QUERYUSERPACKAGES = 108;
    public static final int TYPE_QUERYBALANCE = 109;
    public static final int TYPE_QUERYPACKAGES = 110;
    public static final int TYPE_REGISTER_WITH_IMSI = 111;
    public static final int TYPE_GET_SM_RESULT = 112;

    /**
     * These status codes are carried in PARAM_STATUS after mapScStatusToSa, and they overlap SC's
     * own numbers. For example, SC 205 becomes 316, while 205 here is STATUS_SERVER_BUSY, which
     * comes from SC 503.
     */
    public static final int STATUS_SUCCESS = 200; ///<success.
    /**
     * Only sendFeeMsg broadcasts this status; SC status 201 maps to STATUS_DUPLICATE_REGISTER
     * instead.
     */
    public static final int STATUS_SEND_SMS = 201;///<send message.
    public static final int STATUS_INVALID_IMSI = 202;///<invalid imsi.
    public static final int STATUS_INTERNAL_ERROR = 203;///<internal error.
    public static final int STATUS_INVALID_REQUEST = 204;///<invalid request.
    public static final int STATUS_SERVER_BUSY = 205;///<service busy.
    public static final int STATUS_SERVER_ERROR = 206;///<server error.
    public static final int STATUS_REQUEST_TIMEOUT = 207;///<time out.
    public static final int STATUS_SERVER_UNREACHABLE = 208;///<server unreachable.
    public static final int STATUS_UNKNOWN_ERROR = 209;///<unknown error.

    public static final int STATUS_DUPLICATE_REGISTER = 313;
    public static final int STATUS_WRONG_VERIFY_CODE = 314;
    public static final int STATUS_WRONG_ORIGINAL_PWD = 315;
    public static final int STATUS_OUTTIME_VERIFY_CODE = 316;
    public static final int STATUS_WRONG_USERNAME_FORMAT = 317;
    public static final int STATUS_REQUEST_VERIFY_CODE_FAILED = 318;
    public static final int STATUS_REQUEST_USER_NOT_EXISTED = 319;
    public static final int STATUS_FAILED_RESET_PWD = 320;
    public static final int STATUS_VERIFY_CODE_MISSED = 321;

    // For verify account via SMS
    public static final int STATUS_SHORT_MESSAGE_REQUEST = 322;
    public static final int STATUS_SHORT_MESSAGE_RESEND_REQUEST = 323;
    public static final int STATUS_SHORT_MESSAGE_SEND_FAILED = 324;
    public static final int STATUS_TEMP_NA_NET_UNAVAILABLE = 325;
    public static final int STATUS_RMVED_USER = 326;

    public static final String BROADCAST_ACCOUNT = "com.huawei.rcs.ACCOUNT";

    public static final int CONFIG_MINOR_TYPE_DEFAULT = Integer.MAX_VALUE;

    /**
     * mCallback is set by a field initializer, so it already exists when the body registers it;
     * mContext must also be set here, because the callback broadcasts through it.
     */
    public ProvisionApi(Context context)
    {
        mContext = context;
        SciProvisionCb.setCallback(mCallback);
    }

    public static int setConfig(int majorType,int minorType,String value)
    {
        return 0;
    }

    public static String getConfig(int majorType,int minorType)
    {
        return null;
    }

    ///<注册
    public int requestVeriyCodeForRegister( String countryCode, String userName){
        return SciProvision.requestVeriyCodeForRegister(countryCode, userName);
    }
    public int commitRegister(String countryCode, String userName, String userPwd, String verifyCode){
        return SciProvision.commitRegister(countryCode, userName, userPwd, verifyCode);
    }
    public int stopRegister() {
        SciLog.d(TAG, "stopRegister() enter,");
        return SciProvision.stopRegister();
    }

    ///<重置密码
    public int requestVeriyCodeForResetPwd(String countryCode, String userName) {
        return SciProvision.requestVeriyCodeForResetPwd(countryCode, userName);
    }
    public int commitResetPwd(String countryCode, String userName, String userPwd, String verifyCode) {
        return SciProvision.commitResetPwd(countryCode, userName, userPwd, verifyCode);
    }
    public int stopResetPwd() {
        SciLog.d(TAG, "stopResetPwd() enter,");
        return SciProvision.stopResetPwd();
    }

    ///<修改密码
    public int changePwd(String countryCode, String userName, String userOldPwd, String userPwd) {
        return SciProvision.changePwd(countryCode, userName, userOldPwd, userPwd);
    }
    public int stopChangePwd() {
        SciLog.d(TAG, "stopChangePwd() enter,");
        return SciProvision.stopChangePwd();
    }
    
    ///<触发自动注册
    public int requestForRegisterWithImsi(String strParm){
    	SciLog.d(TAG, "requestForRegisterWithImsi() enter, parameter is " + SciSys.encryptData(strParm));
        return SciProvision.requestForRegisterWithImsi(strParm);
    }

    ///<触发自动注册查询短信
   protected int  requestSmResultForRegisterWithImsi(String strCorrelateid, int iRetryCount) {
    	SciLog.d(TAG, "getSmResultForRegisterWithImsi() enter, correlateid is " + strCorrelateid + ", retryCount is " + iRetryCount);
        return SciProvision.getSmResultForRegisterWithImsi(strCorrelateid, iRetryCount);
    }

    ///<取消注册操作
    protected int stopInquirySMS(int iStopMsgType){
    	SciLog.d(TAG, "stopInquirySMS() enter, count is " + iStopMsgType);
    	return SciProvision.stopOperation(iStopMsgType);
    }
   
    private Context mContext;
    /**
     * Filled by the first successful getShortMessageInfo and reused by every later 408 or 409;
     * nothing in this class clears it.
     */
    private ShortMessageInfo mShortMessageInfo = null;
    /**
     * True while a TYPE_GET_SM_RESULT query is outstanding; inquiryServerReceiveSMS sets it and
     * the callback clears it.
     */
    private boolean isInquirying = false;
    /**
     * Retry count passed with each result query; it starts at 0, grows by one per query and is
     * never reset in this class.
     */
    private int iSendSMSTime = 0;

    /**
     * Each field is a one-element array, so that SciProvision.getShortMessageInfo can fill element
     * 0 as an out-parameter.
     */
    protected static class ShortMessageInfo {
    	
    	public ShortMessageInfo() {
    		
    	}
    	public String[] number = new String[1];
    	public int[] smCharge = new int[1];
    	public String[] correlateId = new String[1];
    	public String[] message = new String[1];
    	  
    	/**
    	 * Returns true only when some array is null or is not exactly one element long; a freshly
    	 * built object returns false.
    	 */
    	public boolean isEmty() {
    		if ((null != number) && (1 == number.length)
    			&& (null != smCharge) && (1 == smCharge.length)
    			&& (null != correlateId) && (1 == correlateId.length)
    			&& (null != message) && (1 == message.length)) {
    			return false;
    		} else {
    			return true;
    		}
    	}
    }
    
    /**
     * Builds a fresh holder and lets SciProvision fill it; on failure it returns null rather than
     * a half-filled object.
     */
    protected ShortMessageInfo getShortMessageInfo() {
    	SciLog.d(TAG, "getShortMessageInfo() enter.");
    	ShortMessageInfo result = new ShortMessageInfo();
    	if (result.isEmty()) {
    		return null;
    	}
    	// iResult is logged. A non-zero iResult means the call failed, and then null is returned.
    	int iResult = SciProvision.getShortMessageInfo(result.number, result.smCharge, result.correlateId, result.message);
    	SciLog.d(TAG, "getShortMessageInfo result : iResult = " + iResult
    					+ ", number is " + result.number[0]
    					+ ", smCharge is " + result.smCharge[0]
    					+ ", correlateId is " +result.correlateId[0]	
    					+ ", message is " + result.message[0]);
    	if (0 != iResult) {
    		return null;
    	}
    	return result;
    }
    
///登陆鉴权回调
    protected SciProvisionCb.Callback mCallback = new SciProvisionCb.Callback()
    {
        @Override
        public void sciProvCbPostProvisionResult(int opType, int status, String showMsg) 
        {
            SciLog.d("ProvisionApi", "SC call ProvisionApi.sciProvCbPostProvisionResult. "
                + "optype:" + opType + " status:" + status + " showMsg:" + showMsg);
            boolean isSendBroacCast = true;
            // opType is replaced by its mapped value first, so the comparisons below use TYPE_
            // constants, while status stays the raw SC code until just before broadcasting.
            opType = mapScOpTypeToSa(opType);
            if (opType == TYPE_REGISTER_WITH_IMSI) {
            	
            	// A new IMSI registration result ends any pending SMS-result query; stopInquirySMS
            	// is passed the mapped code 112.
            	if(isInquirying) {
            		isInquirying = false;
            		stopInquirySMS(TYPE_GET_SM_RESULT);
            	}
            	isSendBroacCast = handlerStatus(status);
            } else if (opType == TYPE_GET_SM_RESULT) {
            		isInquirying = false;
           			isSendBroacCast = handlerStatus(status);    
            }

            // Only handlerStatus can suppress the broadcast, and only for these two operation
            // types; every other result is broadcast.
            if (!isSendBroacCast) {
            	return;
            }
            
            //注册或登陆成功,保存登陆信息
            if ((0 == status) && ((TYPE_REGISTER_WITH_IMSI == opType) || (TYPE_GET_SM_RESULT == opType))) {
            	_LoginApi.saveLoginSuccessInfo();
            }

            status = mapScStatusToSa(status);
            Intent intent = new Intent(BROADCAST_ACCOUNT);
            intent.putExtra(PARAM_TYPE, opType);
            intent.putExtra(PARAM_STATUS, status);
            intent.putExtra(PARAM_MESSAGE, showMsg);

            // An unknown SC operation type is still broadcast, with PARAM_TYPE set to -1.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            
        }
    };

    /**
     * Codes without a case pass through unchanged, so SC 300 would be broadcast as 300; 213 and
     * 214 both become STATUS_INVALID_IMSI.
     */
    protected int mapScStatusToSa(int status) {
        SciLog.d(TAG, " mapScStatusToSa(), status = " + status);
        int result = -1;
        switch(status) {
            case 0   : result = STATUS_SUCCESS;
                break;
            case 201 : result = STATUS_DUPLICATE_REGISTER;
                break;
            case 202 : result = STATUS_WRONG_VERIFY_CODE;
                break;
            case 203 : result = STATUS_WRONG_ORIGINAL_PWD;
                break;
            case 204 : result = STATUS_INVALID_REQUEST;
                break;
            case 205 : result = STATUS_OUTTIME_VERIFY_CODE;
                break;
            case 206 : result = STATUS_SERVER_ERROR;
                break;
            case 207 : result = STATUS_WRONG_USERNAME_FORMAT;
                break;
            case 208 : result = STATUS_REQUEST_VERIFY_CODE_FAILED; 
                break; 
            case 209 : result = STATUS_REQUEST_USER_NOT_EXISTED; 
                break; 
            case 210 : result = STATUS_FAILED_RESET_PWD; 
                break; 
            ///<注意SC返回为214但是等同于此处为213，
            case 213 :
            case 214 : result = STATUS_INVALID_IMSI;
                break;
            case 402 : result = STATUS_VERIFY_CODE_MISSED;
                break;
            case 408 : result = STATUS_SHORT_MESSAGE_REQUEST;
                break;
            case 409 : result = STATUS_SHORT_MESSAGE_RESEND_REQUEST;
                break;
            case 419 : result = STATUS_SHORT_MESSAGE_SEND_FAILED;
                break;
            case 503 : result = STATUS_SERVER_BUSY;
            	break;
            case 999 : result = STATUS_UNKNOWN_ERROR;
                break;
            case 900 : result = STATUS_REQUEST_TIMEOUT;
                break;
            case 901 : result = STATUS_SERVER_UNREACHABLE;
                break;
            default:
            {
                result = status;
                break;
            }
        }
        return result;
    }
    
    /**
     * Returns false only for 408 and 409 once the SMS step has started. If the short-message info
     * cannot be read, they return true, so the status is still broadcast. Every other status
     * returns true, whether it is listed or not.
     */
    protected boolean handlerStatus(int iStatus) {
    	SciLog.d(TAG, " status = " + iStatus);
    	boolean result = true;
    	switch(iStatus) {
    		case 0: 	///<注册成功
    		case 204: 	///<无效消息
    		case 206: 	///<SC内部错误
    		case 213: 	///<SC约定，下发短信
    		case 214: 	///<不合法IMSI
    		case 419: 	///<发送短信切换语音通道
    		case 503: 	///<业务繁忙
    		case 900: 	///<信令发送失败
    		case 901: 	///<服务器不可达
    		case 999: 	///<未知错误
    			result = true;
    			break;
    		case 408: 	///<服务器建议下发短信
    		case 409: 	///<服务器建议重新下发短信
    			// getSMSCenterInfo may already have sent the SMS or announced it before this line
    			// reads the cache it filled.
    			getSMSCenterInfo();
    			result = (null == mShortMessageInfo);
    			break;
    	}
    	return result;
    }
    
    /**
     * SC type 11, and any code outside 0 to 13, gives -1.
     */
    protected int mapScOpTypeToSa(int type) {
        SciLog.d(TAG, " mapScOpTypeToSa(), type = " + type);
        int result = -1;
        switch(type) {
            case 0   : result = TYPE_REGISTER;
                break;
            case 1   : result = TYPE_RESETPWD;
                break;
            case 2   : result = TYPE_CHANGEPWD;
                break;
            case 3   : result = TYPE_QUERYCLNGS;
                break;
            case 4   : result = TYPE_CHANGECLNGS;
                break;
            case 5   : result = TYPE_QUERYCFD;
                break;
            case 6   : result = TYPE_CHANGECFD;
                break;
            case 7   : result = TYPE_REGISTERWITHBOSS;
                break;
            case 8   : result = TYPE_QUERYUSERPACKAGES;
                break;
            case 9   : result = TYPE_QUERYBALANCE;
                break;
            case 10   : result = TYPE_QUERYPACKAGES;
                break;
            case 12   : result = TYPE_REGISTER_WITH_IMSI;
                break;
            case 13   : result = TYPE_GET_SM_RESULT;
                break;
            default : result = -1;
                break;
        }
        return result;
    }
    
    protected void getSMSCenterInfo() {
    	
    	// The info is fetched only while the cache is empty, so a 409 after a successful 408
    	// reuses the same number, message and correlateId.
    	if (null == mShortMessageInfo) {
    		mShortMessageInfo = getShortMessageInfo();
    	}
    	if ((null == mShortMessageInfo) || (mShortMessageInfo.isEmty())) {
    		SciLog.d(TAG, "getSMSCenterInfo() failed.");
    		return;
    	}
    	// Reached only with a usable cache, which sendFeeMsg and requestSendSMS then read without
    	// null checks.
    	sendFeeMsg();
    	SciLog.d(TAG, "getSMSCenterInfo() success.");
    }
    
    protected void sendFeeMsg() {
    	// A charge flag of 1 holds back the send: listeners get STATUS_SEND_SMS with an empty
    	// message, and since requestSendSMS is public, it can start the send later. Any other
    	// value sends at once.
    	if (1 == mShortMessageInfo.smCharge[0]) {
    		Intent intent = new Intent(BROADCAST_ACCOUNT);
    		intent.putExtra(PARAM_TYPE, TYPE_REGISTER_WITH_IMSI);
            intent.putExtra(PARAM_STATUS, STATUS_SEND_SMS);
            intent.putExtra(PARAM_MESSAGE, "");

            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            
    	} else {
    		requestSendSMS();
    	}
    }
   
    /**
     * Returns true once SmsManager accepts the request; the real outcome arrives later in
     * smsbroadcastReceiver. The receiver is registered before sending, so the sent-result
     * broadcast cannot arrive before anything is listening.
     */
    public boolean requestSendSMS() {
    	
    	// Sent by this app only: from Android 14 a receiver of an app's own broadcast must say so.
    	// Before Android 13, a signature permission keeps other apps' broadcasts out.
    	if (Build.VERSION.SDK_INT >= 33) {
    		mContext.registerReceiver(smsbroadcastReceiver, new IntentFilter("com.huawei.rcs.send.sms"),
    				Context.RECEIVER_NOT_EXPORTED);
    	} else {
    	mContext.registerReceiver(smsbroadcastReceiver, new IntentFilter("com.huawei.rcs.send.sms"),
    			mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    	}
    	SciLog.d(TAG, "requestSendSMS() enter. number is " + mShortMessageInfo.number[0]
    				+ ", message is " + mShortMessageInfo.message[0]);
    	try {
			SmsManager smsManager = SmsManager.getDefault();
			// Request code 0 with a plain action Intent; FLAG_IMMUTABLE is set from API 23 on,
			// because Android 12 and later reject a PendingIntent that declares no mutability.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("com.huawei.rcs.send.sms"),
					Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
			smsManager.sendTextMessage(mShortMessageInfo.number[0], null, mShortMessageInfo.message[0], pendingIntent, null);
			return true;
		} catch (Exception ex) {
			SciLog.e(TAG, "sendSMS failed. error is " + ex.getMessage());
			// Unregistering here means a request that threw does not leave the receiver
			// registered.
			mContext.unregisterReceiver(smsbroadcastReceiver);
			return false;
		}
    }
    
    /**
     * isInquirying is set before the query, so that a TYPE_REGISTER_WITH_IMSI result arriving in
     * the meantime stops it. The post-increment sends 0 on the first query, then 1, 2 and so on.
     */
    protected int inquiryServerReceiveSMS() {
    	isInquirying = true;
    	return requestSmResultForRegisterWithImsi(mShortMessageInfo.correlateId[0], iSendSMSTime++);
    }
    
    /**
     * Handles the one-shot result of the sent SMS; each path unregisters the receiver exactly
     * once, the failed-query path before it returns and all others at the end.
     */
    private BroadcastReceiver smsbroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			switch (getResultCode()) {
				// Activity.RESULT_OK means the SMS was sent. A non-zero return from the query
				// means it did not start, so no TYPE_GET_SM_RESULT follows.
				case Activity.RESULT_OK:
					
					// SMS sent: ask the server whether it has received it
					int iResult = 1;
					iResult = inquiryServerReceiveSMS();
					if (0 != iResult) {
						SciLog.e(TAG, "getSmResultForRegisterWithImsi failed");
						mContext.unregisterReceiver(smsbroadcastReceiver);
						return;
					}
					break;
					
				// These are SmsManager's generic-failure, radio-off and null-PDU codes; they are
				// only logged, and no broadcast is sent for them.
				case 1:
				case 2:
				case 3:
					SciLog.e(TAG, "send sms failed");
					break;
				default:
					break;
			}
			mContext.unregisterReceiver(smsbroadcastReceiver);
			
		}
		
	};
 
}
