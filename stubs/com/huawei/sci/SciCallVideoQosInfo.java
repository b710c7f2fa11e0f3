/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.sci;

/** Video quality of a call (main or assistant stream), filled in by SciCall.getVideoQoS. */
public class SciCallVideoQosInfo {
    public int delay;
    public int jitter;
    public int lostRatio;
    public int sendLostRatio;
    public int recvBitRate;
    public int sendBitRate;
    public int recvFramRate;
    public int sendFramRate;
    public int sendResWidth;
    public int sendResHeight;
    public int recvResWidth;
    public int recvResHeight;
    public String codec;
}
