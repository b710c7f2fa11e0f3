/*
 * Holds one reading of a call's audio quality as a plain mutable bean: six int values (delay,
 * jitter, two loss ratios, receive and send bit rates) and the codec name, each with its own
 * getter and setter. Nothing is checked or derived. The ints stay 0 and the codec stays null until
 * a setter runs, so an unset reading looks the same as a zero one. VideoQosInfo extends it with
 * frame-rate and resolution fields.
 */
package com.huawei.rcs.call;

/** Audio quality of a call at one moment, as CallSession.getAudioQos reads it from the engine. */
public class AudioQosInfo {
    private int delay;
    private int jitter;
    private int lostRatio;
    /**
     * Kept apart from lostRatio, and the class gives no unit for either value.
     */
    private int sendLostRatio;
    private int recvBitRate;
    private int sendBitRate;
    private String codec;

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getJitter() {
        return jitter;
    }

    public void setJitter(int jitter) {
        this.jitter = jitter;
    }

    public int getLostRatio() {
        return lostRatio;
    }

    public void setLostRatio(int lostRatio) {
        this.lostRatio = lostRatio;
    }

    public int getSendLostRatio() {
        return sendLostRatio;
    }

    public void setSendLostRatio(int sendLostRatio) {
        this.sendLostRatio = sendLostRatio;
    }

    public int getRecvBitRate() {
        return recvBitRate;
    }

    public void setRecvBitRate(int recvBitRate) {
        this.recvBitRate = recvBitRate;
    }

    public int getSendBitRate() {
        return sendBitRate;
    }

    public void setSendBitRate(int sendBitRate) {
        this.sendBitRate = sendBitRate;
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }
}
