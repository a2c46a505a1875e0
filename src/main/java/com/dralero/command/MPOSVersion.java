/*
 * Parses a fixed-layout version record from an MPOS terminal: each getter slices its own byte
 * range out of the array given to the constructor, decodes it, logs it, stores it in a field and
 * returns it. Getters are independent, can be called in any order and re-read the raw bytes on
 * every call. Offsets reach index 63, so getModulesStatus needs at least 64 bytes, and getters
 * reading past a shorter array throw ArrayIndexOutOfBoundsException.
 */
package com.dralero.command;

import com.dralero.mpos.util.ByteUtil;
import com.dralero.mpos.util.HexUtil;
import com.dralero.mpos.util.LogUtil;
import com.dralero.mpos.util.StringUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class MPOSVersion implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean isInit = false;// 是否已初始化
	private byte[] verInfo;
	private byte[] KSN, modulesStatus,productId;
	private String hardwareVer, softwareVer,MPOSModel;
	private int vendorID;
	private String MPOSSN;
	/**

	 * 构造函数
	 * 
	 * @param verInfo
	 *            版本信息数据
	 */
	public MPOSVersion(byte[] verInfo) {
		LogUtil.log("MPOSVersion", "版本信息数据源:" + HexUtil.toString(verInfo));
		this.verInfo = verInfo;
	}

	/**
	 * Splits a hex string into major (first character), minor (next two) and build (fourth, after
	 * a literal zero), so "1203" becomes "1.20 Build 03"; fewer than four characters throws.
	 */
	private String formatVer(String s) {
		return s.substring(0, 1) + "." + s.substring(1, 3) + " Build 0"
				+ s.substring(3, 4);
	}

	/**
	 * 获取终端SN
	 * 
	 * @return
	 */
	public String getCMPOSSN() {
		byte[] data = new byte[32];//预留32位数组
		System.arraycopy(verInfo,0,data,0,32);//起始第一位开始
		byte[] dataByte = new byte[]{};//存取有效数据
		// Treats the 32-byte field as zero-terminated, stopping at the first zero byte; with no
		// zero, all 32 bytes are kept.
		for(int i=0;i<data.length;i++){//组合数据位下一个数据是00为止
			if(data[i]==(byte)0)break;
			dataByte = ByteUtil.append(dataByte,data[i]);
		}
		LogUtil.log(HexUtil.toString(dataByte));
		try {
			// If GBK decoding fails, the field keeps its earlier value, which is null on the first
			// call.
			MPOSSN = StringUtil.byteTostrGBK(dataByte);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtil.log("MPOSVersion", "解析出 MPOSSN:" + MPOSSN);
		return MPOSSN;
	}

	/**
	 * 获取厂商标识
	 * 
	 * @return
	 */
	public int getVendorID() {
		// Byte 47 is widened as a signed byte, so values 0x80 to 0xFF come back negative.
		vendorID = verInfo[47];
		LogUtil.log("MPOSVersion", "解析出 厂商标识:" + vendorID);
		return vendorID;
	}
	
	/**
	 * 获取产品标识
	 * 
	 * @return 字节数组
	 */
	public byte[] getProductId() {
		productId = new byte[2];
		System.arraycopy(verInfo, 45, productId, 0, 2);
		LogUtil.log("MPOSVersion", "解析出 产品标识:"+StringUtil.byte2HexStr(productId));
		return productId;
	}

	/**
	 * 获取硬件版本
	 * 
	 * @return
	 */
	public String getHardWarever() {
		byte[] ver = new byte[2];
		System.arraycopy(verInfo, 33, ver, 0, 2);
		LogUtil.log("MPOSVersion", "解析出 Ver:" + HexUtil.toString(ver));
		hardwareVer = formatVer(HexUtil.toString(ver));
		LogUtil.log("MPOSVersion", "解析出 hardwareVer:" + hardwareVer);
		return hardwareVer;
	}

	/**
	 * 获取软件版本
	 * 
	 * @return
	 */
	public String getSoftwareVer() {
		byte[] ver = new byte[2];
		System.arraycopy(verInfo, 35, ver, 0, 2);
		softwareVer = formatVer(HexUtil.toString(ver));
		LogUtil.log("MPOSVersion", "解析出 softwareVer:" + softwareVer);
		return softwareVer;
	}

	/**
	 * 获取密钥序列号
	 * 
	 * @return 字节数组
	 */
	public byte[] getKSN() {
		KSN = new byte[8];
		System.arraycopy(verInfo, 37, KSN, 0, 8);
		LogUtil.log("MPOSVersion", "解析出密钥序列号:" + HexUtil.toString(KSN));
		return KSN;
	}

	/**
	 * 设置密钥序列号
	 * 
	 */
	public void setKSN(byte[] KSN) {
		// The next getKSN call replaces this value with bytes 37 to 44 of the record.
		this.KSN = KSN;
	}
	
	/**
	 * 获取硬件模块状态
	 * 
	 * @return 字节数组
	 */
	public byte[] getModulesStatus() {
		modulesStatus = new byte[8];
		System.arraycopy(verInfo, 56, modulesStatus, 0, 8);
		LogUtil.log("MPOSVersion", "解析出硬件模块状态:" + HexUtil.toString(modulesStatus));
		return modulesStatus;
	}


	/**
	 * 获取设备是否已初始化
	 * 
	 * @return
	 */
	public boolean isInit() {
		// Byte 32 equal to 1 sets the flag, and nothing clears it, so once true it stays true for
		// this object.
		if (verInfo[32] == 0x01) {
			isInit = true;
		}
		LogUtil.log("MPOSVersion", "个性化标志位 = " + verInfo[32] + "\n    解析出 isInit:"
				+ isInit);
		return isInit;
	}
	/**
	 * 获取MPOS型号
	 * 
	 * @return
	 */
	public String getMPOSModel() {
		byte[] data = new byte[8];//预留8位数组
		System.arraycopy(verInfo,48,data,0,8);//起始第48位开始
		LogUtil.log("MPOSVersion", "解析出设备型号:"
				+ StringUtil.byte2HexStr(data));
		try {
			// All eight bytes are decoded, trailing zero bytes included; on failure the previous
			// value is returned.
			MPOSModel = StringUtil.byteTostrGBK(data);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtil.log("MPOSVersion", "解析出设备型号:" + MPOSModel);
		return MPOSModel;
	}
}
