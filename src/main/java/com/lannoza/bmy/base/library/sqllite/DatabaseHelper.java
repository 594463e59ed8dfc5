package com.lannoza.bmy.base.library.sqllite;

/**
 * 数据库帮助类，SqlListDao 只持有它的引用
 */
public class DatabaseHelper {
}
