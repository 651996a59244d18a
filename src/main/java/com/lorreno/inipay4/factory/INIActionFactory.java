/*
 * Runs one payment-gateway transaction as an abstract base whose subclasses supply
 * parameterCheckEnc and makeMessage. setParameter stores the request data in ini, settles the
 * isINILIT, merchant-key and TID choices, and loads the crypto module into crypt. For encrypting
 * requests it builds a CRLF-separated "Key: value" plaintext for the transaction type, then writes
 * its ciphertext and session key back into ini. signingMessage appends a signed "Tail" line, and
 * payConnection picks a server through getSocket, sends the message and reads the reply.
 * ackConnection reuses that socket when useAck is set, and parseMessage verifies, decrypts and
 * flattens the reply. setParameter must run first, because crypt, ini and version are only settled
 * there.
 */
package com.lorreno.inipay4.factory;

import com.lorreno.inipay4.module.CommunicationModule;
import com.lorreno.inipay4.module.CryptoModuleMerge;
import com.lorreno.inipay4.module.DefaultCryptoModule;
import com.lorreno.inipay4.module.MessageModule;
import com.lorreno.inipay4.util.ErrorUtil;
import com.lorreno.inipay4.util.INITXDefine;
import com.lorreno.inipay4.util.INIdata;
import com.lorreno.inipay4.util.INIpayException;
import com.lorreno.inipay4.util.Tool;
import org.apache.log4j.Logger;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.Socket;
import java.util.regex.Pattern;

/**
 * INIpay 플러그인 - 실제적인 Action은 이 Factory의 서브클래스에서 처리한다.
 */
public abstract class INIActionFactory {
    /**
     * Default protocol version; checkINILite prepends a mode prefix such as "INIAPI" or "INILNK"
     * to it on each setParameter call.
     */
    protected String version = INITXDefine.TXVERSION;
    /**
     * Request data shared by every step; setParameter replaces this empty default with the
     * caller's object and writes tid, encrypted, sessionkey and merchantreserved values into it.
     */
    protected INIdata ini = new INIdata();
    /**
     * Null until setParameter loads it, so signing, encryption and reply verification all depend
     * on setParameter having completed.
     */
    protected DefaultCryptoModule crypt;
    /**
     * Opened by getSocket inside payConnection; it stays open after payConnection only when useAck
     * is true, and ackConnection then closes it.
     */
    protected Socket socket;
    protected StringBuffer plainText;
    protected Logger log;
    protected String pid;    
    /**
     * When true, setParameter validates and encrypts a per-type plaintext; when false, only the
     * isINILIT "authbill" case touches merchantreserved1.
     */
    protected boolean useEncrypt;
    /**
     * Controls whether parseMessage checks the reply signature and decrypts the Encrypted field,
     * or accepts the raw text as it is.
     */
    protected boolean useDecrypt;
    /**
     * Requests TID generation in setParameter; checkINILite can clear it when an INIAPI caller
     * already supplies a TID of 40 or more characters.
     */
    protected boolean useMakeTid;
    /**
     * When true, payConnection leaves the socket open for ackConnection instead of closing it
     * after the reply arrives.
     */
    protected boolean useAck;
    public boolean isNetcancel = true;

    /**
     * Primary live address: getSocket starts from it, lookupAddr falls back to it, and the formpay
     * retry switches between it and the DR address.
     */
    private static String SOCKET_DOMAIN_REAL_MAIN = "203.0.113.3";
    /**
     * Secondary live address used by the single reconnect attempt in getSocket.
     */
    private static String SOCKET_DOMAIN_REAL_DR = "203.0.113.180";
    /**
     * Target when the "test" value is exactly "2".
     */
    private static String SOCKET_DOMAIN_TEST_2 = "203.0.113.18";

    /**
     * Test address used when "test" is "true" or "1" and no usable testip is given.
     */
    private static String SOCKET_DOMAIN_TEST_1 = "203.0.113.17";
    /**
     * Host name resolved by lookupAddr for live formpay requests whose paymethod is neither Card
     * nor VCard.
     */
    private static String SOCKET_DOMAIN_FORMPAY = "pay-gateway.example";
    /**
     * Host name resolved for live formpay Card and VCard requests; a lookup failure falls back to
     * the primary live address.
     */
    private static String SOCKET_DOMAIN_FORMCARD = "card-gateway.example";        // Card, VCard 결제용
    
    /**
     * Port for live and test traffic unless isBILL_SVC_PORT or a testport value overrides it.
     */
    private static int SOCKET_PORT_REAL = 9102;
    /**
     * Chosen by getSocket when isBILL_SVC_PORT is true; a test request that supplies testip
     * replaces it with testport or the live port.
     */
    private static int SOCKET_PORT_REAL_FORMAUTH_BILL = 9400; //빌링 서비스 포트
    /**
     * Not assigned in this class; when true, getSocket swaps the live port for the billing port.
     */
    protected boolean isBILL_SVC_PORT = false;
    /**
     * Address and port of the current connection target, rewritten by getSocket on every call and
     * again before its single retry.
     */
    protected String SVC_SOCKET_IP;
    protected int SVC_SOCKET_PORT;

    // 코드 선언부
    private static String TX_DEFAULT_CHARSET = "KSC5601";
        
    /**
     * Set by checkINILite when "inilite" is exactly "true"; it selects the crypto key and the
     * fixed INILITE_MID key serial.
     */
    protected boolean isINILIT;
    /**
     * Set only when isINILIT holds and inilitetype is "iniapi" in any case; once true it is never
     * reset on this instance.
     */
    protected boolean isINIAPI;
    /**
     * Enables merchant-key mode, which adds the key serial to merchantreserved1 after encryption.
     */
    protected boolean useMKey;

    /**
     * 로그 및 PID 세팅.
     * @param log 로그
     * @param pid PID
     */
    public INIActionFactory(Logger log, String pid) {
        this.log = log;
        this.pid = pid;
    }

    /**
     * 로그 및 PID 세팅(버전 지정용).
     *
     * @param log 로그
     * @param pid PID
     * @param initversion 이니페이 버전
     */
    public INIActionFactory(Logger log, String pid, String initversion) {
        this.log = log;
        this.pid = pid;
        // Replaces the TXVERSION default, but checkINILite still adds its prefix to this value
        // during setParameter.
        this.version = initversion;
    }

    /**
     * INIpay 플러그인 설정.
     * 		 1) 암복호화 모듈 Loading
     * 		 2) 결제수단별 평문 생성 및 암호화
     * @param ini INIdata
     * @throws Exception 예외
     * @see com.lorreno.inipay4.factory.INIActionFactory#parameterCheckEnc()
     * @see #makeMessage()
     */
    public void setParameter(INIdata ini) throws Exception {
        // The caller's INIdata is used directly rather than copied, so every setData below is
        // visible to the caller afterwards.
        this.ini = ini;

        // This must run before the TID block, because it can clear useMakeTid, and before crypto
        // loading, which reads isINILIT.
        checkINILite();

        // Only the exact string "1" turns merchant-key mode on, and nothing here turns it off
        // again for this instance.
        if ("1".equals(ini.getData("mkey"))) {
            this.useMKey = true;
        }

        // TID prefix by type: "formauthbill" gets Tool.makeTid("Bill", mid), "repay" gets "RPAY",
        // and any other type uses paymethod (for example "Card"). formpay with that sType keeps
        // the tid the caller passed in.
        if (useMakeTid) {
            if ("formpay".equals(ini.getData("type")) && "hanaro".equals(ini.getData("sType"))) {
                ini.setData("tid", ini.getData("tid"));
            } else if ("formauthbill".equals(ini.getData("type"))) {
                ini.setData("tid", Tool.makeTid("Bill",ini.getData("mid")));
            } else if ("repay".equals(ini.getData("type"))) {
                ini.setData("tid", Tool.makeTid("RPAY",ini.getData("mid")));    	
            } else{
                ini.setData("tid", Tool.makeTid(ini.getData("paymethod"), ini.getData("mid")));
            }
        }

        try {
            log.debug(pid + "INIPAYHOME : "+ ini.getData("inipayHome"));
            log.debug(pid + "MID        : "+ ini.getData("mid"));
            // The key password is never written to the log; only a fixed mask appears.
            log.debug(pid + "KEYPW      : "+ "********");
            log.debug(pid + "CRYPTO     : "+ ini.getData("crypto"));
            
            // With SYSLOGMODE on, the same values are also echoed to standard output.
            if (INITXDefine.SYSLOGMODE) {
                System.out.println(ini.getData("inipayHome"));
                System.out.println(ini.getData("mid"));
                System.out.println("********");
                System.out.println(ini.getData("crypto"));
            }

            // 암/복호화 모듈 선택
            CryptoModuleMerge cryptoModuleMerge = new CryptoModuleMerge(ini);
            
            // The crypto implementation and key depend on isINILIT and useMKey, so both must be
            // settled before this call.
            crypt = cryptoModuleMerge.getCrypto(this.isINILIT,this.useMKey,ini);
            
            // This flag only chooses which of the two log lines is written; it does not affect
            // later processing.
            if (cryptoModuleMerge.getIsExecure()) {
                log.debug(pid + "ZALVARA CRYPTO USE!!");    
            }
            else {
                log.debug(pid + "INITECH CRYPTO USE!!");
            }
            
        } catch (Exception e) {
        	// A checked failure while loading keys becomes code 9105, and the original exception
        	// is logged only as a stack trace.
        	e.printStackTrace();
            log.error("PRIVATE KEY LOADING FAIL");
            throw new INIpayException("9105");
        } catch (Throwable t) {
            // Errors that are not Exceptions, such as class-loading failures in the crypto
            // library, reach this second handler and become 9102.
            log.error(pid + "ENCRYPTION & DECRYPTION MODULES LOADING FAIL",t);
            throw new INIpayException("9102");
        }

        if (useEncrypt) {
            // Runs before the try block, so a validation failure propagates with its own code and
            // is not turned into 9113.
            parameterCheckEnc();

            try {
                String[] encryptedData;

                // Each entry is "Key: value\r\n", and keys must match what the gateway expects.
                // For example, cardexpy "25" with cardexpm "12" yields "CardExpire: 2512\r\n". A
                // type with no branch below, or a formpay paymethod with no branch, leaves this
                // empty, and the empty string is encrypted.
                StringBuffer plainText = new StringBuffer();

                // 결제수단별 평문 처리
                if ("formpay".equals(ini.getData("type"))) {
                    // Mobile-phone formpay reads the hpp-prefixed request keys and always sends
                    // hflgars as "0".
                    if ("HPP".equals(ini.getData("paymethod"))) {
                        log.debug(pid + "HANDPHONE - MAKE ENCRYPTED");
                        plainText.append("htype: ").append(ini.getData("hpptype")).append("\r\n");
                        plainText.append("hnumber: ").append(ini.getData("hppnumber")).append(ini.getData("cardexpm")).append("\r\n");
                        plainText.append("hregnumber: ").append(ini.getData("hppregnumber")).append("\r\n");
                        plainText.append("authnumber: ").append(ini.getData("hppauthnumber")).append("\r\n");
                        plainText.append("hcotype: ").append(ini.getData("hppcotype")).append("\r\n");
                        plainText.append("hcorp: ").append(ini.getData("hppcorp")).append("\r\n");
                        plainText.append("mtid: ").append(ini.getData("hppauthserial")).append("\r\n");
                        plainText.append("phoneid: ").append(ini.getData("hppphoneid")).append("\r\n");
                        plainText.append("hflgars: ").append("0").append("\r\n");
                        plainText.append("hoid: ").append(ini.getData("hppoid")).append("\r\n");
                        plainText.append("hsid: ").append(ini.getData("hppsid")).append("\r\n");
                    }else if ("TPAY".equals(ini.getData("paymethod"))) {
                        plainText.append("WECH_AuthCode: ").append(ini.getData("wech_authcode")).append("\r\n");
                        plainText.append("WECH_CompanyNumber: ").append(ini.getData("wech_companynumber")).append("\r\n");
                    } else if ("Card".equals(ini.getData("paymethod"))) {
                        plainText.append("CardNumber: ").append(ini.getData("cardnumber")).append("\r\n");
                        plainText.append("CardExpire: ").append(ini.getData("cardexpy")).append(ini.getData("cardexpm")).append("\r\n");
                        plainText.append("CardQuota: ").append(ini.getData("cardquota")).append("\r\n");
                        plainText.append("QuotaInterest: ").append(ini.getData("quotaInterest")).append("\r\n");
                        plainText.append("CompanyNumber: ").append(ini.getData("companynumber")).append("\r\n");
                        plainText.append("Authentification: ").append(ini.getData("authentification")).append("\r\n");
                        plainText.append("below1000: ").append(ini.getData("below1000")).append("\r\n");
                        // exauthflg "1" means the card was authenticated externally, so
                        // XID/ECI/CAVV-style fields replace the AuthField and Passwd lines used in
                        // the else branch.
                        if("1".equals(ini.getData("exauthflg"))) {
                            plainText.append("src_code: ").append(ini.getData("src_code")).append("\r\n");
                            plainText.append("ExAuthFlg: ").append(ini.getData("exauthflg")).append("\r\n");
                            plainText.append("XID: ").append(ini.getData("xid")).append("\r\n");
                            plainText.append("ECI: ").append(ini.getData("eci")).append("\r\n");
                            plainText.append("CAVV: ").append(ini.getData("cavv")).append("\r\n");
                            plainText.append("CardNumberOTC: ").append(ini.getData("cardnumberotc")).append("\r\n");
                            plainText.append("CardTRID: ").append(ini.getData("cardtrid")).append("\r\n");
                            // src_code "K" adds four app-specific fields, and "L" omits the point
                            // fields; any other code sends only the point fields.
                            if ("K".equals(ini.getData("src_code"))) {
                                plainText.append("KBApp_OTC: ").append(ini.getData("kbapp_otc")).append("\r\n");
                                plainText.append("KBApp_CardPrefix: ").append(ini.getData("kbapp_cardprefix")).append("\r\n");
                                plainText.append("KBApp_FlgPoint: ").append(ini.getData("kbapp_flgpoint")).append("\r\n");
                                plainText.append("KBApp_Point: ").append(ini.getData("kbapp_point")).append("\r\n");
                            }
                            if (!"L".equals(ini.getData("src_code"))) {
                                plainText.append("cardpoint: ").append(ini.getData("cardpoint")).append("\r\n");
                                plainText.append("save_point: ").append(ini.getData("save_point")).append("\r\n");
                                plainText.append("save_flg: ").append(ini.getData("save_flg")).append("\r\n");
                                plainText.append("save_useyn: ").append(ini.getData("save_useyn")).append("\r\n");
                            }
                        } else {
                            plainText.append("cardpoint: ").append(ini.getData("cardpoint")).append("\r\n");
                            plainText.append("AuthField1: ").append(ini.getData("authField1")).append("\r\n");
                            plainText.append("AuthField2: ").append(ini.getData("authField2")).append("\r\n");
                            plainText.append("AuthField3: ").append(ini.getData("authField3")).append("\r\n");
                            plainText.append("Passwd: ").append(ini.getData("passwd")).append("\r\n");
                        }
                        // 쿠폰 (시작)
                        if (!"L".equals(ini.getData("src_code"))) {
                            plainText.append("coupon_flg: ").append(ini.getData("coupon_flg")).append("\r\n");
                            plainText.append("coupon_price: ").append(ini.getData("coupon_price")).append("\r\n");
                            plainText.append("coupon_discount: ").append(ini.getData("coupon_discount")).append("\r\n");
                            plainText.append("coupon_seq: ").append(ini.getData("coupon_seq")).append("\r\n");
                            plainText.append("coupon_cardcode: ").append(ini.getData("coupon_cardcode")).append("\r\n");
                        }
                        // 쿠폰 (끝)
                    } else if ("VCard".equals(ini.getData("paymethod"))) {
                        // VCard adds its session-key block only for exauthflg "1"; CompanyNumber,
                        // the coupon fields and below1000 are always sent.
                        if("1".equals(ini.getData("exauthflg"))){
                            plainText.append("ExAuthFlg: ").append(ini.getData("exauthflg")).append("\r\n");
                            plainText.append("VPGId: ").append(ini.getData("vpgid")).append("\r\n");
                            plainText.append("VCode: ").append(ini.getData("vcode")).append("\r\n");
                            plainText.append("VQuota: ").append(ini.getData("vquota")).append("\r\n");
                            plainText.append("VNoint: ").append(ini.getData("vnoint")).append("\r\n");
                            plainText.append("VSessionKey: ").append(ini.getData("vsessionkey")).append("\r\n");
                            plainText.append("Data: ").append(ini.getData("data")).append("\r\n");
                            plainText.append("cardpoint: ").append(ini.getData("cardpoint")).append("\r\n");
                            plainText.append("VKBPoint: ").append(ini.getData("vkbpoint")).append("\r\n");
                            plainText.append("save_flg: ").append(ini.getData("save_flg")).append("\r\n");
                            plainText.append("save_useyn: ").append(ini.getData("save_useyn")).append("\r\n");
                        }
                        plainText.append("CompanyNumber: ").append(ini.getData("companynumber")).append("\r\n");

                        // 쿠폰 (시작)
                        plainText.append("coupon_flg: ").append(ini.getData("coupon_flg")).append("\r\n");
                        plainText.append("coupon_price: ").append(ini.getData("coupon_price")).append("\r\n");
                        plainText.append("coupon_discount: ").append(ini.getData("coupon_discount")).append("\r\n");
                        plainText.append("coupon_seq: ").append(ini.getData("coupon_seq")).append("\r\n");
                        plainText.append("coupon_cardcode: ").append(ini.getData("coupon_cardcode")).append("\r\n");
                        // 쿠폰 (끝)

                        plainText.append("below1000: ").append(ini.getData("below1000")).append("\r\n");
                    }
                // 가상계좌
                } else if ("vbank".equals(ini.getData("type"))) {
                    // Unlike the Card branch, the authentication keys here are read with
                    // capitalised names such as "AuthField1", so the request must store them under
                    // those exact keys.
                    plainText.append("perno: ").append(ini.getData("perno")).append("\r\n");
                    plainText.append("void: ").append(ini.getData("void")).append(ini.getData("cardexpm")).append("\r\n");
                    plainText.append("vcdbank: ").append(ini.getData("vcdbank")).append("\r\n");
                    plainText.append("nminput: ").append(ini.getData("nminput")).append("\r\n");
                    plainText.append("dtinput: ").append(ini.getData("dtinput")).append("\r\n");
                    plainText.append("tminput: ").append(ini.getData("tminput")).append("\r\n");
                    plainText.append("vacct_type: ").append(ini.getData("vacct_type")).append("\r\n");
                    plainText.append("vacct: ").append(ini.getData("vacct")).append("\r\n");
                    plainText.append("Authentification: ").append(ini.getData("Authentification")).append("\r\n");
                    plainText.append("AuthField1: ").append(ini.getData("AuthField1")).append("\r\n");
                    plainText.append("AuthField2: ").append(ini.getData("AuthField2")).append("\r\n");
                    plainText.append("AuthField3: ").append(ini.getData("AuthField3")).append("\r\n");
                    plainText.append("Passwd: ").append(ini.getData("Passwd")).append("\r\n");

                // 휴대폰
                } else if ("formpay_hpp".equals(ini.getData("type"))) {
                    plainText.append("htype: ").append(ini.getData("htype")).append("\r\n");
                    plainText.append("hnumber: ").append(ini.getData("hnumber")).append("\r\n");
                    plainText.append("hregnumber: ").append(ini.getData("hregnumber")).append("\r\n");
                    plainText.append("authnumber: ").append(ini.getData("authnumber")).append("\r\n");
                    plainText.append("auth_serial: ").append(ini.getData("auth_serial")).append("\r\n");
                    plainText.append("hcotype: ").append(ini.getData("hcotype")).append("\r\n");
                    plainText.append("hcorp: ").append(ini.getData("hcorp")).append("\r\n");
                    plainText.append("mtid: ").append(ini.getData("mtid")).append("\r\n");
                    plainText.append("phoneid: ").append(ini.getData("phoneid")).append("\r\n");
                    plainText.append("hoid: ").append(ini.getData("hoid")).append("\r\n");
                    plainText.append("hsid: ").append(ini.getData("hsid")).append("\r\n");
                    plainText.append("hflgars: ").append(ini.getData("hflgars")).append("\r\n");

                // 빌링 : 본인 인증
                } else if ("formauth".equals(ini.getData("type"))) {
                    plainText.append("CardNumber: ").append(ini.getData("cardnumber")).append("\r\n");
                    plainText.append("CardExpire: ").append(ini.getData("cardexpy")).append(ini.getData("cardexpm")).append("\r\n");
                    plainText.append("AuthField1: ").append(ini.getData("authField1")).append("\r\n");
                    plainText.append("AuthField2: ").append(ini.getData("authField2")).append("\r\n");
                    // Identity check for billing sends fixed quota values ("0", "00", "00") and
                    // puts authnumber in the Passwd line.
                    plainText.append("QuotaInterest: ").append("0").append("\r\n");
                    plainText.append("CardQuota: ").append("00").append("\r\n");
                    plainText.append("Authentification: ").append("00").append("\r\n");
                    plainText.append("Passwd: ").append(ini.getData("authnumber")).append("\r\n");
                    plainText.append("below1000: ").append(ini.getData("below1000")).append("\r\n");
                // 빌링 : 카드 계약
                } else if ("formauthbill".equals(ini.getData("type"))) {
                    plainText.append("CardNumber: ").append(ini.getData("cardnumber")).append("\r\n");
                    plainText.append("CardExpire: ").append(ini.getData("cardexpy")).append(ini.getData("cardexpm")).append("\r\n");
                    plainText.append("CardQuota: ").append("00").append("\r\n");
                    plainText.append("QuotaInterest: ").append("0").append("\r\n");
                    plainText.append("Authentification: ").append(ini.getData("authentification")).append("\r\n");
                    plainText.append("AuthField1: ").append(ini.getData("authField1")).append("\r\n");
                    plainText.append("AuthField2: ").append(ini.getData("authField2")).append("\r\n");
                    plainText.append("AuthField3: ").append(ini.getData("authField3")).append("\r\n");
                    plainText.append("Passwd: ").append(ini.getData("passwd")).append("\r\n");
                    plainText.append("below1000: ").append(ini.getData("below1000")).append("\r\n");
                    plainText.append("SamsungpayID: ").append(ini.getData("SamsungpayID")).append("\r\n");
                // 빌링 : 휴대폰 계약
                } else if ("formauthbill_hpp".equals(ini.getData("type"))) {
                    plainText.append("htype: ").append(ini.getData("htype")).append("\r\n");
                    plainText.append("hnumber: ").append(ini.getData("hnumber")).append("\r\n");
                    plainText.append("authnumber: ").append(ini.getData("authnumber")).append("\r\n");
                    plainText.append("hcotype: ").append(ini.getData("hcotype")).append("\r\n");
                    plainText.append("hcorp: ").append(ini.getData("hcorp")).append("\r\n");
                    plainText.append("hsid: ").append(ini.getData("hsid")).append("\r\n");
                    plainText.append("AuthField1: ").append(ini.getData("authfield1")).append("\r\n");
                    plainText.append("cpcode: ").append(ini.getData("cpcode")).append("\r\n");
                    plainText.append("authentification: ").append(ini.getData("authentification")).append("\r\n");
                    plainText.append("BillPayMethod: ").append(ini.getData("billpaymethod")).append("\r\n");
                    plainText.append("phoneid: ").append(ini.getData("phoneid")).append("\r\n");
                    plainText.append("below1000: ").append(ini.getData("below1000")).append("\r\n");
                    plainText.append("hflgstandardpay: ").append(ini.getData("hflgstandardpay")).append("\r\n");
                    plainText.append("huserkey: ").append(ini.getData("huserkey")).append("\r\n");
                //빌키와 가격으로 승인처리
                } else if ("reqrealbill".equals(ini.getData("type"))) {
                    // Approval with an existing billing key sends the key and price together with
                    // the card's authentication fields.
                    plainText.append("BillKey: ").append(ini.getData("billkey")).append("\r\n");
                    plainText.append("Price: ").append(ini.getData("price")).append("\r\n");
                    plainText.append("RegNumber: ").append(ini.getData("regnumber")).append("\r\n");
                    plainText.append("CardQuota: ").append(ini.getData("cardquota")).append("\r\n");
                    plainText.append("QuotaInterest: ").append(ini.getData("quotaInterest")).append("\r\n");
                    plainText.append("Authentification: ").append(ini.getData("authentification")).append("\r\n");
                    plainText.append("AuthField1: ").append(ini.getData("authField1")).append("\r\n");
                    plainText.append("AuthField2: ").append(ini.getData("authField2")).append("\r\n");
                    plainText.append("AuthField3: ").append(ini.getData("authField3")).append("\r\n");
                    plainText.append("below1000: ").append(ini.getData("below1000")).append("\r\n");
                    plainText.append("CardPass: ").append(ini.getData("cardpass")).append("\r\n");
                //가상계좌 환불계좌
                } else if ("refundvacct".equals(ini.getData("type"))) {
                    plainText.append("RefundAcctNum: ").append(ini.getData("refundacctnum")).append("\r\n");
                    plainText.append("RefundBankCode: ").append(ini.getData("refundbankcode")).append("\r\n");
                    plainText.append("RefundAcctName: ").append(ini.getData("refundacctname")).append("\r\n");

                    //재승인
                } else if ("repay".equals(ini.getData("type"))) {
                    plainText.append("OldTID: ").append(ini.getData("oldtid")).append("\r\n");
                    plainText.append("Price: ").append(ini.getData("price")).append("\r\n");
                    plainText.append("confirm_price: ").append(ini.getData("confirm_price")).append("\r\n");
                    plainText.append("CardQuota: ").append(ini.getData("cardquota")).append("\r\n");
                    plainText.append("QuotaInterest: ").append(ini.getData("quotainterest")).append("\r\n");
                    plainText.append("PRTC_NoAcctFNBC: ").append(ini.getData("no_acct")).append("\r\n");
                    plainText.append("PRTC_NmAcctFNBC: ").append(ini.getData("nm_acct")).append("\r\n");

                // 청소년 인증
                } else if ("teen".equals(ini.getData("type"))) {
                    // authtype "Card" sends flag S with the card number, and "ID" sends flag G
                    // with credentials; any other authtype sends neither block but still sends the
                    // common lines.
                    if ("Card".equals(ini.getData("authtype"))) {
                        plainText.append("teen_flag: ").append("S").append("\r\n");
                        plainText.append("teen_cardnum: ").append(ini.getData("teencardnum")).append("\r\n");
                    }

                    if ("ID".equals(ini.getData("authtype"))) {
                        plainText.append("teen_flag: ").append("G").append("\r\n");
                        plainText.append("teen_id: ").append(ini.getData("teenid")).append("\r\n");
                        plainText.append("teen_pwd: ").append(ini.getData("teenpwd")).append("\r\n");
                        plainText.append("teen_regnum: ").append(ini.getData("teenregnum")).append("\r\n");
                    }

                    plainText.append("cpcode: ").append(ini.getData("cpcode")).append("\r\n");
                    plainText.append("teen_test: ").append("R").append("\r\n");
                    plainText.append("Balance: ").append(ini.getData("balance")).append("\r\n");
                    plainText.append("price: ").append(ini.getData("price")).append("\r\n");
                    plainText.append("custemail: ").append(ini.getData("buyeremail")).append("\r\n");
                    plainText.append("ts: ").append(ini.getData("timestamp")).append("\r\n");

                } else if ("receipt".equals(ini.getData("type"))) {
                    plainText.append("CR_Price: ").append(ini.getData("cr_price")).append("\r\n");
                    plainText.append("Sup_Price: ").append(ini.getData("sup_price")).append("\r\n");
                    plainText.append("Tax: ").append(ini.getData("tax")).append("\r\n");
                    plainText.append("Srvc_Price: ").append(ini.getData("srvc_price")).append("\r\n");
                    plainText.append("reg_num: ").append(ini.getData("reg_num")).append("\r\n");
                    plainText.append("UseOpt: ").append(ini.getData("useopt")).append("\r\n");
                    plainText.append("CompanyNumber: ").append(ini.getData("companynumber")).append("\r\n");
                }

                // 전문 암호화
                encryptedData = crypt.encrypt(plainText.toString());

                String pubsn = "";

                // The key serial comes from getMPubSN, using the fixed INILITE_MID for isINILIT
                // requests and "mkey" otherwise.
                if (useMKey) {
                    if (isINILIT) {
                        log.debug(pid + "LOAD INILITE MKEY : "+ ini.getData("mid") +"["+INITXDefine.INILITE_MID+"]");
                        pubsn = crypt.getMPubSN(INITXDefine.INILITE_MID);
                    } else {
                        log.debug(pid + "LOAD MKEY : mkey");
                        pubsn = crypt.getMPubSN("mkey");
                    }

                    // This uses get rather than getData. When gid is present, merchantreserved1 is
                    // replaced outright by the serial and OidcGID, so any earlier value is lost.
                    if(ini.get("gid")!=null){
                        ini.setData("merchantreserved1", "MerchantKeySerialNo="+pubsn+"&OidcGID="+ini.get("gid"));
                    }else{
                        if (ini.getData("merchantreserved1").equals("")) {
                            ini.setData("merchantreserved1","MerchantKeySerialNo="+pubsn);
                        } else {
                            // The serial is put in front of the existing value: pubsn "S" with
                            // "a=1" becomes "MerchantKeySerialNo=S&a=1".
                            ini.setData("merchantreserved1","MerchantKeySerialNo="+pubsn+"&"+ini.getData("merchantreserved1"));
                        }
                        log.debug(pid + "SET MR1 : "+ini.getData("merchantreserved1"));
                    }

                    ini.setData("merchantreserved2",ini.getData("merchantreserved2"));
                }

                ini.setData("encrypted", encryptedData[0]);
                ini.setData("sessionkey", encryptedData[1]);

            } catch (Exception e) {
                // Any failure while encrypting or fetching the key serial becomes 9113, and the
                // original exception is not logged.
                log.error("ENCRYPT FAIL");
                throw new INIpayException("9113");
            }
        } else {
            // Without encryption, only isINILIT "authbill" requests do work here: they attach the
            // key serial, replacing merchantreserved1 rather than prefixing it.
            if (isINILIT) {
                if ("authbill".equals(ini.getData("type"))) {
                    String pubsn = "";
                    try {
                            log.debug(pid + "[INILITE-PLUGIN-BILLKEY-ISSUE] LOAD INILITE MKEY : "+ ini.getData("mid") +"["+INITXDefine.INILITE_MID+"]");

                            pubsn = crypt.getMPubSN(INITXDefine.INILITE_MID);

                            if(ini.get("gid")!=null){
                                ini.setData("merchantreserved1", "MerchantKeySerialNo="+pubsn+"&OidcGID="+ini.get("gid"));
                            }else{
                                ini.setData("merchantreserved1", "MerchantKeySerialNo="+pubsn);
                            }
                            ini.setData("merchantreserved2",ini.getData("merchantreserved2"));
                    }catch (Exception e){
                        log.error("ENCRYPT FAIL");
                        throw new INIpayException("9113");
                    }
                }
            }
        }
    }
    
    /**
     * 이니페이 플러그인 결제 진행.
     *      1) 데이터 생성
     *      2) 서명 (결제요청 전문에 대한)
     *      3) 결제 요청
     * @throws Exception 예외
     */
    public abstract String makeMessage() throws Exception;
        
    /**
     * 필수 파라미터에 대한 체크작업 수행.
     * @throws Exception
     */
    public abstract void parameterCheckEnc() throws Exception;

    /**
     * Sign
     *
     * @param plainText 평문
     * @return msgforSend 결제 요청 전문
     * @throws Exception 무결성 시그니처 생성과정 예외
     */
    public String signingMessage(String plainText) throws Exception {
        String msgforSend = "";

        try {            
        	// The signature covers exactly plainText, and the "Tail: <sig>\r\n" line is appended
        	// after it. parseMessage mirrors this by verifying the text before "Tail: " in the
        	// reply.
        	msgforSend = plainText + "Tail: "+crypt.getSign(plainText)+"\r\n";
            log.info(pid + "SIGN OK");
            log.debug(pid + "SIGNTURE:\n" + crypt.getSign(plainText));    
            
        } catch (Exception e) {
            // Any signing failure, including crypt still being null, becomes 9120.
            log.error("SIGN FAIL");
            throw new INIpayException("9120");
        }

        return msgforSend;
    }

    /**
     * Send & Receive
     *
     * @param messageforSend 송신전문
     * @return String 수신전문
     * @throws Exception 네트워크 연결 예외
     */
    public String payConnection(String messageforSend) throws Exception {
        String receivedText;
        
        //TX 요청전문 인코딩 선택 처리 
        String tmpEncodeCharset = ini.getData("encodecharset");
        // A null value, a blank value or the literal "null" in any case falls back to KSC5601. For
        // example, " NULL " trims and lowercases to "null", so the default is used.
        tmpEncodeCharset = (tmpEncodeCharset != null
        						&& tmpEncodeCharset.trim().length() > 0
        						&& !"null".equals(tmpEncodeCharset.trim().toLowerCase()))
        											? tmpEncodeCharset
        											: TX_DEFAULT_CHARSET; 
        
        log.info(pid + "SET TX_ENCODECHARSET:" + tmpEncodeCharset + ", SYSTEM ENCODING:" + System.getProperty("file.encoding"));
        try {
            
            // Sets the socket field; a connection failure arrives here as INIpayException 9513.
            getSocket();
            
            //송신할 TX 전문길이와 실제보낸 TX 전문길이 비교
            int msgLen = 0;
            // The expected length is counted in the charset the message is sent in.
            msgLen = messageforSend.getBytes(tmpEncodeCharset).length;
            
            int sendLen = 0;
            // Send and receive must use the same charset as msgLen, or the length check below
            // compares different units.
            sendLen = CommunicationModule.sendNsend(socket, messageforSend, tmpEncodeCharset);
            
            // A partial send closes the socket and raises 9512, which the next catch rethrows
            // unchanged.
            if (sendLen != msgLen) {
                log.info(pid + "SOCKET CONNECTION CLOSE");
                CommunicationModule.closeConnection(socket);
                log.error(pid + "SOCKET SEND FAIL");
                throw new INIpayException("9512");
            }
            
            log.info(pid + "SEND OK, (TX ENCODECHARSET:" + tmpEncodeCharset +")");
        } catch (INIpayException e) {
            throw e;
        } catch (Exception e) {
        	log.error(pid + "SOCKET SEND FAIL",e);
        	log.info(pid + "SOCKET CONNECTION CLOSE");
            CommunicationModule.closeConnection(socket);
            throw new INIpayException("9513");
        }

        try {
            // A receive failure closes the socket and raises 9514.
            receivedText = CommunicationModule.recvNrecv(socket, tmpEncodeCharset);
            log.debug(pid + receivedText);
        } catch (Exception e) {
        	log.error(pid + "SOCKET RECV FAIL",e);
        	log.info(pid + "SOCKET CONNECTION CLOSE");
            CommunicationModule.closeConnection(socket);
            throw new INIpayException("9514");
        } finally {
            // With useAck set, the connection stays open on success so ackConnection can reuse it;
            // nothing else in this method closes it.
            if (!useAck) {
                log.info(pid + "SOCKET CONNECTION CLOSE");
                CommunicationModule.closeConnection(socket);
            }
        }

        return receivedText;
    }
    
    private void getSocket() throws Exception{
        
        /* 실거래용 접속주소 */
        SVC_SOCKET_IP = SOCKET_DOMAIN_REAL_MAIN;
        // The live primary address and port are the starting point, and the billing flag switches
        // only the port; the branches below may override both.
        SVC_SOCKET_PORT = SOCKET_PORT_REAL;
        
        if(isBILL_SVC_PORT){
        	SVC_SOCKET_PORT = SOCKET_PORT_REAL_FORMAUTH_BILL;
        }
        
        try{
        	 // Test requests ("true" or "1") use testip and testport when the testip key is
        	 // present, with blanks falling back to TEST_1 and the live port. A non-numeric
        	 // testport makes parseInt throw, which ends as 9513 because test requests skip the
        	 // retry.
        	 if("true".equals(ini.getData("test")) || "1".equals(ini.getData("test"))){
            	 /* 테스트용 접속주소 (testip/testport 지정 시 해당 주소 사용) */
            	 if (ini.getData("testip") != null) {
            		 String tmp_ip = ini.getData("testip") != null && ini.getData("testip").trim().length() > 0
            				 ? ini.getData("testip") : SOCKET_DOMAIN_TEST_1;
            		 int tmp_port = ini.getData("testport") != null && ini.getData("testport").trim().length() > 0
            				 ? Integer.parseInt(ini.getData("testport")) : SOCKET_PORT_REAL;
            		 SVC_SOCKET_IP = tmp_ip;
            		 SVC_SOCKET_PORT = tmp_port;
            	 } else {
            		 SVC_SOCKET_IP = SOCKET_DOMAIN_TEST_1;
            	 }
             }else if(("2".equals(ini.getData("test")))){
            	 /* 테스트용 접속주소 2 */
            	 SVC_SOCKET_IP = SOCKET_DOMAIN_TEST_2;
             }else{
            	 /* 실거래용 접속주소 + DNS LOOKUP */
            	 if("formpay".equals(ini.getData("type"))){
                 	// DNS lookup is the default; only the exact value "false" skips it and uses
                 	// the primary live address.
                 	if("false".equals(ini.getData("lookupflg"))) { //기본은 DNS Lookup을 처리한다.
                 		SVC_SOCKET_IP = SOCKET_DOMAIN_REAL_MAIN;
 					}else{
                 		 if("Card".equals(ini.getData("paymethod")) || "VCard".equals(ini.getData("paymethod"))){
                     		 // lookupAddr does not throw for a failed lookup; it returns the
                     		 // primary live address instead.
                     		 SVC_SOCKET_IP = lookupAddr(SOCKET_DOMAIN_FORMCARD);
                     		 }else{
                     		 SVC_SOCKET_IP = lookupAddr(SOCKET_DOMAIN_FORMPAY);
                     	 }
 					}
                 }else{
                 	 // Live requests of any other type connect to the primary address without a
                 	 // lookup.
                 	 SVC_SOCKET_IP = SOCKET_DOMAIN_REAL_MAIN;
                 }
             }
             
             // The connection uses the address and port chosen above; any exception from it goes
             // to the single retry below.
             socket = CommunicationModule.getConnection(SVC_SOCKET_IP, SVC_SOCKET_PORT, 20,log,pid);
             log.info(pid + "Connect to "+SVC_SOCKET_IP+", "+SVC_SOCKET_PORT);
             
         }catch (Exception e) {
             
             // 연결 실패
             log.error(pid + "FAIL getConnection : "+e.getMessage());

             // Test transactions throw a marker exception so that the inner catch reports them
             // without any reconnect attempt.
             try { 
            	//테스트 거래는 reconnect 작업 생략
            	if("true".equals(ini.getData("test"))|| "1".equals(ini.getData("test"))|| "2".equals(ini.getData("test"))){
            		throw new INIpayException("TEST_TRANS");
            	}else if("formpay".equals(ini.getData("type"))){
            		 // Formpay alternates targets: if the first 10 characters of the failed
            		 // address begin the primary address, the retry uses DR; otherwise, for
            		 // example after a DNS-resolved address fails, it uses the primary.
            		 if(SOCKET_DOMAIN_REAL_MAIN.startsWith(SVC_SOCKET_IP.substring(0, 10))){
            			 SVC_SOCKET_IP = SOCKET_DOMAIN_REAL_DR;
            		 }else{
            			 SVC_SOCKET_IP = SOCKET_DOMAIN_REAL_MAIN;
            		 }
            	}else{
            		// Live requests of other types always retry against the DR address.
            		SVC_SOCKET_IP = SOCKET_DOMAIN_REAL_DR;
            	}
             
            	log.info(pid + "Retry getConnection : "+SVC_SOCKET_IP+", "+SVC_SOCKET_PORT);

            	 // 재연결
                 log.info(pid + "Connect to "+SVC_SOCKET_IP+", "+SVC_SOCKET_PORT);
                 // Only one retry is made, and a second failure becomes 9513.
                 socket = CommunicationModule.getConnection(SVC_SOCKET_IP, SVC_SOCKET_PORT, 20,log,pid);

             } catch(Exception ee) {

                 // The marker message only changes the log line; both paths throw 9513.
                 if("TEST_TRANS".equals(ee.getMessage())){
                     log.error(pid + "Test transaction connection fail!");
                 }else{
                     log.error(pid + "Reconnection fails : " + ee.getMessage());
                 }

                 throw new INIpayException("9513");

             }

         }

    }
    
    /**
     *	DNS Lookup (실패 시 실거래 주소로 대체)
     */
    private String lookupAddr(String InputDomain){

    	// Resolves a host name, times the lookup, and reports problems through ErrorUtil.sendGTHR
    	// without letting a failed lookup stop the payment.
    	long pStartTime = 0;
    	long pEndTime   = 0;
    	boolean isTimeLimit = false;
    	boolean isError = false;
    	String strLabTime = "";

    	InetAddress host  = null;
        String connIP = null;

        try {

        	pStartTime = System.currentTimeMillis();

        	log.debug(pid + "INPUT ARGUMENT : "+ InputDomain);

        	// getByName also accepts a literal address string, in which case no DNS query is
        	// needed.
        	host = InetAddress.getByName(InputDomain);
        	connIP = host.getHostAddress();

        	isError = false;

        } catch(Exception e) {

        	log.error(pid + "GET IP ERROR [" + InputDomain +"] : "+ e.getMessage(), e);
        	
        	isError = true;

        	try {
        		// A lookup failure is reported as 9005; a failure to report is only logged, so the
        		// fallback below still applies.
        		ErrorUtil.sendGTHR(ini, "9005" , "[결제경고|" + InputDomain + " DNS LOOKUP 실패]");
        	} catch (Exception ee) {
        		log.warn(pid + "FAIL sendGTHR",ee);
        	}

        } finally {
			try{

				pEndTime   = System.currentTimeMillis();
				// Tool.getLapTime gives elapsed time as a decimal string that the log labels as
				// seconds, so it is compared with BigDecimal "5".
				strLabTime = Tool.getLapTime(pStartTime, pEndTime);
				BigDecimal labTime = new BigDecimal(strLabTime);
				BigDecimal limitTime = new BigDecimal("5");

				//5초 이상 딜레이 체크
				if (labTime.compareTo(limitTime) >= 0) {
					isTimeLimit = true;
				}

			} catch(Exception e) {
				// If the lap time cannot be computed or parsed, the lookup is treated as not
				// delayed and "0.001" is logged.
				isTimeLimit = false;
				strLabTime = "0.001";
			}

			if(isError) {
				// LOOK-UP 예외처리 : 실거래 주소 고정으로 변경
				connIP = SOCKET_DOMAIN_REAL_MAIN;
				log.info(pid + "LOOKUP FAIL - SET TO IP ADDR : "+ connIP + " Laptime [" + strLabTime + " sec]");
			} else{
				// A slow lookup is reported as 9007, but the resolved address is still returned
				// and used.
				if(isTimeLimit){
					//5초 이상 DNS Lookup 지연 장애보고
					try {
						log.warn(pid + "DNS LOOKUP DELAYED MORE THAN 5 SECOND");
						ErrorUtil.sendGTHR(ini, "9007" , "[결제경고|" +InputDomain+ " DNS LOOKUP 시간 초과 (LapTime " + strLabTime + " sec) ]");
					} catch (Exception e) {
						log.warn(pid + "FAIL sendGTHR",e);
					}
				}
	           	log.info(pid + "LOOKUP SUCCESS - IP ADDR : "+ connIP + " Laptime [" + strLabTime + " sec]");
			}

		}

        return connIP;
    }

    /**
     * Send Message and Receive Message
     *
     * @param messageforSend 송신전문
     * @return String 수신전문
     * @throws Exception 네트워크 연결 예외
     */
    public String ackConnection(String messageforSend) throws Exception {
        String receivedText;
        
        try {
            //송신할 TX 전문길이와 실제보낸 TX 전문길이 비교
            int msgLen = 0;
            // The length is measured with the platform default charset, the same way the
            // two-argument sendNsend call below sends the message.
            msgLen = messageforSend.getBytes().length;

            int sendLen = 0;
            // This uses the socket left open by payConnection when useAck is set, and closes it
            // afterwards, whether the ack exchange succeeds or fails.
            sendLen = CommunicationModule.sendNsend(socket, messageforSend);

            // A short send raises 9512; the finally block still closes the socket, and receive
            // exceptions propagate without being wrapped.
            if (sendLen != msgLen) {
                throw new INIpayException("9512");
            }

            log.info(pid + "ACK SEND OK");
            receivedText = CommunicationModule.recvNrecv(socket);
            log.info(pid + "ACK RECV OK");

            log.debug(pid + receivedText);
        } finally {
            log.info(pid + "SOCKET CONNECTION CLOSE");
            CommunicationModule.closeConnection(socket);
        }

        return receivedText;
    }

    /**
     * 수신전문 해석 및 서명 확인
     *
     * @param receivedText 수신 전문
     * @return 파싱결과 데이터
     * @throws Exception 파싱 및 서명 체크 예외
     */
    public INIdata parseMessage(String receivedText) throws Exception {
        INIdata temp;
        String receivedStr;
        boolean signChecked;

        MessageModule msgModule = new MessageModule();

        // This first pass splits the raw reply on CRLF and ":" so that Tail, SessionKey and
        // Encrypted can be read.
        temp = msgModule.parseMessage(receivedText, "\r\n", ":");

        if (useDecrypt) {
            try {
                // signature check - Tail 이전까지의 Text 기준 서명
            	signChecked = crypt.chkSign(receivedText.substring(0, receivedText.indexOf("Tail: ")), temp.getData("Tail"));
                
            } catch (Exception e) {
            	log.error(pid + "SIGN CHECK FAIL");
            	e.printStackTrace();
                throw new INIpayException("9121");
            }
        } else {
            // Without decryption, no signature is checked and the reply is accepted as signed.
            signChecked = true;
        }

        if(signChecked) {
        	log.info(pid + "SIGN CHECK OK");
        	
            try {
                if (useDecrypt) {
                    // 복호화
                    receivedStr = crypt.decrypt(temp.getData("SessionKey"), temp.getData("Encrypted"));
                    log.info(pid + "DECRYPT OK");
                    log.debug(pid + receivedStr);

                } else {
                    receivedStr = receivedText;
                }
            } catch (Exception e) {
            	log.error(pid + "DECRYPT FAIL");
                throw new INIpayException("9119");
            }

            // Re-parsing replaces temp, so when decrypting, the outer envelope fields are not in
            // the result; only the decrypted body's fields remain.
            temp = msgModule.parseMessage(receivedStr, "\r\n", ":");
            // Each MerchantReserved value is parsed as "&"-separated "key=value" pairs and merged
            // in. For example, "MerchantKeySerialNo=S&OidcGID=g" adds both keys.
            temp.addData(msgModule.parseMessage(temp.getData("MerchantReserved1"), "&", "="));
            temp.addData(msgModule.parseMessage(temp.getData("MerchantReserved2"), "&", "="));
            temp.addData(msgModule.parseMessage(temp.getData("MerchantReserved3"), "&", "="));
            temp.addData(msgModule.parseMessage(temp.getData("MerchantReserved"), "&", "="));
            // Adds ResultDetailCode and ResultDetailMsg taken from the bracketed ResultMsg.
            temp.addData(parseDetailResultmsg(temp.getData("ResultMsg")));

            // 취소 성공 시 상세코드에 따른 CancelType 설정
            if ("cancel".equals(ini.getData("type")) && "00".equals(temp.getData("ResultCode"))) {
            	
            	String CancelMsgCode = temp.getData("ResultDetailCode");
            	
            	if("1231".equals(CancelMsgCode)){
            		temp.setData("CancelType", "1");
            	}else if("1232".equals(CancelMsgCode)){
            		temp.setData("CancelType", "2");
            	}
            	
            }
            
            // Only a log line here; the acknowledgement itself is sent through ackConnection.
            if (useAck) {
                log.info(pid + "WAIT ACK INVOKING...");
            }

        } else {
        	log.error(pid + "SIGN CHECK FAIL");
            throw new INIpayException("9121");
        }

        return temp;
    }

    /**
     * Splits a result message into a detail code and text. "[1231] [Cancel OK]" gives code "1231"
     * and text "Cancel OK"; "[Done]" gives an empty code and "Done"; anything else becomes the
     * text unchanged with an empty code.
     */
    public static INIdata parseDetailResultmsg(String ResultMsg){
        INIdata retData = new INIdata();

        String regexRsCd = "\\[(.*?)\\]"; 							// [메시지] 형식
        String regexRsMsg = "\\[(.*?)\\](\\s)?\\[(.*?)\\]"; 		// [코드] [메시지] 형식

        String ResultDetailCode = "";
        String ResultDetailMsg = "";

        // The two-part pattern must be tested first: with a full match and a lazy group, "[a] [b]"
        // also matches the one-part pattern, whose group would expand to "a] [b".
        if (Pattern.matches(regexRsMsg, ResultMsg)) {
        	ResultDetailCode = ResultMsg.substring(1, ResultMsg.indexOf("]"));
        	// The text runs from the second "[" to the character before the final "]"; the
        	// optional whitespace means "[a][b]" is split the same way.
        	ResultDetailMsg = ResultMsg.substring(ResultMsg.indexOf("[", 1) + 1, ResultMsg.length()-1);
         } else if (Pattern.matches(regexRsCd, ResultMsg)) {
        	 ResultDetailMsg = ResultMsg.substring(1, ResultMsg.length()-1);
         } else {
        	 ResultDetailMsg = ResultMsg;
         }

        retData.setData("ResultDetailCode",ResultDetailCode);
        retData.setData("ResultDetailMsg",ResultDetailMsg);

        return retData;
    }
    
    protected void checkINILite() {
        try {

            // Only the exact string "true" turns on isINILIT; every other value turns it off.
            this.isINILIT = "true".equals(ini.getData("inilite"));

            if(this.isINILIT && "iniapi".equals(ini.getData("inilitetype").toLowerCase())){

                this.isINIAPI = true;

                // An INIAPI caller that already has a TID of 40 or more characters keeps it,
                // because TID generation is switched off.
                if(this.isINIAPI && ini.getData("tid").length() >= 40){
                    this.useMakeTid = false;
                }
                
                log.debug(pid + "isINIAPI = "+this.isINIAPI+", userMakeTid = "+this.useMakeTid);
            }
            
            // Prefix examples for version "V": INIAPI gives "INIAPIV", isINILIT with a blank
            // inilitetype gives "INILNKV", and any other inilitetype such as "abc" gives "ABCV".
            if(this.isINIAPI) {
                this.version = "INIAPI"+this.version;
            } else if (this.isINILIT && !this.isINIAPI && ini.getData("inilitetype").trim().length() == 0){
                this.version = "INILNK"+this.version;            
            }else{
                this.version = ini.getData("inilitetype").trim().toUpperCase()+this.version;
            }

        } catch(Exception ex) {
            // Any exception here, such as a missing value that cannot be trimmed, is only logged;
            // the flags set so far are kept and version may stay without a prefix.
            log.warn(pid + "FAIL checkINILite. " + ex.getMessage());
        }
    }
}
