/*
 * Opens the SQLite file BB_APPS.db at schema version 1 through ORMLite and hands out one cached
 * Dao per entity: AppEntity, UserEntity and FunItem. The three tables are created when the
 * database is first made, and any version change drops and recreates all of them. close() clears
 * the cached Daos, so each getter builds a new one on its next call.
 */
package com.zalvovia.pay.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zalvovia.pay.bean.AppEntity;
import com.zalvovia.pay.bean.FunItem;
import com.zalvovia.pay.bean.UserEntity;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	public static final String TAG = DatabaseHelper.class.getSimpleName();

	private Dao<AppEntity, Integer> appDao = null;
	private Dao<UserEntity, Integer> userDao = null;
	private Dao<FunItem, Integer> funItemDao = null;

	public DatabaseHelper(Context context) {
		super(context, "BB_APPS.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource) {
		try {
			// A SQLException on one table skips the tables after it, and the error is logged only
			// when debug logging is enabled for TAG.
			TableUtils.createTable(connectionSource, AppEntity.class);
			TableUtils.createTable(connectionSource, UserEntity.class);
			TableUtils.createTable(connectionSource, FunItem.class);
		} catch (SQLException e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "数据库错误", e);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true flag ignores errors for tables that do not exist; dropping discards every
			// stored row before onCreate rebuilds the schema.
			TableUtils.dropTable(connectionSource, AppEntity.class, true);
			TableUtils.dropTable(connectionSource, UserEntity.class, true);
			TableUtils.dropTable(connectionSource, FunItem.class, true);
			onCreate(sqLiteDatabase, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void close() {
		super.close();
		appDao = null;
		userDao = null;
		funItemDao = null;
	}

	public Dao<UserEntity, Integer> getUserDao() {
		Dao<UserEntity, Integer> result = null;
		try {
			if (userDao == null) {
				// Created once and then reused; if getDao throws on the first call, the field
				// stays null and null is returned, so callers must check for it.
				userDao = getDao(UserEntity.class);
			}
			result = userDao;
		} catch (SQLException e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "数据库错误", e);
			}
			result = userDao;
		}
		return result;
	}

	public Dao<AppEntity, Integer> getAppDao() {
		Dao<AppEntity, Integer> result = null;
		try {
			if (appDao == null) {
				appDao = getDao(AppEntity.class);
			}
			result = appDao;
		} catch (SQLException e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "数据库错误", e);
			}
			result = appDao;
		}
		return result;
	}

	public Dao<FunItem, Integer> getFunItemDao() {
		Dao<FunItem, Integer> result = null;
		try {
			if (funItemDao == null) {
				funItemDao = getDao(FunItem.class);
			}
			result = funItemDao;
		} catch (SQLException e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "数据库错误", e);
			}
			result = funItemDao;
		}
		return result;
	}

}
