package com.huawei.rcs.contact;

import android.content.Context;
import android.graphics.Bitmap;

import com.huawei.rcs.log.LogApi;

/**
 * This entity contains all the My presence Information.
 */
public class MyInfo {
    /** the field value is stored successfully */
    public static final int UPDATE_ITEM_SUCCESS = 0;
    /** the field value is not stored because of internal error */
    public static final int UPDATE_ITEM_FAIL_UNKNOWN = 1;
    /** the field value length is over the maximum number */
    public static final int UPDATE_ITEM_FAIL_VALUE_LENGTH_OVER_MAX = 2;
    /** the phone photo is over the maximum number */
    public static final int UPDATE_ITEM_FAIL_PHOTO_OVER_MAX = 3;
	
    /**
     * Null until setMyPresence is called.
     */
    private Presence myPresence;
		
	/**
	 * The type selects which of my items is uploaded. The return value is CapabilityApi's result
	 * code.
	 */
	public int updateItem(Context context, long type, String value){
		return CapabilityApi.getInstance(context).uploadMyInfo(type, value);
	}
	public int updateItem(Context context, long type, Bitmap photo){
		return CapabilityApi.getInstance(context).uploadMyIcon(photo);
	}
	/**
	 * Removing means uploading an empty string for the item. No separate delete call is made.
	 */
	public int removeItem(Context context, long type){
		return updateItem(context, type, "");
	}	
    public Presence getMyPresence(){
        return myPresence;
    }	
    protected void setMyPresence(Presence presence){
        this.myPresence = presence;
    }
    public Bitmap getPhoto(Context context){
        // Fetched from CapabilityApi, not from myPresence.
        return CapabilityApi.getInstance(context).getMyIcon();
    }
    
	/**
	 * update status type
	 * @param statusType the constant defined in Presence:EN_STATUS_TYPE_*
	 * @return @see UPDATE_ITEM_SUCCESS
	 * @see UPDATE_ITEM_FAIL_UNKNOWN
	 * @see UPDATE_ITEM_FAIL_VALUE_LENGTH_OVER_MAX
	 * @see UPDATE_ITEM_FAIL_PHOTO_OVER_MAX
	 */
	public int updateStatus(Context context, int statusType){
	    LogApi.i("Contact_MyInfo", "updateStatus statusType : " + statusType);
        String status = null;
        // Each EN_STATUS_TYPE_* maps to the decimal string of its own value. For example,
        // EN_STATUS_TYPE_BUSY (1) becomes "1".
        switch (statusType) {
            case Presence.EN_STATUS_TYPE_ONLINE:
                status = "0";
                break;
            case Presence.EN_STATUS_TYPE_BUSY:
                status = "1";
                break;
            case Presence.EN_STATUS_TYPE_AWAY:
                status = "2";
                break;
            case Presence.EN_STATUS_TYPE_CALLING:
                status = "3";
                break;
            case Presence.EN_STATUS_TYPE_OFFLINE:
                status = "4";
                break;
            case Presence.EN_STATUS_TYPE_MEETING:
                status = "5";
                break;
            case Presence.EN_STATUS_TYPE_NO_DISTURBING:
                status = "6";
                break;
            case Presence.EN_STATUS_TYPE_REPAST:
                status = "7";
                break;
            default:
                break;
        }
        
	    // Any statusType outside 0..7 is rejected here and nothing is uploaded.
	    if(status == null){
	        LogApi.e("Contact_MyInfo", "updateStatus statusType is invalid, statusType : " + statusType);
	        return UPDATE_ITEM_FAIL_UNKNOWN;
	    }
	    // 4 is the status item type
		return updateItem(context, 4L, status);
	}
}
