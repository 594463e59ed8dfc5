/*
 * Lazily creates one shared SqlListDao, and getInstance is synchronized so concurrent first calls
 * still create only one instance.
 */
package com.lannoza.bmy.base.library.sqllite;

import com.lannoza.bmy.base.library.utils.LangUtils;

/**
 * 数据获取dao 从这个类是从数据库获取数据
 */
public class SqlListDao {

    private static SqlListDao dao;
    private DatabaseHelper dbHelper;

    private SqlListDao() {
    }

    public static synchronized SqlListDao getInstance() {

        if (LangUtils.isEmpty(dao))
            dao = new SqlListDao();
        return dao;
    }

}
