/*
 * Tests AnalysisApi against MobclickAgent, whose static fields record the last call made to it.
 * Each test clears those fields and the engine's statistics callback, initialises the API again,
 * starts domestic analysis and checks what gets through. Choosing NONE or releasing the API stops
 * reporting. App events and timings are forwarded, and so are engine statistics, with device info
 * added when their last flag is set.
 */
package com.huawei.rcs.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.huawei.rcs.analysis.AnalysisApi.Analysis_Supported_Type;
import com.huawei.sci.SciUplogCb;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The analytics façade over the analytics service. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so a null assertion sees only that test's calls and a callback left
     * by an earlier start does not count.
     */
    @Before
    public void reset() {
        MobclickAgent.autoLocation = null;
        MobclickAgent.onlineConfigContext = null;
        MobclickAgent.lastEvent = null;
        MobclickAgent.lastMap = null;
        SciUplogCb.analysisCallback = null;
        AnalysisApi.init(app);
    }

    /** ANALYSIS-1: a domestic start switches the service on and takes the engine's statistics; NONE switches it off. */
    @Test
    public void analysis1_startSwitchRelease() {
        AnalysisApi.startAnalysis(Analysis_Supported_Type.ANALYSIS_CONFIG_DOMESTIC_TYPE, 30);
        assertEquals(Boolean.TRUE, MobclickAgent.autoLocation);
        assertSame(app, MobclickAgent.onlineConfigContext);
        assertTrue(SciUplogCb.analysisCallback != null);

        // With NONE chosen, neither the event nor the resume reaches the service, so lastEvent
        // stays null.
        AnalysisApi.chooseAnalysisConf(Analysis_Supported_Type.ANALYSIS_CONFIG_NONE);
        AnalysisApi.sendAnalysisEvent(app, AnalysisApi.UILOGINEVENT);
        AnalysisApi.onAnalysisResume(app);
        assertNull(MobclickAgent.lastEvent);

        AnalysisApi.chooseAnalysisConf(Analysis_Supported_Type.ANALYSIS_CONFIG_DOMESTIC_TYPE);
        // Release stops reporting even though domestic was chosen again just before.
        AnalysisApi.releaseApi();
        AnalysisApi.sendAnalysisEvent(app, AnalysisApi.UILOGINEVENT);
        assertNull(MobclickAgent.lastEvent);
    }

    /** ANALYSIS-2: app events and activity timing reach the service in domestic mode. */
    @Test
    public void analysis2_reportEvents() {
        AnalysisApi.startAnalysis(Analysis_Supported_Type.ANALYSIS_CONFIG_DOMESTIC_TYPE, 0);
        AnalysisApi.sendAnalysisEvent(app, AnalysisApi.UILOGINEVENT);
        assertEquals("UI_L", MobclickAgent.lastEvent);
        assertSame(app, MobclickAgent.lastContext);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("k", "v");
        // The count 12 goes in as the string "12" under "__ct__", next to the caller's own entry
        // k.
        AnalysisApi.sendAnalysisEventbyNumber(app, AnalysisApi.ANALYSISSINGLEIMTIME, map, 12);
        assertEquals("12", MobclickAgent.lastMap.get("__ct__"));
        assertEquals("v", MobclickAgent.lastMap.get("k"));

        AnalysisApi.sendAnalysisEventDuration(app, AnalysisApi.ANALYSISRINGTIME, "label", 5);
        assertEquals("label", MobclickAgent.lastValue);
        assertEquals(Long.valueOf(5), MobclickAgent.lastDuration);
        AnalysisApi.onAnalysisPause(app);
        assertSame(app, MobclickAgent.paused);
    }

    /** ANALYSIS-3: the engine's statistics go on to the service, with device info when asked. */
    @Test
    public void analysis3_forwardEngineStatistics() {
        AnalysisApi.startAnalysis(Analysis_Supported_Type.ANALYSIS_CONFIG_DOMESTIC_TYPE, 0);
        // With the last flag true, the value under key r gets "_" plus manufacturer:model
        // appended, and the fourth argument goes under ThirdParam, so the map holds exactly two
        // entries.
        SciUplogCb.analysisCallback.sciUplogCbPrintStatic("SuccessRate", "ok", "r", "fin", true);
        assertEquals("SuccessRate", MobclickAgent.lastEvent);
        assertEquals("ok_" + Build.MANUFACTURER + ":" + Build.MODEL, MobclickAgent.lastMap.get("r"));
        assertEquals("fin", MobclickAgent.lastMap.get("ThirdParam"));
        assertEquals(2, MobclickAgent.lastMap.size());

        // Without a key the value is recorded alone and no map is recorded; with a key but a null
        // value, no value is recorded.
        SciUplogCb.analysisCallback.sciUplogCbPrintStatic("QosInfo", "q", null, null, false);
        assertEquals("q", MobclickAgent.lastValue);
        assertNull(MobclickAgent.lastMap);
        SciUplogCb.analysisCallback.sciUplogCbPrintStatic("QosInfo", null, "r", null, true);
        assertNull(MobclickAgent.lastValue);
        assertEquals("QosInfo", MobclickAgent.lastEvent);
    }
}
