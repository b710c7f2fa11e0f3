/*
 * Implements the UspBundle.GetRunner callbacks by passing each uint, string or byte-array value,
 * with its tag id and instance, to the wrapped CaasMessage and returning the adder's result code.
 * Handle and bundle values are not added and always report 0.
 */
package com.huawei.rcs.caassys;

import com.huawei.usp.UspBundle;

public class CaasUspMessageHandle implements UspBundle.GetRunner {
	private CaasMessage mCaasMsg = null;
	
	public CaasUspMessageHandle(CaasMessage caasMsg){
		mCaasMsg = caasMsg;
	}

	@Override
	public int doUint(Object objCookie, int uiTagId, int uiInstance, int val) {		
		return mCaasMsg.addUint(uiTagId, uiInstance, val);
	}

	@Override
	public int doString(Object objCookie, int uiTagId, int uiInstance, String val) {
		return mCaasMsg.addString(uiTagId, uiInstance, val);
	}

	@Override
	public int doByteArray(Object objCookie, int uiTagId, int uiInstance, byte[] val) {
		
		return mCaasMsg.addByteArray(uiTagId, uiInstance, val);
	}

	@Override
	public int doHandle(Object objCookie, int uiTagId, int uiInstance, long val) {
		return 0;
	}

	@Override
	public int doBundle(Object objCookie, int uiTagId, int uiInstance,
			UspBundle val) {
		return 0;
	}

}
