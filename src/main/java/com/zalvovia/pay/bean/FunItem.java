package com.zalvovia.pay.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A function tile of the home screen: read from the 0007 list and stored in the local database
 * (table FunItem). funcAction is the code that picks the tile's screen.
 */
@DatabaseTable
public class FunItem {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String funcName;

	@DatabaseField
	private String funcIcon;

	@DatabaseField
	private String funcUrl;

	@DatabaseField
	private String funcAction;

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	public void setFuncIcon(String funcIcon) {
		this.funcIcon = funcIcon;
	}

	public void setFuncUrl(String funcUrl) {
		this.funcUrl = funcUrl;
	}

	public String getFuncAction() {
		return funcAction;
	}

	public void setFuncAction(String funcAction) {
		this.funcAction = funcAction;
	}
}
