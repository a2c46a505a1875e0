package com.zalvovia.pay.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An app tile stored in the local database (table AppEntity). AppsDao looks rows up by the name,
 * appName and actionUrl columns and pages them by id.
 */
@DatabaseTable
public class AppEntity {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String name;

	@DatabaseField
	private String appName;

	@DatabaseField
	private String actionUrl;

	@DatabaseField
	private String iconUrl;

	@DatabaseField
	private int iconID;

	@DatabaseField
	private String appIntent;

	public void setName(String name) {
		this.name = name;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setIconID(int iconID) {
		this.iconID = iconID;
	}

	public void setAppIntent(String appIntent) {
		this.appIntent = appIntent;
	}
}
