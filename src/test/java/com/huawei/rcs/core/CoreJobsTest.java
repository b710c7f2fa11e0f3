/*
 * Drives the settings, log upload, provisioning, CaaS, system utility, upgrade, parcel, private
 * database and plug-in code of the core, then checks what reached the engine classes (SciUplog,
 * SciProvision, SciCfg, UspMessage and others) through their static fields and what was broadcast.
 * Broadcast checks follow a fixed order: capture registers a list for an action before the code
 * runs, and idle then delivers the queued intents into it. Engine replies are simulated by calling
 * the static callback objects (SciUplogCb.callback, SciProvisionCb.callback, UspDma.callback)
 * directly.
 */
package com.huawei.rcs.core;

import static com.huawei.rcs.TestSupport.capture;
import static com.huawei.rcs.TestSupport.idle;
import static com.huawei.rcs.TestSupport.permissionBefore13;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.huawei.rcs.caassys.AuthApi;
import com.huawei.rcs.caassys.CaasCfg;
import com.huawei.rcs.caassys.CaasMessage;
import com.huawei.rcs.caassys.CaasMessageHandle;
import com.huawei.rcs.caassys.CaasSockCfg;
import com.huawei.rcs.caassys.CaasUspMessageHandle;
import com.huawei.rcs.client.NetworkSettings;
import com.huawei.rcs.client.SettingsApi;
import com.huawei.rcs.contact.ContactsInfo;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.log.LogFileInfo;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.login.LoginCfg;
import com.huawei.rcs.login.UserInfo;
import com.huawei.rcs.message.VCardEntry;
import com.huawei.rcs.provider.PrivateHelper;
import com.huawei.rcs.provision.ProvisionApi;
import com.huawei.rcs.stg.NatStgHelper;
import com.huawei.rcs.system.DmVersionInfo;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.system.SysJointInfo;
import com.huawei.rcs.tls.DefaultTlsHelper;
import com.huawei.rcs.upgrade.UpgradeApi;
import com.huawei.rcs.uplog.UpLogApi;
import com.huawei.rcs.utils.ComparatorUtil;
import com.huawei.rcs.utils.CountryCodeUtil;
import com.huawei.rcs.utils.FileTransUtils;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.SysInfoUtil;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciDefaultTls;
import com.huawei.sci.SciProvision;
import com.huawei.sci.SciProvisionCb;
import com.huawei.sci.SciSys;
import com.huawei.sci.SciUplog;
import com.huawei.sci.SciUplogCb;
import com.huawei.usp.UspCfg;
import com.huawei.usp.UspDma;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspStgNat;
import com.huawei.usp.UspSys;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The jobs of the settings, log, provisioning, CaaS and utility parts of the core, and of stg and tls. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    /**
     * The Robolectric application; its files, preferences and database paths hold everything the
     * tests write.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates any missing parent folders, then replaces the file's whole content with the text.
     */
    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
    }

    /** CORE-18: client settings keep their values, with their defaults before. */
    @Test
    public void core18_settings() {
        // The defaults are read before any setter runs: request notify on, auto-accept off, scale
        // 0.
        assertTrue(SettingsApi.getRequestNotify());
        assertFalse(SettingsApi.getAutoAcceptPicture());
        assertEquals(0, SettingsApi.getPictureScale());
        SettingsApi.setAutoAcceptPicture(true);
        SettingsApi.setPictureScale(2);
        SettingsApi.setRequestSoundNotify(false);
        assertTrue(SettingsApi.getAutoAcceptPicture());
        assertEquals(2, SettingsApi.getPictureScale());
        assertFalse(SettingsApi.getRequestSoundNotify());
        // The setter writes through to the "setting_config" preferences, not just to memory.
        assertTrue(app.getSharedPreferences("setting_config", 0).getBoolean(MessageUtil.AUTO_ACCEPT_PICTURE, false));
    }

    /** CORE-19: the log file settings, and the count the engine accepts. */
    @Test
    public void core19_logSettings() {
        LogFileInfo info = new LogFileInfo();
        info.fileCount = 10;
        assertTrue(LogApi.setLogFileInfo(info));
        assertEquals(10, LogApi.getLogFileInfo().fileCount);
        // A null info is refused with false.
        assertFalse(LogApi.setLogFileInfo(null));
        // The engine count is reset to 0 so the next step can show whether 1 was passed on; it was
        // not, while 5 was.
        SciUplog.setLogFileCount(0);
        LogApi.setLogFileCount(1);
        assertEquals(0, SciUplog.logFileCount);
        LogApi.setLogFileCount(5);
        assertEquals(5, SciUplog.logFileCount);
        LogApi.setLogQoeEnable(true);
        assertTrue(SciUplog.logQoeEnable);
        UpLogApi.setLogNtyErrCode(true);
        assertTrue(SciUplog.logNtyErrCode);
    }

    /** CORE-20: the logs, converted, and the crash report are zipped and uploaded; the result. */
    @Test
    public void core20_uploadLogs() throws Exception {
        List<Intent> request = capture(LogApi.EVENT_LOG_UPLOAD_REQUEST);
        List<Intent> result = capture(LogApi.EVENT_LOG_UPLOAD_RESULT);
        List<Intent> errors = capture("com.huawei.rcs.log.LOG_ERRORCODE");
        // The engine hands over the upload URL first; uploadLog then sends to exactly that URL.
        SciUplogCb.callback.sciUplogCbUplogNotify("https://log.example/upload");
        write(new File(SciSys.getLogPathInWorkPath(), "hrcs_1.log"), "raw log");
        write(new File(UpLogApi.getCurrentLogPath(), "crashreport.txt"), "crash");
        LogApi.uploadLog(0);
        assertEquals("https://log.example/upload", SciUplog.lastUploadUrl);
        List<String> names = new ArrayList<String>();
        try (ZipFile zip = new ZipFile(SciUplog.lastUploadFile)) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                names.add(e.getName());
            }
        }
        // Entry order in the zip is not checked, so the names are sorted before comparing.
        Collections.sort(names);
        // The raw log is zipped under its converted name, with an "En_" prefix, next to the crash
        // report.
        assertEquals(Arrays.asList("En_hrcs_1.log", "crashreport.txt"), names);

        // After a success result the upload zip is deleted and the stored URL tag is cleared.
        SciUplogCb.callback.sciUplogCbUplogResult(UpLogApi.RESULT_SUCCESS);
        SciUplogCb.callback.sciUplogCbLogErrorCode("E1", "t", "d");
        idle();
        assertEquals(1, request.size());
        assertEquals(UpLogApi.RESULT_SUCCESS, result.get(0).getIntExtra(LogApi.PARAM_LOG_UPLOAD_RESULT, -1));
        assertFalse(new File(SciUplog.lastUploadFile).exists());
        assertNull(app.getSharedPreferences("setting_config", 0).getString("upload_log_url_tag", null));
        assertEquals("E1", errors.get(0).getStringExtra("log_errorcode_code"));
        // A user-cancelled result from the callback ends with RESULT_FAILED recorded on SciUplog.
        SciUplogCb.callback.sciUplogCbUplogResult(UpLogApi.RESULT_USERCANCELED);
        assertEquals(UpLogApi.RESULT_FAILED, SciUplog.lastResult);

        File extra = new File(app.getFilesDir(), "extra");
        write(new File(extra, "notes.txt"), "notes");
        // The extra folder is packed as a nested entry named "addtion.zip" inside the upload zip.
        LogApi.uploadLog(0, extra.getPath());
        try (ZipFile zip = new ZipFile(SciUplog.lastUploadFile)) {
            assertNotNull(zip.getEntry("addtion.zip"));
        }

        // QoE files are zipped and uploaded from where the engine keeps them, and stay there.
        File qoe = new File(SciSys.getLogQoePathInWorkPath(), "q1.csv");
        write(qoe, "qoe");
        LogApi.uploadLogQoe(0);
        try (ZipFile zip = new ZipFile(SciUplog.lastUploadFile)) {
            assertNotNull(zip.getEntry("q1.csv"));
        }
        assertTrue(qoe.exists());

        // Each log file the engine closes is converted on a thread of its own, which then ends.
        List<Thread> before = new ArrayList<Thread>(Thread.getAllStackTraces().keySet());
        File closed = new File(SciSys.getLogPathInWorkPath(), "hrcs_2.log");
        write(closed, "closed log");
        SciUplogCb.callback.sciUplogCbUplogFileClosed(closed.getPath());
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Default executor threads are named "pool-N-thread-M"; each new one is given up to
            // 5000 ms to finish and must have ended.
            if (!before.contains(t) && t.getName().startsWith("pool-")) {
                t.join(5000);
                assertFalse(t.isAlive());
            }
        }
        // The closed log's converted copy lands in the current log folder with the "En_" prefix.
        assertTrue(new File(UpLogApi.getCurrentLogPath(), "En_hrcs_2.log").exists());
    }

    /** CORE-21: provisioning results are broadcast; the IMSI registration sends its SMS. */
    @Test
    public void core21_provisioning() {
        List<Intent> account = capture(ProvisionApi.BROADCAST_ACCOUNT);
        ProvisionApi api = new ProvisionApi(app);
        // The request returns 0 and the engine records the method name as its first element.
        assertEquals(0, api.requestVeriyCodeForRegister("86", "13800000000"));
        assertEquals("requestVeriyCodeForRegister", SciProvision.lastRequest[0]);
        // Result type 0 with status 201 is broadcast as a register attempt with the
        // duplicate-register status and the engine's message.
        SciProvisionCb.callback.sciProvCbPostProvisionResult(0, 201, "m");
        idle();
        assertEquals(ProvisionApi.TYPE_REGISTER, account.get(0).getIntExtra(ProvisionApi.PARAM_TYPE, 0));
        assertEquals(ProvisionApi.STATUS_DUPLICATE_REGISTER, account.get(0).getIntExtra(ProvisionApi.PARAM_STATUS, 0));
        assertEquals("m", account.get(0).getStringExtra(ProvisionApi.PARAM_MESSAGE));

        // The SMS details the engine reports for IMSI registration; smCharge 0 means the SMS is
        // sent without asking.
        SciProvision.smNumber = "10086";
        SciProvision.smCharge = 0;
        SciProvision.smCorrelateId = "c";
        SciProvision.smMessage = "m";
        // Type 12 sends the SMS to smNumber with smMessage and broadcasts nothing, so the account
        // list still holds one intent.
        SciProvisionCb.callback.sciProvCbPostProvisionResult(12, 408, "");
        idle();
        assertEquals(1, account.size());
        SmsManager sms = SmsManager.getDefault();
        assertEquals("10086", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("m", shadowOf(sms).getLastSentTextMessageParams().getText());
        try {
            // Firing the sent intent with RESULT_OK makes the core ask the engine for the SMS
            // result with the correlate id "c" and 0.
            shadowOf(sms).getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
        assertEquals(Arrays.asList("getSmResultForRegisterWithImsi", "c", 0), Arrays.asList(SciProvision.lastRequest));

        // Type 13 is broadcast as the SMS result, here with the success status.
        SciProvisionCb.callback.sciProvCbPostProvisionResult(13, 0, "ok");
        idle();
        assertEquals(ProvisionApi.TYPE_GET_SM_RESULT, account.get(1).getIntExtra(ProvisionApi.PARAM_TYPE, 0));
        assertEquals(ProvisionApi.STATUS_SUCCESS, account.get(1).getIntExtra(ProvisionApi.PARAM_STATUS, 0));

        // With smCharge 1 a fresh ProvisionApi is made and the type 12 result is broadcast with
        // STATUS_SEND_SMS as the third intent.
        SciProvision.smCharge = 1;
        new ProvisionApi(app);
        SciProvisionCb.callback.sciProvCbPostProvisionResult(12, 409, "");
        idle();
        assertEquals(ProvisionApi.STATUS_SEND_SMS, account.get(2).getIntExtra(ProvisionApi.PARAM_STATUS, 0));
        // Reset to 0 so the next block sends its SMS again.
        SciProvision.smCharge = 0;
        // Before Android 13 the sent-result receiver requires a permission that only the app's own signature gets.
        assertEquals(app.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", permissionBefore13(
                () -> {
                    new ProvisionApi(app);
                    SciProvisionCb.callback.sciProvCbPostProvisionResult(12, 408, "");
                }, "com.huawei.rcs.send.sms"));
    }

    /** CORE-22: the CaaS authorisation broadcasts work from the start, with no init by the app. */
    @Test
    public void core22_authBroadcasts() {
        List<Intent> result = capture(AuthApi.BROADCAST_APPLICATION_AUTH_RESULT);
        List<Intent> gain = capture(AuthApi.BROADCAST_APPLICATION_GAIN_AUTH);
        List<Intent> business = capture(AuthApi.BROADCAST_APPLICATION_BUSINESS_AUTH);
        Bundle extra = new Bundle();
        extra.putString("k", "v");
        // The extras bundle goes out with the result intent under PARAM_APP_BUNDLE and is read
        // back unchanged.
        AuthApi.setAuthResult(true, AuthApi.AUTH_TYPE_CALL, "key", extra);
        AuthApi.sendGainAuthBroadCast("App", "u1", "key", "com.example.app", AuthApi.AUTH_TYPE_LOGIN, null);
        AuthApi.sendBusinessAuthBroadCast("u1", "key", AuthApi.AUTH_TYPE_INVITATION, extra);
        idle();
        assertTrue(result.get(0).getBooleanExtra(AuthApi.PARAM_AUTH_RESULT, false));
        assertEquals("v", result.get(0).getBundleExtra(AuthApi.PARAM_APP_BUNDLE).getString("k"));
        assertEquals("com.example.app", gain.get(0).getStringExtra(AuthApi.PARAM_APP_PACKAGENAME));
        assertEquals("App", gain.get(0).getStringExtra(AuthApi.PARAM_APP_NAME));
        assertEquals(AuthApi.AUTH_TYPE_INVITATION, business.get(0).getIntExtra(AuthApi.PARAM_APP_AUTHTYPE, -1));
        assertEquals("u1", business.get(0).getStringExtra(AuthApi.PARAM_APP_USERID));
    }

    /** CORE-23: CaaS configuration and messages pass through to the engine and back. */
    @Test
    public void core23_caasConfigAndMessages() throws Exception {
        // The value set under the MIN_PORT name is read back through the same configuration id
        // with a 0 second argument.
        CaasCfg.setUint(CaasCfg.CAAS_CFGID_UMEDIA_RMT, CaasCfg.CAAS_UMEDIA_RMT_CFG_NAME_MIN_PORT, 5000);
        assertEquals(5000, CaasCfg.getUint(CaasCfg.CAAS_CFGID_UMEDIA_RMT, 0));
        CaasCfg.arraySetString(CaasCfg.CAAS_CFGID_UMME, 1, 2, "/log");
        assertEquals("/log", CaasCfg.arrayGetString(CaasCfg.CAAS_CFGID_UMME, 1, 2));
        // The socket CA file goes to UspCfg on the initial instance, under the USOCK id and name
        // 5.
        CaasSockCfg.setString(CaasSockCfg.USOCK_CFG_TRUST_CA_FILE, "ca.pem");
        assertEquals("ca.pem", UspCfg.getString(UspSys.getInitialInstanceId(), CaasCfg.CAAS_CFGID_USOCK, 5));

        // Message id 33 carrying a uint in field 1, a string in field 2 and a byte array at field
        // 3, index 1.
        CaasMessage m = new CaasMessage(33);
        m.addUint(1, 7);
        m.addString(2, "x");
        m.addByteArray(3, 1, new byte[] {5});
        assertTrue(CaasMessageHandle.sendMessage(m, UspSys.getInitialInstanceId(), 60, 1, 2));
        UspMessage sent = UspMessage.lastSent();
        assertEquals(33, sent.getMsg());
        assertEquals(7, sent.getUint(1, -1));
        assertEquals("x", sent.getString(2));
        CaasMessage back = new CaasMessage(sent.getMsg());
        // loopGetter walks the sent fields and the handle copies each one into the new
        // CaasMessage, byte arrays included.
        sent.loopGetter(null, new CaasUspMessageHandle(back));
        assertEquals(5, back.getByteArray(3, 1)[0]);

        // Java serialization round trip: the copy keeps the fields, and a field never added, 9
        // here, returns the given default -1.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(back);
        }
        CaasMessage copy = (CaasMessage) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(7, copy.getUint(1, -1));
        assertEquals("x", copy.getString(2));
        assertEquals(-1, copy.getUint(9, -1));
    }

    /** CORE-24: engine settings through SysApi. */
    @Test
    public void core24_engineSettings() {
        SysApi.setDMVersion("1.0");
        // Both overloads store the version with the same fixed suffix appended.
        assertEquals("1.0-02230000", SciCfg.values.get("DmCurVersion"));
        SysApi.setDMVersion(new DmVersionInfo("2.0"));
        assertEquals("2.0-02230000", SciCfg.values.get("DmCurVersion"));
        SysApi.setCustomPara(4, "a");
        // An empty value does not overwrite the earlier "a".
        SysApi.setCustomPara(4, "");
        assertEquals("a", SysApi.getCustomPara(4));
        SysApi.setTrustCaFilePath("");
        // An empty CA path is not stored at all.
        assertNull(SciCfg.values.get("TrustCaFilePath"));
        SysApi.NetUtils.setDnsQryOnceTimeLen(30);
        // Seconds are stored as milliseconds: 30 gives 30000L.
        assertEquals(30000L, SciCfg.values.get("DnsQryOnceTimeLen"));
        SysApi.NetUtils.setDnsTotalQryTimeLen(20000);
        // 20000 seconds would be 20000000 ms, yet 10000000L is stored, so this value is bounded.
        assertEquals(10000000L, SciCfg.values.get("DnsTotalQryTimeLen"));
        SysApi.setConfigVersionsInfo(3, 4);
        // The first argument, 3, is stored as the string "3" under the DM version path.
        assertEquals("3", SciCfg.getDmParam("./HuaweiExt/VERS/version"));
        SysApi.setLogEncrypt(true);
        // True is stored as the int 1.
        assertEquals(1, SciCfg.values.get("LogEncrypt"));
        SciCfg.setDmParam(SysApi.SHOW_MESSAGE_VALUE, "hello");
        // getDMConfig reads the same DM parameter store that setDmParam writes.
        assertEquals("hello", SysApi.getDMConfig(SysApi.SHOW_MESSAGE_VALUE));
        SysApi.PhoneUtils.setMaxUriLenForCmp(11);
        assertEquals(11, SysApi.PhoneUtils.getMaxUriLenForCmp());
    }

    /** CORE-25: the crypto helpers hand their data to the engine and refuse missing keys. */
    @Test
    public void core25_crypto() {
        assertEquals("data", SysApi.aes128cbcEncryptData("data".getBytes(), "key", "iv"));
        assertEquals("data", SysApi.aes128cbcDecryptData("data".getBytes(), "key", "iv"));
        // A null key or an empty IV gives null.
        assertNull(SysApi.aes128cbcEncryptData("data".getBytes(), null, "iv"));
        assertNull(SysApi.aes128cbcDecryptData("data".getBytes(), "key", ""));
        // The random IV is a 16-character string.
        assertEquals(16, SysApi.CreatRandAesIv().length());
        SysJointInfo info = new SysJointInfo();
        info.setPhone("138");
        info.setParam_B("B");
        // Type 1 joins the phone and param B in that order: "138" + "B".
        assertEquals("138B", SysApi.EncryptJointData(1, info));
        // In this environment the signature value equals the package name.
        assertEquals(app.getPackageName(), SysApi.getEncryApkSig(app));
    }

    /** CORE-26: a large picture is compressed to a 210 px copy in the compressed folder. */
    @Test
    public void core26_images() throws Exception {
        // Mounted external storage with registered space, so the Compressed folder can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        File picture = new File(app.getFilesDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // 1050 x 700 source; the copy checked below is 210 x 140, both sides divided by 5, so
            // the aspect ratio is kept.
            Bitmap.createBitmap(1050, 700, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String copy = SysApi.BitmapUtils.createBitMapCompressFile(app, picture.getPath());
        assertTrue(copy, copy.contains("/Compressed/pic"));
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(copy, opts);
        assertEquals(210, opts.outWidth);
        assertEquals(140, opts.outHeight);
        Bitmap preview = SysApi.BitmapUtils.createBitMap(app, picture.getPath());
        assertEquals(210, preview.getWidth());

        BitmapFactory.Options big = new BitmapFactory.Options();
        big.outWidth = 2000;
        big.outHeight = 1000;
        // Width ratio 2000 / 200 = 10, height ratio 1000 / 50 = 20; the smaller ratio, 10, is
        // returned.
        assertEquals(10, SysApi.BitmapUtils.calculateInSampleSize(big, 200, 50));
        // The suffix check ignores case: "JPG" counts as a picture.
        assertTrue(SysApi.BitmapUtils.isFilePictrue("a.JPG"));
        assertFalse(SysApi.BitmapUtils.isFilePictrue("a.txt"));
    }

    /** CORE-27: files: free names, zips, copies, listings and file types. */
    @Test
    public void core27_filesAndTypes() throws Exception {
        File dir = new File(app.getFilesDir(), "f");
        write(new File(dir, "pic.jpeg"), "1");
        // pic.jpeg already exists, so the first free name, pic(1).jpeg, is returned.
        assertEquals(new File(dir, "pic(1).jpeg").getPath(), SysApi.FileUtils.existThenRenameFile(dir + "/pic.jpeg"));
        File copy = new File(dir, "sub/copy.jpeg");
        // The copy creates the missing sub folder.
        assertTrue(SysApi.FileUtils.copyfile(new File(dir, "pic.jpeg"), copy, true));
        write(new File(dir, "other.txt"), "22");
        // With overwrite false the existing target is kept, still 1 byte from "1".
        assertFalse(SysApi.FileUtils.copyfile(new File(dir, "other.txt"), copy, false));
        assertEquals(1, copy.length());
        // The listing descends into sub folders: pic.jpeg and sub/copy.jpeg make 2.
        assertEquals(2, SysApi.FileUtils.getListFiles(dir.getPath(), "jpeg", true).size());
        File zip = new File(dir, "out.zip");
        // Entries are named by file name only, without the folder.
        SysApi.FileUtils.zipFiles(new File[] {copy}, zip);
        try (ZipFile z = new ZipFile(zip)) {
            assertNotNull(z.getEntry("copy.jpeg"));
        }
        SysApi.FileUtils.deleteFile(copy.getPath());
        assertFalse(SysApi.FileUtils.isFileExist(copy.getPath()));
        assertTrue(SysApi.FileUtils.getSaveFilePath().endsWith("/RCS"));

        assertEquals("image/*", FileTransUtils.getFileType("a.JPG"));
        assertEquals("application/pdf", FileTransUtils.getFileType("x.pdf"));
        assertEquals("audio/*", FileTransUtils.getFileType("x.amr"));
        assertEquals("video/*", FileTransUtils.getFileType("x.mp4"));
        assertEquals("text/*", FileTransUtils.getFileType("x.c"));
        // Only whole suffixes match.
        assertEquals("*/*", FileTransUtils.getFileType("x.a"));
        assertEquals("*/*", FileTransUtils.getFileType("x."));
        assertEquals("*/*", FileTransUtils.getFileType("readme"));
        // 512 of 2048 bytes is 25 percent.
        assertEquals(25, FileTransUtils.getFileProgress(512, 2048));
        assertEquals("b.txt", FileTransUtils.getFileName("/a/b.txt"));
    }

    /** CORE-28: phone numbers, URIs and country codes. */
    @Test
    public void core28_numbersAndCountryCodes() {
        // 3725 s is 1 h 2 min 5 s; for 125 s the hour part is left out.
        assertEquals("01:02:05", SysApi.PhoneUtils.getCallDurationTime(3725));
        assertEquals("02:05", SysApi.PhoneUtils.getCallDurationTime(125));
        // The national 0 becomes +86 and the sip wrapper and host are dropped.
        assertEquals("+86101234", SysApi.PhoneUtils.extractNumberFromUri("<sip:0101234@x>"));
        assertEquals("+86101234", SysApi.PhoneUtils.formatNumberToInternational("0086101234"));
        // Spaces, dashes and parentheses are stripped.
        assertEquals("1381234", SysApi.PhoneUtils.phoneNumFomat("138 1-2(34)"));
        // Scheme, host and dashes are ignored when comparing.
        assertTrue(SysApi.PhoneUtils.compareUri("tel:138-1234", "sip:1381234@x"));

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("cn");
        String cn = CountryCodeUtil.getCountryCodeByISOName(app);
        // Kazakhstan shares +7, and "gd" maps to the four-digit +1473, so the table is not just
        // one code per first letter.
        shadowOf(tm).setSimCountryIso("kz");
        String kz = CountryCodeUtil.getCountryCodeByISOName(app);
        shadowOf(tm).setSimCountryIso("il");
        String il = CountryCodeUtil.getCountryCodeByISOName(app);
        shadowOf(tm).setSimCountryIso("gd");
        String gd = CountryCodeUtil.getCountryCodeByISOName(app);
        Locale locale = Locale.getDefault();
        // Under a Turkish default locale, upper-casing "it" gives a dotted capital I; "+39" still
        // comes back, so the lookup holds there. The old locale is restored before the asserts.
        Locale.setDefault(new Locale("tr", "TR"));
        shadowOf(tm).setSimCountryIso("it");
        String it = CountryCodeUtil.getCountryCodeByISOName(app);
        Locale.setDefault(locale);
        assertEquals("+86", cn);
        assertEquals("+7", kz);
        assertEquals("+972", il);
        assertEquals("+1473", gd);
        assertEquals("+39", it);

        UserInfo user = new UserInfo();
        user.countryCode = "+86";
        user.username = "13800000009";
        // Logging in sets +86 as the user's country code, which addCountryCodeToNumber uses below.
        LoginApi.login(user, new LoginCfg());
        // With IntUrlFmt "0", a leading 0 becomes +86 and a leading 00 becomes +; with "1" the
        // number is left as given.
        SciCfg.setDmParam("./3GPP_IMS/RCS/IntUrlFmt", "0");
        assertEquals("+86101234", CountryCodeUtil.addCountryCodeToNumber("0101234"));
        assertEquals("+44123", CountryCodeUtil.addCountryCodeToNumber("0044123"));
        SciCfg.setDmParam("./3GPP_IMS/RCS/IntUrlFmt", "1");
        assertEquals("0101234", CountryCodeUtil.addCountryCodeToNumber("0101234"));
    }

    /** CORE-29: time and location formatting. */
    @Test
    public void core29_timeAndLocation() {
        // Times from today are shown as hours and minutes only, 0 gives an empty string, and older
        // times get a full date.
        assertTrue(SysApi.TimeUtils.getDateTime(System.currentTimeMillis()).matches("\\d\\d:\\d\\d"));
        assertEquals("", SysApi.TimeUtils.getDateTime(0));
        assertTrue(SysApi.TimeUtils.getDateTime(1000000000000L).startsWith("2001-09-"));
        assertTrue(SysApi.TimeUtils.getGreenWichTime(0).startsWith("19"));
        // The two coordinates are swapped and everything from "&" on is dropped; text with no
        // coordinates gives 0.0,0.0.
        assertEquals(MessageUtil.MAP_HEADER + "2.5,1.5",
                MessageUtil.reverseLocation(MessageUtil.MAP_HEADER + "1.5,2.5&title=x"));
        assertEquals(MessageUtil.MAP_HEADER + "0.0,0.0", MessageUtil.reverseLocation("nothing"));
        assertNotNull(MessageUtil.formatTimeStampString(app, System.currentTimeMillis()));
    }

    /** CORE-30: a vCard file is read into an entry; an empty one gives none. */
    @Test
    public void core30_readVCard() throws Exception {
        File card = new File(app.getFilesDir(), "c.vcf");
        write(card, "BEGIN:VCARD\nVERSION:2.1\nN:Doe;John;;;\nFN:John Doe\nTEL;CELL:138\nTEL;CELL:139\n"
                + "TEL;WORK:010\nEND:VCARD\n");
        // FN fills vcardName, the second N part fills firstName, CELL numbers go to the mobile
        // list in order and WORK to the work list.
        VCardEntry entry = MessageUtil.readVCard(card.getPath());
        assertEquals("John Doe", entry.vcardName);
        assertEquals("John", entry.firstName);
        assertEquals(Arrays.asList("138", "139"), entry.mobileTelList);
        assertEquals(Arrays.asList("010"), entry.workTelList);
        File empty = new File(app.getFilesDir(), "e.vcf");
        write(empty, "BEGIN:VCARD\nEND:VCARD\n");
        // A card with no fields gives no entry.
        assertNull(MessageUtil.readVCard(empty.getPath()));
    }

    /** CORE-31: search-result ordering and the memory report. */
    @Test
    public void core31_orderingAndMemory() {
        ContactsInfo phoneB = new ContactsInfo("b", 2, true, null);
        ContactsInfo phoneA = new ContactsInfo("a", 1, true, null);
        ContactsInfo longName = new ContactsInfo("abcd", 5, false, Arrays.asList(0));
        ContactsInfo shortName = new ContactsInfo("ab", 6, false, Arrays.asList(0));
        ContactsInfo plain = new ContactsInfo("c", 0, false, null);
        ComparatorUtil cmp = new ComparatorUtil();
        // Among entries built with true, the one built with 1 sorts before the one built with 2.
        assertEquals(-1, cmp.compare(phoneA, phoneB));
        assertEquals(1, cmp.compare(longName, shortName));
        assertEquals(1, cmp.compare(longName, plain));
        assertEquals(-1, cmp.compare(plain, longName));
        List<ContactsInfo> list = new ArrayList<ContactsInfo>(Arrays.asList(longName, plain, shortName));
        // The sorted order is plain, then the shorter name, then the longer name, matching the
        // pairwise results above.
        Collections.sort(list, cmp);
        assertEquals(Arrays.asList(plain, shortName, longName), list);

        assertTrue(SysInfoUtil.getSysMemoryInfo().containsKey("MemTotal"));
        // Printing does not start here and reports false.
        assertFalse(SysInfoUtil.startPrintSysMemInfo());
        assertTrue(SysInfoUtil.isKitKatOrLater());
    }

    /**
     * Builds an upgrade notice with the header values shared by every notice in core32 and the
     * result code in field 13.
     */
    private static UspMessage upgrade(int result) {
        UspMessage m = new UspMessage(UspSys.getInitialInstanceId(), 200, 5, 9, 101);
        m.addUint(13, result);
        return m;
    }

    /** CORE-32: upgrade notices from the DM are broadcast. */
    @Test
    public void core32_upgradeNotices() {
        List<Intent> info = capture(UpgradeApi.EVENT_UPGRADE_INFO);
        List<Intent> result = capture(UpgradeApi.EVENT_UPGRADE_RESULT);
        // Result 0 with URL, checksum, force flag, description and version fields is broadcast as
        // upgrade info, not as a result.
        UspMessage m = upgrade(0);
        m.addString(14, "https://dl.example/a.apk");
        m.addString(15, "md5");
        m.addUint(18, 1);
        m.addString(19, "fixes");
        m.addString(20, "2.0");
        UspDma.callback.onRecvMsg(m);
        // Result 3 is broadcast as refused, 1 as no upgrade, and a notice without field 13 as
        // failed, giving result intents 0, 1 and 2 in that order.
        UspDma.callback.onRecvMsg(upgrade(3));
        UspDma.callback.onRecvMsg(upgrade(1));
        UspDma.callback.onRecvMsg(new UspMessage(UspSys.getInitialInstanceId(), 200, 5, 9, 101));
        idle();
        assertEquals("2.0", info.get(0).getStringExtra(UpgradeApi.PARAM_NEW_VERSION));
        assertEquals("https://dl.example/a.apk", info.get(0).getStringExtra(UpgradeApi.PARAM_URL1));
        assertEquals(1, info.get(0).getIntExtra(UpgradeApi.PARAM_FORCE, -1));
        assertEquals("fixes", info.get(0).getStringExtra(UpgradeApi.PARAM_CHANGE_DESCRIPTION));
        assertEquals(UpgradeApi.RESULT_REFUSED, result.get(0).getIntExtra(UpgradeApi.PARAM_RESULT, -1));
        assertEquals(UpgradeApi.RESULT_NO_UPGRADE, result.get(1).getIntExtra(UpgradeApi.PARAM_RESULT, -1));
        assertEquals(UpgradeApi.RESULT_FAILED, result.get(2).getIntExtra(UpgradeApi.PARAM_RESULT, -1));
    }

    /** CORE-33: the parcelable holders survive a parcel. */
    @Test
    public void core33_parcelables() {
        UserInfo user = new UserInfo();
        user.username = "u";
        user.password = null;
        LoginCfg cfg = new LoginCfg();
        cfg.isAutoLogin = true;
        NetworkSettings net = new NetworkSettings();
        net.imsIp = "ims.example";
        net.imsPort = 5060;
        // All three holders go into one parcel and must be read back in the same order they were
        // written.
        Parcel p = Parcel.obtain();
        user.writeToParcel(p, 0);
        cfg.writeToParcel(p, 0);
        net.writeToParcel(p, 0);
        p.setDataPosition(0);
        UserInfo user2 = UserInfo.CREATOR.createFromParcel(p);
        LoginCfg cfg2 = LoginCfg.CREATOR.createFromParcel(p);
        NetworkSettings net2 = NetworkSettings.CREATOR.createFromParcel(p);
        p.recycle();
        assertEquals("u", user2.username);
        // A null password survives the parcel as null, and the unset isRememberPassword stays
        // false.
        assertNull(user2.password);
        assertTrue(cfg2.isAutoLogin);
        assertFalse(cfg2.isRememberPassword);
        assertEquals("ims.example", net2.imsIp);
        assertEquals(5060, net2.imsPort);
    }

    /**
     * Lists the user tables sorted by name, leaving out SQLite's own tables and android_metadata.
     */
    private static List<String> tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<String>();
        try (Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name not like 'sqlite%'"
                + " and name != 'android_metadata' order by name", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    /** CORE-34: the private contacts database is built at version 7, or upgraded to it. */
    @Test
    public void core34_privateDatabase() {
        // Clears the held helper so getInstance builds a new one for the given file name.
        PrivateHelper.clearInstance();
        SQLiteDatabase db = PrivateHelper.getInstance(app, "private.db").getWritableDatabase();
        // A new file gets all five tables and version 7.
        assertEquals(Arrays.asList("CABContact", "Capability", "FavouriteContact", "MyInfo", "Presence"), tables(db));
        assertEquals(7, db.getVersion());
        PrivateHelper.getInstance(app, "private.db").close();

        // A version 3 file: the later columns are added and only_number is filled from sip_number.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("v3.db"), null);
        old.execSQL("CREATE TABLE FavouriteContact (_id INTEGER PRIMARY KEY AUTOINCREMENT, ContactId INTEGER)");
        old.execSQL("CREATE TABLE Capability (_id INTEGER PRIMARY KEY AUTOINCREMENT, sip_number TEXT)");
        old.execSQL("CREATE TABLE Presence (_id INTEGER PRIMARY KEY AUTOINCREMENT, sip_number TEXT)");
        old.execSQL("CREATE TABLE MyInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, sip_number TEXT)");
        old.execSQL("CREATE TABLE CABContact (_id INTEGER PRIMARY KEY AUTOINCREMENT, phones TEXT)");
        // After the upgrade, only_number holds "1380000": the tel: scheme and the dash are
        // removed.
        old.execSQL("INSERT INTO Capability (sip_number) VALUES ('tel:138-0000')");
        old.setVersion(3);
        old.close();
        PrivateHelper.clearInstance();
        db = PrivateHelper.getInstance(app, "v3.db").getWritableDatabase();
        try (Cursor c = db.rawQuery("select only_number, bIsSuptFTvHTTP, bIsSuptBarCycle from Capability", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("1380000", c.getString(0));
            // The added bIsSuptBarCycle column reads 0 on the old row.
            assertEquals(0, c.getInt(2));
        }
        try (Cursor c = db.rawQuery("select noteName from Presence", null)) {
            // The upgrade also adds noteName to Presence.
            assertEquals(1, c.getColumnCount());
        }
        PrivateHelper.getInstance(app, "v3.db").close();
        // Cleared again so no later test reuses this helper.
        PrivateHelper.clearInstance();
    }

    /** PLUGIN-1 and PLUGIN-2: the NAT STG and default TLS plug-ins load into the engine. */
    @Test
    public void plugin1_plugin2_loadStgAndTls() {
        // Loading returns 0 and the engine marks the NAT module as initialised.
        assertEquals(0, SysApi.loadStg(new NatStgHelper()));
        assertTrue(UspStgNat.initialised);
        assertEquals(0, SysApi.loadTls(new DefaultTlsHelper()));
        assertTrue(SciDefaultTls.loaded);
    }
}
