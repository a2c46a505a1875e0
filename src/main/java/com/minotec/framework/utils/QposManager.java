/*
 * Drives a Bluetooth card reader through the POSManage singleton and reports each outcome to a
 * BluthQposHandler as a Message whose what code marks the event: 0 to 3 for Bluetooth start and
 * scan progress (3 carries the device list), 4 connected, 5 terminal id, 6 key load success, 7 a
 * filled CardBean, 8 failure text, 9 disconnect, 10 card number. initQposManager has to run first,
 * because it sets pm, the handler and the device list that the other methods use. Scan events
 * arrive on the listener and fill btdList. Reader commands run on a new thread each and report
 * back only through the handler, and scanState decides whether a scan-end event publishes the
 * list.
 */
package com.minotec.framework.utils;

import android.content.Context;
import android.util.Log;

import com.minotec.framework.bean.CardBean;
import com.minotec.framework.handler.BluthQposHandler;

import fncat.qpos.Controller.POSManage;
import fncat.qpos.Controller.StatusListener;
import fncat.qpos.PosBlueTooth.DeviceBean;

import java.util.ArrayList;

public class QposManager {
	/**
	 * 蓝牙设备控制类
	 */
	private POSManage pm;
	private BluthQposHandler handler;
	private Context mcontext;
	/**
	 * 蓝牙设备列表
	 */
	private ArrayList<DeviceBean> btdList;

	/**
	 * 扫描状态
	 */
	private int scanState = 0;

	private CardBean cardBean;

	/**
	 * 终端号(ksn)
	 */
	private String ksn;

	private enum Operate {
		None, GetDevInfo, SignDev, Trade
	}

	private Operate operate = Operate.None;
	
	/**
	 * Receives status codes and discovered devices from POSManage once setListener binds it; only
	 * onStatus and RemoteBTDevice act, the other callbacks are empty.
	 */
	private StatusListener mStatusListeners = new StatusListener() {
		@Override
		public void onStatus(int mStatus) {
			switch (mStatus) {
			case 7936:
				handler.sendMessage(handler.obtainMessage(0, "正在启动蓝牙"));
				// 输出log信息，蓝牙正在开启
				System.out.println("蓝牙正在打开");

				break;
			case 7937:// 打开蓝牙,打开后才可以搜索
				// Status 7937 posts code 1 only when Bluetooth reports enabled, and it resets
				// scanState so the next scan-end publishes the list; otherwise it posts failure
				// code 8.
				if (pm.isBTEnabled()) {
					// 输出log信息，蓝牙可用
					scanState = 0;
					System.out.println("蓝牙打开l ,可用");
					handler.sendMessage(handler.obtainMessage(1, "蓝牙已启动"));

				} else {
					// 输出log信息，蓝牙不可用
					System.out.println("蓝牙打开l ,不可用");
					handler.sendMessage(handler
							.obtainMessage(8, "蓝牙搜索失败"));
					System.out.println("蓝牙打开l ,启动扫描失败");

				}
				break;
			case 7939:
				// 重新打开蓝牙
				pm.OpenBT();

				break;
			case 7940:// 开始扫描
				System.out.println("蓝牙打开l ,正在扫描");
				handler.sendMessage(handler.obtainMessage(2, "正在搜索蓝牙"));

				break;
			case 7941:// 扫描结束
				System.out.println("蓝牙打开l ,扫描结束");
				// getQposKsn sets scanState to 1, so scan-end events after that do not resend the
				// list until reDescovery or an enable event sets it back to 0.
				if (scanState == 0) {
					handler.sendMessage(handler
							.obtainMessage(3, btdList));
				}

				break;
			case 7945:
				// 输出log信息,没有扫描到设备
				System.out.println("蓝牙打开l ,没有发现设备");
				break;
			default:
				break;
			}
		}

		// 扫描到设备 ,DeviceBean 有，名称，地址、是否配对，信号
		@Override
		public void RemoteBTDevice(DeviceBean mRemoteBTDevice) {
			boolean flag = false;
			// 输出log比如将扫描到的设备在界面展示出来等等
			System.out.println("扫描到设备");
			if (mRemoteBTDevice == null) {// 没扫描到设备
				System.out.println("蓝牙名称，没社保啊");
			} else if (mRemoteBTDevice.getName().indexOf("UPOS") != -1) {
				System.out.println("蓝牙名称，到了。。。。");
				// Deduplicates by address, so a device reported twice keeps its first entry and
				// its first RSSI.
				for (int i = 0; i < btdList.size(); i++) {
					if (mRemoteBTDevice.getAddress().equals(
							btdList.get(i).getAddress())) {
						flag = true;
						break;
					}
				}
				if (!flag) {
					DeviceBean btd = new DeviceBean();
					btd.setName(mRemoteBTDevice.getName());
					btd.setBondState(mRemoteBTDevice.getBondState());
					btd.setRssi(mRemoteBTDevice.getRssi());
					btd.setAddress(mRemoteBTDevice.getAddress());
					btdList.add(btd);
					System.out.println("蓝牙名称" + mRemoteBTDevice.getName());
				}
			}

		}

		// 本地蓝牙名称
		@Override
		public void LocalBTNameChanged(String mBtName) {
		}

		// 连接耗时
		@Override
		public void onConnTimeConsuming(long msTime) {
		}

		// 通讯耗时
		@Override
		public void onCommTimeConsuming(long msTime) {
		}

		// 显示发送
		@Override
		public void onSendData(String sendData) {
		}

		// 显示接收
		@Override
		public void onReceiveData(String receData) {
		}

		// 热拔插
		@Override
		public void onPlug(boolean isConnected) {
		}
	};

	/**
	 * 初始化设备
	 */
	public void initQposManager(Context context, BluthQposHandler posHandler) {
		// 177 is passed to getInstance as it stands; a null result posts failure code 8 and
		// returns early, which leaves the listener, CardBean and btdList unset.
		pm = POSManage.getInstance(177);
		handler = posHandler;
		mcontext = context;
		if (pm == null) {
			Log.e("初始化", "蓝牙异常，请检查蓝牙是否损坏！");
			handler.sendMessage(handler.obtainMessage(8, "蓝牙异常，请检查蓝牙是否损坏！"));
			return;
		}
		// 设置false不显示发送和接收数据
		pm.setDebugMode(false);
		// 绑定监听器
		pm.setListener(mcontext, mStatusListeners);

		cardBean = new CardBean();
		// 历史扫描的设备
		btdList = new ArrayList<DeviceBean>();

	}

	/**
	 * 连接蓝牙设备
	 * 
	 * @param macAddress
	 */
	public void connectBTD(String macAddress) {

		// On false, Close, closeBT and CancelListener are called in that order and no handler
		// message is sent; on true, code 4 is posted.
		if (!pm.SetBlueToothAddress(macAddress)) {
			// 连接出现异常，释放相关资源
			pm.Close();
			pm.closeBT();
			pm.CancelListener();
		} else {// 连接设备成功
			handler.sendMessage(handler.obtainMessage(4, "设备连接成功"));
			Log.d("connected", "连接成功");
		}
	}

	/**
	 * 获取设备号
	 */
	public void getQposKsn() {
		new Thread() {
			public void run() {
				try {
					// Set before the blocking query, so a late scan-end event does not post the
					// device list.
					scanState = 1;
					int r = pm.doGetTerminalID();
					System.out.println("rrrrrr" + r);
					// Result 0 stores the terminal id in ksn, which startSwipCard later copies
					// into each CardBean; 8196 posts code 9; any other result or an exception
					// posts failure 8.
					if (r == 0) {
						String terminalId = pm.getTerminalIDPid();
						ksn = terminalId;
						System.out.println("ksn" + ksn);

						handler.sendMessage(handler.obtainMessage(5, terminalId));

					} else if (r == 8196) {
						handler.sendMessage(handler
								.obtainMessage(9, "断开连接"));
					} else {
						handler.sendMessage(handler
								.obtainMessage(8, "获取失败"));
					}
				} catch (Exception e) {
					// Exceptions are printed and reported to the handler as a failure.
					e.printStackTrace();
					handler.sendMessage(handler
							.obtainMessage(8, "获取失败"));
				}
			};
		}.start();

	}

	/**
	 * 签到
	 * 
	 * @param tdkkey
	 * @param pinkey
	 * @param mackey
	 */
	public void qposInputworkKey(final String tdkkey, final String pinkey,
			final String mackey) {
		final String tdk = tdkkey;
		final String pin = pinkey;
		final String mac = mackey;
		// These calls throw NullPointerException on the caller's thread for a null mackey or
		// tdkkey before any worker starts; pinkey is not checked here.
		mackey.length();
		tdkkey.length();
		new Thread() {
			public void run() {
				super.run();
				try {
					// changeKey returning 0 posts code 6; a nonzero result or an exception posts
					// failure 8.
					int d = pm.changeKey(tdk, pin, mac);
					if (d == 0) {
						handler.sendMessage(handler.obtainMessage(6,
								"签到成功"));
					} else {
						handler.sendMessage(handler.obtainMessage(8,
								"签到失败"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(8,
							"签到失败"));
				}
			};
		}.start();
	}

	/**
	 * 刷卡
	 */
	public void startSwipCard(final String amt) {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The amount string goes through StringUtil.yuan2Fen before doTrade, and both run
				// on this worker thread.
				String orderamt = StringUtil.yuan2Fen(amt);
				operate = Operate.Trade;
				int d = pm.doTrade(orderamt);
				
				if (d == 0) {// 刷卡成功
					String pinCipher = pm.getPinCipher();
					// A pin cipher equal to "2707" yields the timeout text with code 8 instead of
					// card data; doTrade result 10 gives the cancel text, and other nonzero
					// results give the failure text.
					if (!"2707".equals(pinCipher)) {

						String[] encTrackData = pm.getCardEncTrackData();
						String encTrack2 = "", encTrack3 = "";
						if (encTrackData != null) {
							encTrack2 = encTrackData[0];
							encTrack3 = encTrackData[1];
						}
						// Field 55 loses its last 8 characters, e.g. a 20-character value keeps
						// its first 12; a null or empty value passes through unchanged.
						String temp55 = pm.getIcCardData55();
						String icData55 = StringUtil.isEmpty(temp55) ? temp55
								: temp55.substring(0, temp55.length() - 8);
						String icCardNum = pm.getIcCardNumber();
						String icSerialNum = pm.getIcCardSerialNum();
						String icEncTrack2 = pm.getIcCardEncTrack2Data();
						String expiryDate = pm.getExpiryDate()
								.substring(0, 4);

						CardBean cb = new CardBean();
						cb.setField55(icData55);
						// With field 55 null, encrypted tracks 2 and 3 are used (empty strings if
						// getCardEncTrackData returned null); any other value, even an empty
						// string, takes the IC encrypted track 2 and leaves track 3 unset.
						if (icData55 == null) {
							cb.setTrack2(encTrack2);
							cb.setTrack3(encTrack3);
						} else {
							cb.setTrack2(icEncTrack2);
						}
						cb.setExpiryDate(expiryDate);
						cb.setCardSeqNum(icSerialNum);
						cb.setMaskedPAN(icCardNum);
						cb.setPsamPin(pinCipher);
						cb.setRandomNumber("12345678");
						// ksn holds whatever the last successful getQposKsn stored, or null if
						// none has succeeded.
						cb.setKsn(ksn);
						handler.sendMessage(handler.obtainMessage(7, cb));
					} else {
						// 刷卡超时
						handler.sendMessage(handler.obtainMessage(8,
								"交易超时"));
					}
				} else if (d == 10) {// 交易取消
					handler.sendMessage(handler.obtainMessage(8,
							"取消交易"));
				} else {
					handler.sendMessage(handler.obtainMessage(8,
							"交易失败"));
				}
			}
		});
		thread.start();

	}

	/**
	 * 重新搜索qpos
	 */
	public void reDescovery() {
		// A started scan resets scanState so its scan-end event publishes btdList; the list is not
		// cleared, so devices from earlier scans stay in it.
		if (!pm.startBTDiscovery()) {// 启动蓝牙扫描
			// 输出log信息，启动蓝牙扫描失败
			handler.sendMessage(handler.obtainMessage(8,
					"蓝牙搜索失败"));
			System.out.println("蓝牙打开l ,启动扫描失败");
		} else {// 启动蓝牙扫描成功
			// 输出log信息，启动蓝牙扫描成功
			scanState = 0;
			handler.sendMessage(handler.obtainMessage(2,
					"蓝牙开始搜索"));
			System.out.println("蓝牙打开l ,启动扫描成功");
		}
	}

	/**
	 * 获取卡号
	 */
	public void getCardNum() {
		// doGetCardNum returning 0 posts the card number with code 10; any other result posts
		// failure 8.
		new Thread() {
			public void run() {
				if (pm.doGetCardNum() == 0) {
					String cardNum = pm.getCardNum();
					handler.sendMessage(handler.obtainMessage(10, cardNum));
				} else {
					handler.sendMessage(handler.obtainMessage(8,
							"获取失败"));
				}
			};
		}.start();

	}

	/**
	 * Only detaches the listener, and does nothing when initQposManager got no reader.
	 */
	public void closeDevice() {
		if (pm != null)
			pm.CancelListener();
	}
}
