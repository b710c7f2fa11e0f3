/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.usp;

import java.util.ArrayList;
import java.util.List;

public class UspMessage extends UspBundle {
    /** Every message the project has sent, oldest first. */
    public static final List<UspMessage> sent = new ArrayList<UspMessage>();

    private final int instId;
    private final int srcPid;
    private final int dstPid;
    private final int srcResId;
    private final int dstResId;
    private final int msg;

    public UspMessage(int instId, int dstPid, int srcResId, int dstResId, int msg) {
        this(instId, 0, dstPid, srcResId, dstResId, msg);
    }

    public UspMessage(int instId, int srcPid, int dstPid, int srcResId, int dstResId, int msg) {
        this.instId = instId;
        this.srcPid = srcPid;
        this.dstPid = dstPid;
        this.srcResId = srcResId;
        this.dstResId = dstResId;
        this.msg = msg;
    }

    /**
     * Sending here only appends to the static sent list, which nothing clears, so it grows with
     * every send; nothing is delivered to the destination.
     */
    public int send() {
        sent.add(this);
        return 0;
    }

    public static UspMessage lastSent() {
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    public int getInstId() {
        return instId;
    }

    public int getSrcPid() {
        return srcPid;
    }

    public int getDstPid() {
        return dstPid;
    }

    public int getSrcResId() {
        return srcResId;
    }

    public int getDstResId() {
        return dstResId;
    }

    public int getMsg() {
        return msg;
    }
}
