package com.huawei.rcs;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Shared by the tests: capture local broadcasts, run the main looper. */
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

    /** Delivers what is posted to the main looper (local broadcasts among it). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
