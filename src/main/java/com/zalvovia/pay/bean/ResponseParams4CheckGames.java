package com.zalvovia.pay.bean;

import java.util.List;

/**
 * 4008 reply: one page of game products; pageCount is the total number of products.
 */
public class ResponseParams4CheckGames extends BaseResponseParams {

	private List<GameProduct> gameList;

	private String pageCount;

	public List<GameProduct> getGameList() {
		return gameList;
	}

	public String getPageCount() {
		return pageCount;
	}
}
