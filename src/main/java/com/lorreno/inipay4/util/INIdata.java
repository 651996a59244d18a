/*
 * A Hashtable of named string values that passes request and response fields between components.
 * getData cleans values as they are read, setData never stores null, and addData merges another
 * instance into this one.
 */
package com.lorreno.inipay4.util;

import java.util.Enumeration;
import java.util.Hashtable;

public class INIdata extends Hashtable {

    public INIdata() {
    }

    public String getData(String name) {
        // The name is compared ignoring case, but the lookup uses the exact name. A null name
        // throws NullPointerException.
        if (name.toLowerCase().equals("sessionkey") || name.toLowerCase().equals("encrypted")) {

            return (Tool.arrangeNewLine((String) get(name)));
        } else
            // Line breaks would start a new header line in the messages built from these values.
            return (Tool.changeNulltoSpace(get(name)).replaceAll("[\r\n]+", " "));

    }

    /**
     * Hashtable rejects null values, so null is stored as an empty string.
     */
    public void setData(String name, String value) {
        if (value != null)
            put(name, value);
        else
            put(name, "");
    }

    /**
     * Copies every entry of ini, overwriting keys already present. A non-String value throws
     * ClassCastException.
     */
    public void addData(INIdata ini) {
        String key = "";
        Enumeration keys = ini.keys();

        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            this.setData(key, (String) ini.get(key));
        }
    }
}
