package com.huawei.rcs.call;

import com.huawei.usp.UspCfg;
import com.huawei.usp.UspSys;

/**
 * <p><b>功能</b>
 * <p>CaasCallCfg提供获取、设置caas call配置项的功能。
 *
 */
public class CaasCallCfg {
    /**
     * <p> 有无预留资源功能 </p>
     *
     */
    public static final int EN_CALL_CFG_SPTAVPF = 52;

    /**
     * 设置播放彩铃而不是回铃音。
     */
    public static final int EN_CALL_CFG_PLAY_SOUND_WITHOUT_100REL = 54;

    /**
     * <p><b>函数功能：</b> 设置uint类型的caas call配置项。
     *
     * @param cfgId 配置项ID。
     * @param value 配置项value。
     * @return 保存成功返回USP_OK,否则返回其它错误码。
     */
    public static int setUint(int cfgId, int value) {
        // 4: call engine component
        return UspCfg.setUint(UspSys.getInitialInstanceId(), 4, cfgId, value);
    }

    /**
     * <p><b>函数功能：</b> 设置String类型的caas call 配置项。
     *
     * @param cfgId 配置项ID。
     * @param value 配置项value。
     * @return 保存成功返回USP_OK,否则返回其它错误码。
     */
    public static int setString(int cfgId, String value) {
        // Uses the same component 4 and initial instance as setUint, so string items reach the
        // call engine's store; changing either argument here alone would split writes from the
        // getters.
        return UspCfg.setString(UspSys.getInitialInstanceId(), 4, cfgId,
                value);

    }

    /**
     * <p><b>函数功能：</b> 获取 uint 类型的 caas call 配置项。
     *
     * @param cfgId 配置项ID。
     * @return uint 类型的 caas call 配置项的值。
     */
    public static int getUint(int cfgId) {
        // Reads only from the initial instance, so values stored under another instance ID are not
        // seen here.
        return UspCfg.getUint(UspSys.getInitialInstanceId(), 4, cfgId);
    }

    /**
     * <p><b>函数功能：</b> 获取 String 类型的 caas call 配置项。
     *
     * @param cfgId 配置项ID。
     * @return String 类型的 caas call 配置项的值。
     */
    public static String getString(int cfgId) {
        return UspCfg.getString(UspSys.getInitialInstanceId(), 4, cfgId);
    }

}
