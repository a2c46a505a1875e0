package com.zalvovia.pay.bean;

/**
 * One server of one area of a game (4007).
 */
public class GameAreaBean {

	private String gameId;

	private String gameName;

	private String gameArea;

	private String gameSrv;

	public String getGameId() {
		return gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public String getGameArea() {
		return gameArea;
	}

	public String getGameSrv() {
		return gameSrv;
	}
}
