/*
 * Runs one payment-gateway transaction for a request map (INIdata). The map's "type" field selects
 * an action factory, which builds a message, sends it and parses the reply back into the same map;
 * on failure the map instead gets ResultCode "01" and a ResultMsg. authRequest accepts only the
 * formauthhpp type and sends without signing, while payRequest covers the payment types and signs
 * the message before sending. The current factory, data map, pid and logger are kept in fields, so
 * payAck and netCancel must be called after a request has set them. Error codes 9121 or 9119, or a
 * failed ack, trigger a net cancel built from the original request's fields.
 */
package com.lorreno.inipay4;

import com.lorreno.inipay4.factory.INIActionFactory;
import com.lorreno.inipay4.factory.INIFormpayHppActionFactory;
import com.lorreno.inipay4.factory.INIISafeKeyINActionFactory;
import com.lorreno.inipay4.factory.INISafeKeyINActionFactory;
import com.lorreno.inipay4.factory.INIauthActionFactory;
import com.lorreno.inipay4.factory.INIauthbillActionFactory;
import com.lorreno.inipay4.factory.INIcancelActionFactory;
import com.lorreno.inipay4.factory.INIcaptureActionFactory;
import com.lorreno.inipay4.factory.INIformauthActionFactory;
import com.lorreno.inipay4.factory.INIformauthbillActionFactory;
import com.lorreno.inipay4.factory.INIformauthbillhppActionFactory;
import com.lorreno.inipay4.factory.INIformauthhppActionFactory;
import com.lorreno.inipay4.factory.INIformpayActionFactory;
import com.lorreno.inipay4.factory.INIformreqrealbillActionFactory;
import com.lorreno.inipay4.factory.INIinquiryActionFactory;
import com.lorreno.inipay4.factory.INInetcancelActionFactory;
import com.lorreno.inipay4.factory.INIreceiptActionFactory;
import com.lorreno.inipay4.factory.INIrefundvacctActionFactory;
import com.lorreno.inipay4.factory.INIrepayActionFactory;
import com.lorreno.inipay4.factory.INIsecurepayActionFactory;
import com.lorreno.inipay4.factory.INIsidcancelActionFactory;
import com.lorreno.inipay4.factory.INIteenActionFactory;
import com.lorreno.inipay4.factory.INIvbankActionFactory;
import com.lorreno.inipay4.util.ErrorUtil;
import com.lorreno.inipay4.util.INITXDefine;
import com.lorreno.inipay4.util.INIdata;
import com.lorreno.inipay4.util.INIpayException;
import com.lorreno.inipay4.util.LogUtil;
import com.lorreno.inipay4.util.Tool;
import org.apache.log4j.Logger;

public class INIpay {
    /**
     * Each request call passes this through Tool.makeVersion and reassigns the result, so repeated
     * calls on one instance feed the previous result back in.
     */
    private String initVersion = INITXDefine.TXVERSION;

    /**
     * Holds the factory that ran the current transaction; netCancel replaces it with a cancel
     * factory, so afterwards it no longer refers to the request's factory.
     */
    private INIActionFactory ini;
    private INIdata datas;
    /**
     * Last message sent and last message received; every call overwrites them, including the ack
     * and the net cancel.
     */
    private String MsgToPG;
    private String MsgFromPG;
    private Logger log;
    /**
     * Process id from Tool.getPID, used as the prefix on every log line for this transaction.
     */
    private String pid;


    public INIpay() {
        // Gives datas a value before any request, but payAck still depends on ini and log, which
        // only a request call sets.
        datas = new INIdata();
    }


    /**
     * 인증 요청
     */
    public INIdata authRequest(INIdata datas) {
        // The caller's map is stored by reference, so results are written into the object the
        // caller passed in and that same object is returned.
        this.datas = datas;
        this.initVersion = Tool.makeVersion(initVersion, "INIpay", "pureJAVA");
        this.datas.put("initVersion", initVersion);
        
        // Sets a static flag, so it affects every later transaction in the JVM; Boolean.valueOf
        // yields true only for "true", ignoring case.
        if(this.datas.get("syslogmode")!=null)
        	INITXDefine.SYSLOGMODE = Boolean.valueOf(this.datas.getData("syslogmode"));

        // The local has the auth factory's own methods; the field gets the same factory, so that
        // netCancel and payAck act on this transaction.
        INIformauthhppActionFactory ini;
        try {
            // Any exception while getting the pid or the logger lands in the catch below and is
            // reported as code 9406, a log file creation error.
            pid = Tool.getPID();
            log = LogUtil.getLogger(this.datas);

            // Only formauthhpp is accepted; any other or missing type returns ResultCode 01 with
            // code 9999 without contacting the gateway.
            if ("formauthhpp".equals(this.datas.getData("type"))) {
                ini = new INIformauthhppActionFactory(log, pid);
                this.ini = ini;
            } else {
                datas.setData("ResultCode", "01");
                datas.setData("ResultMsg", "[9999][인증실패|기본정보 설정 오류 (type,mid,logMode,inipayHome)]");
                try {
                	// A failure in sendGTHR is only logged, so the error result still reaches the
                	// caller.
                	ErrorUtil.sendGTHR(this.datas, "9999", "[인증실패|기본정보 설정 오류 (type,mid,logMode,inipayHome)]");
				} catch (Exception e) {
					log.warn(pid+"FAIL sendGTHR", e);
				}
                return this.datas;
            }
        } catch (Exception e) {
            //log 생성 실패
            e.printStackTrace();
            // Here the logger may never have been created, so both this error and a sendGTHR
            // failure go to the console instead of log.
            datas.setData("ResultCode", "01");
            datas.setData("ResultMsg", "[9406][결제실패|로그파일 생성오류]");
            try {
            	ErrorUtil.sendGTHR(this.datas, "9406", "[결제실패|로그파일 생성오류]");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
            return this.datas;
        }

        try {
            // Steps run in order: load parameters, load basis info, build the message, send it
            // through authConnection, then merge the parsed reply; unlike payRequest there is no
            // signing step.
            ini.setParameter(this.datas);
            ini.getBasisInfo();
            MsgToPG = ini.makeMessage();
            MsgFromPG = ini.authConnection(MsgToPG);
            this.datas.addData(ini.parseMessage(MsgFromPG));

            log.debug(this.datas.toString());
        } catch (INIpayException inie) {
            inie.printStackTrace();

            this.datas.setData("ResultCode", "01");
            // The exception message is the error code, so code 9121 becomes "[9121][결제실패|text]",
            // where the text comes from ErrorUtil.getErrorMessage.
            this.datas.setData("ResultMsg", "[" + inie.getMessage() + "][결제실패|" + ErrorUtil.getErrorMessage(inie.getMessage()) + "]");
            try {
				ErrorUtil.sendGTHR(this.datas, inie.getMessage(), "[결제실패|" + ErrorUtil.getErrorMessage(inie.getMessage()) + "]");
			} catch (Exception e) {
				log.warn(pid+"FAIL sendGTHR", e);
			}

            // For these two codes a net cancel is attempted; whether anything is actually sent
            // depends on the factory's isNetcancel flag.
            if ("9121".equals(inie.getMessage()) || "9119".equals(inie.getMessage())) {
                netCancel();
            }
        } catch (Exception e) {
            // Any other exception is reported as 9999, and its message is still used to look up
            // the text; no net cancel is attempted for it.
            e.printStackTrace();

            this.datas.setData("ResultCode", "01");
            this.datas.setData("ResultMsg", "[" + "9999" + "][결제실패|" + ErrorUtil.getErrorMessage(e.getMessage()) + "]");
            try {
            	ErrorUtil.sendGTHR(this.datas, "9999", "[결제실패|" + ErrorUtil.getErrorMessage(e.getMessage()) + "]");
            } catch (Exception ex) {
            	log.warn(pid+"FAIL sendGTHR", ex);
            }
        }
        // Reached after success and after the handled failures above; only the setup failures
        // return early.
        log.info(pid + "TRANSACTION COMPLETE");
        return this.datas;
    }


    /**
     * 결제요청
     */
    public INIdata payRequest(INIdata datas) {
        this.datas = datas;

        this.initVersion = Tool.makeVersion(initVersion, "INIpay", "pureJAVA");
        this.datas.put("initVersion", initVersion);
        
        if(this.datas.get("syslogmode")!=null)
        	INITXDefine.SYSLOGMODE = Boolean.valueOf(this.datas.getData("syslogmode"));

        try {
            pid = Tool.getPID();
            log = LogUtil.getLogger(this.datas);

            // Each type string selects one factory by exact, case-sensitive match; any unlisted
            // type falls through to the 9999 branch.
            if ("securepay".equals(this.datas.getData("type"))) {
                ini = new INIsecurepayActionFactory(log, pid);
            } else if ("cancel".equals(this.datas.getData("type"))) {
                ini = new INIcancelActionFactory(log, pid);
            } else if ("sidcancel".equals(this.datas.getData("type"))) {
                ini = new INIsidcancelActionFactory(log, pid);
            } else if ("formpay".equals(this.datas.getData("type"))) {
                ini = new INIformpayActionFactory(log, pid);
            } else if ("capture".equals(this.datas.getData("type"))) {
                ini = new INIcaptureActionFactory(log, pid);
            } else if ("vbank".equals(this.datas.getData("type"))) {
                ini = new INIvbankActionFactory(log, pid);
            } else if ("formpay_hpp".equals(this.datas.getData("type"))) {
                ini = new INIFormpayHppActionFactory(log, pid);
            } else if ("formauth".equals(this.datas.getData("type"))) {
                ini = new INIformauthActionFactory(log, pid);
            } else if ("KVPSafeKeyIN".equals(this.datas.getData("type"))) {
                ini = new INIISafeKeyINActionFactory(log, pid);
            } else if ("INISafeKeyIN".equals(this.datas.getData("type"))) {
                ini = new INISafeKeyINActionFactory(log, pid);
            } else if ("formauthbill".equals(this.datas.getData("type"))) {
                ini = new INIformauthbillActionFactory(log, pid);
            } else if ("formauthbill_hpp".equals(this.datas.getData("type"))) {
                ini = new INIformauthbillhppActionFactory(log, pid);
            } else if ("reqrealbill".equals(this.datas.getData("type"))) {
                ini = new INIformreqrealbillActionFactory(log, pid);
            } else if ("refundvacct".equals(this.datas.getData("type"))) {
                ini = new INIrefundvacctActionFactory(log, pid);
            } else if ("authbill".equals(this.datas.getData("type"))) {
                ini = new INIauthbillActionFactory(log, pid);
            } else if ("auth".equals(this.datas.getData("type"))) {
                ini = new INIauthActionFactory(log, pid);
            } else if ("repay".equals(this.datas.getData("type"))) {
                ini = new INIrepayActionFactory(log, pid);
            } else if ("teen".equals(this.datas.getData("type"))) {
                ini = new INIteenActionFactory(log, pid);
            } else if ("inquiry".equals(this.datas.getData("type"))) {
                ini = new INIinquiryActionFactory(log, pid);
            } else if ("receipt".equals(this.datas.getData("type"))) {
                ini = new INIreceiptActionFactory(log, pid);
            } else {
                this.datas.setData("ResultCode", "01");
                this.datas.setData("ResultMsg", "[9999][결제실패|기본정보 설정 오류 (type,mid,logMode,iniapyHome)]");
                try {
                	ErrorUtil.sendGTHR(this.datas, "9999", "[결제실패|기본정보 설정 오류 (type,mid,logMode,iniapyHome)]");
				} catch (Exception e) {
					log.warn(pid+"FAIL sendGTHR", e);
				}
                return this.datas;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.datas.setData("ResultCode", "01");
            this.datas.setData("ResultMsg", "[9406][결제실패|로그파일 생성오류]");
            try {
            	ErrorUtil.sendGTHR(this.datas, "9406", "[결제실패|로그파일 생성오류]");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
            return this.datas;
        }

        try {
            // Order matters: load parameters, build the message, sign it, send it through
            // payConnection, then merge the parsed reply into the caller's map.
            ini.setParameter(this.datas);

            MsgToPG = ini.makeMessage();
            MsgToPG = ini.signingMessage(MsgToPG);
            MsgFromPG = ini.payConnection(MsgToPG);

            this.datas.addData(ini.parseMessage(MsgFromPG));

        } catch (INIpayException inie) {
            inie.printStackTrace();
            log.warn(pid+"TX FAIL. ", inie);
            this.datas.setData("ResultCode", "01");
            this.datas.setData("ResultMsg", "[" + inie.getMessage() + "][결제실패|" + ErrorUtil.getErrorMessage(inie.getMessage()) + "]");
            try {
				ErrorUtil.sendGTHR(this.datas, inie.getMessage(), "[결제실패|" + ErrorUtil.getErrorMessage(inie.getMessage()) + "]");
			} catch (Exception e) {
				log.warn(pid+"FAIL sendGTHR", e);
			}

            if ("9121".equals(inie.getMessage()) || "9119".equals(inie.getMessage())) {
                netCancel();
            }
        } catch (Exception e) {
            e.printStackTrace();

            this.datas.setData("ResultCode", "01");
            this.datas.setData("ResultMsg", "[" + "9999" + "][결제실패|" + ErrorUtil.getErrorMessage(e.getMessage()) + "]");
            // MAKE_TID_FAIL only adds an error log entry; the reported code stays 9999.
            if ("MAKE_TID_FAIL".equals(e.getMessage())) {
                log.error(pid+"Making TID fail.... TID length is not 40", e);
            }
            try {
            	ErrorUtil.sendGTHR(this.datas, "9999", "[결제실패|" + ErrorUtil.getErrorMessage(e.getMessage()) + "]");
            } catch (Exception ex) {
            	log.warn(pid+"FAIL sendGTHR", ex);
            }
        }
        log.info(pid + "TRANSACTION COMPLETE");
        return this.datas;
    }


    /**
     * 결제 결과 수신 확인(Ack), 실패 시 망취소
     */
    public boolean payAck() {

        // The tid comes from the reply merged into datas; for example tid T123 produces
        // "Ack:T123", and the gateway must echo that exact string back.
        MsgToPG = "Ack:" + datas.getData("tid");
        log.info(pid+"ACK INVOKE");
        try {
            MsgFromPG = ini.ackConnection(MsgToPG);
            // A reply that differs from the message sent, or an exception, triggers a net cancel
            // and returns false; true comes only from an exact echo.
            if (!MsgToPG.equals(MsgFromPG)) {
                netCancel();
                return false;
            }
        } catch (Exception e) {
            log.info(pid+"ACK FAIL", e);
            netCancel();
            return false;
        }
        log.info(pid+"ACK SUCCESS");
        log.info(pid+"TRANSACTION END");
        return true;
    }


    /**
     * 망취소
     */
    private void netCancel() {
        // The cancel request carries only the fields copied below: merchant id, tid, key settings
        // and test connection settings from the original request.
        INIdata netCanceldata = new INIdata();

        try {
            // The flag is read from the factory that ran the failed transaction; when it is false
            // nothing is sent and the value is only logged.
            if (ini.isNetcancel) {
                netCanceldata.setData("type", "cancel");
                netCanceldata.setData("mid", datas.getData("mid"));
                netCanceldata.setData("tid", datas.getData("tid"));
                netCanceldata.setData("inipayHome", datas.getData("inipayHome"));
                netCanceldata.setData("logMode", datas.getData("logMode"));
                netCanceldata.setData("keyPW", datas.getData("keyPW"));
                netCanceldata.setData("mergelog", datas.getData("mergelog"));
                netCanceldata.setData("mkey", datas.getData("mkey"));
                netCanceldata.setData("crypto", datas.getData("crypto"));
                netCanceldata.setData("test", datas.getData("test"));
                netCanceldata.setData("testip", datas.getData("testip"));
                netCanceldata.setData("testport", datas.getData("testport"));

                // Overwrites the ini field, so any later use of this instance talks to the cancel
                // factory; the logger is built from the copied inipayHome and logMode.
                ini = new INInetcancelActionFactory(LogUtil.getLogger(netCanceldata), pid);
                ini.setParameter(netCanceldata);

                MsgToPG = ini.makeMessage();
                MsgToPG = ini.signingMessage(MsgToPG);
                MsgFromPG = ini.payConnection(MsgToPG);

                // The cancel result goes only into netCanceldata, so the caller's map keeps the
                // original failure result and the net cancel outcome shows up only in the log.
                netCanceldata.addData(ini.parseMessage(MsgFromPG));
                log.info(pid+"NET CANCEL("+netCanceldata.getData("ResultMsg")+")");
            } else {
                log.info(pid+"isNETCANCEL : "+ini.isNetcancel);
            }
        } catch (Exception e) {
            // Failures are logged and swallowed; if the failure came before parsing, the logged
            // ResultMsg has no reply text.
            e.printStackTrace();
            log.info(pid+"NET CANCEL FAIL(" + netCanceldata.getData("ResultMsg")+")");
        }
    }
}
