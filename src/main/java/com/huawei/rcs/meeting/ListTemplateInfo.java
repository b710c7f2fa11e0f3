/*
 * Holds one template entry of a list result: id, name, size, media type and length. Both
 * constructors and all setters are protected, so only package code or subclasses create and fill
 * entries, while the public getters let any caller read them.
 */
package com.huawei.rcs.meeting;

import java.io.Serializable;

public class ListTemplateInfo implements Serializable {
    
    private String templateName;
    private int size;
    private int templateId;
    private int mediaType;
    private long length;
        
    /**
     * constructor of ListTemplateInfo.
     */
    protected ListTemplateInfo(){
        
    }

    /**
     * constructor of ListTemplateInfo.
     */
    protected ListTemplateInfo(int templateId,
                               String templateName,
                               int size,
                               int mediaType,
                               long length) {
        // Arguments are stored as given; with the no-argument constructor the name stays null and
        // the numbers stay zero until the setters are called.
        this.templateId = templateId;
        this.templateName = templateName;
        this.size = size;
        this.mediaType = mediaType;
        this.length = length;
    }
    
    public int getSize() {
        return size;
    }

    protected void setSize(int size) {
        this.size = size;
    }

    public int getMediaType() {
        return mediaType;
    }

    protected void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public long getLength() {
        return length;
    }

    protected void setLength(long length) {
        this.length = length;
    }

    public int getTemplateId() {
        return templateId;
    }

    protected void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    protected void setTemplateName(String templateName) {
        this.templateName = templateName;
    }
   
}
