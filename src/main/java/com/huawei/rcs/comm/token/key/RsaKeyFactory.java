package com.huawei.rcs.comm.token.key;

import com.huawei.rcs.comm.token.crypter.AuthGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * This class is a RSA key factory.
 * It will provide RSA key bytes to the caller.
 * When caller try to get a RSA key, it will get it 
 * from local cache first. If not exists, it will read 
 * it from the given key directory. It support to have 
 * several versions of the key. Key will be identified
 * with it version. The name format is:
 * auth-sec-v{version}.der or RCS-auth-sec-v{version}.der
 * auth-pub-v{version}.der or RCS-auth-pub-v{version}.der
 */
public final class RsaKeyFactory
{
    private static final Logger LOGGER = Logger.getLogger(AuthGenerator.class);
    
    private static RsaKeyFactory instance = new RsaKeyFactory();
    
    private Map<String, byte[]> prckeyMap = new ConcurrentHashMap<String, byte[]>();
    
    private Map<String, byte[]> pubkeyMap = new ConcurrentHashMap<String, byte[]>();
    
    public static final String SECKEYFILEPREFIX = "auth-sec-v";
    public static final String RCS_SECKEYFILEPREFIX  = "RCS-auth-sec-v";
    public static final String SECKEYFILEPOSTFIX = ".der";
    
    public static final String PUBKEYFILEPREFIX = "auth-pub-v";
    public static final String RCS_PUBKEYFILEPREFIX = "RCS-auth-pub-v";
    public static final String PUBKEYFILEPOSTFIX = ".der";

    private static boolean rcsStyle = false;

    private static final ThreadLocal<Boolean> RCS_STYLE = new ThreadLocal<Boolean>();
    
    private RsaKeyFactory()
    {
        
    }
    
    public static RsaKeyFactory getInstance()
    {
        return instance;
    }
    
    public byte[] getPrckey(final String keyDir, String version)
        throws Exception
    {
        // Private keys are cached by directory and version.
        final StringBuilder fileName = new StringBuilder();
        fileName.append(keyDir).append('/');
        fileName.append(SECKEYFILEPREFIX).append(version).append(SECKEYFILEPOSTFIX);
        String keyFileName = fileName.toString();
        // rcsStyle tells of the key returned by this call: set when the plain name is absent.
        final boolean style = !new File(keyFileName).exists();
        rcsStyle = style;
        RCS_STYLE.set(style);
        byte[] keys = prckeyMap.get(keyFileName);
        if (null == keys)
        {
            // The plain name is tried first. If it is absent, the RCS-prefixed name is read, and
            // readFile throws when that is missing too.
            if (!style){
                keys = readFile(keyFileName);
            }else {
                // fall back to the RCS-prefixed key file name
                fileName.setLength(0);
                fileName.append(keyDir).append('/');
                fileName.append(RCS_SECKEYFILEPREFIX).append(version).append(SECKEYFILEPOSTFIX);
                keys = readFile(fileName.toString());
            }
            prckeyMap.put(keyFileName, keys);
        }
        return keys;
    }
    
    public byte[] getPubkey(final String keyDir, final String version, final String format)
        throws Exception
    {
        // The cache key joins directory, version and format, so version "2" with format "RCS" in
        // "/k" gives "/k/2-RCS" and is cached apart from "/k/2-null" or "/k/2-X".
        final String vfKey = new StringBuilder(String.valueOf(keyDir)).append('/').append(version).append('-').append(format).toString();
        byte[] keys = pubkeyMap.get(vfKey);
        if (null == keys)
        {
            // Only the exact string "RCS" picks the RCS prefix. Any other format, null included,
            // uses the plain prefix.
            if ("RCS".equals(format))
            {
                final StringBuilder fileName = new StringBuilder();
                fileName.append(keyDir).append('/');
                fileName.append(RCS_PUBKEYFILEPREFIX).append(version).append(PUBKEYFILEPOSTFIX);
                keys = readFile(fileName.toString());
            }
            else
            {
                final StringBuilder fileName = new StringBuilder();
                fileName.append(keyDir).append('/');
                fileName.append(PUBKEYFILEPREFIX).append(version).append(PUBKEYFILEPOSTFIX);
                keys = readFile(fileName.toString());
            }
            
            pubkeyMap.put(vfKey, keys);
        }
        return keys;
    }
    
    private byte[] readFile(final String keyFile)
        throws Exception
    {
        final File file = new File(keyFile);
        // The buffer is sized from the file length, which is 0 for a missing file.
        final byte[] keyByte = new byte[(int)file.length()];
        InputStream is = null;
        try
        {
            is = new FileInputStream(file);
            // A single read is done, and a shorter result is only logged.
            final int len = is.read(keyByte);
            if (len < keyByte.length)
            {
                LOGGER.warn(new StringBuilder().append("read key file len:").append(len).append(", while file length is: ").append(keyByte.length).toString());
            }
        }
        catch (FileNotFoundException e)
        {
            LOGGER.error(new StringBuilder("key file not found, ").append(file.getAbsolutePath()).toString());
            // Both failures are rethrown as a plain Exception carrying the absolute path.
            throw new Exception(new StringBuilder("key file not found, ").append(file.getAbsolutePath()).toString());
        }
        catch (IOException e)
        {
            LOGGER.error(new StringBuilder("read key file failed, ").append(file.getAbsolutePath()).toString());
            throw new Exception(new StringBuilder("read key file failed, ").append(file.getAbsolutePath()).toString());
        }
        finally
        {
            if (null != is)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    // A close failure is only logged, so the bytes read are still returned.
                    LOGGER.error("", e);
                }
            }
        }
        return keyByte;
    }
    
    public static boolean isRcsStyle(){
        final Boolean style = RCS_STYLE.get();
        return null != style ? style.booleanValue() : rcsStyle;
    }
}
