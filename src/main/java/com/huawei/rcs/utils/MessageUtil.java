/*
 * Shared messaging constants: a broadcast action with its extra keys for missed calls, map-link
 * pieces, preference keys and image compression limits. Helpers format a timestamp relative to now
 * and swap the two coordinates in a map link. They also read a vCard file into a VCardEntry
 * through a SciVcard handle and take a URI's user part, falling back to the input.
 */
package com.huawei.rcs.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.huawei.rcs.message.VCardEntry;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciVcard;

public class MessageUtil 
{

    public static final String MESSAGE_MISSCALL_RECEIVED            = "com.huawei.rcs.messaging.MESSAGE_MISSCALL_RECEIVED";
    public static final String MESSAGE_MISSCALL_RECEIVED_KEY_CALLER = "caller";
    public static final String MESSAGE_MISSCALL_RECEIVED_KEY_CALLEE = "callee";
    public static final String MESSAGE_MISSCALL_RECEIVED_KEY_TIMESEC = "timesec";
    public static final String MESSAGE_MISSCALL_RECEIVED_KEY_REASON = "reason";

    /**
     * A location message is MAP_HEADER plus "lat,lon", optionally followed by the "&"-prefixed
     * title, subTitle and version parts defined below.
     */
    public static final String MAP_HEADER = "http://maps.google.com/?q=";
    public static final String LOCATION_SEPARATOR = "&";
    public static final String LOCATION_MAP_TITLE    = LOCATION_SEPARATOR + "title=";
    public static final String LOCATION_MAP_SUBTITLE = LOCATION_SEPARATOR + "subTitle=";
    public static final String LOCATION_MAP_VERSION  = LOCATION_SEPARATOR + "version=1.0";

    public static final String AUTO_ACCEPT_PICTURE      = "key_auto_accept_picture";
    public static final String PICTURE_SCALE            = "key_picture_scale";

    public static final String REQUEST_DISPLAY_NOTIFY   = "key_request_display_notify";               // 是否开启所有消息提示的开关
    public static final String SEND_REQUEST_DISPLAY_NOTIFY   = "key_send_request_display_notify";     // 所有消息提示中关于传输状态提示的开关
    public static final String REQUEST_NOTIFY           = "key_request_notify";                       // 所有消息提示中单聊消息提示的开关
    public static final String REQUEST_NOTIFY_GROUP_CHAT= "key_request_notify_group_chat";            // 所有消息提示中群发消息提示的开关
    public static final String REQUEST_POPUP_NOTIFY     = "key_request_popup_notify";
    public static final String REQUEST_SOUND_NOTIFY     = "key_request_sound_notify";
    public static final String REQUEST_VIBRATE_NOTIFY   = "key_request_vibrate_notify";

    public static final String IM_SYSIM_NAME            = "key_im_sys_message_name";
    public static final String KEY_IMAGE_NAME           = "key_image_name";
    public static final String RCS_UNINSTALLED          = "rcs_uninstalled";
    public static final String GSMA_JOYN_PREFERENCES    = "gsma.joyn.preferences";
    public static final String KEY_GSMA_JOYN_ENABLED    = "gsma.joyn.enabled";
    public static final String KEY_HAS_ACCEPT_DM_TERM   = "key_has_accept_dm_term";
    public static final String IS_MAIN_DEVICE           = "key_is_main_device";


    public static final int    IMAGE_COMPRESSION_QUALITY        = 95;
    public static final int    MINIMUM_IMAGE_COMPRESSION_QUALITY= 50;
    public static final int    MESSAGE_OVERHEAD            = 5000;

    private static Logger         logger               = Logger.getLogger(MessageUtil.class.getName());

    /**
     * Base flags used in every case; formatTimeStampString adds date or time flags on top of them.
     */
    public static final int TIME_DEFAULT_FLAGS = DateUtils.FORMAT_NO_NOON_MIDNIGHT
            | DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_ABBREV_ALL;

    public static String formatTimeStampString(Context context, long whenTime) 
    {
        Time then = new Time();
        then.set(whenTime);
        Time now = new Time();
        now.setToNow();
        
        int format_flags = MessageUtil.TIME_DEFAULT_FLAGS;
        
        // A different year shows date and year; the same year but a different day shows the date
        // only; the same day shows the time only. Both Time values are compared in the device's
        // local zone.
        if (then.year != now.year) 
        {
            format_flags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        } 
        else if (then.yearDay != now.yearDay) 
        {
            format_flags |= DateUtils.FORMAT_SHOW_DATE;
        } 
        else 
        {
            format_flags |= DateUtils.FORMAT_SHOW_TIME;
        }
        return DateUtils.formatDateTime(context, whenTime, format_flags);
    }

    public static String inviteFriend() 
    {
        return SciCfg.inviteFriend();
    }

    /**
     * Swaps the first two comma-separated coordinates that follow MAP_HEADER.
     *
     * return http://maps.google.com/?q=0.0,0.0 if Fail
     * @param content
     */
    public static String reverseLocation(String content) 
    {
        // only the first two values are used
        try 
        {
            // end is the first "&" anywhere in content. For example, "…?q=12.5,30.25&title=X"
            // yields the pair "12.5,30.25".
            int start = content.indexOf(MAP_HEADER) + MAP_HEADER.length();
            int end = content.indexOf(LOCATION_SEPARATOR);
            String nauticaStr;
            if (end == -1) 
            {
                nauticaStr = content.substring(start);
            }
            else 
            {
                nauticaStr = content.substring(start, end);
            }

            String[] parts = nauticaStr.split(",");
            // Values are swapped and re-printed by Double, so "12.5,30" becomes "…?q=30.0,12.5".
            // Fewer than two parts, or non-numeric parts, throw and fall into the catch.
            return MAP_HEADER + Double.parseDouble(parts[1]) + "," + Double.parseDouble(parts[0]);
        } 
        catch (Exception e) 
        {
            logger.error("reverseLocation fail, error: " + e.getMessage());
        }
        // Fallback link returned whenever parsing fails.
        return MAP_HEADER + "0.0" + "," + "0.0";
    }

    /**
     * @param vcardFilePath  vcard文件路径
     */
    public static VCardEntry readVCard(String vcardFilePath) 
    {
        VCardEntry mBo_ChatVCard = new VCardEntry();
        // One-element array used as an out-parameter that loadFile fills with the vCard handle
        // used by every later call.
        long[] lVcardId = new long[]{0};
        String homeTel = null;
        String mobileTel = null;
        String workTel = null;

        logger.debug("readVCard vcardFilePath = " + vcardFilePath);
        SciVcard.loadFile(lVcardId, vcardFilePath);
        logger.debug("readVCard lVcardId[0] = " + lVcardId[0]);

        mBo_ChatVCard.vcardName  = SciVcard.getInfo(lVcardId[0], 1, "FAMILYNAME");
        mBo_ChatVCard.firstName  = SciVcard.getInfo(lVcardId[0], 0, "FIRSTNAME");
        mBo_ChatVCard.familyName = SciVcard.getInfo(lVcardId[0], 0, "FAMILYNAME");
        mBo_ChatVCard.middleName = SciVcard.getInfo(lVcardId[0], 0, "MIDDLENAME");

        // Each loop calls getInfo with index 2 until it returns null. Empty strings are skipped
        // but do not end the loop.
        do 
        {
            homeTel = SciVcard.getInfo(lVcardId[0], 2, "HOME");
            if (null != homeTel && !TextUtils.isEmpty(homeTel)) 
            {
                mBo_ChatVCard.homeTelList.add(homeTel);
            }
        }while (null != homeTel) ;

        do 
        {
            mobileTel = SciVcard.getInfo(lVcardId[0], 2, "CELL");

            if (null != mobileTel && !TextUtils.isEmpty(mobileTel)) 
            {
                mBo_ChatVCard.mobileTelList.add(mobileTel);
            }
        }while (null != mobileTel) ;

        do 
        {
            workTel = SciVcard.getInfo(lVcardId[0], 2, "WORK");
            if (null != workTel && !TextUtils.isEmpty(workTel)) 
            {
                mBo_ChatVCard.workTelList.add(workTel);
            }
        } while (null != workTel) ;
        // The handle is deleted only after all lookups, because every getInfo call above uses it.
        SciVcard.delete(lVcardId[0]);

        // Returns null when the card yielded no name parts and no phone numbers of any kind.
        if (TextUtils.isEmpty(mBo_ChatVCard.vcardName)
                && TextUtils.isEmpty(mBo_ChatVCard.firstName)
                && TextUtils.isEmpty(mBo_ChatVCard.middleName)
                && TextUtils.isEmpty(mBo_ChatVCard.familyName)
                && mBo_ChatVCard.mobileTelList.size() == 0
                && mBo_ChatVCard.homeTelList.size() == 0
                && mBo_ChatVCard.workTelList.size() == 0) 
        {
            return null;
        }
        return mBo_ChatVCard;
    }

    public static String getUriUserPart(String originString)
    {
    	String uri = SciCfg.getUriUserPart(originString);
    	// A null or empty result from SciCfg falls back to the original string.
    	if(TextUtils.isEmpty(uri))
    		uri = originString;
    	return uri;
    }
}
