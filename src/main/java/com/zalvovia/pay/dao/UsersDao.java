/*
 * Static ORMLite lookups of UserEntity rows: every row through queryForAll, or a single row by
 * primary key.
 */
package com.zalvovia.pay.dao;

import android.content.Intent;

import com.j256.ormlite.dao.Dao;
import com.zalvovia.pay.bean.UserEntity;

import java.sql.SQLException;
import java.util.List;

public class UsersDao {

	/**
	 * Private constructor, as the lookups are static.
	 */
	private UsersDao(){}
	
	public static List<UserEntity> findUsers(Dao<UserEntity, Integer> dao) throws SQLException {
		List<UserEntity> result = null;
		result = dao.queryForAll();
		if (result == null) {
			result = null;
		}
		return result;
	}
	
	/**
	 * appId is used as the user's primary key; the result is null when no row matches.
	 */
	public static UserEntity findUsers(Dao<UserEntity, Integer> dao, int appId) throws SQLException {
		UserEntity result = null;
		result = dao.queryForId(appId);
		if (result == null) {
			result = null;
		}
		return result;
	}
	
	public static void addUser(Dao<UsersDao, Intent> dao, String userName, String email, String IMEI, String pwd) throws SQLException {
		UserEntity user = new UserEntity();
		user.setName(userName);
		user.setEmail(email);
		user.setIMEI(IMEI);
		user.setPwd(pwd);
	}
	
}
