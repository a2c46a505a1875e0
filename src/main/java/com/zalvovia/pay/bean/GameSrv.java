/*
 * Serializable bean holding one frequently used game server value as a string.
 */
package com.zalvovia.pay.bean;

import java.io.Serializable;

/**
 * 游戏常用服
 */
public class GameSrv implements Serializable {
	private String gameSrv;

	public String getGameSrv() {
		return gameSrv;
	}

	public void setGameSrv(String gameSrv) {
		this.gameSrv = gameSrv;
	}

}
