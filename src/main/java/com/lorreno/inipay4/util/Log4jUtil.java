/*
 * Returns a log4j Logger named by the request data, loading the XML configuration the first time
 * it is called.
 */
package com.lorreno.inipay4.util;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class Log4jUtil {

    /**
     * Public and non-final, so setting it back to false makes the next getLogger call reload the
     * configuration.
     */
    public static boolean isInit = false;

    public synchronized static Logger getLogger(INIdata data) throws Exception {
        // Configuration is loaded once per class loader, from the first caller's log4jpath. Later
        // paths are ignored, and synchronized keeps two first calls from both loading.
        if (!isInit) {
            String filePath = data.getData("log4jpath");
            DOMConfigurator.configure(filePath);
            isInit = true;
            if (INITXDefine.SYSLOGMODE)
                System.out.println("log4j properties loading.. " + filePath);
        }
        String loggerName = data.getData("logger.name");
        // 지정된 로거가 없으면, 로거를 열지 않는다.
        if (Logger.exists(loggerName) != null) {

            return Logger.getLogger(loggerName);
        }
        return null;
    }

    /**
     * Standalone check that loads a configuration file and logs through the returned logger when
     * one exists.
     */
    public static void main(String[] args) {
        INIdata data = new INIdata();
        data.setData("log4jpath","D:/test/INIpay50/conf/log4j.xml");
        data.setData("type","securepay");
        data.setData("mid","INIpayTest");
        try {
            Logger log = Log4jUtil.getLogger(data);
            if (log != null) log.info("OK");
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }
}
