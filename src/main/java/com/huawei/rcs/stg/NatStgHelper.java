/*
 * Implements the StgHelper load step by calling UspStgNat.initial, then returning zero.
 */
package com.huawei.rcs.stg;

import com.huawei.rcs.system.StgHelper;
import com.huawei.usp.UspStgNat;

public class NatStgHelper implements StgHelper {

	@Override
	public int load() {
		UspStgNat.initial();
		// Zero is returned unconditionally, whatever initial did.
		return 0;
	}
	
}
