package com.huawei.rcs.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.sci.FileUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

/**
 * the presence info of a contact.
 */
public class Presence  implements Serializable{
    /**
     * Keyed by the TYPE_* constants. Only setPresToHashMap and setPresPhotoToHashMap write here,
     * and both store Strings, so the casts on read hold. For TYPE_PHOTO the value is a key into
     * CapabilityApi.getPres(), not a file path.
     */
    private HashMap<Integer, Object> items = new HashMap<Integer, Object>();

    /**
     * Phone treats 1 and 2 as already a buddy and 3 as a request that can be refused. Phone sets 1
     * on add and 0 on remove.
     */
    protected void setFriendRelation(int iFriendRelation) {
        this.friendRelation = iFriendRelation;
    }
    
    /**
     * get friend relation
     * @return the friend relation
     */
    public int getFriendRelation() {
        return friendRelation;
    }

    /** USER SET NICK NAME */
    public final static int TYPE_NICKNAME = 1;
    /** MY NOTE NAME FOR OTHERS */
    public final static int TYPE_NOTENAME = 7;
    /** USER HOME PAGE */
    public final static int TYPE_HOMEPAGE = 2;
    /** USER SET MOOD */
    public final static int TYPE_NOTE = 0;
    /** USER DEVICE STATUS */
    public final static int TYPE_STATUS = 4;
    /** USER SNS SITE */
    public final static int TYPE_SNS_ACCESS_INFO = 3;
    /** USER PHOTO URL */
    public final static int TYPE_PHOTO = 5;

    /** Contact operation type, Add the contact to buddy list */
    public static final int TYPE_ADD_BUDDY = 10;
    /** Contact operation type, Remove the contact from buddy list */
    public static final int TYPE_RMV_BUDDY = 11;

    /**
     * Capability-Pres status: Normal, no request
     */
    public static final int EN_CAPQ_PRES_NORMAL = 0;
    /**
     * Capability-Pres status: Pending, request was sent, but no answer yet
     */
    public static final int EN_CAPQ_PRES_PENDING = 1;
    /** Capability-Pres status: Pending, but it's accept */
    public static final int EN_CAPQ_PRES_ACTIVE = 2;
    /** Capability-Pres status: approving */
    public static final int EN_CAPQ_PRES_WAITING = 3;
    /** Capability-Pres status: Pending, but it's deleting */
    public static final int EN_CAPQ_PRES_DELING = 4;
    /** Capability-Pres status: Pending, but it's black list */
    public static final int EN_CAPQ_PRES_BLOCK = 5;
    /** Contact operation type, get the presence rules */
    public static final int TYPE_GET_PRE_RULES = 18;
    /** Contact operation type, modify the presence rules */
    public static final int TYPE_MOD_PRE_RULES = 19;
    /** Contact operation type, delete the presence rules */
    public static final int TYPE_DEL_PRE_RULES = 20;
    /**
     * identify the presence rules dispplay uri.
     * 
     */
    public static final int PRESENCE_RULES_LST_URI = 0;
    /**
     * identify the presence rules dispplay pririledge.
     * 
     */
    public static final int PRESENCE_RULES_LST_ACT_PRIVILEDGE = 1;
    /**
     * Capability-Pres status: UNKNOWN
     */
    public static final int EN_CAPQ_PRES_BUFF = 255;

    /**
     * CORE SET STATUS TYPE : online
     */
    public static final int EN_STATUS_TYPE_ONLINE = 0;
    /**
     * CORE SET STATUS TYPE : busy
     */
    public static final int EN_STATUS_TYPE_BUSY = 1;
    /**
     * CORE SET STATUS TYPE : away
     */
    public static final int EN_STATUS_TYPE_AWAY = 2;
    /**
     * CORE SET STATUS TYPE : calling
     */
    public static final int EN_STATUS_TYPE_CALLING = 3;
    /**
     * CORE SET STATUS TYPE : offline
     */
    public static final int EN_STATUS_TYPE_OFFLINE = 4;
    /**
     * CORE SET STATUS TYPE : in meeting
     */
    public static final int EN_STATUS_TYPE_MEETING = 5;
    /**
     * CORE SET STATUS TYPE : no disturbing
     */
    public static final int EN_STATUS_TYPE_NO_DISTURBING = 6;
    /**
     * CORE SET STATUS TYPE : repast
     */
    public static final int EN_STATUS_TYPE_REPAST = 7;    
    
    /**
     * Defaults to 0 until setFriendRelation is called.
     */
    private int friendRelation;

    /**
     * get the key type in type list,reasources from those beyond:
     * @see #TYPE_NICKNAME, nick name.
     * @see #TYPE_HOMEPAGE, home page.
     * @see #TYPE_SNS_ACCESS_INFO, sns access info.
     * @see #TYPE_NOTE, note.
     * @see #TYPE_STATUS, status.
     * @see #TYPE_PHOTO, photo url.
     * @see #TYPE_NOTENAME, note name.
     * @param type constants define above
     * @return the url if exsit, null otherwise
     * @note if the type is TYPE_PHOTO, please use getItemBitmap().
     * @category contact
     */
    public String getItemString(int type) {
        // Returns null when the type was never set. For TYPE_PHOTO this returns the lookup key,
        // not a URL.
        return (String) items.get(type);
    }

    /**                              
     * get the bitmap photo in presence.
     * @param type the photo type,now only TYPE_PHOTO
     * @param context context
     * @return the bitmap of the photo,if not exsit,null
     */
    public Bitmap getItemBitmap(int type, Context context) {
        // Two lookups: the stored value is a key into CapabilityApi's presence map, and that
        // entry's iconPath names the file.
        String path = (String) items.get(type);
        if (path == null) {
            return null;
        }

        // Returns null when the key has no entry in the cache.
        PresenceInfo2 presInfo = CapabilityApi.getInstance(context).getPres().get(path);

        if (presInfo == null) {
            return null;
        }

        String fileName = presInfo.iconPath;
        return loadPhotoFromPath(context, fileName);

    }

    /**
     * get the bitmap of the contact photo.
     * 
     * @param path
     *            photo storage path in local secondary storage.
     * @return bitmap.
     */
    private static Bitmap loadPhotoFromPath(Context context, String path) {
        // A null, empty or blank path returns null without touching the file system.
        if (path == null || path.trim().equals("")) {
            return null;
        }
        String fileName = path;
        // if path is only filename,no need to split this string
        if (path.lastIndexOf("/") > 0) {
            fileName = path.substring(path.lastIndexOf("/") + 1);
        }
        // the file full name
        String appPath = FileUtils.getAppPath(context);
        // <app path>/files/<filename>
        String newFileName = appPath + "/files/" + fileName;
        // The file is always read from the app's files directory, whatever directory iconPath
        // named.
        LogApi.d("Contact_Presence", "getPhotoByPath filename:" + fileName + ", newFilename:" + newFileName);
        Bitmap bmp = null;
        FileInputStream fis = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the image size, so inSampleSize can be chosen before a
            // full-size bitmap is allocated.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(newFileName, opts);

            // Calculate inSampleSize
            opts.inJustDecodeBounds = false;
            // Targets about 90x90, so a large image decodes at a fraction of its size.
            opts.inSampleSize = SysApi.BitmapUtils.calculateInSampleSize(opts, 90, 90);

            // If the file is missing, decodeFile above returns without throwing, and this line
            // raises FileNotFoundException instead.
            fis = new FileInputStream(newFileName);

            bmp = BitmapFactory.decodeStream(fis, null, opts);
            fis.close();
            LogApi.d("Contact_Presence", "getPhotoByPath bitmap " + bmp);
        } catch (OutOfMemoryError e) {
            LogApi.e("Contact_Presence", "getPhotoByPath OutOfMemoryError Exception " + e.getMessage());
        } catch (FileNotFoundException e) {
            LogApi.e("Contact_Presence", "getPhotoByPath FileNotFoundException Exception " + e.getMessage());
        } catch (IOException e) {
            LogApi.e("Contact_Presence", "getPhotoByPath IOException Exception " + e.getMessage());
        }
        // Returns null after any caught error, including OutOfMemoryError.
        return bmp;
    }

    /**
     * set the value of the type.only for core layer
     * 
     * @param key
     *            the key
     * @param value
     *            the value
     * @return 0
     */
    protected int setPresToHashMap(Integer key, String value) {
        // Replaces any earlier value for the key. Always returns 0.
        this.items.put(key, value);
        return 0;
    }

    /**
     * set the photo path of the photo type.
     * 
     * @param key
     *            the key
     * @param value
     *            the photo path
     * @return 0
     */
    protected int setPresPhotoToHashMap(Integer key, String value) {
        // Removes spaces and dashes before getOnlyUri, so "+86 138-0013-8000" becomes
        // "+8613800138000" first. The result is the key getItemBitmap later looks up. A null value
        // throws NullPointerException.
        String s = value.replaceAll(" ", "");
        s = s.replaceAll("-", "");
        String jidNumber = SysApi.PhoneUtils.getOnlyUri(s);
        this.items.put(key, jidNumber);
        return 0;
    }
    
}
