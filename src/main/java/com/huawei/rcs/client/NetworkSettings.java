/*
 * Holds DM, IMS, XCAP, SyncML, RPG and call-log server settings as public fields and carries them
 * across Android Parcel boundaries. writeToParcel and the private Parcel constructor, reached
 * through CREATOR, must handle the eighteen fields in exactly the same order and with the same
 * types, strings and longs interleaved. A new field has to be added at the same position in both.
 */
package com.huawei.rcs.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * Network parameters
 *
 */
public class NetworkSettings implements Parcelable
{
    /**
     *  DM mode: off
     */
    public static final int DM_MODE_OFF = 0;

    /**
     * DM mode: OMA
     */
    public static final int DM_MODE_OMA = 1;

    /**
     * DM mode: HTTP
     */
    public static final int DM_MODE_HTTP = 2;

    /**
     * DM server IP
     */
    public String dmIp;

    /**
     * DM server port
     */
    public long dmPort;

    /**
     * DM HTTP server port
     */
    public long dmHttpPort;

    /**
     * DM mode
     */
    public long dmMode;

    /**
     * Domain
     */
    public String domain;

    /**
     * IMS SBC IP
     */
    public String imsIp;

    /**
     * IMS SBC port
     */
    public long imsPort;

    /**
     * xcap http ip
     */
    public String xcapIp;

    /**
     * xcap http port
     */
    public long xcapPort;

    /**
     * xcap http proxyip
     */
    public String xcapProxyIp;

    /**
     * xcap http proxyport
     */
    public long xcapProxyPort;

    /**
     * synmL server ip 
     */
    public String syncMLServerIp;

    /**
     * synML server port
     */
    public long syncMLServerPort;

    /**
     * synML server url
     */
    public String syncMLServerUrl;

    /**
     * synML server uri
     */
    public String syncMLServerUri;

    /**
     * RPG server address
     */
    public String rpgServerAddr;

    /**
     * RPG server port
     */
    public long rpgServerPort;
    
    /**
     *  Call logs upload server url
     */
    public String callFactoryUri;

    
    /**
     * Leaves every string null and every long 0; callers fill the public fields directly.
     */
    public NetworkSettings() 
    {
    }
     
    /**
     * Reads in the order writeToParcel wrote; a mismatch shifts every later field and can read a
     * long where a string was written.
     */
    private NetworkSettings(Parcel source) 
    {
    	dmIp    		 = source.readString();
        dmPort     		 = source.readLong();
        dmHttpPort       = source.readLong();
        dmMode    		 = source.readLong();
        domain           = source.readString();
        imsIp   		 = source.readString();
        imsPort    		 = source.readLong();
        xcapIp     		 = source.readString();
        xcapPort		 = source.readLong();
        xcapProxyIp 	 = source.readString();
        xcapProxyPort    = source.readLong();
        syncMLServerIp   = source.readString();
        syncMLServerPort = source.readLong();
        syncMLServerUrl  = source.readString();
        syncMLServerUri  = source.readString();
        rpgServerAddr    = source.readString();
        rpgServerPort    = source.readLong();
        callFactoryUri   = source.readString();
    }
          
    /**
     * Android finds this static field by its name CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<NetworkSettings> CREATOR = new Parcelable.Creator<NetworkSettings>() 
    {
        public NetworkSettings createFromParcel(Parcel source) 
        {
            return new NetworkSettings(source);
        }
        public NetworkSettings[] newArray(int size) 
        {
            // The returned array holds only nulls.
            return new NetworkSettings[size]; 
        };
    };

    public int describeContents() 
    {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * flag is not consulted; null strings are allowed, since Parcel.writeString accepts null and
     * readString returns it.
     */
    public void writeToParcel(Parcel dest, int flag) 
    {
    	dest.writeString(dmIp);             
        dest.writeLong(dmPort);          
        dest.writeLong(dmHttpPort);      
        // dmMode is written as a long, though the DM_MODE constants are ints; nothing limits it to
        // 0, 1 or 2.
        dest.writeLong(dmMode);          
        dest.writeString(domain);           
        dest.writeString(imsIp);            
        dest.writeLong(imsPort);         
        dest.writeString(xcapIp);          
        dest.writeLong(xcapPort);        
        dest.writeString(xcapProxyIp);     
        dest.writeLong(xcapProxyPort);
        dest.writeString(syncMLServerIp);     
        dest.writeLong(syncMLServerPort);
        dest.writeString(syncMLServerUrl);     
        dest.writeString(syncMLServerUri);
        dest.writeString(rpgServerAddr);
        dest.writeLong(rpgServerPort);
        dest.writeString(callFactoryUri);
    }
}
