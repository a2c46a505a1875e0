/*
 * Drives a card terminal through MPOSController and reports every outcome to the app through
 * PosHandler messages, whose what value sorts them, for example 3 for errors and 8 for a filled
 * CardBean. The constructor binds the static controller, and initBluthPos stores the handler and
 * asks for the device serial. A sale starts with startSwipe. A swipe, or event 1 passed on to
 * startPBOC, fills cardBean and then moves to PIN entry. After the host replies, startSecondPBOC
 * and then endPBOC finish the chip flow. The amount and trade type are kept in fields so that the
 * later callbacks can read them.
 */
package com.minotec.framework.utils;

import android.content.Context;
import android.util.Log;

import com.minotec.framework.bean.CardBean;
import com.minotec.framework.handler.PosHandler;
import com.dralero.command.MPOSVersion;
import com.dralero.ctmpos.MPOSController;
import com.dralero.ctmpos.MPOSControllerCallback;
import com.dralero.mpos.util.HexUtil;
import com.dralero.mpos.util.TlvUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class BluthPosManager {
	/**
	 * Key index passed to every key, MAC, swipe and PIN call; nothing here reassigns it, so all of
	 * them use slot 0.
	 */
	private int mKeyId = 0;
	/**
	 * Receives almost every callback result, so initBluthPos must run before any other public
	 * method or those callbacks have no target.
	 */
	private PosHandler handler;
	/**
	 * Separate handler used only by the second-authorization and endPBOC callbacks; it is set when
	 * startSecondPBOC runs.
	 */
	private PosHandler fielHandler;
	/**
	 * Static, so each new BluthPosManager replaces the controller that every instance uses.
	 */
	public static MPOSController controller = null;
	/**
	 * One bean reused across transactions; the swipe path clears field 55 and the sequence number
	 * so chip data does not carry over.
	 */
	private CardBean cardBean;
	/**
	 * Twelve-digit amount built by startSwipe and read later by startPBOC and the PIN prompt.
	 */
	private String money;
	private String tradeType;

	public BluthPosManager(Context context) {// 构造函数，用于初始化控制器
		controller = MPOSController.getInstance(context);
		cardBean = new CardBean();
	}

	/**
	 * The type argument is not used; only the handler is stored before the serial request.
	 */
	public void initBluthPos(Context context, String type, PosHandler handler){
		this.handler = handler;
		getVersion();
  		
  	}
  	
//    检测主密钥
	public void getCheckVal() {
		controller.checkKey(mKeyId, new MPOSControllerCallback() {

			@Override
			public void onCheckKeySuc(Map<String, Object> map) {
				// A true "exist" sends nothing; only a key reported as missing, or an error,
				// reaches the handler.
				System.out.println("检测成功" + "\n是否灌装：" + map.get("exist")
						+ "\nCV:"
						+ com.dralero.mpos.util.StringUtil.byte2HexStr((byte[]) map.get("cv")));
				boolean h = (Boolean) map.get("exist");
				if (!h) {
					handler.sendMessage(handler.obtainMessage(3, "未灌装主密钥"));
				}
			}

			@Override
			public void onError(int errId, String errMsg) {
				System.out.println(errId + ":" + errMsg);
				handler.sendMessage(handler.obtainMessage(3, errMsg));
			}

		});
	}

	/**
	 * 灌装工作密钥
	 * @param Tdk
	 * @param Mak
	 * @param Pik
	 */
	public void disperseTDK(String Tdk, String Mak, String Pik) {
		// The three hex strings become the raw key blobs that are loaded under mKeyId; a
		// successful load is reported as a sign-in success.
		byte[] tdk = com.dralero.mpos.util.StringUtil.hexStr2Bytes(Tdk);
		byte[] mak = com.dralero.mpos.util.StringUtil.hexStr2Bytes(Mak);
		byte[] pik = com.dralero.mpos.util.StringUtil.hexStr2Bytes(Pik);
		controller.disperseWKey(mKeyId, tdk, mak, pik, new MPOSControllerCallback() {
			@Override
			public void onDisperseWKSuc() {
				System.out.println("灌装工作密钥成功");
				handler.sendMessage(handler.obtainMessage(7, "签到成功"));
			}

			@Override
			public void onError(int errId, String errMsg) {
				System.out.println("灌装工作密钥失败。。。id..." + errId + "签到失败" + errMsg);
				handler.sendMessage(handler.obtainMessage(3, "签到失败"));
			}
		});
	}
	
	/**
	 * 启动磁条卡刷卡
	 * @param amt 金额
	 * @param type 交易类型
	 */
	public void startSwipe(String amt, final String type) {
		// A blank amount is treated as zero so that the yuan-to-fen conversion still gets a
		// number.
		if (amt.trim().equals("")) {
			amt = "0";
		}
		this.tradeType = type;
		String orderamt = StringUtil.yuan2Fen(amt);
		StringBuffer am = new StringBuffer();
		// Left-pads to 12 digits: if yuan2Fen returns "1250", money becomes "000000001250".
		for (int i = 0; i < 12 - orderamt.length(); i++) {
			am.append("0");
		}
		money = am.append(orderamt).toString();
		int tmo = 20;
		int rmode = 3;
		String trade = "消费交易";
		// Balance queries and voids send twelve F characters in place of an amount.
		if(type.equals("search")){
			trade = "余额查询";
			money = "FFFFFFFFFFFF";
		}
		if(type.equals("revocation")){
			trade = "消费撤销";
			money = "FFFFFFFFFFFF";
		}
		controller.startSwipe(rmode, 0, tmo, 1, trade, money, mKeyId,
				new MPOSControllerCallback() {

					@Override
					public void onCardSwipeDetected(int eventId) {
						Log.e("", "id:" + eventId);
						// Event 1 hands over to the PBOC flow, 2 reports a cancel and 3 a timeout;
						// other ids are ignored.
						if (eventId == 1) {
							startPBOC(tradeType);
						}
						if (eventId == 2) {
							System.out.println("mpos终端取消刷卡");
							handler.sendMessage(handler.obtainMessage(12, "终端取消刷卡"));
						}
						if (eventId == 3) {
							handler.sendMessage(handler.obtainMessage(4, "刷卡超时"));
						}
					}

					@Override
					public void onCardSwipeSuc(String pan, String expireDT, String oneTD, String twoTD, String threeTD) {
						// The card number is the part of track 2 before the first 'D', e.g.
						// "6222001234D2512" gives "6222001234".
						String cardno = twoTD.split("D")[0];
						handler.sendMessage(handler.obtainMessage(5, "卡号:" + cardno+"二磁道信息："+twoTD+"三磁道信息："+threeTD+"有效期"+expireDT));
						cardBean.setField55(null);
						cardBean.setCardSeqNum(null);
						cardBean.setEncTracks(twoTD);
						cardBean.setPsamTrack(threeTD);
						cardBean.setTrack2(twoTD);
						cardBean.setTrack3(threeTD);
						cardBean.setMaskedPAN(pan);
						cardBean.setExpiryDate(expireDT);
						// Eight random decimal digits, e.g. "40718263", stored on the bean for
						// each transaction.
						Random random = new SecureRandom();
						String randoString = "";
						for(int i = 0;i<8;i++){
							randoString = randoString+random.nextInt(10);
						}
						cardBean.setRandomNumber(randoString);
						startInputShowPan(cardno, money, tradeType);
					}

					@Override
					public void onError(int errId, String errMsg) {
						handler.sendMessage(handler.obtainMessage(3, "刷卡错误" + errMsg));
					}

				});
	}
	
	/**
	 * 获取刷卡端设备号
	 */

	private void getVersion() {
		controller.getMPOSVerion(new MPOSControllerCallback() {

			@Override
			public void onGetMPOSVersionSuc(MPOSVersion mVer) {
				cardBean.setKsn(mVer.getCMPOSSN());
				handler.sendMessage(handler.obtainMessage(6, mVer.getCMPOSSN()));
			}

			@Override
			public void onError(int errId, String errMsg) {
				System.out.println("errMsg" + errId + "..." + errMsg);
				handler.sendMessage(handler.obtainMessage(3, "设备号获取错误"));
			}
		});
	}
	
	/**
	 * 刷卡获取银行卡号的方法
	 */
	public void startGetBankNum() {
		int tmo = 20;
		int rmode = 3;
		// Same swipe as startSwipe, but with twelve F characters as the amount, so only the card
		// number is wanted.
		controller.startSwipe(rmode, 0, tmo, 1, "读取卡号", "FFFFFFFFFFFF", mKeyId,
				new MPOSControllerCallback() {

					@Override
					public void onCardSwipeDetected(int eventId) {
						Log.e("", "id:" + eventId);
						if (eventId == 1) {
							startICGetBankNum();
						}
						if (eventId == 2) {
							System.out.println("mpos终端取消刷卡");
							handler.sendMessage(handler.obtainMessage(12, "终端取消刷卡"));
						}
						if (eventId == 3) {
							handler.sendMessage(handler.obtainMessage(4, "刷卡超时"));
						}
					}

					@Override
					public void onCardSwipeSuc(String pan, String expireDT, String oneTD, String twoTD, String threeTD) {
						// A swiped card returns the terminal's pan at once, with no PIN step.
						handler.sendMessage(handler.obtainMessage(5, pan));
					}

					@Override
					public void onError(int errId, String errMsg) {
						handler.sendMessage(handler.obtainMessage(3, "刷卡错误" + errMsg));
					}

				});
	}
	
	/**
	 * 启动PBOC流程从IC卡获取银行卡号
	 */

	private void startICGetBankNum() {
		byte[] tlvData = null;// 书写TLV并转换
		Map<String, String> map = new HashMap<String, String>();
		// The amount tags are all zeros because this flow only reads the card number.
		map.put("9F02", "000000000000");
		map.put("9F03", "000000000000");
		map.put("9C", "30");
		map.put("DF7C", "01");
		map.put("DF71", "06");
		map.put("DF72", "01");
		map.put("DF73", "00");

		try {
			// If encoding fails, tlvData stays null and is still passed to startPBOC.
			tlvData = TlvUtil.mapToTlv(map);
			System.out.println("请求Tlv:" + HexUtil.toString(tlvData));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		controller.startPBOC(tlvData, new MPOSControllerCallback() {
			@Override
			public void onStartPbocSuc(byte[] reslult, String pan, String twoTD, String expireDT, String executeResult) {
				super.onStartPbocSuc(reslult, pan, twoTD, expireDT, executeResult);
				Log.d("", "PBOC card data read");
				String cardno;
				if (twoTD != null) {
					// A missing track 2 is reported as unreadable rather than sent on.
					cardno = twoTD.split("D")[0];
					handler.sendMessage(handler.obtainMessage(5, cardno));
				} else {
					handler.sendMessage(handler.obtainMessage(3, "磁卡卡号无法识别"));
				}
			}

			@Override
			public void onError(int errId, String errMsg) {
				handler.sendMessage(handler.obtainMessage(3, errMsg));
			}
		});
	}

	
	/**
	 * 启动PBOC流程
	 */

	private void startPBOC(String type) {
		byte[] tlvData = null;// 书写TLV并转换
		Map<String, String> map = new HashMap<String, String>();
		// Queries and voids send a zero amount in tag 9F02; a sale sends the padded money value.
		if(type.equals("search") || type.equals("revocation")){
			map.put("9F02", "000000000000");
		}else{
			map.put("9F02", money);
		}
		map.put("9F03", "000000000000");
		map.put("9C", "30");
		map.put("DF7C", "01");
		map.put("DF71", "06");
		map.put("DF72", "01");
		map.put("DF73", "00");

		try {
			tlvData = TlvUtil.mapToTlv(map);
			System.out.println("请求Tlv:" + HexUtil.toString(tlvData));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		controller.startPBOC(tlvData, new MPOSControllerCallback() {
			@Override
			public void onStartPbocSuc(byte[] reslult, String pan, String twoTD, String expireDT, String executeResult) {
				super.onStartPbocSuc(reslult, pan, twoTD, expireDT, executeResult);
				try {
					// A result of "02" stops the transaction before any data reaches the bean.
					if(executeResult.equals("02")){
						handler.sendMessage(handler.obtainMessage(3, "此卡片拒绝交易"));
					}else{
						cardBean.setField55(HexUtil.toString(reslult));
						// The pan argument is stored as the card sequence number, while the masked
						// PAN comes from track 2.
						cardBean.setCardSeqNum(pan);
						
						

						Log.d("", "PBOC card data read");

						String cardno = twoTD.split("D")[0];
						cardBean.setMaskedPAN(cardno);
						cardBean.setEncTracks(twoTD);
						cardBean.setTrack2(twoTD);
						Random random = new SecureRandom();
						String randoString = "";
						for(int i = 0;i<8;i++){
							randoString = randoString+random.nextInt(10);
						}
						cardBean.setRandomNumber(randoString);
						cardBean.setExpiryDate(expireDT);
						startInputShowPan(cardno, money, tradeType);
						handler.sendMessage(handler.obtainMessage(5, "卡号:" + pan+"二磁道信息："+twoTD+"有效期"+expireDT));
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(3, "卡拔出，交易终止"));
				}
			}

			@Override
			public void onError(int errId, String errMsg) {
				handler.sendMessage(handler.obtainMessage(3, errMsg));
			}
		});
	}

	/**
	 * 启动二次授权，在联机发送请求并获取回执之后执行
	 * @param filed55 回执
	 * @param handler 全局handler
	 */
	public void startSecondPBOC(final String filed55, PosHandler handler) {
		this.fielHandler = handler;
		final byte[] bytes = new byte[] { 0x30, 0x30 };
		final byte[] tlvData;
		// With a null field 55 nothing is sent and no message is posted.
		if (filed55 != null) {
			// The host reply is taken as a hex string and decoded by the library, not by this
			// class's own hexStr2Bytes.
			tlvData = com.dralero.mpos.util.StringUtil.hexStr2Bytes(filed55);
			System.out.println("回掉Tlv:" + HexUtil.toString(tlvData));
			// "00".getBytes() sends the ASCII bytes 0x30 0x30.
			controller.secondPBOC("00".getBytes(), tlvData, new MPOSControllerCallback() {

				@Override
				public void onSecondPbocSuc(byte[] reslut) {
					Log.i("", "PBOC二次授权结果：" + HexUtil.toString(reslut));
					System.out.println("PBOC二次授权结果：" + HexUtil.toString(reslut));
					// Only a successful second authorization closes the PBOC flow; on failure the
					// handler is told a reversal is under way.
					endPBOC();
					System.out.println("执行二次授权成功");
				}

				@Override
				public void onError(int errId, String errMsg) {
					System.out.println(errId + ":" + errMsg);
					fielHandler.sendMessage(fielHandler.obtainMessage(11, "交易异常，正在冲正"));
				}
			});
		}
	}
	
	/**
	 * 结束PBOC流程
	 */
	private void endPBOC(){
		controller.endPBOC(0, new MPOSControllerCallback(){
			@Override
			public void onEndPBOCSuc() {
				System.out.println("交易流程结束");
			}
			@Override
			public void onError(int errId, String errMsg) {
				// Uses fielHandler, so this works only after startSecondPBOC has set it.
				fielHandler.sendMessage(fielHandler.obtainMessage(3, errMsg));
			}
		});
	}
	
	/**
	 * 输入密码方法
	 * @param pan 从磁道上获取的卡号，用于计算pin block
	 * @param amt 金额（已转换） 用于显示界面
	 * @param type 交易类型
	 */
	private void startInputShowPan(String pan, String amt, final String type){
		final String fmtPan = pan;
		// The title shown on the terminal follows the trade type; any unknown type is shown as a
		// sale.
		String transTp = "消费交易";
		if(type.equals("search")){
			transTp = "查询余额";
		}else if(type.equals("revocation")){
			transTp = "消费撤销";
		}
		final String showPan = pan;
		controller.startInputPIN(6, 4, mKeyId, 20, fmtPan, transTp, amt, showPan, new MPOSControllerCallback(){

			@Override
			public void onPinEnterDetected(int eventId) {
				if (eventId == 2) {
					handler.sendMessage(handler.obtainMessage(12, "终端取消输密"));
				}
				if (eventId == 3) {
					handler.sendMessage(handler.obtainMessage(4, "密码输入超时"));
				}
			}

			@Override
			public void onPinInputSuc(int pinLen, byte[] pinBlock) {
				Log.i("MposActivity", "回调输密结果");
				cardBean.setPinLen(pinLen+"");
				// A PIN of 1 to 5 digits is rejected; a length of 0 or 6 or more passes, and the
				// hex PIN block is stored.
				if (pinLen > 0 && pinLen < 6) {
					System.out.println("密码输入有误:长度不足6位并且不为空");
					handler.sendMessage(handler.obtainMessage(3, "密码输入有误"));
				} else {
					String pin = HexUtil.toString(pinBlock);;
					cardBean.setPsamPin(pin);
					System.out.println("密码。。。。。。。。。。。");
					// The whole bean is handed over at this point, so the card fields must already
					// be set by the swipe or PBOC path.
					handler.sendMessage(handler.obtainMessage(8, cardBean));
				}
			}

			@Override
			public void onError(int errId, String errMsg) {
				System.out.println("密码输入有误:" + errMsg);
				handler.sendMessage(handler.obtainMessage(3, "密码输入有误"));
			}
			
		});
	}
	
	/**
	 * 计算MAC
	 * @param cardNo 卡号
	 * @param cardPwd 卡密码
	 * @param ordamt 交易金额
	 * @param trak2 二磁道信息
	 * @param trak3 三磁道信息
	 * @param ksn 设备号
	 * @param taccountid 转入账号
	 */
	public void calMac(String cardNo,String cardPwd,String ordamt,String trak2,String trak3,String ksn,String taccountid){
		String s = "";
		// A null track 3 adds nothing to the MAC input, so magnetic cards without it still work.
		if(trak3==null){
			s="";
		}else{
			s = trak3;
		}
		// The dot is removed from the amount, so "12.50" adds "1250"; the whole string must be hex
		// digits for hexStr2Bytes.
		String buferr=cardNo+cardPwd+ordamt.replace(".", "")+trak2+s+ksn+taccountid;
		System.out.println("拼接船。。。。。");
		byte[] mab = hexStr2Bytes(buferr);
		controller.calMac(mKeyId, mab, new MPOSControllerCallback() {

			@Override
			public void onCalMACSuc(byte[] result) {
				Log.d("", com.dralero.mpos.util.StringUtil.byte2HexStr(result));
				System.out.println("mac校验值。。。。。"+com.dralero.mpos.util.StringUtil.byte2HexStr(result));
				// The MAC comes back as a hex string in message 9.
				handler.sendMessage(handler.obtainMessage(9, com.dralero.mpos.util.StringUtil.byte2HexStr(result)));
			}

			@Override
			public void onError(int errId, String errMsg) {
				handler.sendMessage(handler.obtainMessage(3, errMsg));
			}
		});
	}
	
	/**
	 * 刷卡界面消费金额显示
	 * @param title 第一行显示
	 * @param amt 第二行显示
	 */
	public void displayTer(String title, String amt) {
		controller.terminalShow(0, title, 1, amt, 2, "", 30, new MPOSControllerCallback(){

			@Override
			public void onTerminalShowSuc() {
				Log.d("执行终端显示成功","");
			}

			@Override
			public void onError(int errId, String errMsg) {
				Log.d("onerror", errId + ":" + errMsg);
			}
			
		});
	}
	
	/**
	 * 复位
	 */
	public void reset(){
		// Both callbacks are empty, so the caller gets no word on whether the reset worked.
		controller.reset(new MPOSControllerCallback(){

			@Override
			public void onResetSuc() {
				
			}

			@Override
			public void onError(int errId, String errMsg) {
				
			}
			
		});
	}
	
	
    /**
     * 关闭蓝牙连接   
     */  

	public void stopBluthSocket() {
		controller.stop();
	}
	 
	
	/**
	 * 16进制字符串转换成字节数组
	 * @param src
	 * @return
	 */
	public static byte[] hexStr2Bytes(String src)
    {
        // An odd length gets a leading zero, so "ABC" becomes "0ABC" and gives {0x0A, 0xBC}.
        if ((src.length() % 2) != 0)
            src = '0' + src;

        int l = src.length() / 2;
        byte[] ret = new byte[l];

        for (int i = 0; i < l; i++)
        {
            // Each pair is read as a hex int and cut to 8 bits, so "FF" gives 255, stored as -1; a
            // non-hex pair makes Integer.decode throw NumberFormatException.
            ret[i] = (Integer.decode("0x" + src.substring(i * 2, i * 2 + 1) + src.substring(i * 2 + 1, i * 2 + 2)))
                    .byteValue();
        }

        return ret;
    }
}
