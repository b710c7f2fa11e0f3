/*
 * Persists user notification, picture and IM display preferences as single keys in the private
 * "setting_config" shared preferences, the same file ClientApi uses. initialApi must be called
 * first to store the context. Until then every setter silently does nothing and every getter
 * returns its fallback. Each setter commits synchronously and ignores whether the write succeeded.
 * Defaults differ by key: the notify flags default to true, auto-accept and scale to false and 0,
 * and the IM name to "System Message".
 */
package com.huawei.rcs.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *  User's configs save or get 
 *
 */
public class SettingsApi {
    /**
     *  Context 
     */
    private static Context ctx;
    
    /**
     * Initialize function
     * 
     * @param cxt
     * @return none
     */
    public static void initialApi(Context cxt) {
        // The context is kept as given; a later call replaces it, and passing null returns every
        // method to its no-context behaviour.
        ctx = cxt;
    }
    
    public static void setAutoAcceptPicture(boolean isAutoAcceptPic) {
    	// Without a context the value is dropped with no error, so callers cannot tell it was not
    	// saved.
    	if (null == ctx) {
    		return;
    	}
    	SharedPreferences sp = ctx.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
    	sp.edit().putBoolean("key_auto_accept_picture", isAutoAcceptPic).commit();
    }
    
    public static boolean getAutoAcceptPicture() {
    	if (null == ctx) {
    		return false;
    	}
    	SharedPreferences sp = ctx.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
    	// false both here and in the no-context branch, so auto-accept stays off unless it is set.
    	return sp.getBoolean("key_auto_accept_picture", 
    										  false);
    }

    /**
     *  Save the message of default picture scale 
     * 
     * @param scale
     */
    public static void setPictureScale(int scale) {
    	if (null == ctx) {
    		return;
    	}
    	SharedPreferences sp = ctx.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
    	// Any int is stored as is; no range is checked.
    	sp.edit().putInt("key_picture_scale", scale).commit();
    }
    
    /**
     *  Get the message of default picture scale
     * 
     * @return the saved picture scale, 0 by default
     */
    public static int getPictureScale() {
    	if (null == ctx) {
    		return 0;
    	}
    	SharedPreferences sp = ctx.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
    	// 0 when unset, the same value the no-context branch returns.
    	return sp.getInt("key_picture_scale", 
    								 0);
    }
    
    /**
     * 用于保存RCSE客户端设置界面中，设置通知的状态。
     * 【说明】该函数一般由上层设置界面使用，也可以由客户端其他任意界面使用。
     * @param isReqNotify TRUE 表示收到请求状态为：收通知。
     *                    FALSE 表示收到请求状态为：收请求静默。
     */
    public static void setRequestNotify(boolean isReqNotify) {
    	if (null == ctx) {
    		return;
    	}
    	SharedPreferences sp = ctx.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
    	sp.edit().putBoolean("key_request_notify", isReqNotify).commit();
    }
   
    /**
     * 用于获取RCSE客户端设置界面中，设置通知的状态。
     * 【说明】该函数一般由上层设置界面使用，也可以由客户端其他任意界面使用。
     * @return TRUE 表示收到请求状态为：收通知。
     *         FALSE 表示收到请求状态为：收请求静默。
     */
    public static boolean getRequestNotify() {
    	if (null == ctx) {
    		// Notify getters return true with no context, matching their stored default, so
    		// notifications read as on before initialApi.
    		return true;
    	}
    	SharedPreferences sp = ctx.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
    	return sp.getBoolean("key_request_notify", true);
    }
    
    public static void setRequestPopupNotify(boolean isReqNotify) {
    	if (null == ctx) {
    		return;
    	}
    	SharedPreferences sp = ctx.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
    	// Popup, sound and vibrate each have their own key, so changing one leaves the main notify
    	// flag untouched.
    	sp.edit().putBoolean("key_request_popup_notify", isReqNotify).commit();
    }
    
    public static boolean getRequestPopupNotify() {
    	if (null == ctx) {
    		return true;
    	}
    	SharedPreferences sp = ctx.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
    	return sp.getBoolean("key_request_popup_notify", true);
    }
    
    public static void setRequestSoundNotify(boolean isReqNotify) {
    	if (null == ctx) {
    		return;
    	}
    	SharedPreferences sp = ctx.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
    	sp.edit().putBoolean("key_request_sound_notify", isReqNotify).commit();
    }
    
    public static boolean getRequestSoundNotify() {
    	if (null == ctx) {
    		return true;
    	}
    	SharedPreferences sp = ctx.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
    	return sp.getBoolean("key_request_sound_notify", true);
    }
    
    public static void setRequestVibrateNotify(boolean isReqNotify) {
    	if (null == ctx) {
    		return;
    	}
    	SharedPreferences sp = ctx.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
    	sp.edit().putBoolean("key_request_vibrate_notify", isReqNotify).commit();
    }
    
    public static boolean getRequestVibrateNotify() {
    	if (null == ctx) {
    		return true;
    	}
    	SharedPreferences sp = ctx.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
    	return sp.getBoolean("key_request_vibrate_notify", true);
    }

    /**
     * 用于保存RCSE客户端设置界面中，设置群组聊天信息是否也收到独立的通知消息的标记。
     * 【说明】该函数一般由上层设置界面使用，也可以由客户端其他任意界面使用。
     * @param isReqNotify TRUE 表示收到请求状态为：收通知。
     *                    FALSE 表示收到请求状态为： 收请求不通知。
     */
    public static void setRequestGroupChatNotify(boolean isReqNotify) {
    	if (null == ctx) {
    		return;
    	}
    	SharedPreferences sp = ctx.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
    	// This key ends in _group_chat, unlike the other notify keys, so getter and setter must
    	// use exactly this string.
    	sp.edit().putBoolean("key_request_notify_group_chat", isReqNotify).commit();
    }
    
    /**
     * 用于获取RCSE客户端设置界面中，设置群组聊天信息是否也收到独立的通知消息的标记。
     * 【说明】该函数一般由上层设置界面使用，也可以由客户端其他任意界面使用。
     * @return TRUE 表示收到请求状态为：收通知。
     *         FALSE 表示收到请求状态为： 收请求不通知。
     */
    public static boolean getRequestGroupChatNotify() {
    	if (null == ctx) {
    		return true;
    	}
    	SharedPreferences sp = ctx.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
    	// Group-chat notifications default to on when nothing is stored.
    	return sp.getBoolean("key_request_notify_group_chat", true);
    }
    
    /**
     * 用于保存RCSE客户端设置界面中，设置展示通知的状态。
     * 【说明】该函数一般由上层设置界面使用，也可以由客户端其他任意界面使用。
     * @param isReqDispNotify TRUE 表示收到请求状态为：收通知。
     *                        FALSE 表示收到请求状态为：收请求静默。
     */
    public static void setRequestDisplayNotify(boolean isReqDispNotify) {
    	if (null == ctx) {
    		return;
    	}
    	SharedPreferences sp = ctx.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
    	sp.edit().putBoolean("key_request_display_notify", isReqDispNotify).commit();
    }
    
    /**
     * 用于获取RCSE客户端设置界面中，设置展示通知的状态。
     * 【说明】该函数一般由上层设置界面使用，也可以由客户端其他任意界面使用。
     * @return TRUE 表示收到请求状态为：收通知。
     *         FALSE 表示收到请求状态为：收请求静默。
     */
    public static boolean getRequestDisplayNotify() {
    	if (null == ctx) {
    		return true;
    	}
    	SharedPreferences sp = ctx.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
    	return sp.getBoolean("key_request_display_notify", true);
    }    

    /**
     * 用于保存RCSE客户端设置界面中，设置发送已读回执的标记。
     * 【说明】该函数一般由上层设置界面使用，也可以由客户端其他任意界面使用。
     * @param isSendReqDispNotify TRUE 表示收到请求状态为：发送已读回执。
     *                        FALSE 表示收到请求状态为：不发送已读回执。
     */
    public static void setSendRequestDisplayNotify(boolean isSendReqDispNotify) {
    	if (null == ctx) {
    		return;
    	}
    	SharedPreferences sp = ctx.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
    	// Read-receipt sending is saved under its own key, separate from the display-notify flag.
    	sp.edit().putBoolean("key_send_request_display_notify", isSendReqDispNotify).commit();
    }    
    
    /**
     * 用于获取RCSE客户端设置界面中，设置发送已读回执的标记。
     * 【说明】该函数一般由上层设置界面使用，也可以由客户端其他任意界面使用。
     * @return TRUE 表示收到请求状态为：发送已读回执。
     *         FALSE 表示收到请求状态为：不发送已读回执。
     */
    public static boolean getSendRequestDisplayNotify() {
    	if (null == ctx) {
    		return true;
    	}
    	SharedPreferences sp = ctx.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
    	// Read receipts default to being sent when nothing is stored.
    	return sp.getBoolean("key_send_request_display_notify", 
    			true);
    }    
   
    /**
     * 用于保存RCSE客户端IM查看中，系统消息的显示姓名。
     * 【说明】该函数一般由IM模块内部使用，也可以由客户端其他任意界面使用。
     * @param strName 系统消息的显示姓名。
     */
    public static void setSystemIMName(String strName) {
    	if (null == ctx) {
    		return;
    	}
    	SharedPreferences sp = ctx.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
    	// Passing null to putString removes the key in SharedPreferences, so the getter then falls
    	// back to its default name.
    	sp.edit().putString("key_im_sys_message_name", strName).commit();
    }

    /**
     * 用于获取RCSE客户端IM查看中，系统消息的显示姓名。
     * 【说明】该函数一般由IM模块内部使用，也可以由客户端其他任意界面使用。
     * @return 系统消息的显示姓名。
     */
    public static String getSystemIMName() {
    	// One default covers both the missing context and the missing key.
    	String strDefault = "System Message";
    	if (null == ctx) {
    		return strDefault;
    	}
    	SharedPreferences sp = ctx.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
    	return sp.getString("key_im_sys_message_name", strDefault);
    }    

    
}
