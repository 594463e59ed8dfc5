/*
 * Serializable version record holding the latest version as a String and the installed one as an
 * int, so a caller must parse newVersionCode before comparing them. Only oldVersionCode and
 * versionName have setters.
 */
package com.lannoza.bmy.base.library.update;

import java.io.Serializable;

/**
 * 版本信息：newVersionCode 最新版本号，oldVersionCode 当前安装的版本号，address 下载地址，content 更新内容
 */
public class VersionBean implements Serializable {
    /**
     * A fixed id keeps serialized copies readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;
    private String newVersionCode;
    private int oldVersionCode;
    private String versionName;
    private String address;
    private String content;

    public String getNewVersionCode() {
        return newVersionCode;
    }

    public int getOldVersionCode() {
        return oldVersionCode;
    }

    public void setOldVersionCode(int oldVersionCode) {
        this.oldVersionCode = oldVersionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getAddress() {
        return address;
    }

    public String getContent() {
        return content;
    }
}
