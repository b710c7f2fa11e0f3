/*
 * Holds a contact's capability flags and a timestamp string so they can be passed between Android
 * components as a Parcelable. writeToParcel writes each flag as an int, 1 or 0, plus the
 * timestamp. The Parcel constructor, reached through CREATOR, reads them back in the same
 * positional order, so the two member lists must always be edited together. toString reports only
 * six of the flags and the timestamp.
 */
package com.huawei.rcs.contact;

import android.os.Parcel;
import android.os.Parcelable;

public final class CapabilityInfo implements Parcelable
{
    private boolean imageShare = false;
    private boolean videoShare = false;
    private boolean im = false;    // 支持即时消息
    private boolean ft = false;     // 支持文件传输
    
    /**
     * This flag sits last in the parcel stream, after the timestamp, rather than beside the other
     * extra flags. Its position in writeToParcel and in the Parcel constructor is what matters,
     * not this declaration order.
     */
    private boolean extraFlagA = false;
    private boolean presenceDiscovery = false;
    private boolean socialPresence = false;
    private boolean extraFlagB = false;
    private boolean extraFlagC = false;
    private boolean extraFlagD = false;
    private boolean extraFlagE = false;
    private boolean extraFlagF = false;
    private boolean extraFlagG = false;
    private boolean extraFlagH = false;
    private boolean extraFlagI = false;	
     
    private String timestamp;        //  时间戳

    /**
     * Reads strictly by position, so adding or reordering a read without mirroring it in
     * writeToParcel shifts every later field. Any nonzero int becomes true.
     */
    public CapabilityInfo(Parcel src)
    {
        this.imageShare = (src.readInt() != 0);
        this.videoShare = (src.readInt() != 0);
        this.im = (src.readInt() != 0);
        this.ft = (src.readInt() != 0);
        this.presenceDiscovery = (src.readInt() != 0);
        this.socialPresence = (src.readInt() != 0);
        this.extraFlagB = (src.readInt() != 0);
        this.extraFlagC = (src.readInt() != 0);
        this.extraFlagD = (src.readInt() != 0);
        this.extraFlagE = (src.readInt() != 0);
        this.extraFlagF = (src.readInt() != 0);
        this.extraFlagG = (src.readInt() != 0);
        this.extraFlagH = (src.readInt() != 0);
        this.extraFlagI = (src.readInt() != 0);
        this.timestamp = src.readString();
        this.extraFlagA = (src.readInt() != 0);
    }
    
    
    /**
     * Leaves every flag false and the timestamp null.
     */
    public CapabilityInfo() {
	}

	public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.imageShare ? 1 : 0);
        dest.writeInt(this.videoShare ? 1 : 0);
        dest.writeInt(this.im ? 1 : 0);
        dest.writeInt(this.ft ? 1 : 0);
        dest.writeInt(this.presenceDiscovery ? 1 : 0);
        dest.writeInt(this.socialPresence ? 1 : 0);
        dest.writeInt(this.extraFlagB ? 1 : 0);
        dest.writeInt(this.extraFlagC ? 1 : 0);
        dest.writeInt(this.extraFlagD ? 1 : 0);
        dest.writeInt(this.extraFlagE ? 1 : 0);
        dest.writeInt(this.extraFlagF ? 1 : 0);
        dest.writeInt(this.extraFlagG ? 1 : 0);
        dest.writeInt(this.extraFlagH ? 1 : 0);
        dest.writeInt(this.extraFlagI ? 1 : 0);
        // A null timestamp, as left by the no-argument constructor, is written as a null string
        // and read back as null.
        dest.writeString(timestamp);
        dest.writeInt(this.extraFlagA ? 1 : 0);
    }

    public static final Creator<CapabilityInfo> CREATOR = new Creator<CapabilityInfo>()
    {
        public CapabilityInfo[] newArray(int size)
        {
            return new CapabilityInfo[size];
        }

        public CapabilityInfo createFromParcel(Parcel source)
        {
            return new CapabilityInfo(source);
        }
    };
    
    /**
     * Omits all the extra flags and prints FT before IM, the opposite of the parcel order.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Image_share=").append(this.imageShare);
        sb.append(", Video_share=").append(this.videoShare);
        sb.append(", FT=").append(this.ft);
        sb.append(", IM=").append(this.im);
        sb.append(", Presence_discovery=").append(this.presenceDiscovery);
        sb.append(", Social_presence=").append(this.socialPresence);
        sb.append(", Timestamp=").append(this.timestamp);
        return sb.toString();
    }
}
