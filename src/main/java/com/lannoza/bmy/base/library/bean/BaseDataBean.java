/*
 * Abstract serializable parent for data beans, with a fixed serialVersionUID that keeps
 * serialization stable.
 */
package com.lannoza.bmy.base.library.bean;

import java.io.Serializable;

/**
 * 一些常用的bean
 */

public abstract class BaseDataBean implements Serializable {// 所有的数据bean都需要继承的bean父类

    private static final long serialVersionUID = 6815462439253840902L;
}
