package net.zaltatro.app.model;

import java.io.Serializable;

/**
 * 国家及其电话码
 */
public class CountryInfo implements Serializable {
    private final int code;
    private final String name;

    public CountryInfo(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name + " +" + code;
    }
}
