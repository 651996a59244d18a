package com.lorreno.inipay4.module;

import com.lorreno.inipay4.util.INITXDefine;
import com.lorreno.inipay4.util.INIdata;

public class CryptoModuleMerge {
	private boolean isExecure = false;

	public CryptoModuleMerge(INIdata ini){
		if("execure".equals(ini.getData("crypto"))){
			isExecure = true;
		}
	}

	public DefaultCryptoModule getCrypto(boolean isINILIT, boolean useMKey, INIdata ini) throws Exception{
		DefaultCryptoModule crypto = null;

		if(isExecure){
			ExecureCryptoModule execureCrypto = null;
			if(isINILIT) { // INILITE
				execureCrypto = new ExecureCryptoModule(ini.getData("inipayHome"), INITXDefine.INILITE_MID, ini.getData("keyPW"));
			} else if(useMKey) {	// MKey 방식
				execureCrypto = new ExecureCryptoModule(ini.getData("inipayHome"), "mkey", ini.getData("keyPW"));
			} else {
				execureCrypto = new ExecureCryptoModule(ini.getData("inipayHome"), ini.getData("mid"), ini.getData("keyPW"));
			}
			crypto = execureCrypto;
		}else{
			CryptoModule initechCrypto = null;
			if(isINILIT) { // INILITE
				initechCrypto =  new CryptoModule(ini.getData("inipayHome"), INITXDefine.INILITE_MID, ini.getData("keyPW"));
			} else if(useMKey) {	// MKey 방식
				initechCrypto =  new CryptoModule(ini.getData("inipayHome"), "mkey", ini.getData("keyPW"));	// MKEY 방식시 암/복호화 모듈
			} else {
				initechCrypto = new CryptoModule(ini.getData("inipayHome"), ini.getData("mid"), ini.getData("keyPW"));
			}
			crypto = initechCrypto;
		}

		return crypto;
	}

	public boolean getIsExecure(){
		return isExecure;
	}
}
