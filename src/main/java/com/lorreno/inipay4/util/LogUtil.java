/*
 * Hands out a log4j Logger for the settings held in an INIdata. The first call checks, once for
 * the life of the class, whether the file named by log4jpath exists. If it does, Log4jUtil
 * supplies the logger, and the code here only runs when that returns null. Otherwise a logger
 * named after the transaction type, and optionally the merchant id, gets one FileAppender writing
 * a file stamped with the date. Later calls replace that appender with a new file once the date
 * changes.
 */
package com.lorreno.inipay4.util;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import java.io.File;

public class LogUtil
{
    private static final Layout       layout   = new PatternLayout("[%d{HH:mm:ss}]%5p %m%n");
    private static FileAppender appender = null;
    private static Logger       logger   = null;
    private static boolean      isInit   = false;
    private static boolean      isProp   = false;

    public static synchronized Logger getLogger(INIdata data) throws Exception
    {
        // isInit makes the file check run only on the first call, so later calls that pass a
        // different log4jpath keep the first answer.
        if (!isInit)
        {
            String log4jConf = data.getData("log4jpath");
            File file = new File(log4jConf);
            if (file.exists())
            {
                isProp = true;
                if(INITXDefine.SYSLOGMODE) {
	                System.out.println(log4jConf + " exists.");
	                System.out.println("log4j.xml loading.. ");
                }
            }
            isInit = true;
        }

        /**
         * PROP FILE이 없다면 PROGRAM 상으로 Logging을 한다.
         * PROP FILE이 있다면 PROP FILE로 logging을 한다.
         */
        if (isProp)
        {
            // A null from Log4jUtil falls through to the programmatic setup below instead of
            // failing.
            Logger loggerProp = Log4jUtil.getLogger(data);
            if (loggerProp != null)
            {
                return loggerProp;
            }
        }

        String filename = "";
        String loggerType = getLoggerName(data);

        logger = getLogger(loggerType);

        // The appender is looked up under the logger's own name, so each logger has at most one
        // file appender managed here.
        appender = (FileAppender) logger.getAppender(loggerType);
        String logPath = null;

        // A logDir of one character or less is ignored in favour of inipayHome plus "/log".
        if(data.get("logDir") != null && data.getData("logDir").length() > 1)
        {
        	logPath = data.getData("logDir");
        }else
        {
        	logPath = data.getData("inipayHome") + "/log";
        }

        if (appender == null)
        {
            // First use of this logger gives a file such as logPath/INITX_M1_yyyyMMdd.log;
            // Level.toLevel falls back to DEBUG for an unrecognised logMode.
            filename = logPath + File.separator + loggerType + "_" + Tool.getDateString("yyyyMMdd") + ".log";
            appender = new FileAppender(layout, filename);
            appender.setName(loggerType);

            logger.addAppender(appender);
            logger.setLevel(Level.toLevel(data.getData("logMode")));
        }
        else if (!appender.getFile().endsWith(Tool.getDateString("yyyyMMdd") + ".log"))
        {
            // The open file's name no longer ends with today's Seoul date, so the logger moves to
            // a new dated file; the old appender is detached before it is closed.
            filename = logPath + File.separator + loggerType + "_" + Tool.getDateString("yyyyMMdd") + ".log";

            logger.removeAppender(loggerType);

            appender.close();

            appender = new FileAppender(layout, filename);
            appender.setName(loggerType);

            logger.addAppender(appender);
            logger.setLevel(Level.toLevel(data.getData("logMode")));
        }
        return logger;
    }

    private static String getLoggerName(INIdata data) throws Exception
    {
        String result = "_";
        String prefix = "INI";
        /**
         * 로그 파일 머지 구분자
         */
		if ("1".equals(data.getData("mergelog"))) {
            // With mergelog "1" all merchants of one type share a logger and file, e.g. type "TX"
            // gives "INITX"; otherwise mid "M1" gives "INITX_M1".
            result = data.getData("type");
        } else {
            result = data.getData("type") + "_" + data.getData("mid");
        }
        result = prefix + result;

        return result;
    }



    /**
     * A null or empty name maps to "NONTYPE"; names built by getLoggerName carry the "INI" prefix
     * and so never take that branch.
     */
    private static synchronized Logger getLogger(String pLoggerType) throws Exception
    {
        Logger result = null;
                if (pLoggerType != null && pLoggerType.length() > 0) {
                    result = Logger.getLogger(pLoggerType);
                } else {
                    result = Logger.getLogger("NONTYPE");
                }
        return result;
                }
            }
