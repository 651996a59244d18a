package com.lorreno.inipay4.util;

import java.util.Enumeration;
import java.util.Hashtable;

public class INIdata extends Hashtable {

    public INIdata() {
    }

    public String getData(String name) {
        if (name.toLowerCase().equals("sessionkey") || name.toLowerCase().equals("encrypted")) {

            return (Tool.arrangeNewLine((String) get((Object) name)));
        } else
            // Line breaks would start a new header line in the messages built from these values.
            return (Tool.changeNulltoSpace(get((Object) name)).replaceAll("[\r\n]+", " "));

    }

    public void setData(String name, String value) {
        if (value != null)
            put((Object) name, (Object) value);
        else
            put((Object) name, (Object) "");
    }

    public void addData(INIdata ini) {
        String key = "";
        Enumeration keys = ini.keys();

        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            this.setData(key, (String) ini.get((Object) key));
        }
    }
}
