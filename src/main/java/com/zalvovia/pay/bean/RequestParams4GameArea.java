package com.zalvovia.pay.bean;

/**
 * 4007: areas and servers of a game.
 */
public class RequestParams4GameArea extends BaseRequestParams {

	private String gameId;

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
}
