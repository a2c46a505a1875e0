/*
 * Describes one game product, with its names, ids, classification, state and submit address plus
 * its list of cards. Gson fills the annotated fields from JSON, and Android parceling carries the
 * product between components. writeToParcel writes eleven strings and then the card list. The
 * private Parcel constructor reads them back in the same order and rebuilds the cards through
 * GameCardBean.CREATOR. gameCards has no @SerializedName, so Gson maps it under its own field
 * name.
 */
package com.zalvovia.pay.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GameProduct implements Parcelable {

	/**
	 * Each annotation value equals its field name except otherName, which is read from the JSON
	 * key "othername".
	 */
	@SerializedName("gameName")
	private String gameName;
	@SerializedName("gameId")
	private String gameId;
	@SerializedName("detail")
	private String detail;
	@SerializedName("classtype")
	private String classtype;
	@SerializedName("proare")
	private String proare;
	@SerializedName("state")
	private String state;
	@SerializedName("othername")
	private String otherName;
	@SerializedName("compty")
	private String compty;
	@SerializedName("usemethod")
	private String usemethod;
	@SerializedName("fullcostsite")
	private String fullcostsite;// 提交网址
	@SerializedName("picId")
	private String picId;
	/**
	 * Starts as an empty list for two reasons. Because the class has a public no-argument
	 * constructor, Gson runs this initializer, so JSON without the key leaves an empty list
	 * instead of null. The Parcel constructor also needs it, because readTypedList fills an
	 * existing list and does not return a new one.
	 */
	private List<GameCardBean> gameCards = new ArrayList<GameCardBean>();

	/**
	 * Public no-argument constructor used by Gson and ordinary code; the Parcel constructor is
	 * private and reachable only through CREATOR.
	 */
	public GameProduct() {
		super();
	}
	private GameProduct(Parcel in) {
		gameName = in.readString();
		gameId = in.readString();
		detail = in.readString();
		classtype = in.readString();
		proare = in.readString();
		state = in.readString();
		otherName = in.readString();
		compty = in.readString();
		usemethod = in.readString();
		fullcostsite = in.readString();
		picId = in.readString();
		// Must stay the last read because writeTypedList is the last write in writeToParcel.
		in.readTypedList(gameCards, GameCardBean.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(gameName);
		dest.writeString(gameId);
		dest.writeString(detail);
		dest.writeString(classtype);
		dest.writeString(proare);
		dest.writeString(state);
		dest.writeString(otherName);
		dest.writeString(compty);
		dest.writeString(usemethod);
		dest.writeString(fullcostsite);
		dest.writeString(picId);
		dest.writeTypedList(gameCards);
	}

	public static final Parcelable.Creator<GameProduct> CREATOR = new Parcelable.Creator<GameProduct>() {
		@Override
		public GameProduct createFromParcel(Parcel source) {
			return new GameProduct(source);
		}

		@Override
		public GameProduct[] newArray(int size) {
			return new GameProduct[size];
		}
	};

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getClasstype() {
		return classtype;
	}

	public void setClasstype(String classtype) {
		this.classtype = classtype;
	}

	public String getProare() {
		return proare;
	}

	public void setProare(String proare) {
		this.proare = proare;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getOtherName() {
		return otherName;
	}

	public void setOtherName(String otherName) {
		this.otherName = otherName;
	}

	public String getCompty() {
		return compty;
	}

	public void setCompty(String compty) {
		this.compty = compty;
	}

	public String getUsemethod() {
		return usemethod;
	}

	public void setUsemethod(String usemethod) {
		this.usemethod = usemethod;
	}

	public String getFullcostsite() {
		return fullcostsite;
	}

	public void setFullcostsite(String fullcostsite) {
		this.fullcostsite = fullcostsite;
	}

	public String getPicId() {
		return picId;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}
	
	/**
	 * The accessor names differ from the field name. The getter returns the live list, so a
	 * caller's changes alter this product's cards, and the setter replaces the list outright.
	 */
	public List<GameCardBean> getGameCardList() {
		return gameCards;
	}

	public void setGameCardList(List<GameCardBean> gameCardList) {
		this.gameCards = gameCardList;
	}

}
