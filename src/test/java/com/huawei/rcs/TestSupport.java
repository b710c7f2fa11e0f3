package com.huawei.rcs;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.login.LoginCfg;
import com.huawei.rcs.login.UserInfo;
import com.huawei.sci.SciXBuffer;
import com.huawei.usp.UspLogin;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspSys;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shared by the tests: capture local broadcasts, run the main looper, log a user in, build engine
 * buffers and reset static state.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Records every local broadcast of the action from now on. */
    public static List<Intent> capture(String action) {
        final List<Intent> got = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        got.add(intent);
                    }
                }, new IntentFilter(action));
        return got;
    }

    /** Makes Wi-Fi the active network, with the type name a device reports. */
    public static void connectWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** Delivers what is posted to the main looper (local broadcasts among it). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the step as Android 12 would, then returns the permission that the receiver it
     * registered for the action asks of senders (null if none).
     */
    public static String permissionBefore13(Runnable registration, String action) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            registration.run();
            idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        String permission = null;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            permission = w.intentFilter.hasAction(action) ? w.broadcastPermission : permission;
        }
        return permission;
    }

    /** Logs the user in with country code 86, password "p" and the default login settings. */
    public static void login(String number) {
        UserInfo user = new UserInfo();
        user.countryCode = "86";
        user.username = number;
        user.password = "p";
        LoginApi.login(user, new LoginCfg());
    }

    /** Logs the user in the way the network answers: connected; then delivers the broadcasts. */
    public static void loginConnected(String number) {
        login(number);
        UspMessage sent = UspMessage.lastSent();
        UspMessage connected = new UspMessage(UspSys.getInitialInstanceId(), 50, sent.getDstResId(), 0, 100);
        connected.addUint(14, 3);
        connected.addUint(15, 1);
        UspLogin.callback.onRecvMsg(connected);
        idle();
    }

    /** An engine buffer of tag, value, tag, value ... (see {@link #add(long, Object...)}). */
    public static long buffer(Object... tagsAndValues) {
        return add(SciXBuffer.XBufCreate("buffer"), tagsAndValues);
    }

    /**
     * Adds tag, value, tag, value ... to an engine buffer; a tag given again fills its next index.
     * A String (or null) goes in as a string, a Long, Boolean or Integer as a long, bool or int.
     */
    public static long add(long buf, Object... tagsAndValues) {
        for (int i = 0; i < tagsAndValues.length; i += 2) {
            int tag = (Integer) tagsAndValues[i];
            Object v = tagsAndValues[i + 1];
            if (v == null || v instanceof String) {
                SciXBuffer.XBufAddStr(buf, tag, (String) v);
            } else if (v instanceof Long) {
                SciXBuffer.XBufAddLong(buf, tag, (Long) v);
            } else if (v instanceof Boolean) {
                SciXBuffer.XBufAddBool(buf, tag, (Boolean) v);
            } else if (v instanceof Integer) {
                SciXBuffer.XBufAddInt(buf, tag, (Integer) v);
            } else {
                throw new IllegalArgumentException("no buffer field for a " + v.getClass().getName());
            }
        }
        return buf;
    }

    /** Sets a (private) static field of the class. */
    public static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Reads a (private) static field of the class. */
    public static Object getStatic(Class<?> c, String name) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
