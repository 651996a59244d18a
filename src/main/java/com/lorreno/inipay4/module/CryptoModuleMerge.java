/*
 * Decides which DefaultCryptoModule implementation to build, reading the "crypto" setting once in
 * the constructor. getCrypto chooses the key folder in this order: INILITE_MID when isINILIT is
 * set, then "mkey" when useMKey is set, and otherwise the configured mid. It passes inipayHome and
 * keyPW through unchanged.
 */
package com.lorreno.inipay4.module;

import com.lorreno.inipay4.util.INITXDefine;
import com.lorreno.inipay4.util.INIdata;

public class CryptoModuleMerge {
	private boolean isExecure = false;

	public CryptoModuleMerge(INIdata ini){
		// Only the exact value "execure" selects ExecureCryptoModule; null or any other value
		// falls back to CryptoModule.
		if("execure".equals(ini.getData("crypto"))){
			isExecure = true;
		}
	}

	public DefaultCryptoModule getCrypto(boolean isINILIT, boolean useMKey, INIdata ini) throws Exception{
		DefaultCryptoModule crypto = null;

		if(isExecure){
			if(isINILIT) { // INILITE
				crypto = new ExecureCryptoModule(ini.getData("inipayHome"), INITXDefine.INILITE_MID, ini.getData("keyPW"));
			} else if(useMKey) {	// MKey 방식
				crypto = new ExecureCryptoModule(ini.getData("inipayHome"), "mkey", ini.getData("keyPW"));
			} else {
				crypto = new ExecureCryptoModule(ini.getData("inipayHome"), ini.getData("mid"), ini.getData("keyPW"));
			}
		}else{
			if(isINILIT) { // INILITE
				crypto = new CryptoModule(ini.getData("inipayHome"), INITXDefine.INILITE_MID, ini.getData("keyPW"));
			} else if(useMKey) {	// MKey 방식
				crypto = new CryptoModule(ini.getData("inipayHome"), "mkey", ini.getData("keyPW"));	// MKEY 방식시 암/복호화 모듈
			} else {
				crypto = new CryptoModule(ini.getData("inipayHome"), ini.getData("mid"), ini.getData("keyPW"));
			}
		}

		return crypto;
	}

	public boolean getIsExecure(){
		return isExecure;
	}
}
