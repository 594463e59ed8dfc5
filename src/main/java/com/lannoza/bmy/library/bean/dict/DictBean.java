/*
 * Read-only data bean for one dictionary entry, holding a code and its value.
 */
package com.lannoza.bmy.library.bean.dict;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

/**
 * 字典项：code 编码，value 名称
 */
public class DictBean extends BaseDataBean {
    private String code;
    private String value;

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
