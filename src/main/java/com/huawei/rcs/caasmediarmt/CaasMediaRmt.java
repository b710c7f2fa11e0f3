/*
 * Connects app code to a native remote-media service that handles sharing an assistant view for a
 * call. init registers a receive callback and gets a local broadcast manager; shareAssistant and
 * releaseAssistant send requests to a native object tied to the call. Replies arrive in the
 * callback, which republishes them as local broadcasts carrying the call id and status. A static
 * map, shared by every method, ties each call id to its allocated object: getObjId fills it
 * lazily, and the callback frees and removes entries. init must succeed before any request is
 * sent.
 */
package com.huawei.rcs.caasmediarmt;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.sci.SciLog;
import com.huawei.usp.UspMediaRmt;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspSys;
import com.huawei.usp.UspSysCb;

import java.util.concurrent.ConcurrentHashMap;

public class CaasMediaRmt
{
    private static final String TAG = CaasMediaRmt.class.getName();

    /**
     * Set only after native initialisation succeeds; while false, both request methods return
     * ZFAILED without touching the native layer.
     */
    private static boolean initialized = false;

    /**
     * Filled by getObjId on the caller's thread and read or pruned by the callback, so a
     * concurrent map is used for each call id to object id entry.
     */
    private static ConcurrentHashMap<Long, Integer> objIdByCallId = new ConcurrentHashMap<Long, Integer>();

    /**
     * Assigned in init; the callback sends every reply through it, so replies can only be
     * broadcast after init has run.
     */
    private static LocalBroadcastManager broadcastManager;

    public static final int ZOK = 0;

    public static final int ZFAILED = 1;
    
    public static final String CAAS_MEDIA_RMT_IE_CALL_ID      = "call_id";

    public static final String CAAS_MEDIA_RMT_IE_STATUS       = "status";

    /**
     * Values read from a reply's status field and forwarded unchanged in the broadcast's status
     * extra.
     */
    public static final int CAAS_MEDIA_RMT_STATUS_SUCCESS                   = 0;
    public static final int CAAS_MEDIA_RMT_STATUS_UNKNOWN                   = 1;
    public static final int CAAS_MEDIA_RMT_STATUS_BUSY                      = 2;
    public static final int CAAS_MEDIA_RMT_STATUS_INVALID_CALL_ID           = 3;
    public static final int CAAS_MEDIA_RMT_STATUS_INVALID_IP                = 4;
    public static final int CAAS_MEDIA_RMT_STATUS_INVALID_PORT              = 5;
    public static final int CAAS_MEDIA_RMT_STATUS_INVALID_ASSISTANT_VIEW    = 6;
    public static final int CAAS_MEDIA_RMT_STATUS_CONNECT_SERVER_ERR        = 7;
    public static final int CAAS_MEDIA_RMT_STATUS_SEND_MESSAGE_ERR          = 8;
    public static final int CAAS_MEDIA_RMT_STATUS_NETWORK_ERR               = 9;
    public static final int CAAS_MEDIA_RMT_STATUS_SERVER_ERR                = 10;  
    public static final int CAAS_MEDIA_RMT_STATUS_SENDIGN_ERR               = 11;
    public static final int CAAS_MEDIA_RMT_STATUS_GETTOKEN_ERR               = 12;
    public static final int CAAS_MEDIA_RMT_STATUS_USER_CHOOSE_TIMEOUT        = 13;
    public static final int CAAS_MEDIA_RMT_STATUS_USER_DISAGREE_SHARE_ASSISTANT = 14;
    public static final int CAAS_MEDIA_RMT_STATUS_TCP_CLOSED                = 15;

    /**
     * Broadcast actions; each intent carries a long call_id extra and an int status extra.
     */
    public static final String EVENT_CAAS_MEDIA_RMT_SHARE_ASSISTANT_STATUS        = "com.huawei.rcs.caasmediarmt.SHARE_ASSISTANT_STATUS";
    public static final String EVENT_CAAS_MEDIA_RMT_RELEASE_ASSISTANT_STATUS         = "com.huawei.rcs.caasmediarmt.RELEASE_ASSISTANT_STATUS";

    private static UspSysCb callback = new UspSysCb()
    {
        @Override
        public int onRecvMsg(UspMessage message)
        {
            // The reply's source is the object, which gives back the full callId of its call.
            long callId = message.getDstResId();
            // Reverse lookup over the whole map: if no object matches the reply's source, callId
            // keeps the destination resource id and no entry is freed below.
            for (java.util.Map.Entry<Long, Integer> e : objIdByCallId.entrySet())
            {
                if (e.getValue() == message.getSrcResId())
                {
                    callId = e.getKey();
                }
            }
            int status = message.getUint(0, 1);

            SciLog.d(TAG, "media rmt recv msg: " + message.getMsg() + ", callId: " + callId
                + ", status: " + status);
            Intent i;
            switch (message.getMsg())
            {
                // share assistant status
                case 1:
                    // A failed share frees the object so the next shareAssistant allocates a new
                    // one. For example, status 7 frees it, while status 2 keeps the object and its
                    // cache entry.
                    if (CAAS_MEDIA_RMT_STATUS_SUCCESS != status && CAAS_MEDIA_RMT_STATUS_BUSY != status)
                    {
                        // Frees only objects this class allocated; a fallback callId with no entry
                        // is skipped.
                        if (objIdByCallId.containsKey(callId))
                        {
                            UspMediaRmt.objFree(objIdByCallId.get(callId));
                            objIdByCallId.remove(callId);
                        }
                    }
                    i = new Intent(EVENT_CAAS_MEDIA_RMT_SHARE_ASSISTANT_STATUS);
                    i.putExtra(CAAS_MEDIA_RMT_IE_CALL_ID, callId);
                    i.putExtra(CAAS_MEDIA_RMT_IE_STATUS, status);
                    // Sent for every status, so listeners also learn about failures.
                    broadcastManager.sendBroadcast(i);
                    SciLog.logNty(TAG,
                        "send EVENT_CAAS_MEDIA_RMT_SHARE_ASSISTANT_STATUS, status: " + status);
                    break;

                // release assistant status
                case 3:
                    // A release is final only on success or a closed TCP connection. Any other
                    // status keeps the mapping so a later releaseAssistant reuses the same object.
                    if (CAAS_MEDIA_RMT_STATUS_SUCCESS == status || CAAS_MEDIA_RMT_STATUS_TCP_CLOSED == status)
                    {
                        if (objIdByCallId.containsKey(callId))
                        {
                            UspMediaRmt.objFree(objIdByCallId.get(callId));
                            objIdByCallId.remove(callId);
                        }
                    }
                    i = new Intent(EVENT_CAAS_MEDIA_RMT_RELEASE_ASSISTANT_STATUS);
                    i.putExtra(CAAS_MEDIA_RMT_IE_CALL_ID, callId);
                    i.putExtra(CAAS_MEDIA_RMT_IE_STATUS, status);
                    broadcastManager.sendBroadcast(i);
                    SciLog.logNty(TAG,
                        "send EVENT_CAAS_MEDIA_RMT_RELEASE_ASSISTANT_STATUS, status: " + status);
                    break;

                default:
                    SciLog.i(TAG, "media rmt recv undeal msg: " + message.getMsg());
                    break;
            }
            // Returns 0 for every message, including the ones that are only logged.
            return 0;
        }
    };

    public static int init(Context context)
    {
        // Repeated calls return ZOK at once; the context passed in is not used again.
        if (initialized == true)
        {
            return ZOK;
        }
        SciLog.logApi(TAG, "init");
        if (0 != UspMediaRmt.initial())
        {
            SciLog.e(TAG, "init fail");
            return ZFAILED;
        }
        // The map is cleared and the callback registered only after native initialisation
        // succeeds, so a failed init leaves the earlier state untouched.
        initialized = true;
        objIdByCallId.clear();
        UspMediaRmt.setCallback(callback);
        broadcastManager = LocalBroadcastManager.getInstance(context);
        return ZOK;
    }

    public static void destroy()
    {
        if (initialized == false)
        {
            return;
        }
        SciLog.logApi(TAG, "destroy");
        initialized = false;
        // Entries are dropped without objFree before the native layer is torn down.
        objIdByCallId.clear();
        UspMediaRmt.destroy();
    }

    public static int shareAssistant(final long callId, final String clientIP, final int port)
    {
        if (initialized == false)
        {
            return ZFAILED;
        }
        SciLog.logApi(TAG, "shareAssistant callId: " + callId + ", ip: " + clientIP + ", port: "
            + port);

        int instanceId = UspSys.getInitialInstanceId();

        // Reuses the cached object for this call, so repeated shares or a release reach the same
        // native object.
        int objId = getObjId(instanceId, callId);
        if (objId == 0)
        {
            SciLog.e(TAG, "shareAssistant get obj id fail");
            return ZFAILED;
        }

        UspMessage message = new UspMessage(instanceId, 79, 0, objId, 0);

        message.addString(1, clientIP);
        message.addUint(2, port);

        message.addUint(3, 65535);

        // Returns the send result straight away; the outcome arrives later through the callback as
        // a broadcast.
        return message.send();
    }

    public static int releaseAssistant(final long callId)
    {
        if (initialized == false)
        {
            return ZFAILED;
        }
        SciLog.logApi(TAG, "releaseAssistant callId: " + callId);

        int instanceId = UspSys.getInitialInstanceId();

        int objId = getObjId(instanceId, callId);
        if (objId == 0)
        {
            SciLog.e(TAG, "releaseAssistant get obj id fail");
            return ZFAILED;
        }

        // Sent to the same object the share used; if getObjId had to allocate, that object is new.
        UspMessage message = new UspMessage(instanceId, 79, 0, objId, 2);

        return message.send();
    }

    private static int getObjId(int instanceId, long callId)
    {
        Integer cachedObjId = objIdByCallId.get(callId);
        // A cache hit skips allocation, so one call never holds two objects at once.
        if (cachedObjId != null)
        {
            return cachedObjId;
        }
        // The cookie keeps only the low 32 bits of callId; replies are matched by object id.
        int objId = UspMediaRmt.objAlloc(instanceId, (int)callId);
        // Zero means allocation failed; nothing is cached, so a later request tries again.
        if (objId == 0)
        {
            return 0;
        }
        objIdByCallId.put(callId, objId);
        return objId;
    }
}
