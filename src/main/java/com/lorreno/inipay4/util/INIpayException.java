package com.lorreno.inipay4.util;

/**
 * Checked exception that carries only a message and no cause.
 */
public class INIpayException extends Exception {

    public INIpayException() {
    }

    public INIpayException(String s) {
        super(s);
    }
}
