/*
 * Pairs each order status with a display name and its dr value. The index values rise in
 * declaration order from -2 to 70, so ordinal() and index() differ: PAID has ordinal 2 but index
 * 0.
 */
package com.lannoza.bmy.library.utils;

/**
 * 订单状态：value 状态名称，index 订单的 dr 值
 */
public enum OrderEnumStatus {
    ALLORDER("全部订单", -2),
    UNPAID("待支付", -1),
    PAID("已支付", 0),
    AUDIT("待审核", 10),
    EXPORT("导出采购单", 20),
    CHECKED("已下达采购单", 30),
    SHIPPED("客户送货", 40),
    DELIVERED("验货入库", 41),
    COMPLET("完成订单", 50),
    REJECT("退款", 60),
    REJECTCOMPLET("完成退款", 61),
    CLOSED("已关闭", 70);

    private String value;
    private int index;

    OrderEnumStatus(String value, int index) {
        this.value = value;
        this.index = index;
    }

    public String value() {
        return value;
    }

    public int index() {
        return index;
    }
}
