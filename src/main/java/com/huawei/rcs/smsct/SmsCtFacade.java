package com.huawei.rcs.smsct;

import android.content.Context;

import com.huawei.sci.SciIm;
import com.huawei.sci.SciImCb;

/**
*the smsct module interface,application call the interface to use the smsct module function
*
*/
public class SmsCtFacade {
    private static boolean initialized = false;
    private static SmsCtCallbackImpl callback;

    /**
    *SmsCt module init,use to set smsct module's callback
    *
    */
    public static int init(Context context) {
        // Repeat calls return 0 and keep the first callback and its context, so a later context is
        // never used.
        if (initialized) {
            return 0;
        }
        callback = new SmsCtCallbackImpl(context);
        SciImCb.setSmsCtCallback(callback);
        // Set only after the callback is registered with SciImCb.
        initialized = true;
        return 0;
    }

    /**
    *SmsCt module's interface, use to send sms messages
    *
    */
    public static int sendMessage(String dest, String content, SciIm.SmsCtSendMsg sendMessage) {
        return SciIm.smsCtSendMsg(dest, content, sendMessage);
    }

    /**
    *SmsCt module's interface,use to get the max message content length
    */
    public static int getMaxMessageLength() {
        return SciIm.smsCtGetMaxMsgLen();
    }

}
