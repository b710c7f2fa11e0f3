/*
 * Receives SmsCt callbacks registered through SciImCb and turns them into in-app local broadcasts.
 * A status change becomes an EVENT_IPMESSAGE_STATUS_CHANGED intent carrying the message id and
 * state code. An incoming message is wrapped in an IpMessage and broadcast as
 * EVENT_IPMESSAGE_INCOMING. A delivery receipt is only decoded and logged. All instances share one
 * static broadcast manager, which the constructor sets.
 */
package com.huawei.rcs.smsct;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.message.IpMessage;
import com.huawei.sci.SciImCb;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
*SMSCT module callback implements class
*achieve the function of the callback after call to send messages
*
*/
public class SmsCtCallbackImpl implements SciImCb.SmsCtCallback {
    private static String logTag = "ImSmsCtCbImpl";
    /**
     * Static, so constructing another instance replaces the manager used by every instance.
     */
    private static LocalBroadcastManager broadcastManager = null;
    Context context;
    /**
    *Constructor,use to get broadCastManager
    *
    */
    SmsCtCallbackImpl(Context context) {
        this.context = context;
        // LocalBroadcastManager delivers intents only to receivers registered within this app's
        // process.
        broadcastManager = LocalBroadcastManager.getInstance(this.context);
    }

    /* (non-Javadoc)
     * @see com.huawei.sci.SciImCb.SmsCtCallback#sciImSmsCtCbMsgStatus(java.lang.String, int)
     */
    public int sciImSmsCtCbMsgStatus(String pcMsgId, int iStateCode) {
        LogApi.d("TAG", "sciImSmsCtCbMsgStatus pcMsgId = "+pcMsgId+ " iStateCode = "+iStateCode);
        
        // Receivers read the extras under the keys global_message_id and status_code.
        Intent intent = new Intent("com.huawei.rcs.message.EVENT_IPMESSAGE_STATUS_CHANGED");
        intent.putExtra("global_message_id", pcMsgId);
        intent.putExtra("status_code", iStateCode);

        // Returns 1 to the stack when there is no manager to broadcast with, and 0 once the intent
        // has been sent.
        if(null == broadcastManager) {
            LogApi.e("TAG", "sciImSmsCtCbMsgStatus smsctLocalBroadcastManager = null");
            return 1;
        } else {
            broadcastManager.sendBroadcast(intent);
        }
        return 0;
    }

    /* (non-Javadoc)
     * @see com.huawei.sci.SciImCb.SmsCtCallback#sciImSmsCtCbRecvMsg(java.lang.String, java.lang.String, java.lang.String, java.lang.String, com.huawei.sci.SciImCb.SmsCtRecvMsg)
     */
    public int sciImSmsCtCbRecvMsg(
        String pcMsgId, 
        String pcName, 
        String pcUri, 
        String pcNum,
        SciImCb.SmsCtRecvMsg imSmsCtRecvMsg) {
        // Logs the full message text and raw byte array at debug level.
        LogApi.d(logTag, "sciImSmsCtCbRecvMsg pcMsgId = "+pcMsgId
            +" pcName = "+pcName
            +" pcUri = "+pcUri
            +" pcNum = "+pcNum
            +" pcMsg = "+imSmsCtRecvMsg.pcSmsMsg
            +" iMsgClass = "+imSmsCtRecvMsg.iMsgClass
            +" iLongMsgSum = "+imSmsCtRecvMsg.iLongMsgSum
            +" iLongMsgId = "+imSmsCtRecvMsg.iLongMsgId
            +" iLongMsgSeq = "+imSmsCtRecvMsg.iLongMsgSeq
            +" byte array = "+Arrays.toString(imSmsCtRecvMsg.array));
        
        // The schedule delivery time, length and data coding go through the constructor. The
        // long-message sequence, sum and id, class, priority, text and bytes are set afterwards.
        IpMessage incomingMessage = new IpMessage(
            new PeerInfo(pcName, pcNum, pcUri), 
            pcMsgId, 
            imSmsCtRecvMsg.pcScheduleDeliverTime,  
            imSmsCtRecvMsg.iMsgLen,  
            imSmsCtRecvMsg.pcDataCoding);
        
        //copy the received fields into the message
        incomingMessage.setLongMsgSeq(imSmsCtRecvMsg.iLongMsgSeq);
        incomingMessage.setLongMsgSum(imSmsCtRecvMsg.iLongMsgSum);
        incomingMessage.setMsgClass(imSmsCtRecvMsg.iMsgClass);
        incomingMessage.setPriotity(imSmsCtRecvMsg.iPriority);
        incomingMessage.setSmsMsg(imSmsCtRecvMsg.pcSmsMsg);
        incomingMessage.setByteArray(imSmsCtRecvMsg.array);
        incomingMessage.setLongMsgId(imSmsCtRecvMsg.iLongMsgId);
        
        // Receivers take the whole IpMessage from the "message" extra rather than from separate
        // fields.
        Intent intent = new Intent("com.huawei.rcs.message.EVENT_IPMESSAGE_INCOMING");
        intent.putExtra("message", incomingMessage);

        if(null == broadcastManager) {
            LogApi.e("TAG", "sciImSmsCtCbRecvMsg smsctLocalBroadcastManager = null");
            return 1;
        } else {
            broadcastManager.sendBroadcast(intent);
        }
        return 0;
    }

    /* (non-Javadoc)
     * @see com.huawei.sci.SciImCb.SmsCtCallback#sciImSmsCtCbRecvReceipt(com.huawei.sci.SciImCb.SmsCtReceipt)
     */
    public int sciImSmsCtCbRecvReceipt(
        SciImCb.SmsCtReceipt smsCtReceipt) {
        
        // A null receipt or a receipt without a byte array skips decoding and logging, but the
        // method still returns 0.
        if(null != smsCtReceipt && null != smsCtReceipt.array) {
            try {
                // Overwrites pcSmsMsg on the caller's receipt object with the bytes decoded as
                // UCS2. If that charset is unsupported, the catch only logs and the field keeps
                // its earlier value.
                smsCtReceipt.pcSmsMsg = new String(smsCtReceipt.array, "UCS2");
            } catch (UnsupportedEncodingException e) {
                LogApi.e(logTag, "smsCtReceipt create string failed:"+e);
            }
          
            LogApi.d(logTag, "sciImSmsCtCbRecvReceipt pcMsgId = "+smsCtReceipt.pcMsgId
                +" iMsgStatus = "+smsCtReceipt.iMsgStatus
                +" pcMsg = "+smsCtReceipt.pcSmsMsg);
        }
        // Receipts are never broadcast, so this callback reports success whatever happened above.
        return 0;
    }
}
