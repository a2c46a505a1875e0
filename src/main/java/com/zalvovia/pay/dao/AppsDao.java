/*
 * Static ORMLite queries and inserts for AppEntity rows: list all, look up by primary key, filter
 * by column values, read one fixed-size page, or add a row. Each method takes its Dao from the
 * caller and lets SQLException propagate.
 */
package com.zalvovia.pay.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zalvovia.pay.bean.AppEntity;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作类
 * */
public class AppsDao {
	
	/**
	 * Private constructor, since every member is a static helper.
	 */
	private AppsDao(){}
	
	public static List<AppEntity> findApps(Dao<AppEntity, Integer> dao) throws SQLException {
		List<AppEntity> result = null;
		result = dao.queryForAll();
		if (result == null) {
			result = null;
		}
		return result;
	}
	
	/**
	 * Primary-key lookup; the result is null when no row has that id.
	 */
	public static AppEntity findApp(Dao<AppEntity, Integer> dao, int appId) throws SQLException {
		AppEntity result = null;
		result = dao.queryForId(appId);
		if (result == null) {
			result = null;
		}
		return result;
	}
	
	public static List<AppEntity> findApps(Dao<AppEntity, Integer> dao, String appName) throws SQLException {
		List<AppEntity> result = null;
		Map<String, Object> selectFieldValues = new HashMap<String, Object>();
        // Equality match on the "name" column; the map keys are column names, and ORMLite ANDs all
        // entries together.
        selectFieldValues.put("name", appName);
        result = dao.queryForFieldValues(selectFieldValues);
		if (result == null) {
			result = null;
		}
		
		return result;
	}
	
	public static List<AppEntity> findApps(Dao<AppEntity, Integer> dao, String appName, String appSubject) throws SQLException {
		List<AppEntity> result = null;
		Map<String, Object> selectFieldValues = new HashMap<String, Object>();
        // Both conditions must hold: the appName column equals appName and the actionUrl column
        // equals appSubject.
        selectFieldValues.put("appName", appName);
        selectFieldValues.put("actionUrl", appSubject);
        result = dao.queryForFieldValues(selectFieldValues);
		if (result == null) {
			result = null;
		}
		return result;
	}
	
	/**
	 * 分页
	 * @param dao
	 * @param currentPage
	 * @return
	 * @throws SQLException
	 */
	public static List<AppEntity> findApps(Dao<AppEntity, Integer> dao, int currentPage) throws SQLException {
		List<AppEntity> result = null;  
		QueryBuilder<AppEntity, Integer> queryBuilder = dao.queryBuilder();  
		// Fixed page size of 12 rows, with pages counted from 1.
		int pageSize = 12;  
        // Rows are ordered by id ascending and (currentPage - 1) * 12 are skipped: page 3 skips 24
        // rows and returns rows 25 to 36, or fewer on the last page.
        queryBuilder.orderBy("id", true).offset((long) ((currentPage - 1) * pageSize * 1)).limit((long) pageSize); 
        result = dao.query(queryBuilder.prepare());
		if (result == null) {
			result = null;
		}
		return result;
	}
	
	
	public static void addApp(Dao<AppEntity, Integer> dao, String appName, String appSubject, String iconUrl, int iconId, String appIntent) throws SQLException {
		AppEntity app = new AppEntity();
		app.setName(appName);
		// appSubject is stored as the entity's action URL.
		app.setActionUrl(appSubject);
		app.setIconUrl(iconUrl);
		app.setIconID(iconId);
		app.setAppIntent(appIntent);
		dao.create(app);
	}
	
}
