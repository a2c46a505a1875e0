package com.zalvovia.pay.photo.model;

import java.io.Serializable;
import java.util.List;

/**
 * The pictures picked from the album, returned as the "photolist" extra.
 */
public class PhotoSerializable implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PhotoInfoModel> list;

	public PhotoSerializable(List<PhotoInfoModel> list) {
		this.list = list;
	}

	public List<PhotoInfoModel> getList() {
		return list;
	}
}
