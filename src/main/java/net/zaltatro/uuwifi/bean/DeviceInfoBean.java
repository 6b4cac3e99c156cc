/*
 * Reply from the device itself. DataBean is Serializable, so DevicePresenter puts it in an extra
 * and DeviceFragment reads it back with getSerializableExtra.
 */
package net.zaltatro.uuwifi.bean;

import java.io.Serializable;

/**
 * 设备自己的应答：设备码与 OEM 名
 */
public class DeviceInfoBean {
    public int code;
    public DataBean data;

    public static class DataBean implements Serializable {
        public String device;
        public String oemname;

        public String getDevice() {
            return device;
        }

        public String getOemname() {
            return oemname;
        }
    }
}
