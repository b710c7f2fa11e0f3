/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

/** Audio quality of a call, filled in by SciCall.getAudioQoS. */
public class SciCallAudioQosInfo {
    public int delay;
    public int jitter;
    public int lostRatio;
    public int sendLostRatio;
    public int recvBitRate;
    public int sendBitRate;
    public String codec;
}
