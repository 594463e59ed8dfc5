package com.lannoza.bmy.library.bean.goods;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

/**
 * 商品扩展属性
 */
public class ExtBean extends BaseDataBean {
}
