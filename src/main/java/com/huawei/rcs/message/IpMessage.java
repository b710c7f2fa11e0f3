/*
 * Holds one IP message as a plain data carrier on top of Message. The constructor hands the peer,
 * sender and text to the superclass together with fixed zero and false defaults, and it stores the
 * length and data coding itself. Every other field is written and read through accessors that do
 * no checking or conversion. Fields without a setter call keep Java defaults, which are 0, false
 * or null. reSend does nothing, and equality and hashing are left entirely to Message.
 */
package com.huawei.rcs.message;

import android.content.Context;

import com.huawei.rcs.common.PeerInfo;

public class IpMessage extends Message
{

    /**
     * Names for data codings. The constructor stores whatever string it is given in msgDataCoding,
     * and that field has no setter, so the coding is fixed once the object is built.
     */
    public static final String DATA_CODING_ASCII     = "ASCII";
    public static final String DATA_CODING_GB18030   = "GB18030";
    public static final String DATA_CODING_UCS2      = "UCS2";
    public static final String DATA_CODING_UTF_8     = "UTF-8";
    /**
     * Keys for message attributes; this class never reads them itself. MESSAGE_LONG_MSG_LEN keeps
     * the spelling "lenth" in its value, so any reader must use exactly that text.
     */
    public static final String MESSAGE_KEY_MSG_CONTENT   = "message_content";
    public static final String MESSAGE_DONE_TIME     = "message_done_time";
    public static final String MESSAGE_KEY_MSG_STATUS_CODE = "status_code";
    public static final String MESSAGE_KEY_MSG_ERR_CODE = "error_code";
    public static final String MESSAGE_KEY_GLOBAL_MSG_ID = "global_message_id";
    public static final String MESSAGE_SUBMIT_TIME   = "message_submit_time";
    public static final String MESSAGE_DATA_CODING = "message_data_coding";
    public static final String MESSAGE_LONG_MSG_LEN  = "long_message_lenth";

    public static final String EVENT_IPMESSAGE_INCOMING = "com.huawei.rcs.message.EVENT_IPMESSAGE_INCOMING";

    public static final String EVENT_IPMESSAGE_STATUS_CHANGED = "com.huawei.rcs.message.EVENT_IPMESSAGE_STATUS_CHANGED";

    /**
     * Candidate values for msgClass. setMsgClass accepts any int and never checks it against
     * these.
     */
    public static final int CLASSS_COMMON = 0;

    public static final int CLASSS_SPLIT = 1;

    /**
     * Priority levels run from 0 to 3. They are stored through setPriotity, which checks no range,
     * so any int is kept as given.
     */
    public static final int PRIORITY_NON_URGENT = 0;

    public static final int PRIORITY_NORMAL = 1;

    public static final int PRIORITY_URGENT = 2;

    public static final int PRIORITY_EMERGENCY = 3;

    /**
     * The long-message sequence, id and total start at 0 and stay there until their setters run,
     * because the constructor leaves them alone.
     */
    private int longMsgSeq;

    private int msgClass;

    private int longMsgId;

    private int msgLen;

    private int longMsgSum;

    private String msgDataCoding;

    private String smsMsg;

    private boolean requestDeliverReport;

    private int priority;

    private String receiptDoneTime;

    /**
     * The array is kept by reference, and getByteArray returns that same array, so a change made
     * through either side is seen by the other.
     */
    private byte[] byteArray;

    public void setMsgClass(int msgClass)
    {
        this.msgClass = msgClass;
    }

    public void setMsgLen(int msgLen)
    {
        this.msgLen = msgLen;
    }

    public void setLongMsgSum(int longMsgSum)
    {
        this.longMsgSum = longMsgSum;
    }

    public void setLongMsgSeq(int longMsgSeq)
    {
        this.longMsgSeq = longMsgSeq;
    }

    /**
     * The odd "b" prefix is part of the accessor names, and callers must use it exactly as
     * written.
     */
    public void setbRequestDeliverReport(boolean bRequestDeliverReport)
    {
        this.requestDeliverReport = bRequestDeliverReport;
    }

    public void setLongMsgId(int longMsgId)
    {
        this.longMsgId = longMsgId;
    }

    public void setSmsMsg(String msg)
    {
        this.smsMsg = msg;
    }

    public void setByteArray(byte[] bytes)
    {
        this.byteArray = bytes;
    }

    public void setPriotity(int priority)
    {
        this.priority = priority;
    }

    public void setReceiptDoneTime(String time)
    {
        this.receiptDoneTime = time;
    }

    public String getReceiptDoneTime()
    {
        return this.receiptDoneTime;
    }

    public String getSmsMsg()
    {
        return this.smsMsg;
    }

    public int getPriotity()
    {
        return this.priority;
    }

    public int getLongMsgSeq()
    {
        return this.longMsgSeq;
    }

    public int getLongMsgId()
    {
        return this.longMsgId;
    }

    public int getLongMsgSum()
    {
        return this.longMsgSum;
    }

    public int getMsgClass()
    {
        return this.msgClass;
    }

   public int getMsgLen()
    {
        return this.msgLen;
    }

    public String getMsgDataCoding()
    {
        return this.msgDataCoding;
    }

    public byte[] getByteArray()
    {
        return this.byteArray;
    }

    public boolean getbRequestDeliverReport()
    {
        return this.requestDeliverReport;
    }

    /**
     * msgLen is taken as given and is never derived from msg. The 0L, false and trailing zeros
     * fill the remaining Message parameters, whose meaning lies in Message.
     */
    public IpMessage(PeerInfo peerInfo, String from, String msg, int msgLen, String msgDataCoding)
    {
        super(0L, false, peerInfo, from, msg, 0, 0);
        this.msgLen = msgLen;
        this.msgDataCoding = msgDataCoding;
    }

    /**
     * Left empty, so calling reSend on an IpMessage has no effect.
     */
    @Override
    public void reSend(Context mCtx)
    {
    }

    /**
     * Delegates to Message, so none of the fields added here affect equality. Two IpMessages that
     * differ only in priority or in their segment numbers compare exactly as their Message parts
     * do.
     */
    @Override
    public boolean equals(Object obj)
    {
        return super.equals(obj);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }
}
