/*
 * A conversation of chat type 4 whose only working operations are construction, the display name
 * getter and remove, which deletes the custom-chat records of its thread through MessageTable.
 * Every send, draft, read and bulk-delete override does nothing and returns null, false or 0, so
 * callers must check those results before use. The inherited query methods such as getMessageList
 * still work, because they read the threadId and chatType the constructor sets.
 */
package com.huawei.rcs.message;

import android.content.Intent;

public class CustomConversation extends Conversation {
   
    private String displayName;
    
    /**
     * Fields are assigned directly rather than through setNumbers, so caller is stored as given,
     * without the country code setNumbers would add. Chat type 4 makes isGroup false and
     * getExtType 0, so a threadId of 0 or less lets queryMessages look the thread up by this
     * number.
     */
    protected CustomConversation(final String caller, final String name,
            final long threadId) {
        this.displayName = name;
        this.number = caller;
        this.threadId = threadId;
        this.chatType = 4;
        
    }
    
    public String getDisplayName(){
        return this.displayName;
    }
    
    @Override
    public void remove() {
        // A thread id of zero or less means no stored thread is known, so nothing is deleted.
        if (threadId <= 0) {
            return;
        }

        MessageTable.getInstance().deleteCustomChatAllByThreadId(threadId);
    }

    @Override
    public TextMessage sendText(String textBody, Intent params) {
        // Null here means no message was created or sent; the same holds for every other send
        // override below.
        return null;
    }

    @Override
    public LocationMessage sendLocation(double longitude, double latitude,
            String errant, String address) {
        
        return null;
    }

    @Override
    public ImageMessage sendImage(String originalPath,
            String thumPath) {
        
        return null;
    }
    
    @Override
    public VoiceMessage sendVoice(String filePath,
            final int recordTime) {
            
            return null;
        }

    @Override
    public VcardMessage sendVcard(String vcardPath) {
        return null;
    }

    @Override
    public FileMessage sendFile(String fileName) {
        return null;
    }

    @Override
    public FileMessage sendFileAsFailed(String filePath, String extendName) {

        return null;
    }

    @Override
    public VideoMessage sendVideo(String fileName) {
        return null;
    }

    @Override
    public VideoMessage sendVideo(String fileName, String coverName) {
        return null;
    }

    @Override
    public VideoMessage sendVideoAsFailed(String filePath) {
        return null;
    }

    @Override
    public VcardMessage sendVcardAsFailed(String vcardPath) {
        return null;
    }

    @Override
    public ImageMessage sendImageAsFailed(String originalPath) {
        return null;
    }

    @Override
    public TextMessage sendTextAsFailed(String textBody) {
        return null;
    }

    @Override
    public LocationMessage sendLocationAsFailed(double longitude,
            double latitude, String errant, String address) {
        return null;
    }

    /**
     * Does nothing, so the unread count held by the base class is left as it was.
     */
    @Override
    public void read() {

    }

    @Override
    public boolean saveDraft(String draft) {
        return false;
    }

    @Override
    public String getDraft() {
        return null;
    }

    @Override
    public boolean removeDraft() {
        return false;
    }

    /**
     * Reports zero removed messages without touching storage; only remove deletes this thread's
     * records.
     */
    @Override
    public int removeAllMessage() {
        return 0;
    }

    @Override
    public VoiceMessage sendVoiceAsFailed(String filePath, long recordTime) {
        return null;
    }

    @Override
    public TextMessage sendText(String textBody) {
        return null;
    }

    @Override
    public FileMessage sendFile(String fileName, String extendName) {
        return null;
    }

    @Override
    public FileMessage sendFileAsFailed(String filePath) {
        return null;
    }

    @Override
    public LocationMessage sendLocation(double longitude, double latitude, String errant, String address,
            Intent params) {
        return null;
    }

    @Override
    public ImageMessage sendImage(String imagePath) {
        return null;
    }

    @Override
    public ImageMessage sendImage(String orignalPath, String thumPath, Intent bundle) {
        return null;
    }

    @Override
    public VoiceMessage sendVoice(String filePath, int recordTime, Intent excludeIps) {
        return null;
    }

    @Override
    public VideoMessage sendVideo(String fileName, String extendName, Intent extendsParams) {
        return null;
    }

    @Override
    public FileMessage sendFile(String fileName, String extendName, Intent bundle) {
        return null;
    }

    @Override
    public ImageMessage shareImage(String originalPath) {
        return null;
    }
}
