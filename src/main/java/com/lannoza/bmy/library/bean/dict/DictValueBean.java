/*
 * Read-only bean pairing dict2code with dict2value; the fields are protected so that subclasses
 * can read or fill them.
 */
package com.lannoza.bmy.library.bean.dict;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

/**
 * 字典值：dict2code 编码，dict2value 名称
 */
public class DictValueBean extends BaseDataBean {
    protected String dict2code;
    protected String dict2value;

    public String getDict2code() {
        return dict2code;
    }

    public String getDict2value() {
        return dict2value;
    }
}
