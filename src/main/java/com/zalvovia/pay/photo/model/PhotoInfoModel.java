package com.zalvovia.pay.photo.model;

import java.io.Serializable;

/**
 * A picture picked from the album: the absolute path of its file.
 */
public class PhotoInfoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path_absolute;

	public PhotoInfoModel(String path_absolute) {
		this.path_absolute = path_absolute;
	}

	public String getPath_absolute() {
		return path_absolute;
	}
}
