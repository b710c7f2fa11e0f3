/*
 * Holds a message type plus parameters that are integers, strings or byte arrays, each addressed
 * by tag and index. Values live in one HashMap keyed by value kind, tag and index, so one tag can
 * hold a number, a string and a byte array at once without clashing. Callers fill a message with
 * the add methods, read it back with the typed getters, or pass a GetRunner to loopGetter to visit
 * every stored value.
 */
package com.huawei.rcs.caassys;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CaasMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These kind codes become part of each key, and loopGetter switches on them to pick the runner
     * callback.
     */
    private static final int JVAL_TYPE_UINT = 1;
    private static final int JVAL_TYPE_STR = 2;
    private static final int JVAL_TYPE_BSTR = 3;

    private int mMsgType = 0;

    public CaasMessage(int msgType) {
        mMsgType = msgType;
    }

    /**
     * Map key: equals compares all three fields and requires exactly this class, and hashCode uses
     * only those fields, so keys built from equal values find the same entry.
     */
    private static class CaasParaKey implements Serializable {

        private static final long serialVersionUID = 1L;
        private int m_uiType;
        private int m_uiTag;
        private int m_uiIdx;

        public CaasParaKey(int uiType, int uiTag, int uiIdx) {
            m_uiType = uiType;
            m_uiTag = uiTag;
            m_uiIdx = uiIdx;
        }

        public int getType() {
            return m_uiType;
        }

        public int getTag() {
            return m_uiTag;
        }

        public int getIdx() {
            return m_uiIdx;
        }

        @Override
        public boolean equals(Object o) {
            if (null == o) {
                return false;
            }

            if (!o.getClass().equals(CaasParaKey.class)) {
                return false;
            }

            CaasParaKey cmpPara = (CaasParaKey) o;
            return ((cmpPara.m_uiType == m_uiType)
                    && (cmpPara.m_uiTag == m_uiTag) && (cmpPara.m_uiIdx == m_uiIdx));
        }

        @Override
        public int hashCode() {
            return m_uiType << 24 + m_uiTag << 16 + m_uiIdx;
        }

        @Override
        public String toString() {
            return "UspKey@" + m_uiType + "-" + m_uiTag + "-" + m_uiIdx;
        }
    }

    /**
     * Callbacks that loopGetter calls once per stored value, chosen by the value's kind.
     */
    public static interface GetRunner {
        int doUint(int uiTag, int uiIdx, int uiVal);
        int doString(int uiTag, int uiIdx, String strVal);
        int doByteArray(int uiTag, int uiIdx, byte[] bstrVal);
    }
    
    public int loopGetter(GetRunner runner) {

        // HashMap order is unspecified, so callbacks can come in any order; the runner's return
        // values are ignored and 0 is returned in every case.
        for (Map.Entry<CaasParaKey,Object> intEntry : mParaHash.entrySet()) {
            CaasParaKey para = intEntry.getKey();
            
            switch (para.getType()) {
            case JVAL_TYPE_UINT:
                runner.doUint(para.getTag(), para.getIdx(), ((Integer) intEntry.getValue()).intValue());
                break;

            case JVAL_TYPE_STR:
                runner.doString(para.getTag(), para.getIdx(), (String) intEntry.getValue());
                break;

            case JVAL_TYPE_BSTR:
                runner.doByteArray(para.getTag(), para.getIdx(), (byte[]) intEntry.getValue());
                break;

            default:
                break;
            }
        }


        return 0;
    }
    
    public int getMsgType() {
        return mMsgType;
    }

    /**
     * The short forms all use index 0, so addUint(t, v) and getUint(t, 0, d) address the same
     * entry.
     */
    public int addUint(int uiTag, int uiVal) {
        return addUint(uiTag, 0, uiVal);
    }

    public int addString(int uiTag, String strVal) {
        return addString(uiTag, 0, strVal);
    }

    public int addByteArray(int uiTag, byte[] bstrVal) {
        return addByteArray(uiTag, 0, bstrVal);
    }

    /**
     * Putting an existing key replaces the earlier value; returns 0 in every case.
     */
    public int addUint(int uiTag, int uiIdx, int uiVal) {
        mParaHash.put(new CaasParaKey(JVAL_TYPE_UINT, uiTag, uiIdx), Integer.valueOf(uiVal));
        return 0;
    }

    public int addString(int uiTag, int uiIdx, String strVal) {
        mParaHash.put(new CaasParaKey(JVAL_TYPE_STR, uiTag, uiIdx), strVal);
        return 0;
    }

    /**
     * The array is stored by reference, so later changes to it by the caller show up in this
     * message.
     */
    public int addByteArray(int uiTag, int uiIdx, byte[] bstrVal) {
        mParaHash.put(new CaasParaKey(JVAL_TYPE_BSTR, uiTag, uiIdx), bstrVal);
        return 0;
    }

    public int getUint(int uiTag, int uiDft) {
        return getUint(uiTag, 0, uiDft);
    }

    public String getString(int uiTag) {
        return getString(uiTag, 0);
    }

    public byte[] getByteArray(int uiTag) {
        return getByteArray(uiTag, 0);
    }

    /**
     * Returns uiDft when the key is absent: on an empty message getUint(5, 0, -1) gives -1; the
     * string and byte-array getters return null instead.
     */
    public int getUint(int uiTag, int uiIdx, int uiDft) {
        Integer uiVal = (Integer) mParaHash.get(new CaasParaKey(JVAL_TYPE_UINT, uiTag, uiIdx));

        return ((null == uiVal) ? uiDft : uiVal.intValue());
    }

    public String getString(int uiTag, int uiIdx) {
        return (String) mParaHash.get(new CaasParaKey(JVAL_TYPE_STR, uiTag, uiIdx));
    }

    public byte[] getByteArray(int uiTag, int uiIdx) {
        return (byte[]) mParaHash.get(new CaasParaKey(JVAL_TYPE_BSTR, uiTag, uiIdx));
    }

    /**
     * Declared last, but like every field initializer it runs before the constructor body, so the
     * map exists before any add or get.
     */
    private HashMap<CaasParaKey, Object> mParaHash = new HashMap<CaasParaKey, Object>();
}
