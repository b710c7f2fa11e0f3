/*
 * Turns a CaasMessage into a UspMessage and sends it. sendMessage builds the UspMessage from the
 * routing values and the message type, then LoopCaasBundle copies every stored parameter into it
 * through loopGetter, and finally send is called.
 */
package com.huawei.rcs.caassys;

import com.huawei.usp.UspMessage;

public class CaasMessageHandle {
    private static class LoopCaasBundle implements CaasMessage.GetRunner {

        private UspMessage mUspMsg = null;
        
        public LoopCaasBundle(UspMessage uspMsg) {
            mUspMsg = uspMsg;
        }
        
        @Override
        public int doUint(int uiTag, int uiIdx, int uiVal) {
            return mUspMsg.addUint(uiTag, uiIdx, uiVal);
        }

        @Override
        public int doString(int uiTag, int uiIdx, String strVal) {
            return mUspMsg.addString(uiTag, uiIdx, strVal);
        }

        @Override
        public int doByteArray(int uiTag, int uiIdx, byte[] bstrVal) {
            return mUspMsg.addByteArray(uiTag, uiIdx, bstrVal);
        }
    }

    public static boolean sendMessage(CaasMessage caasMsg, int uiInstId, int uiDstPid, int uiSrcResId, int uiDstResId) {
        UspMessage uspMsg = new UspMessage(uiInstId, uiDstPid, uiSrcResId, uiDstResId, caasMsg.getMsgType());
        caasMsg.loopGetter(new LoopCaasBundle(uspMsg));
        uspMsg.send();
        // Returns true whatever the add calls or send report.
        return true;
    }

}
