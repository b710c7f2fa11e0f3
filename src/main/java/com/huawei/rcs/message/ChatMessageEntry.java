/*
 * Holds one chat message as a mutable record. The full constructor fills the fields inherited from
 * BaseMessageEntry as well as this class's own retry, content, read-status and chat-type fields,
 * and getters and setters expose them one by one. The chat type is stored locally in chatType2 and
 * served through overrides of the base class accessors.
 */
package com.huawei.rcs.message;

import android.content.Context;

public class ChatMessageEntry extends BaseMessageEntry{


    /**
     * Neither constructor sets this, so it stays 0 until setProgress is called.
     */
    private int progress;

    private int messageStatus;

    private int retryCount;

    private String content;

    /**
     * Only setRemoteName sets this; both constructors leave it null.
     */
    private String remoteName;

    private int readStatus;

    private int chatType2;

    
    
    /**
     * Parameters are assigned by position: retry goes to retryCount, while status and
     * messageStatus land in two different fields. Swapping two adjacent int arguments here still
     * compiles.
     */
    public ChatMessageEntry(Context ctx, long id, long conversationId, String address,
            String body, int read, int type, long date, int status, int messageStatus,
            int retry, String content, String globalMsgId, String globalDate, int readStatus,
            int chatType2) {
        super(ctx);
        this.id = id;
        this.conversationId = conversationId;
        this.address = address;
        this.body = body;
        this.read = read;
        this.type = type;
        this.date = date;
        this.status = status;
        this.messageStatus = messageStatus;
        this.retryCount = retry;
        this.content = content;
        this.globalDate = globalDate;
        this.globalMsgId = globalMsgId;
        this.readStatus = readStatus;
        this.chatType2 = chatType2;
    }

    /**
     * Leaves every field at its Java default of 0 or null, for callers that fill the entry through
     * setters.
     */
    public ChatMessageEntry(Context ctx){
        super(ctx);
    }

    public int getRetryCount(){
        return retryCount;
    }

    public String getContent(){
        return content;
    }

    public int getProgress(){
        return progress;
    }

    public void setProgress(int progress){
        this.progress = progress;
    }

    public void setRetryCount(int retryCount){
        this.retryCount = retryCount;
    }

    public void setContent(String content){
        this.content = content;
    }

    public String getRemoteName(){
        return this.remoteName;
    }

    public void setRemoteName(String name){
        this.remoteName = name;
    }

    public int getReadStatus(){
        return this.readStatus;
    }

    public void setReadStatus(int readStatus){
        this.readStatus = readStatus;
    }

    @Override
    public int getChatType(){
        return this.chatType2;
    }

    @Override
    public void setChatType(int type){
        this.chatType2 = type;
    }
}
