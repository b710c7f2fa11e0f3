/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

/**
 * File sharing: sends, downloads, accept/reject/cancel, ids, location files. Every request is
 * recorded in {@link #requests} as {name, arguments...}; sends answer 0 and hand back a fresh
 * transfer id in their out-parameter; the progress comes through {@link SciShareCb}.
 */
public class SciShare {
    /** Every request handed to the engine, oldest first: {method name, arguments...}. */
    public static final List<Object[]> requests = new ArrayList<Object[]>();
    /** The engine's IM mode: 0 sends locations as files. */
    public static int imMode;
    /** Whether the operator's settings allow sending a preview icon. */
    public static boolean supIcon;
    /** The transfer id the last send or download handed back. */
    public static long lastTransferId;
    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

    private static synchronized int request(String name, Object... args) {
        Object[] entry = new Object[args.length + 1];
        entry[0] = name;
        System.arraycopy(args, 0, entry, 1, args.length);
        requests.add(entry);
        return 0;
    }

    private static synchronized int transfer(long[] outTransferId, String name, Object... args) {
        lastTransferId = ids.incrementAndGet();
        if (outTransferId != null && outTransferId.length > 0) {
            outTransferId[0] = lastTransferId;
        }
        return request(name, args);
    }

    /** The arguments of the last request of that name, or null. */
    public static synchronized Object[] last(String name) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (name.equals(requests.get(i)[0])) {
                Object[] entry = requests.get(i);
                Object[] args = new Object[entry.length - 1];
                System.arraycopy(entry, 1, args, 0, args.length);
                return args;
            }
        }
        return null;
    }

    public static String genGlobalTransferId() {
        return Long.toHexString(ids.incrementAndGet()).toUpperCase(Locale.ROOT);
    }

    public static int sendFile(String dest, long recordId, String file, int timeLen, String globalTransId,
            long[] transferIdOut, String preview, boolean isResend, int shareType, String convId, String contId,
            String replyToContId, int serviceKind, String replyTo) {
        return transfer(transferIdOut, "sendFile", dest, recordId, file, timeLen, globalTransId, preview, isResend,
                shareType, convId, contId, replyToContId, serviceKind, replyTo);
    }

    public static int sendFileMXExt(String imsi, String account, long recordId, String globalMsgId, String file,
            String p1, String p2, String p3, String p4, String p5, String globalTransId) {
        return request("sendFileMXExt", imsi, account, recordId, globalMsgId, file, p1, p2, p3, p4, p5,
                globalTransId);
    }

    public static int sendGrpFile(long recordId, String globalGroupId, String chatUri, String subject,
            long partpList, String file, int timeLen, String globalTransId, long[] transferIdOut, String preview,
            boolean isResend, int shareType, String convId, String contId, String replyToContId) {
        return transfer(transferIdOut, "sendGrpFile", recordId, globalGroupId, chatUri, subject, partpList, file,
                timeLen, globalTransId, preview, isResend, shareType, convId, contId, replyToContId);
    }

    public static int sendFileForMass(String uriSendAs, long recordId, long partpList, String file, int timeLen,
            String globalTransId, long[] transferIdOut, String preview, boolean isResend, int shareType,
            String convId, String contId, String replyToContId) {
        return transfer(transferIdOut, "sendFileForMass", uriSendAs, recordId, partpList, file, timeLen,
                globalTransId, preview, isResend, shareType, convId, contId, replyToContId);
    }

    public static int downloadFile(String sendTo, long recordId, String localFile, String fileName, long fileSize,
            long duration, String fileUrl, long shareType, int notifyType, long[] transferIdOut, String convId,
            String contId, String replyToContId) {
        return transfer(transferIdOut, "downloadFile", sendTo, recordId, localFile, fileName, fileSize, duration,
                fileUrl, shareType, notifyType, convId, contId, replyToContId);
    }

    public static int accept(long transferId, long recordId, String localFile) {
        return request("accept", transferId, recordId, localFile);
    }

    public static int reject(long transferId) {
        return request("reject", transferId);
    }

    public static int cancel(long transferId) {
        return request("cancel", transferId);
    }

    public static boolean isSupIcon() {
        return supIcon;
    }

    public static int getImMode() {
        return imMode;
    }

    /**
     * What the network sent with an offered transfer, by share/transfer id: the preview icon, the
     * sender's file hash and SIP instance. Filled by whoever plays the network.
     */
    public static final Map<Long, byte[]> icons = new HashMap<Long, byte[]>();
    public static final Map<Long, String> fileHashes = new HashMap<Long, String>();
    public static final Map<Long, String> sipInstances = new HashMap<Long, String>();

    /** Writes the preview icon received for a share to path: 0 when saved, 1 when none came. */
    public static synchronized int saveIconFile(long shareId, String path) {
        byte[] icon = icons.get(shareId);
        if (icon == null || path == null) {
            return 1;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(icon);
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }

    public static synchronized String getFileHash(long transferId) {
        return fileHashes.get(transferId);
    }

    public static synchronized String getSipInstance(long transferId) {
        return sipInstances.get(transferId);
    }

    /** Writes a location file: body, coordinates and accuracy as properties. */
    public static int saveRcsLocFile(String body, String longitude, String latitude, String accuracy, String path,
            String globalTransId) {
        Properties p = new Properties();
        put(p, "type", body);
        put(p, "longitude", longitude);
        put(p, "latitude", latitude);
        put(p, "accuracy", accuracy);
        put(p, "id", globalTransId);
        try (OutputStream out = new FileOutputStream(path)) {
            p.store(out, null);
            return 0;
        } catch (IOException | RuntimeException e) {
            return 1;
        }
    }

    /** Reads a file written by saveRcsLocFile into element 0 of each array. */
    public static int readRcsLocFile(String[] type, String[] longitude, String[] latitude, String[] dataSource,
            String path) {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            p.load(in);
        } catch (IOException | RuntimeException e) {
            return 1;
        }
        type[0] = p.getProperty("type");
        longitude[0] = p.getProperty("longitude");
        latitude[0] = p.getProperty("latitude");
        dataSource[0] = p.getProperty("accuracy");
        return 0;
    }

    private static void put(Properties p, String key, String value) {
        if (value != null) {
            p.setProperty(key, value);
        }
    }

    /** Asks for the preview of a file kept on the server by its URL. */
    public static int downloadThumb(String thumbUrl, String fileName, String globalMsgId, String globalGroupId) {
        return request("downloadThumb", thumbUrl, fileName, globalMsgId, globalGroupId);
    }
}
