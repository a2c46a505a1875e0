/*
 * Mutable image-loading options held as public booleans: auto-rotate and round default to false,
 * download defaults to true.
 */
package com.zalvovia.pay.custom.image;

public class SmartImageConfig {
	
	/** 图片是否自动旋转 */
	public boolean isAutoRotate = false;

	public boolean isRound = false;

	public boolean isDownloadImage = true;
	
	public SmartImageConfig(){}
	
	public SmartImageConfig(boolean isAutoRotate, boolean isRound, boolean isDownloadImage){
		this.isAutoRotate = isAutoRotate;
		this.isRound = isRound;
		this.isDownloadImage = isDownloadImage;
	}
	
}
