/*
 * Static ORMLite helpers for FunItem rows: read every row with queryForAll, or build a FunItem
 * from a name, icon, URL and action and insert it with dao.create. SQLException reaches the
 * caller.
 */
package com.zalvovia.pay.dao;

import com.j256.ormlite.dao.Dao;
import com.zalvovia.pay.bean.FunItem;

import java.sql.SQLException;
import java.util.List;

public class FunItemsDao {

	private FunItemsDao() {
	}

	public static List<FunItem> findFunItem(Dao<FunItem, Integer> dao)
			throws SQLException {
		List<FunItem> result = null;
		result = dao.queryForAll();
		if (result == null) {
			result = null;
		}
		return result;
	}

	public static void addFunItem(Dao<FunItem, Integer> dao, String name,
			String icon, String url, String action) throws SQLException {

		FunItem item = new FunItem();
		item.setFuncName(name);
		item.setFuncIcon(icon);
		item.setFuncUrl(url);
		item.setFuncAction(action);
		dao.create(item);
	}

}
