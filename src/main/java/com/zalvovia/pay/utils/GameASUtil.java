/*
 * Groups game-area records by area name, adding each record's server string to the list for its
 * area. It returns a TreeMap, so the areas are sorted by their natural String order.
 */
package com.zalvovia.pay.utils;

import com.zalvovia.pay.bean.GameAreaBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GameASUtil {

	private GameASUtil(){

	}



	public static Map<String , List<String>> getGameASInfo(List<GameAreaBean> gameAreaBeans){

		// Because a TreeMap with natural ordering is used, a record with a null area throws
		// NullPointerException at containsKey.
		Map<String , List<String>> gameAreas = new TreeMap<String, List<String>>();

		for(GameAreaBean gameAreaBean : gameAreaBeans){
			String gameArea = gameAreaBean.getGameArea();
			String gameId = gameAreaBean.getGameId();
			String gameName = gameAreaBean.getGameName();
			String gameSrv = gameAreaBean.getGameSrv();

			// The first record for an area creates its list, and later ones append to it in input
			// order, keeping duplicates. For example, (A,s1),(B,s2),(A,s3) gives {A=[s1,s3],
			// B=[s2]}.
			if(!gameAreas.containsKey(gameArea)){
				List<String> gameSrvs = new ArrayList<String>();
				gameSrvs.add(gameSrv);
				gameAreas.put(gameArea, gameSrvs);
			}else{
				List<String> gameSrvs = gameAreas.get(gameArea);
				gameSrvs.add(gameSrv);
			}

		}
		return gameAreas;
	}

	public static void main(String[] args) {

	}
}
