/*
 * Extends the audio quality bean with six more int video readings: receive and send frame rates,
 * and send and receive resolution as width and height. As in the parent, each field is a plain
 * getter and setter pair with no checks and stays 0 until set. The inherited delay, jitter, loss,
 * bit-rate and codec fields still apply.
 */
package com.huawei.rcs.call;

/**
 * Video quality of a call's main or assistant stream at one moment, as CallSession.getVideoQos
 * and getAssistVideoQos read it from the engine.
 */
public class VideoQosInfo extends AudioQosInfo {
    private int recvFramRate;
    private int sendFramRate;
    /**
     * Width and height are stored as separate values, and nothing keeps a pair consistent.
     */
    private int sendResWidth;
    private int sendResHeight;
    private int recvResWidth;
    private int recvResHeight;

    public int getRecvFramRate() {
        return recvFramRate;
    }

    public void setRecvFramRate(int recvFramRate) {
        this.recvFramRate = recvFramRate;
    }

    public int getSendFramRate() {
        return sendFramRate;
    }

    public void setSendFramRate(int sendFramRate) {
        this.sendFramRate = sendFramRate;
    }

    public int getSendResWidth() {
        return sendResWidth;
    }

    public void setSendResWidth(int sendResWidth) {
        this.sendResWidth = sendResWidth;
    }

    public int getSendResHeight() {
        return sendResHeight;
    }

    public void setSendResHeight(int sendResHeight) {
        this.sendResHeight = sendResHeight;
    }

    public int getRecvResWidth() {
        return recvResWidth;
    }

    public void setRecvResWidth(int recvResWidth) {
        this.recvResWidth = recvResWidth;
    }

    public int getRecvResHeight() {
        return recvResHeight;
    }

    public void setRecvResHeight(int recvResHeight) {
        this.recvResHeight = recvResHeight;
    }
}
