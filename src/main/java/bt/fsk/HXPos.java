/*
 * Drives a card terminal from an Android phone over one of two links: an audio FSK link through
 * the headphone jack, or a Bluetooth link through BlueConn. A singleton created by init holds the
 * audio devices, the FSK encoder and decoder, and tuning parameters read from shared preferences.
 * The static commMode decides which link every send uses. Each Send* method builds a buffer that
 * starts with a zero byte and a command byte, then passes it to SendPakWithOutConfirm, which
 * either wraps it as a 'P' frame and plays it on a background thread or wraps it with
 * makeBlueToothPak for BlueConn. Packets posted to the static Handler mHnd as RESULT_OK are routed
 * by command byte to PBOC, TPos or the registered PosEvent, and Parse turns a reply's
 * tag-length-value fields into a PosData. init must run before getObj or setWnd is used, because
 * setWnd writes through the singleton.
 */
package bt.fsk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HXPos {
	/**
	 * Static and shared by every caller; set by Start and setCommMode, and read by close,
	 * DataReceived, getReceivedData and the send methods to choose between COMM_VOC and COMM_BLUE
	 * handling.
	 */
	private static int commMode = 0;
	public static final int COMM_VOC = 0;
	public static final int COMM_BLUE = 1;

	/**
	 * Together with showHintDlg, decides whether a voice-mode send with no saved tuning parameters
	 * opens showTestDlg instead of transmitting; clearing it lets sends go out with the default
	 * parameters.
	 */
	public boolean testSpeedFlag = true;
	
	/**
	 * Holds the decoded fields of one terminal reply; Parse fills only the arrays whose field tags
	 * appear in the packet and leaves the rest null.
	 */
	public static class PosData {
		public byte cmdType;
		public byte result;
		public byte[] rawData;
		public byte[] cd1;
		public byte[] cd2;
		public byte[] mac;
		public byte[] pin;
		public byte[] money;
		public byte[] cd3;
		public byte[] cardMingWen;
		public byte[] random;
		public byte[] userInput;
		public byte[] hardNo;
		public byte[] MerchNo;
		public byte[] TermNo;
		public byte[] psamNo;
		public byte[] fkey;
		public byte[] cardValidDate;
		public byte[] icReturnData;

		
		public byte[] MerchNo2;
		public byte[] TermNo2;
		public byte dataType;
		public byte[] mac2;
		public byte[] updateTMK_Random;
		public byte[] generateAcRetData;
		public byte[] field55;
		public byte[] gen_ac2_retData;
		public byte[] pan;
		public byte[] tradeType;
		public byte[] cardType;
		public byte[] pak8583;
		public byte[] mac8583;
		public byte[] posPara;
		public byte[] memory;
		
		/**
		 * Builds a readable multi-line dump in which each non-null field adds one labelled line:
		 * binary fields go through Util hex helpers and text fields are decoded as GBK; an
		 * encoding failure only prints a stack trace and leaves that line out.
		 */
		public String showRes()
		{
			String res="返回结果:"+result+"\n";
			if(cd2!=null)
				res+="磁道2:\n"+Util.BinToHex(cd2, 0, cd2.length)+"\n";
			if(cd3!=null)
				res+="磁道3:\n"+Util.BinToHex(cd3, 0, cd3.length)+"\n";
			if(cardMingWen!=null){
				try {
					res+="卡号明文:"+new String(cardMingWen,0,cardMingWen.length,"GBK")+"\n";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if(cardValidDate!=null){
				try {
					res+="卡有效期:"+new String(cardValidDate,0,cardValidDate.length,"GBK")+"\n";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if(random!=null){
				res+="随机数:"+Util.BinToHex(random, 0, random.length)+"\n";
			}
			if(pin!=null){
				res+="PIN:"+Util.BinToHex(pin, 0, pin.length)+"\n";
			}
			if(userInput!=null){
				try {
					res+="用户输入:"+new String(userInput,0,userInput.length,"GBK")+"\n";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if(hardNo!=null){
				res+="硬件编号:"+Util.BinToHex(hardNo, 0, hardNo.length)+"\n";
			}
			if(psamNo!=null){
				res+="PSAM卡编号:"+Util.BinToHex(psamNo, 0, psamNo.length)+"\n";
			}
			if(money!=null){
				try {
					res+="金额:"+new String(money,0,money.length,"GBK")+"\n";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if(fkey!=null){
				// Only the first byte of fkey is shown, matching Parse, which always stores
				// exactly one byte for this field.
				res+="快捷键:"+Util.toHex(fkey[0])+"\n";
			}
			if(mac!=null){
				res+="MAC:"+Util.BinToHex(mac, 0, mac.length)+"\n";
			}
			if(MerchNo!=null){
				try {
					res+="商户号码:"+new String(MerchNo,0,MerchNo.length,"GBK")+"\n";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if(TermNo!=null){
				try {
					res+="终端号码:"+new String(TermNo,0,TermNo.length,"GBK")+"\n";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if(MerchNo2!=null){
				try {
					res+="商户号码2:"+new String(MerchNo2,0,MerchNo2.length,"GBK")+"\n";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if(TermNo2!=null){
				try {
					res+="终端号码2:"+new String(TermNo2,0,TermNo2.length,"GBK")+"\n";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if(icReturnData!=null){
				res+="ICDATA:"+Util.BinToHex(icReturnData, 0, icReturnData.length)+"\n";
			}
			if(mac2!=null){
				res+="mac2:"+Util.BinToHex(mac2, 0, mac2.length)+"\n";
			}
			if(updateTMK_Random!=null){
				res+="updateTMK_Random:"+Util.BinToHex(updateTMK_Random, 0, updateTMK_Random.length)+"\n";
			}
			if(generateAcRetData!=null){
				res+="generateAcRetData:"+Util.BinToHex(generateAcRetData, 0, generateAcRetData.length)+"\n";
			}
			if(field55!=null){
				res+="filed55:"+Util.BinToHex(field55, 0, field55.length)+"\n";
			}
			if(gen_ac2_retData!=null){
				res+="gen_ac2_retData:"+Util.BinToHex(gen_ac2_retData, 0, gen_ac2_retData.length)+"\n";
			}
			if(tradeType!=null){
				res+="交易类型:"+Util.B2Hex(tradeType)+"\n";
			}
			if(cardType!=null){
				res+="卡片类型:"+Util.B2Hex(cardType)+"\n";
			}
			
			if(pak8583!=null){
				res+="pak8583:"+Util.B2Hex(pak8583)+"\n";
			}
			if(mac8583!=null){
				res+="mac8583:"+Util.B2Hex(mac8583)+"\n";
			}
			if(posPara!=null){
				res+="posPara:"+Util.B2Hex(posPara)+"\n";
			}
			
			// The first four bytes are read as a little-endian unsigned size; for example bytes 00
			// 10 00 00 give 0 + 16*256 = 4096 bytes. Parse rejects a memory field shorter than
			// four bytes, so this index is in range for parsed data.
			if(memory!=null){
				int msize=Util.UnB(memory[0])+
						Util.UnB(memory[1])*256+
						Util.UnB(memory[2])*256*256+
						Util.UnB(memory[3])*256*256*256;
				res+="内存:"+msize+" bytes"+"\n";
			}
			return res;
		}
	}

	// 语音模式数据MAC密钥，使用前需配置实际密钥
	public static final byte gVocDataMacKey[] = new byte[] { 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00 };

	/**
	 * Per-device FSK tuning presets keyed by upper-cased "MANUFACTURER_MODEL", filled in the
	 * constructor and used here only for the membership test in isPhoneInProgramTestList.
	 */
	private static HashMap<String, fskPara> Mobiles = new HashMap<String, fskPara>();

	static HeadPhoneService mHeadPhoneService = null;
	/**
	 * Static listener that receives connect, send-complete and data callbacks from mHnd;
	 * StartAutoTest sets it to null during tuning so test traffic is not delivered to the
	 * application, then restores it.
	 */
	public static PosEvent mFskEvent=null;
	
	/**
	 * The singleton; assigned only by init, and dereferenced directly by mHnd and setWnd, so those
	 * paths need init to have run first.
	 */
	private static HXPos _self = null;
	public static PBOC pboc = PBOC.getObj();
	public static boolean ContPlay55Flag;

	/**
	 * Created on the thread that loads the class, so its callbacks run on that thread's Looper;
	 * background send and test threads post here instead of touching dialogs or listeners
	 * themselves.
	 */
	public static final Handler mHnd = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PHONE_PLUGED:
				if (mFskEvent != null) {
					mFskEvent.OnPosConnect(true);
				}
				break;
			case FSK_SEND_OK:
				if (mFskEvent != null) {
					mFskEvent.OnFskSend(msg.what);
				}
				break;
			case F2F_AUTOTEST_MSG:
				String str = (String) msg.obj;
				// The auto-test thread sends the literal "close" to end the progress dialog; any
				// other string replaces the dialog text. mpDialog must already exist, which
				// StartAutoTest ensures before it starts the thread.
				if (str.equals("close")) {
					_self.mpDialog.dismiss();
				} else {
					_self.mpDialog.setMessage(str);
				}
				break;
			case RESULT_OK:// 有接收到有效数据信号或包
				// In voice mode, a decoded packet of type 'D' is acknowledged to the terminal with
				// CMD_RECV_CONFIRM before it is dispatched, so the acknowledgement goes out even
				// when no listener is registered.
				if (_self.mFskDecode.GetDataType() == 'D'
						&& _self.getCommMode() == COMM_VOC) {
					_self.SendCmd(HXPos.CMD_RECV_CONFIRM);
				}
				
				if (mFskEvent != null) {
					byte[] data = (byte[]) msg.obj;
					// Routing uses the second byte of the packet, which carries the command type
					// in the same way cmdbuf[1] does for outgoing commands; IC data, internal-auth
					// data, 8583 requests, GENERATE AC results and trade requests go to PBOC or
					// TPos, and everything else goes to the listener. The whole dispatch is
					// skipped when mFskEvent is null.
					if (data[1] == CMD_PBOC_ICDATA) {
						PBOC.getObj().AddICData(data);
					} else if (data[1] == CMD_INTERNAL_AUTH_RET_DATA) {// 内部认证数据
						PBOC.getObj().AddInternalAuthData(data);
					} else if (data[1] == CMD_POS_8583_PAK) {
						TPos.getObj().onRecv8583Req(data);
					} else if (data[1] == CMD_GENERATE_AC) {
						PBOC.getObj().OnRecvGenAc1ResultData(data);
					} else if(data[1]==CMD_POS_TRADE_REQ_DATA){
						TPos.getObj().onRecvTradeReqData(data);
					}else{
						mFskEvent.onRecvData(data);
					}
				}
				break;
			}
		}
	};

	/**
	 * Extra samples allocated beyond mRecBufSize in the receive buffer; OpenRecDev sizes
	 * mRecvFskBuf as the recorder buffer plus this amount.
	 */
	public static int PRE_BUF_SIZE = 20;
	
	public static final int TESTED=0;
	public static final int UNTESTED=2; 
	
	
	/*
	 * Error Code Defination
	 */
	public static final int ERR_NONE = 0;
	public static final int ERR_CONFIRM = 1;
	public static final int ERR_NO_PAPER = 2;
	public static final int ERR_PSAM = 3;
	public static final int ERR_WRONG_CMD_PARAM = 4;
	public static final int ERR_TIME_OUT = 5;
	public static final int ERR_USER_CANCEL = 6;
	public static final int ERR_PRINT_TEMPLATE_INDEX_OVERFLOW = 7;
	public static final int ERR_PRINT_TEMP_LINE_NOTMATCH = 8;
	public static final int ERR_RPINT_LEN_OVER_FLOW = 9;
	public static final int ERR_CMD_NOT_SURPPORT_IN_ZUHE = 10;
	public static final int ERR_ZUHE_RETDATA_OVERFLOW = 11;
	public static final int ERR_BUSY = 12;
	public static final int ERR_LOW_MEMORY = 13;
	public static final int ERR_WRONG_IC_STATE = 14;
	
	/**
	 * Field tags used in reply packets; Parse switches on them to decide where each value goes and
	 * how long it is.
	 */
	public static final int FIELD_CD1 = 0x06;
	public static final int FIELD_CD2 = 0x04;
	public static final int FIELD_CD3 = 0x05;
	public static final int FIELD_MAC = 0x0d;
	public static final int FIELD_PASS_ENCRYPT = 0x02;
	public static final int FIELD_CARD_MINGWEN = 0x01;
	public static final int FIELD_MONEY = 0x03;
	public static final int FIELD_RANDOM = 0x07;
	public static final int FIELD_USER_INPUT = 0x0a;
	public static final int FIELD_HARDNO = 0x08;
	public static final int FIELD_PSAMNO = 0x09;
	public static final int FIELD_CARD_VALID_DATE = 0x0b;
	public static final int FIELD_MERCHNO = 0x0f;
	public static final int FIELD_TERMNO = 0x0e;
	public static final int FIELD_MERCHNO2 = 0x1e;
	public static final int FIELD_TERMNO2 = 0x1d;
	public static final int FIELD_FKEY = 0x0C;
	public static final int FILED_IC_RETURN_DATA = 0x10;
	public static final int FIELD_MAC2 = 0x11;
	public static final int FIELD_UPDATE_TMK_RANDOM = 0x12;
	public static final int FIELD_GENERATEAC_RET = 0x13;
	public static final int FIELD_8583_55 = 0x14;
	public static final int FIELD_GEN_AC2_RET = 0x15;
	public static final int FIELD_PAN = 0x16;
	public static final int FIELD_TRADE_TYPE = 0x17;
	public static final int FIELD_TRADE_CARD_TYPE = 0x18;
	/**
	 * FIELD_POS_PARA is the one tag whose length is sent as two bytes, high byte first; Parse
	 * checks for it before reading the length.
	 */
	public static final byte FIELD_8583_PAK = 0x19;
	public static final byte FIELD_8583_MAC = 0x1A;
	public static final byte FIELD_POS_PARA = 0x1B;
	public static final byte FIELD_MEMORY=0x1C;
	
	public static final byte TRADE_YUE=0x01;
	
	public static final byte TRADE_XIAOFEI=0x22;
	
	public static final int CARD_TYPE_IC=0x01;
	public static final int CARD_TYPE_MAG=0x02;
	
	
	//下面的PRT_LINE_*是打印模板时要用到
	public static final int PRT_LINE_NORMAL = 1;
	public static final int PRT_LINE_TITLE1 = 2;
	public static final int PRT_LINE_TITLE2 = 3;
	public static final int PRT_LINE_ENDNOTE1 = 4;
	public static final int PRT_LINE_ENDNOTE2 = 5;
	public static final int PRT_LINE_BITMAP = 6;
	public static final int PRT_LINE_HEAD = 7;

	public static final int MODE_VOC=0;
	public static final int MODE_BLUE=1;
	public static final int MODE_BLUE_CLEARCONNECITON_THEN_CONNECT=2;
	public static final int MODE_BLUE_RUN_IN_SERVICE=3;

	public static final byte DLG_SHOWINFO_NOTCLOSE = 0;
	public static final byte DLG_SHOWINFO_KEYCLOSE = 1;
	public static final byte DLG_SHOWINFO_SHOWSEC = 2;
	public static final byte DLG_SHOWINFO_CANCEL_CLOSE = 3;
	public static final byte DLG_SHOWINFO_SECOND_CLOSE = 4;

	public static final int NOTIFY_DOWNLOAD_PBOC_PARA_SUCC = 2000;
	
	/*
	 * EVT_ERR_CONNECT_POSP 连接到POSP失败
	 * EVT_ERR_RECV_POSP_DATA_TIMEOUT 接收POSP数据超时
	 * EVT_ERR_DOWNLOAD_PBOC_PARA 下载PBOC参数失败
	 */
	public static final int EVT_ERR_CONNECT_POSP=1000;
			
	public static final int EVT_ERR_RECV_POSP_DATA_TIMEOUT=1001;
	public static final int EVT_ERR_DOWNLOAD_PBOC_PARA=1002;
	
	public static final int F2F_AUTOTEST_OK = 1;
	public static final int F2F_AUTOTEST_FAIL = 3;
	public static final int F2F_AUTOTEST_MSG = 4;
	public static final int F2F_ERROR = 5;
	public static final int NO_INTERNET = 1;
	public static final int RECV_STATUS_OK = 0;

	/**
	 * What values in mHnd messages mean; RESULT_OK carries a received packet as a byte array in
	 * msg.obj.
	 */
	public static final int PHONE_PLUGED = 8;
	public static final int FSK_LOG = 2;
	public static final int FSK_SEND_OK = 7;
	public static final int RESULT_OK = 0;// 收到数据包

	public final byte USER_INPUT_BANKCARD = 0;
	public final byte USER_INPUT_CELLPHONE = 1;

	public final int ERR_BLUETOOTH_NOT_CONNECTED = 1;
	public final int ERR_DEVICE_NOT_PLUGIN = 2;

	public final static int PRT_FONT_SIZE_0 = 0;
	public final static int PRT_FONT_SIZE_1 = 1;
	public final static int PRT_FONT_SIZE_2 = 2;
	public final static int PRT_FONT_SIZE_3 = 3;
	public final static int PRT_FONT_SIZE_4 = 4;

	/***************
	 * public command define
	 ***********************/
	public static final byte CMD_INPUTMONEY = 0x06;
	public static final byte CMD_SWIPECARD = 0x03;
	public static final byte CMD_INPUTPASS = 0x05;
	public static final byte CMD_FKEY = 0x08;
	public static final byte CMD_ZUHE = 0x09;// 将几个指令组合在一块一次性执行
	public static final byte CMD_READ_NO = 0x0e;// 读取POS机参数
	public static final byte CMD_READ_MECH_TERM_NO = 0x10;// 读取商户和终端号
	public static final byte CMD_SAVE_MECH_TERM_NO = 0x11;// 保存商户和终端号
	public static final byte CMD_UPDATE_KEY = 0x0f;// 更新密钥
	public static final byte CMD_SAVE_TMK_IN_CPU = 0x2d;
	public static final byte CMD_UPDATE_MAIN_INTERFACE = 0x2c;
	

	public static final byte CMD_CAL_MAC = 0x13;// mac运算
	public static final byte CMD_IC_RESET = 0x14;// ic卡复位
	public static final byte CMD_IC_CMD = 0x15;// 发送ic卡命令
	public static final byte CMD_CAL_MAC2 = 0x16;// mac运算
	public static final byte CMD_UPDATE_TMK = 0x18;
	public static final byte CMD_PBOC_ICDATA = 0x19;
	public static final byte CMD_UPDATE_TMK_GETRANDOM = 0x17;
	public static final byte CMD_PBOC_STATIC_VALID_DATA = 0x1a;
	public static final byte CMD_INTERNAL_AUTH_RET_DATA = 0x1b;// 内部认证
	public static final byte CMD_GENERATE_AC=0x1C;
	public static final byte CMD_INSERT_PBOC_IC_CARD=0x1E;
	public static final byte CMD_PBOC_END_DEAL=0x1F;
	public static final byte CMD_UPDATE_HARDNO=0x65;
	public static final byte CMD_GET_POS_PARA=0x2b;
	public static final byte CMD_SAVE_POS_PARA=0x2a;
	public static final byte CMD_READ_GENERAL_DATA=0x2f;
	public static final byte CMD_SAVE_GENERAL_DATA=0x2e;
	
	public static final byte CMD_POS_TRADE_REQ_DATA=0x25;
	public static final byte INPUTPASS_WITHOUT_PAN = 0;
	public static final byte INPUTPASS_WITH_PAN_FROM_SWIPE_CARD = 1;
	public static final byte INPUTPASS_WITH_PAN_FROM_VCMD_PARAM = 2;

	public static final byte CMD_USER_INPUT = 0x07;// 提示用户输入信息

	public static final byte CMD_PRINT = 0x0c;// 打印文字
	public static final byte CMD_SAVE_PRINT_TEMPLATE = 0x0d;// 保存打印模板

	public static final byte CMD_SHOWMONEY = 0x0a;// 显示余额，金额等信息
	public static final byte CMD_SHOWINFO = 0x0b;
	public static final byte CMD_SHOW_MONEY=0x12;
		
	public static final byte CMD_BEEP = 0x69;
	public static final byte CMD_ENABLE_TAMPER_DETECT=0x67;
	public static final byte CMD_FKEY_RECV_CONFIRM = 0x68;
	public static final byte CMD_RECV_CONFIRM = 0x66;
	public static final byte CMD_GET_MEMORY=0x64;

	public static final byte CMD_BLUETOOTH_CONNECTD = 0x02;
	public static final byte CMD_TEST_BLUETOOTH_ALIVE=0x01;
	public static final byte CMD_POS_8583_PAK_ACK=0x27;
	public static final byte CMD_POS_8583_PAK=0x28;
	public static final byte CMD_POS_8583_RES=0x29;
	public static final byte CMD_POS_REQUREST_TRANS=0x22;
	public static final byte CMD_POS_TRADE_RESULT_DATA=0x26;
	public static final byte CMD_ALLOW_TRANS=0x23;
	public static final byte CMD_REJECT_TRANS=0x24;
	public static final byte CMD_POS_SWIPE_CARD=0x21;
	public static final byte CMD_TEST_BLUETOOTH_ALIVE_ACK=0x20;

	/**
	 * When set before Start runs the voice path, Start posts PHONE_PLUGED so the listener's
	 * OnPosConnect(true) runs.
	 */
	public boolean headPhonePluged = false;
	// 是否显示提示对话框
	public boolean showHintDlg = true;
	
	public boolean swithCloseBlue=true;

	public final int OK=0;
	public final int FAIL=1;

	/**
	 * Fixed size of every command buffer the Send* methods build; a payload that pushes the write
	 * position past 512 makes System.arraycopy or the index write throw instead of truncating.
	 */
	private final int MAX_CMD_BUF_LEN = 512;

	/**
	 * Static counter shared across instances; returned by getRecvSeqNo.
	 */
	static int recvSeqNo = 0;
	static int recvSeqNo2;

	public Context mCurActivity;
	private AudioRecord mDevRec = null;
	private AudioTrack mDevTrk = null;
	private static int mOutBufSize;
	private int mRecBufSize;
	/**
	 * State of the receive loop; Start sets it to 10 before the thread starts, and only state 10
	 * does any work, so any other value leaves the loop spinning without reading audio.
	 */
	private int mState = 0;
	private boolean mMainThreadRunning = false;
	/**
	 * The encoder renders byte frames into the sample buffer sdata up to bufpos, which the play
	 * loops write to mDevTrk; the decoder consumes microphone samples and exposes the received
	 * packet and its type.
	 */
	private F2fen2 mFskEncode = new F2fen2();
	public F2fde5 mFskDecode = new F2fde5();
	private short[] mRecvFskBuf;

	/**
	 * Requests passed from other threads to the receive thread through mThreadAction; the thread
	 * acts on them at the top of its next loop pass.
	 */
	private final int ACT_CHANGEPARA = 1;
	private final int ACT_CLOSE = 2;
	private final int ACT_NONE = 0;

	static void Log(String str) {
		System.out.println(str);
	}

	/**
	 * Written by close and CloseVocComm and read by the receive thread; the thread resets it to
	 * ACT_NONE once it has handled a request.
	 */
	private int mThreadAction = ACT_NONE;
	private int mLastVol;
	private fskPara mFskPara;
	private int workMode=MODE_BLUE;
	
	public  ISO8583 req;
	
	public  ISO8583 ret;

	/*
	 * 发送数据前的延时,单位ms
	 */
	int ds;
	public ProgressDialog mpDialog;

	public int getVer()
	{
		return 2011;
	}
	
	/**
	 * Fills the preset table, records the OS version and the upper-cased manufacturer and model,
	 * and makes sure a default fskPara exists before any preferences are loaded.
	 */
	public HXPos() {
		Mobiles.put("SAMSUNG_GT-N7105", new fskPara(2, 8, 0, 100, 8));
		Mobiles.put("MOTOROLA_XT910", new fskPara(2, 6, 0, 100, 8));
		Mobiles.put("SAMSUNG_GT-I8150", new fskPara(1, 6, 0, 100, 8));
		Mobiles.put("XIAOMI_MI-ONE PLUS", new fskPara(1, 6, 0, 100, 8));
		Mobiles.put("ZTE_ZTE-T U880", new fskPara(1, 20, 0, 1500, 8));
		Mobiles.put("UNKNOWN_MTW20", new fskPara(1, 18));
		Mobiles.put("HTC_PIXELDROID HD2", new fskPara(1, 4, 0, 100, 8));
		Mobiles.put("XIAOMI_MI 2S", new fskPara(1, 12, 0, 100, 8));
		Mobiles.put("MOTOROLA_ME525+", new fskPara(3, 12, 0, 100, 8, 44100, 44100));
		Mobiles.put("SONY_SONY TABLET S", new fskPara(3, 6, 0, 100, 8, 44100, 44100));
		Mobiles.put("SAMSUNG_GT-I9100G", new fskPara(1, 10, 0, 100, 8));
		Mobiles.put("LGE_LG-P970", new fskPara(1, 10, 0, 100, 8));
		Mobiles.put("HTC_HTC 606W", new fskPara(1, 6, 0, 1500, 10));
		Mobiles.put("GAOXINQI_G11", new fskPara(1, 8));
		Mobiles.put("SAMSUNG_GT-I9100", new fskPara(3, 8));
		Mobiles.put("XIAOMI_MI 2", new fskPara(2, 16, 1));
		Mobiles.put("XIAOMI_MI 1S", new fskPara(2, 8));
		Mobiles.put("HTC_HTC ONE X", new fskPara(1, 8, 0, 1500));
		Mobiles.put("HTC_HTC DESIRE CDMA", new fskPara(2, 8, 0, 100, 6));
		Mobiles.put("LGE_NEXUS 4", new fskPara(2, 16));
		Mobiles.put("MOTOROLA_XT889", new fskPara(2, 6));
		Mobiles.put("MOTOROLA_XT907", new fskPara(2, 6));
		Mobiles.put("HISENSE_HS-U958", new fskPara(1, 4, 0, 100, 8));
		Mobiles.put("HUAWEI_HUAWEI G520-0000", new fskPara(1, 4, 0, 100, 8));
		Mobiles.put("LENOVO_LENOVO A390", new fskPara(1, 8, 0, 100, 8));
		Mobiles.put("HTC_HTC 802W", new fskPara(1, 8, 0, 2500, 8));
		mAndroidVer=Build.VERSION.RELEASE;
		System.out.println("android ver="+mAndroidVer);
		mPhoneCmp = Build.MANUFACTURER.toUpperCase();
		mPhoneMod = Build.MODEL.toUpperCase();
		
		System.out.println(mPhoneCmp+"_"+mPhoneMod);
		// Always true here because field initialisers ran before the constructor body, so a fresh
		// default fskPara is created every time.
		if (mFskPara == null) {
			mFskPara = new fskPara();
		}
	}

	/**
	 * Reflects the last sample rate OpenPlayDev tried; it stays 0 until the play device has been
	 * opened once.
	 */
	public static int GetMinPlayBufSize() {
		return mOutBufSize;
	}

	/**
	 * 删除配置
	 */
	public void deleParaConfig()
	{
		// Clears every key in the "ytfskpara" preferences, so the next readParaFromIni finds no
		// "rhz" and returns false; showHintDlg is set back to true so the next voice-mode send can
		// offer tuning again.
		SharedPreferences settings = mCurActivity.getSharedPreferences("ytfskpara", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear().commit();
		showHintDlg = true;
	}

	/**
	 * 保存参数到文件
	 */
	public void saveParaToIni() {
		SharedPreferences settings = mCurActivity.getSharedPreferences(
				"ytfskpara", 0);
		SharedPreferences.Editor editor = settings.edit();

		// Writes every tuning value under the keys readParaFromIni reads back, including the
		// decoder's MoveZero flag and the hint-dialog choice.
		editor.putInt("rhz", mFskPara.recHZ);
		editor.putInt("phz", mFskPara.playHZ);
		editor.putInt("phoneBit", mFskPara.PhoneSendBit0Cnt);
		editor.putInt("deviceBit", mFskPara.DevSendBit0Cnt);
		editor.putInt("qdm", mFskPara.QdmLen);
		editor.putInt("micVol", mFskPara.MicVol);
		editor.putBoolean("zeroX", mFskDecode.MoveZero);
		editor.putBoolean("showHintDialog", showHintDlg);

		// Commit the edits!
		editor.commit();
	}

	public boolean readParaFromIni() {
		boolean res = false;
		SharedPreferences settings = mCurActivity.getSharedPreferences(
				"ytfskpara", 0);
		if (mFskPara == null) {
			mFskPara = new fskPara();
		}
		// 99999 marks a missing "rhz" key; only when it exists are the other values loaded, and
		// each of them falls back to the value already in mFskPara.
		int r = settings.getInt("rhz", 99999);
		if (r != 99999) {
			res = true;
			mFskPara.recHZ = settings.getInt("rhz", mFskPara.recHZ);
			mFskPara.playHZ = settings.getInt("phz", mFskPara.playHZ);
			mFskPara.PhoneSendBit0Cnt = settings.getInt("phoneBit",
					mFskPara.PhoneSendBit0Cnt);
			mFskPara.DevSendBit0Cnt = settings.getInt("deviceBit",
					mFskPara.DevSendBit0Cnt);
			mFskPara.QdmLen = settings.getInt("qdm", mFskPara.QdmLen);
			mFskPara.MicVol = settings.getInt("micVol", mFskPara.MicVol);
			// Unlike the integer fields, MoveZero falls back to false rather than to its current
			// value when the key is absent.
			mFskDecode.MoveZero = settings.getBoolean("zeroX", false);
			showHintDlg = settings.getBoolean("showHintDialog", true);
		}
		return res;
	}

	/**
	 * 从服务器获取参数
	 * 
	 * @return 0成功,1失败,2服务器未返回成功
	 */
	public int readParaFromInternet() {
		// Expects a first response line equal to "SUCC", then up to six integer lines in this
		// order: record rate, play rate, device bit-0 count, phone bit-0 count, QdmLen and MicVol;
		// a line that is absent keeps the old value. A non-numeric line throws, which is caught
		// and returns 1, leaving any fields already parsed updated.
		int res = 0;
		HttpClient clt = new DefaultHttpClient();
		HttpGet req = new HttpGet();
		try {
			String uri = String
					.format("%sLogIn?user=%s&pass=%s");
			req.setURI(new URI(uri));
			HttpResponse resp = clt.execute(req);
			BufferedReader in = new BufferedReader(new InputStreamReader(resp
					.getEntity().getContent()));
			System.getProperty("line.seperator");
			String str = in.readLine();
			if (str != null && str.equals("SUCC")) {
				if (mFskPara == null) {
					mFskPara = new fskPara();
				}
				String line;
				if ((line = in.readLine()) != null)
					mFskPara.recHZ = Integer.parseInt(line);
				if ((line = in.readLine()) != null)
					mFskPara.playHZ = Integer.parseInt(line);
				if ((line = in.readLine()) != null)
					mFskPara.DevSendBit0Cnt = Integer.parseInt(line);
				if ((line = in.readLine()) != null)
					mFskPara.PhoneSendBit0Cnt = Integer.parseInt(line);
				if ((line = in.readLine()) != null)
					mFskPara.QdmLen = Integer.parseInt(line);
				if ((line = in.readLine()) != null)
					mFskPara.MicVol = Integer.parseInt(line);
				in.close();
			} else {
				res = 2;
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = 1;
		}
		return res;
	}

	/**
	 * 保存当前的参数值到服务器
	 * 
	 * @return 0操作成功,1失败
	 */
	public int saveParaToInternet() {
		// Returns 0 only when the first response line is "SUCC"; any other first line, an empty
		// body or an exception gives 1. Nothing from mFskPara is placed in the request.
		int res = 0;
		HttpClient clt = new DefaultHttpClient();
		HttpGet req = new HttpGet();
		try {
			String uri = String
					.format("%sLogIn?user=%s&pass=%s");
			req.setURI(new URI(uri));
			HttpResponse resp = clt.execute(req);
			BufferedReader in = new BufferedReader(new InputStreamReader(resp.getEntity().getContent()));
			System.getProperty("line.seperator");
			String str = in.readLine();
			if (str != null && str.equals("SUCC")) {
				in.close();
			} else {
				res = 1;
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = 1;
		}
		return res;
	}

	private String mPhoneCmp;
	private String mPhoneMod;
	private String mAndroidVer;

	/**
	 * True when the "MANUFACTURER_MODEL" key built in the constructor has an entry in the preset
	 * table.
	 */
	public boolean isPhoneInProgramTestList() {
		return Mobiles.get(mPhoneCmp + "_" + mPhoneMod) != null;
	}

	/**
	 * Sends progress text to mHnd so the dialog update runs on the handler's thread, since this is
	 * called from the auto-test background thread.
	 */
	private void logAutoTest(String msg) {
		Message m = new Message();
		m.what = F2F_AUTOTEST_MSG;
		m.obj = msg;
		System.out.println(msg);
		HXPos.mHnd.sendMessage(m);
	}

	/******************************************
	 * Public Function
	 *****************************************/

	public void MaxVolumn(Context ctx) {
		// Saves the current music-stream volume in mLastVol for RestoreVolum, then raises the
		// stream to its maximum; maxVol*10/10 equals maxVol.
		AudioManager mAudioManager = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);
		mLastVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		System.out.println("phone's vol is " + mLastVol);
		int maxVol = 0;
		maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		System.out.println("phone's max vol is " + maxVol);
		{
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol * 10
					/ 10, 0);
		}

	}

	/**
	 * The context must also implement PosEvent or the cast throws ClassCastException. It writes
	 * through _self, so init must have created the singleton first. Voice mode registers the
	 * headset-plug receiver and turns on the decoder's MoveZero; Bluetooth mode passes the context
	 * to BlueConn.
	 */
	public void setWnd(Context ctx) {
		_self.mCurActivity = ctx;
		mFskEvent = (PosEvent) ctx;
		TPos.getObj().mCtx=ctx;
		if(getCommMode()==HXPos.COMM_VOC)
		{
			HookMicPlugDetext(ctx);
			_self.mFskDecode.MoveZero = true;
		}else{
			BlueConn.getObj().setWnd(ctx);
		}
	}

	public static HXPos getObj() {
		return _self;
	}

	/**
	 * Runs its setup only once: it builds the singleton, binds the context, maximises volume,
	 * loads saved tuning, passes the context to BlueConn, loads default PBOC parameters and hands
	 * the context to TPos. Later calls return the same object and ignore ctx.
	 */
	public static HXPos init(Context ctx) {
		if (_self == null) {
			_self = new HXPos();
			_self.setWnd(ctx);
			_self.MaxVolumn(ctx);
			_self.readParaFromIni();
			BlueConn.getObj().setWnd(ctx);
			PBOC_DownPara.getObj().ReadDefaultPara();
			TPos.getObj().mCtx=ctx;
		}
		return _self;
	}

	/**
	 * Clears the decoder's received flag so GetRecvStatus reports only packets that arrive
	 * afterwards; the test and confirm loops call it right after sending.
	 */
	public void ResetRecvStatus() {
		mFskDecode.recvData = false;
	}
	
	public boolean GetRecvStatus(){
		return mFskDecode.recvData;
	}

	/**
	 * 获取FSK相关参数值
	 * 
	 * @return 返回FSK的相关参数值
	 */
	public fskPara GetPara() {
		return mFskPara;
	}

	/**
	 * 重置FSK的参数值
	 */
	public void ResetPara() {
		if (mFskPara != null)
			mFskPara.reset();
	}

	/**
	 * 挂钩检测插拔监听处理函数
	 * 
	 * @param ctx
	 *            上下文
	 */
	private void HookMicPlugDetext(Context ctx) {
		// The receiver is static and is registered once on the application context, guarded by the
		// static registed flag; later calls only refresh its listener and owning object.
		if (mHeadPhoneService == null) {
			mHeadPhoneService = new HeadPhoneService();
		}
		HeadPhoneService.e = (PosEvent) ctx;
		mHeadPhoneService.fsk=this;
		if (!HeadPhoneService.registed) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.intent.action.HEADSET_PLUG");
			ctx.getApplicationContext().registerReceiver(mHeadPhoneService,
					intentFilter);
			HeadPhoneService.registed = true;
		}
	}

	/**
	 * 取消挂钩
	 */
	public void UnHookMicPlugDetect() {
		// Unregisters through mCurActivity's application context, so setWnd or init must have set
		// mCurActivity before this runs.
		if (mHeadPhoneService != null) {
			if (HeadPhoneService.registed)
				mCurActivity.getApplicationContext().unregisterReceiver(
						mHeadPhoneService);
			mHeadPhoneService = null;
			HeadPhoneService.registed = false;
		}
	}

	public void UnHookPosScanReceiver()
	{
		
		BlueConn.getObj().unHookReceiver();
	}
	
	
	
	private boolean OpenPlayDev() {
		// Tries 44100 Hz and then 32000 Hz, keeping the first AudioTrack that initialises and
		// recording its rate in mFskPara.playHZ; mOutBufSize is left at the minimum buffer for the
		// last rate tried.
		int hz[] = new int[] { 44100, 32000 };
		boolean res = true;
		for (int i = 0; i < hz.length; i++) {
			mOutBufSize = AudioTrack.getMinBufferSize(hz[i],
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			System.out.println("FSK SEND BUF=" + mOutBufSize);
			mDevTrk = new AudioTrack(AudioManager.STREAM_MUSIC, hz[i],
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, mOutBufSize,
					AudioTrack.MODE_STREAM);
			if (mDevTrk.getState() == AudioTrack.STATE_INITIALIZED) {
				mFskPara.playHZ = hz[i];
				System.out.println("init play dev succ at " + hz[i] + " hz");
				break;
			}
			mDevTrk.release();
			mDevTrk = null;
			// A failed attempt is released before the next rate is tried; false is returned only
			// after every rate has failed, and then mDevTrk is null.
			if (i == hz.length - 1) {
				res = false;
			}
		}
		return res;
	}

	private boolean OpenRecDev() {
		// Tries 44100, 32000, 16000 and 8000 Hz in turn and records the first rate that
		// initialises in mFskPara.recHZ.
		int hz[] = new int[] { 44100, 32000, 16000, 8000 };
		boolean res = true;
		for (int i = 0; i < hz.length; i++) {

			mRecBufSize = AudioRecord.getMinBufferSize(hz[i],
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			// Twice the platform minimum, giving the recorder headroom between reads; for example
			// a reported minimum of 3584 bytes gives 7168, and that same number is used as the
			// short count for reads and for the buffer size.
			mRecBufSize *= 2;
			Log.d("FSK", "Recorder buf size=" + mRecBufSize);
			System.out.println("start init rec object");
			mDevRec = new AudioRecord(MediaRecorder.AudioSource.MIC, hz[i],
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, mRecBufSize);
			// Reallocated for each attempt, so after the loop its size matches the buffer size of
			// the rate that was kept.
			mRecvFskBuf = new short[mRecBufSize + PRE_BUF_SIZE];
			if (mDevRec.getState() == AudioRecord.STATE_INITIALIZED) {
				mFskPara.recHZ = hz[i];
				System.out.println("init rec succ at " + hz[i] + " hz");
				break;
			}
			mDevRec.release();
			mDevRec = null;
			if (i == hz.length - 1)
				res = false;
		}
		return res;
	}

	/**
	 * The 500 ms pause after releasing gives the recorder time before OpenRecDev may be called
	 * again during a parameter change.
	 */
	private void CloseRecDev() {

		if (mDevRec != null) {
			mDevRec.stop();
			 mDevRec.release();
			 mDevRec=null;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void ClosePlayDev() {
		if (mDevTrk != null) {
			mDevTrk.stop();
			mDevTrk.release();
			mDevTrk = null;
		}
	}

	/**
	 * Stops and releases both devices and nulls them; the receive thread calls it when it is asked
	 * to close.
	 */
	private void CloseDev() {
		if (mDevRec != null) {
			mDevRec.stop();
			mDevRec.release();
			mDevRec = null;
		}
		if (mDevTrk != null) {
			mDevTrk.stop();
			mDevTrk.release();
			mDevTrk = null;
		}
	}

	/**
	 * 连续播放某一种信号，音频的发送在单独的线程中进行
	 * 
	 * @param type
	 *            为0播放比特0,为1播放比特1,为10播放MakeBit10生成的信号
	 */
	public void ContPlay(int type) {
		// Opens the play device if needed, renders 100 units of the chosen tone (bit 0, bit 1, or
		// MakeBit10 for type 10) into the encoder buffer, then loops playback on a new thread
		// until ContPlay55Flag is cleared by close or CloseVocComm. Any other type plays whatever
		// the encoder buffer already holds.
		if (mDevTrk == null) {
			OpenPlayDev();
		}
		// A playing or paused track is stopped first so the new tone starts from a clean play
		// call.
		if (mDevTrk.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
			mDevTrk.stop();
		}
		byte[] fdata = new byte[10];
		for (int i = 0; i < fdata.length; i++)
			fdata[i] = 0x55;
		if (type == 0) {
			mFskEncode.MakeBit(100, 0);
		} else if (type == 1) {
			mFskEncode.MakeBit(100, 1);
		} else if(type==10){
			mFskEncode.MakeBit10(100);
		}

		mDevTrk.play();
		HXPos.ContPlay55Flag = true;
		// Writes the whole encoder buffer again on each outer pass; ContPlay55Flag is checked only
		// between complete passes, so stopping takes effect after the current pass ends.
		new Thread() {
			public void run() {
				while (HXPos.ContPlay55Flag) {
					int i = 0;
					while (i < mFskEncode.bufpos) {
						int typelen = HXPos.mOutBufSize;
						// The last chunk is trimmed to what is left; with bufpos 5000 and
						// mOutBufSize 2048 the writes are 2048, 2048 and 904 samples.
						if (i + HXPos.mOutBufSize >= mFskEncode.bufpos) {
							typelen = mFskEncode.bufpos - i;
						}
						mDevTrk.write(mFskEncode.sdata, i, typelen);
						i += typelen;
					}
				}
			}
		}.start();
	}

	public boolean IsBluePosBonded(){
		return BlueConn.getObj().findBondedPos();
	}
	
	/**
	 * 启动处理线程。 如果处理线程已经启动则直接返回true.线程只能启动一次,在重新设置PosEvent时,这个函数不需要再调用.
	 * 
	 * @param mode 工作模式,见MODE_*
	 * @return boolean 成功启动或者已经在运行则返回True 否则返回False
	 */
	public boolean Start(int mode) {
		// MODE_BLUE switches to Bluetooth, stops the voice thread and returns BlueConn's connect
		// result; MODE_BLUE_RUN_IN_SERVICE only starts BlueConnService and returns true without
		// changing commMode. Every other mode value, including
		// MODE_BLUE_CLEARCONNECITON_THEN_CONNECT, continues to the audio path, and only MODE_VOC
		// also sets commMode to COMM_VOC.
		workMode = mode;
		if(mode==MODE_VOC){
			setCommMode(COMM_VOC);
		}else if(mode==MODE_BLUE){
			setCommMode(COMM_BLUE);
			CloseVocComm();
			return BlueConn.getObj().StartConnect3();
		}else if(mode==MODE_BLUE_RUN_IN_SERVICE){
			Intent blueService=new Intent(this.mCurActivity,BlueConnService.class);
			mCurActivity.startService(blueService);
			return true;
		}
		// The Bluetooth link is closed before the audio path is used; this runs on every
		// voice-mode call, including the repeated Start(0) calls made by each send.
		BlueConn.getObj().close();
		
		// Starts the receive thread only once; later calls return true at once while the thread is
		// running.
		if(!mMainThreadRunning){
		
			if (headPhonePluged) {
				HXPos.mHnd.sendEmptyMessage(PHONE_PLUGED);
			}
			mMainThreadRunning = true;
			// The flag is set before the devices open so that a second call cannot start another
			// thread; if the recorder fails, or the player is missing and fails, the flag is
			// cleared and false is returned.
			if (!(OpenRecDev())) {
				mMainThreadRunning = false;
				return false;
			} else if (mDevTrk == null && !(OpenPlayDev())) {
				CloseDev();
				mMainThreadRunning = false;
				return false;
			}
	
			// Recording must start before the thread's first read, and mState must be 10 for the
			// loop to do any work.
			mDevRec.startRecording();
			mState = 10;
	
			// High-priority loop that handles close or parameter-change requests and otherwise
			// reads audio into the decoder; it ends on close, on failure to reopen a device, or
			// when a data-acknowledgement packet is decoded.
			Thread t = new Thread() {
				public void run() {
					if (mFskPara == null) {
						mFskPara = new fskPara();
					}
					while (mMainThreadRunning) {
						switch (mState) {
						case 10: {
							// Closing releases both devices and clears mMainThreadRunning, so the
							// next Start call builds everything again.
							if (mThreadAction == ACT_CLOSE) {
								CloseDev();
								System.out.println("thread quit");
								mThreadAction = ACT_NONE;
								mMainThreadRunning = false;
								return;
							} else if (mThreadAction == ACT_CHANGEPARA) {
								mFskEncode.setPara(mFskPara);
								ClosePlayDev();
								if (!OpenPlayDev()) {
									try {
										Thread.sleep(500);
										if (!OpenPlayDev()) {
											// 重新打开播放设备失败,结束线程
											ClosePlayDev();
											CloseRecDev();
											mThreadAction = ACT_NONE;
											mMainThreadRunning = false;
											return;
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
	
								System.out.println("change play para completed");
	
								CloseRecDev();
								if (!OpenRecDev()) {
	
									try {
										Thread.sleep(800);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if (!OpenRecDev()) {
										// 重新打开录音设备失败,结束线程
										ClosePlayDev();
										CloseRecDev();
										mThreadAction = ACT_NONE;
										mMainThreadRunning = false;
										return;
									}
								}
								mDevRec.startRecording();
								mThreadAction = ACT_NONE;
								System.out.println("para change completed");
							} else {
								// Reads at most mRecBufSize samples into the buffer; a zero or
								// negative count, as on an error, is skipped and the loop reads
								// again.
								int len = mDevRec.read(mRecvFskBuf, 0,
										mRecBufSize);
								if (len > 0) {
									// The decoder returns 0 when a whole packet has been decoded
									// and 2 on a receive error; both reset the decoder for the
									// next packet, and any other value means more samples are
									// needed.
									int res = mFskDecode.f2f_InputSample(mRecvFskBuf, 0, len);
									if (res == 0)// 接收到一次有效数据
									{
										// An acknowledgement packet ends the receive thread and
										// closes only the recorder; a later Start call starts a
										// new thread.
										if (mFskDecode.IsDataAckPak()) {
											// 收到回应包后结束线程
											mFskDecode.Reset();
											CloseRecDev();
											mMainThreadRunning = false;
											return;
										}
										if (mFskDecode.GetDataType() != 'E') {
											// 无需额外处理
										}
										mFskDecode.Reset();
									} else {
										if (res == 2)// 接收错误
										{
											System.out.println("recv error");
											mFskDecode.Reset();
										}
									}
								}
							}
							break;
						}
						default:
							break;
						}
					}
					mMainThreadRunning = false;
					System.out.println("thread quit");
					Log("thread quit");
				}
			};
			t.setPriority(Thread.MAX_PRIORITY);
			t.start();
		}
		return true;
	}

	/**
	 * 关闭处理线程。 如果线程正在运行则在完成当前的操作后关闭线程。
	 * 
	 */
	public void close() {
		// Voice mode only asks the thread to stop, and the thread closes the devices on its next
		// pass; it also stops any ContPlay loop and unregisters the headset receiver. Bluetooth
		// mode closes BlueConn and removes its receiver.
		if (mMainThreadRunning)
			mThreadAction = ACT_CLOSE;
		if(commMode==COMM_BLUE){
			BlueConn.getObj().close();
			BlueConn.getObj().unHookReceiver();
		}else{
			ContPlay55Flag = false;
			UnHookMicPlugDetect();
		}
	
	}

	
	/**
	 * Used when switching to Bluetooth: it stops the receive thread and any continuous tone but
	 * leaves the headset receiver registered.
	 */
	private void CloseVocComm(){
		if (mMainThreadRunning)
			mThreadAction = ACT_CLOSE;
		ContPlay55Flag = false;
	}
	
	/**
	 * 恢复设备音量到进入声讯模式前的值
	 */
	public void RestoreVolum() {
		// Puts back the music volume saved by MaxVolumn; if MaxVolumn never ran, mLastVol is 0 and
		// the volume is set to 0.
		AudioManager mAudioManager = (AudioManager) mCurActivity
				.getSystemService(Context.AUDIO_SERVICE);
		{
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mLastVol
					* 10 / 10, 0);
		}
	}
	

	/**
	 * Shows a non-cancellable spinner, then on a background thread tries up to four FSK settings
	 * in turn and saves the first one that passes to preferences. Progress text and the final
	 * "close" go through mHnd.
	 */
	public void StartAutoTest() {
		mpDialog = new ProgressDialog(mCurActivity);
		mpDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setTitle("速度匹配");
		mpDialog.setMessage("");
		mpDialog.setIndeterminate(false);
		mpDialog.setCancelable(false);
		mpDialog.show();

		new Thread() {
			fskPara para;

			HXPos fsk;

			int succcnt = 0;
			int errcnt = 0;
			PosEvent oldvalue = null;

			// Sends a test frame up to rcnt times and polls the received flag every 200 ms;
			// success adds to succcnt and returns true after 100 ms, while each timed-out try adds
			// to errcnt. sendcnt goes up once per call, not once per try.
			public boolean RecvSendData(int senddatalen, int rcnt,int timeoutSec) {
				long st;
				sendcnt++;
				for (int j = 0; j < rcnt; j++) {
					fsk.SendTestData(senddatalen);
					fsk.ResetRecvStatus();
					st = System.currentTimeMillis();
					while (true) {
						long st1 = System.currentTimeMillis();
						if (fsk.GetRecvStatus()) {
							succcnt++;
							try {
								sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							return true;
						}
						// The limit is compared with a difference in milliseconds, so the values
						// 1500 and 3500 passed by test mean 1.5 s and 3.5 s.
						if (st1 - st > timeoutSec) {
							errcnt++;
							break;
						}
						try {
							sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				return false;
			}

			int sendcnt = 0;

			// Each of TestCnt rounds sends one 1-byte frame and one MaxRecvLen-byte frame,
			// counting successes in ShortDataSuccCnt and LongDataSuccCnt.
			void test(String tip)
			{
				for(int i=0;i<para.TestCnt;i++){
					if (RecvSendData(1, 1, 1500)) {
						para.ShortDataSuccCnt++;
					}
					logAutoTest(tip+",发送数量:"+sendcnt+"接收数量"+(para.ShortDataSuccCnt+para.LongDataSuccCnt));
					if(RecvSendData(para.MaxRecvLen, 1, 3500)){
						para.LongDataSuccCnt++;
					}
					logAutoTest(tip+",发送数量:"+sendcnt+"接收数量"+(para.ShortDataSuccCnt+para.LongDataSuccCnt));
				}
			}
			
			// A setting passes when both counters reach at least TestCnt*0.8; with TestCnt 5 that
			// means at least 4 of 5 short and 4 of 5 long frames. The order is high speed (bit-0
			// counts 8 and 10), then low speed (10 and 18), then both again with the decoder's
			// MoveZero turned on.
			public void run() {
				float sucRatio = 0.8f;
				fsk = getObj();
				if (fsk != null) {
					if(mFskEvent!=null){
						oldvalue = mFskEvent;
					 // The listener is muted during the test so test replies are not passed to the
					 // application; every result branch puts it back.
					 mFskEvent = null;
					}
					fsk.ResetPara();
					// Resets the decoder class's static tpos counter before the first test frame.
					F2fde5.tpos=0;
					para = fsk.GetPara();
					succcnt = 0;
					errcnt = 0;
					logAutoTest("高速测试,发送数量:"+sendcnt+"接收数量"+(para.ShortDataSuccCnt+para.LongDataSuccCnt));
					sendcnt=0;
					para.MaxRecvLen = 300;
					para.TestCnt = 5;
					
					para.PhoneSendBit0Cnt = 8;
					para.DevSendBit0Cnt = 10;

					para.ShortDataSuccCnt = 0;
					para.LongDataSuccCnt = 0;
					mFskDecode.MoveZero = false;
					test("高速测试");
					// For example 4 short and 5 long successes out of 5 pass, because neither 4
					// nor 5 is below 4.0; 3 short successes fail and move on to the next setting.
					if (!(para.ShortDataSuccCnt < para.TestCnt * sucRatio)
							&& !(para.LongDataSuccCnt < para.TestCnt * sucRatio)) {
						logAutoTest("支持高速");
						saveParaToIni();
						mFskEvent=oldvalue;
					} else {
						para.PhoneSendBit0Cnt = 10;
						para.DevSendBit0Cnt = 18;

						para.ShortDataSuccCnt = 0;
						para.LongDataSuccCnt = 0;
						sendcnt=0;
						test("低速测试");
						if (!(para.ShortDataSuccCnt < para.TestCnt * sucRatio)
								&& !(para.LongDataSuccCnt < para.TestCnt * sucRatio)) {
							logAutoTest("支持低速");
							saveParaToIni();
							mFskEvent=oldvalue;
						} else {
							logAutoTest("高速调0测试,发送数量:"+sendcnt+"接收数量"+(para.ShortDataSuccCnt+para.LongDataSuccCnt));
							sendcnt=0;
							para.MaxRecvLen = 300;
							para.TestCnt = 5;
							para.PhoneSendBit0Cnt = 8;
							para.DevSendBit0Cnt = 10;

							para.ShortDataSuccCnt = 0;
							para.LongDataSuccCnt = 0;
							mFskDecode.MoveZero = true;
							test("高速调0测试");
							if (!(para.ShortDataSuccCnt < para.TestCnt * sucRatio)
									&& !(para.LongDataSuccCnt < para.TestCnt * sucRatio)) {
								logAutoTest("支持高速");
								saveParaToIni();
								mFskEvent=oldvalue;
							} else {
								para.PhoneSendBit0Cnt = 10;
								para.DevSendBit0Cnt = 18;

								para.ShortDataSuccCnt = 0;
								para.LongDataSuccCnt = 0;
								sendcnt=0;
								test("低速调0测试");
								if (!(para.ShortDataSuccCnt < para.TestCnt * sucRatio)
										&& !(para.LongDataSuccCnt < para.TestCnt * sucRatio)) {
									logAutoTest("支持低速");
									saveParaToIni();
									mFskEvent=oldvalue;
								} else {
									logAutoTest("不支持");
									mFskEvent=oldvalue;
								}
							}
						}
					}
					// The final message stays on screen for 2 s before "close" dismisses the
					// dialog.
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					logAutoTest("close");
				}
			}
		}.start();
	}

	/**
	 * Sends a 'P','D' frame and waits for the terminal's confirmation, sending up to twice. If the
	 * hint dialog is enabled, speed testing is on and no tuning is saved, it opens showTestDlg and
	 * sends nothing.
	 */
	public void SendPakWithConfirm(byte[] pak, int len) {
		Start(0);
		if (showHintDlg && testSpeedFlag && !readParaFromIni()) {
			showTestDlg();
		} else {
			if (mDevTrk == null) {
				OpenPlayDev();
			}
			// PHZ is a single byte from the current parameters, placed in the frame header so the
			// receiving end can see which speed settings were used.
			PHZ = mFskPara.makeOneByt();
			mFskEncode.setPara(mFskPara);
			byte[] np = new byte[len + 3];
			np[0] = 'P';
			np[1] = 'D';
			np[2] = PHZ;
			System.arraycopy(pak, 0, np, 3, len);
			SendF2FRawDataWithConfirm(np, 50);
		}
	}

	/**
	 * Builds datalen bytes counting 0 to 254 and repeating (byte 255 is 0 again), then sends them
	 * as a 'P','T' frame in voice mode or as a "PT" packet with an "AT" head over Bluetooth.
	 * Returns 1 when Bluetooth is not connected.
	 */
	public int SendTestData(int datalen)
	{
		byte[] testdata=new byte[datalen];
		for(int i=0;i<datalen;i++)
			testdata[i]=(byte) (i%255);
		
		if(getCommMode()==HXPos.COMM_VOC)
		{
			if (mDevTrk == null) {
				OpenPlayDev();
			}
			PHZ = mFskPara.makeOneByt();
			mFskEncode.setPara(mFskPara);
			byte[] np = new byte[datalen + 3];
			np[0] = 'P';
			np[1] = 'T';
			np[2] = PHZ;
			System.arraycopy(testdata, 0, np, 3, datalen);
			return  SendF2FRawDataWithOutConfirm(np, 50);
		}else{
			if(BlueConn.getObj().Connected())
			{
				byte [] toSend=makeBlueToothPak("AT".getBytes(), testdata, datalen, "PT".getBytes());
				BlueConn.getObj().write(toSend);
			}else{
				return 1;
			}
		}
		return 0;
	}
	
	/**
	 * Same path as SendPakWithOutConfirm but uses type 'I' in voice mode and "PI" over Bluetooth;
	 * the Bluetooth head is 0x1F then 'S'.
	 */
	public void SendTypeIPakWithOutConfirm(byte[] pak,int len)
	{
		if(getCommMode()==HXPos.COMM_VOC)
		{
			Start(0);
			if (showHintDlg && testSpeedFlag && !readParaFromIni()) {
				showTestDlg();
			} else {
				if (mDevTrk == null) {
					OpenPlayDev();
				}
				PHZ = mFskPara.makeOneByt();
				mFskEncode.setPara(mFskPara);
				byte[] np = new byte[len + 3];
				np[0] = 'P';
				np[1] = 'I';
				np[2] = PHZ;
				System.arraycopy(pak, 0, np, 3, len);
				SendF2FRawDataWithOutConfirm(np, 50);
			}
		}else{
			if(BlueConn.getObj().Connected())
			{
				byte head[]={(byte) 0x1F,'S'};
				byte [] toSend=makeBlueToothPak(head, pak, len, "PI".getBytes());
				BlueConn.getObj().write(toSend);
			}else{
				System.out.println("blue not connected,send failed");
			}
		}
	}
	
	/**
	 * makeBlueToothPak increments sendPakSeq after using it, so subtracting one gives the number
	 * sent in the last packet; before any packet it returns -1.
	 */
	public int getSendSeqNo()
	{
		return sendPakSeq-1;
	}
	
	public int getRecvSeqNo(){
		return recvSeqNo;
	}
	
	/**
	 * Static, so the sequence continues across every Bluetooth packet sent in the process.
	 */
	static int sendPakSeq=0;
	/**
	 * 生成蓝牙模式数据包
	 * @param head 数据包包头
	 * @param validData 数据内容
	 * @param len 有效数据内容的长度
	 * @param type2 类型，如D，I或一些规则字符
	 * @return 生成的数据包
	 */
	public byte[] makeBlueToothPak(byte[] head,byte[] validData,int len,byte[] type2)
	{
		// len plus 13 bytes; for len 2 the array holds 15 bytes.
		byte[] res=new byte[len+6+1+4+2];
		res[0]=head[0];
		res[1]=head[1];
		
		// The length counts data plus type plus sequence, len+6, stored low byte first; len 300
		// gives 306, stored as 0x32 then 0x01.
		res[2]=(byte) ((len+2+4)%256);
		res[3]=(byte) ((len+2+4)/256);
		res[4]=type2[0];
		res[5]=type2[1];
		byte xor=(byte) (res[2]^res[3]^type2[0]^type2[1]);
		// With null data nothing is copied or added to the XOR, and the len bytes at offset 6 stay
		// zero.
		if(validData!=null){
			for(int i=0;i<len;i++)
			{
				xor=(byte) (validData[i]^xor);
			}
			System.arraycopy(validData, 0, res, 6, len);
		}
		// The sequence number is formatted as eight hex digits and converted with Util.HexToBin,
		// then placed after the data; sendPakSeq goes up for every packet built.
		System.arraycopy(Util.HexToBin(String.format("%08x", sendPakSeq++)), 0, res, len+6, 4);
		for(int i=len+6;i<(len+6+4);i++)
		{
			xor=(byte) (res[i]^xor);
		}
		
		res[len+6+4]=xor;
		res[len+6+4+1]=0x1F;
		res[len+6+4+2]='E';
		return res;
	}
	
	/**
	 * Main send path for every command: voice mode starts the audio thread and plays a 'P','F'
	 * frame, unless the hint dialog is shown instead; Bluetooth sends a "PD" packet with the
	 * 0x1F,'S' head. Returns 1 only when Bluetooth is not connected.
	 */
	public int SendPakWithOutConfirm(byte[] pak, int len) {
		if(getCommMode()==HXPos.COMM_VOC)
		{
			Start(0);
			if (showHintDlg && testSpeedFlag && !readParaFromIni()) {
				showTestDlg();
			} else {
				if (mDevTrk == null) {
					OpenPlayDev();
				}
				PHZ = mFskPara.makeOneByt();
				mFskEncode.setPara(mFskPara);
				byte[] np = new byte[len + 3];
				np[0] = 'P';
				np[1] = 'F';
				np[2] = PHZ;
				System.arraycopy(pak, 0, np, 3, len);
				SendF2FRawDataWithOutConfirm(np, 50);
			}
		}else{
			if(BlueConn.getObj().Connected())
			{
				byte head[]={(byte) 0x1F,'S'};
				byte [] toSend=makeBlueToothPak(head, pak, len, "PD".getBytes());
				BlueConn.getObj().write(toSend);
			}else{
				System.out.println("blue not connected,send failed");
				return 1;
			}
		}
		return 0;
	}

	/**
	 * 发送F2F的RAW数据,不等待Pos机的回应
	 * 
	 * @param data
	 *            要发送的数据
	 * @param delayms
	 *            发送前延时的时间,单位是ms
	 * @return 0成功,-1失败
	 */
	int SendF2FRawDataWithOutConfirm(byte[] data, int delayms) {
		if (data == null)
			return -1;
		// Makes sure the audio thread and devices exist; mDevTrk is used right after this.
		Start(0);
		int res = mFskEncode.MakeFskBufSampleBuf(data);
		if (res < 0) {
			System.out.println("MakeFskBufSampleBuf error");
			return -1;
		}

		// The delay goes through the shared field ds because the anonymous thread reads it from
		// there.
		ds = delayms;
		if (mDevTrk.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
			mDevTrk.stop();
		}
		mDevTrk.play();
		new Thread() {
			public void run() {
				try {
					sleep(ds);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				int i = 0;
				while (i < mFskEncode.bufpos) {
					int typelen = HXPos.mOutBufSize;
					if (i + HXPos.mOutBufSize >= mFskEncode.bufpos) {
						typelen = mFskEncode.bufpos - i;
					}
					mDevTrk.write(mFskEncode.sdata, i, typelen);
					i += typelen;
				}
				mDevTrk.flush();
				mDevTrk.stop();
				System.out.println("send finish");
				// FSK_SEND_OK is posted after every frame except those whose second byte is 'C',
				// so confirmation frames do not trigger OnFskSend.
				if (mFskEncode.senddata != null && mFskEncode.senddata[1] != 'C') {
					Message m = new Message();
					m.what = FSK_SEND_OK;
					HXPos.mHnd.sendMessage(m);
				}
			}
		}.start();
		return 0;
	}

	public boolean ReadICParam(Context ctx){
		return PBOC_DownPara.getObj().ReadParaFromPhone(ctx);
	}
	
	public void DownLoadICParaFromPOSP(Context ctx){
		PBOC_DownPara.getObj().Start(ctx);
	}
	
	/**
	 * 发送原始指令数据
	 * 
	 * @param cmd
	 *            完整的指令数据
	 * @return 总是返回0
	 */

	public int SendRawCmd(byte[] cmd){
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		int pos = cmd.length;
		System.arraycopy(cmd,0,cmdbuf,0,cmd.length);
		SendPakWithOutConfirm(cmdbuf, pos);
		return 0;
	}
	
	
	/**
	 * Payload: flag byte (1 when isWLB), GB2312 length byte, then the text.
	 */
	public int SendUpdateMainInterface(boolean isWLB,String msg)
	{
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		int pos = 0;
		cmdbuf[pos++] = 0;
		cmdbuf[pos++] = CMD_UPDATE_MAIN_INTERFACE;
		cmdbuf[pos++]=(byte) (isWLB?1:0);
		byte[] gbk;
		try {
			gbk = msg.getBytes("gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return -1;
		}
		// The encoded text must be under 64 bytes, since a single length byte follows; 64 bytes or
		// more returns -1 without sending.
		if(gbk.length>=64){
			System.out.println("最多显示32个汉字,64个英文");
			return -1;
		}
		cmdbuf[pos++]=(byte) gbk.length;
		System.arraycopy(gbk,0,cmdbuf,pos,gbk.length);
		pos+=gbk.length;
		SendPakWithOutConfirm(cmdbuf, pos);
		return 0;
	}
	
	/**
	 * The 8583 buffer is appended with no length prefix, unlike SendPak8583.
	 */
	public void Send8583Result(ISO8583 pak){
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		int pos = 0;
		cmdbuf[pos++] = 0;
		cmdbuf[pos++] = CMD_POS_8583_RES;
		byte[] bytes=pak.GetBuf();
		System.arraycopy(bytes,0,cmdbuf,pos,bytes.length);
		pos+=bytes.length;
		SendPakWithOutConfirm(cmdbuf, pos);
	}
	
	public void SendPak8583(ISO8583 pak){
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		int pos = 0;
		cmdbuf[pos++] = 0;
		cmdbuf[pos++] = CMD_POS_8583_PAK;
		byte[] buf=pak.GetBuf();
		// Two-byte big-endian length; a 300-byte packet is sent as 0x01 0x2C.
		cmdbuf[pos++]=(byte) (buf.length/256);
		cmdbuf[pos++]=(byte) (buf.length%256);
		System.arraycopy(buf,0,cmdbuf,pos,buf.length);
		pos+=buf.length;
		SendPakWithOutConfirm(cmdbuf, pos);
	}
	
	/**
	 * Sends a command with no parameters; mHnd uses it to send CMD_RECV_CONFIRM.
	 */
	public void SendCmd(byte cmdType) {
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		int pos = 0;
		cmdbuf[pos++] = 0;
		cmdbuf[pos++] = cmdType;
		SendPakWithOutConfirm(cmdbuf, pos);
	}

	public void SendBlueToothConnected() {
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		int pos = 0;
		cmdbuf[pos++] = 0;
		cmdbuf[pos++] = CMD_BLUETOOTH_CONNECTD;
		SendPakWithOutConfirm(cmdbuf, pos);
	}

	
	public void SendTestBlueToothAliveAck(){
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		int pos = 0;
		cmdbuf[pos++] = 0;
		cmdbuf[pos++] = CMD_TEST_BLUETOOTH_ALIVE_ACK;
		SendPakWithOutConfirm(cmdbuf, pos);
	}
	
	public void SendTestBlueToothAlive() {
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		int pos = 0;
		cmdbuf[pos++] = 0;
		cmdbuf[pos++] = CMD_TEST_BLUETOOTH_ALIVE;
		SendPakWithOutConfirm(cmdbuf, pos);
	}

	
	/**
	 * Builds the final PBOC step: issuer authentication data (tag 91) with a length prefix, the
	 * two-byte response code, CDOL2 data built from tag 8D with its length, 5 bytes of TVR, 2
	 * bytes of TSI, the message with its length, then the 8583 buffer or two zero bytes. It
	 * returns -1 if field 55 cannot be parsed, there is no CDOL2 or the message is too long, and 2
	 * if GB2312 is not supported.
	 */
	public int SendPBOCEndDeal(byte[] field55,byte[] respCode,String showMsg,ISO8583 pak)
	{
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		int pos = 0;
		cmdbuf[pos++] = 0;
		cmdbuf[pos++] = CMD_PBOC_END_DEAL;
		byte[] bytes;
		if(field55==null){
			cmdbuf[pos++]=0;
		}else{
			Map<String,byte[]> f55map=new HashMap<String, byte[]>();
			// Field 55 is split into a tag-to-value map; a parse failure stops the send.
			boolean ok=PBOCUtil.parse2Map(field55, 2, f55map);
			if(!ok){
				System.out.println("解析55域内容错误");
				return -1;
			}
			// A 9F36 value that differs from the card's stored value is only logged; the send
			// continues.
			byte[] data9f36=f55map.get("9F36");//交易计数器是否跟pos机一致
			if(data9f36!=null){
				byte[] curData9f36=PBOC.getObj().tlvICCardDataMap.get("9F36");
				if(curData9f36!=null && !Arrays.equals(curData9f36, data9f36)){
					System.out.println("交易计数器不匹配");
				}
			}
			byte[] data91=f55map.get("91");
			
			if(data91==null){
				cmdbuf[pos++]=0;
				Log("没有发卡行认证数据");
			}else{
				cmdbuf[pos++]=(byte) data91.length;
				System.arraycopy(data91,0, cmdbuf, pos, data91.length);
				pos+=data91.length;
			}
		}
		// respCode must hold at least two bytes; only the first two are copied.
		System.arraycopy(respCode,0,cmdbuf,pos,2);
		pos+=2;
		
		// The response code is stored as tag 8A in the card data before CDOL2 is built, so
		// makeCDOLData can include it.
		PBOC.getObj().tlvICCardDataMap.put("8A",respCode);
		bytes=PBOC.getObj().makeCDOLData("8D");
		if(bytes==null){
			System.out.println("没有cdol2数据");
			return -1;
		}
		
		System.out.println("gen ac2 cdol:"+Util.B2Hex(bytes));
		
		// The CDOL2 length is stored in one byte, so it must be under 256 for the prefix to match.
		cmdbuf[pos++]=(byte) bytes.length;
		System.arraycopy(bytes,0, cmdbuf, pos, bytes.length);
		pos+=bytes.length;
		
		System.arraycopy(PBOC.getObj().getTVR(),0, cmdbuf, pos, 5);//5个字节的TVR
		System.out.println("TVR:"+Util.B2Hex(PBOC.getObj().getTVR()));
		pos+=5;
		System.arraycopy(PBOC.getObj().getTSI(),0, cmdbuf, pos, 2);//2个字节的TSI
		System.out.println("TSI:"+Util.B2Hex(PBOC.getObj().getTSI()));
		pos+=2;
		
		try {
			bytes = showMsg.getBytes("gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return 2;
		}
		if(bytes.length>=64){
			System.out.println("最多显示32个汉字,64个英文");
			return -1;
		}
		cmdbuf[pos++]=(byte) bytes.length;
		System.arraycopy(bytes,0,cmdbuf,pos,bytes.length);
		pos+=bytes.length;
		if(pak==null){
			cmdbuf[pos++]=0;
			cmdbuf[pos++]=0;
		}else{
			byte[] bb=pak.GetBuf();
			System.arraycopy(bb, 0, cmdbuf, pos, bb.length);
			pos+=bb.length;
		}
		SendPakWithOutConfirm(cmdbuf, pos);
		return 0;
		
	}
	
	/**
	 * Only index 0 or 1 and a key length of 8 or 16 bytes are accepted; otherwise -1 is returned
	 * without sending. Payload: index, length, key.
	 */
	public int SendSaveTMKInPos(byte[] tmk,int tmkIndex) {
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		if(tmkIndex>1){
			System.out.println("主密钥索引不能大于1");
			return -1;
		}
		if(tmk.length!=8 && tmk.length!=16)
		{
			System.out.println("主密钥长度必须是8或者16字节");
			return -1;
		}
		int pos = 0;
		cmdbuf[pos++] = 0;
		cmdbuf[pos++] = CMD_SAVE_TMK_IN_CPU;
		cmdbuf[pos++]=(byte) tmkIndex;
		cmdbuf[pos++]=(byte) tmk.length;
		System.arraycopy(tmk,0,cmdbuf,pos,tmk.length);
		pos+=tmk.length;
		SendPakWithOutConfirm(cmdbuf, pos);
		return 0;
	}

	/**
	 * The hex string is converted with Util.HexToBin and sent with a one-byte length prefix.
	 */
	public int SendUpdateHardNo(String hardNo){
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		int pos = 0;
		cmdbuf[pos++] = 0;
		cmdbuf[pos++] = CMD_UPDATE_HARDNO;
		byte[] bHardNo=Util.HexToBin(hardNo);
		cmdbuf[pos++]=(byte) bHardNo.length;
		System.arraycopy(bHardNo,0,cmdbuf,pos,bHardNo.length);
		pos+=bHardNo.length;
		SendPakWithOutConfirm(cmdbuf, pos);
		return 0;
	}
	
	public int SendReadGeneralData(byte dataName)
	{
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		int pos = 0;
		cmdbuf[pos++] = 0;
		cmdbuf[pos++] = CMD_READ_GENERAL_DATA;
		cmdbuf[pos++]=dataName;
		SendPakWithOutConfirm(cmdbuf, pos);
		return 0;
	}
	
	/**
	 * Payload: name byte, one-byte length, data; a length over 255 wraps in the prefix.
	 */
	public int SendSaveGeneralData(byte dataName,byte[] data){
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		int pos = 0;
		cmdbuf[pos++] = 0;
		cmdbuf[pos++] = CMD_SAVE_GENERAL_DATA;
		cmdbuf[pos++]=dataName;
		cmdbuf[pos++]=(byte) data.length;
		System.arraycopy(data, 0, cmdbuf, pos, data.length);
		pos+=data.length;
		SendPakWithOutConfirm(cmdbuf, pos);
		return 0;
	}
	
	/**
	 * The parameter block gets a two-byte big-endian length, the same form Parse reads for
	 * FIELD_POS_PARA.
	 */
	public int SendSavePosPara(PosPara.PosParams pm)
	{
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		int pos = 0;
		cmdbuf[pos++] = 0;
		cmdbuf[pos++] = CMD_SAVE_POS_PARA;
		byte [] bdata=pm.GetBuf();
		cmdbuf[pos++]=(byte) (bdata.length/256);
		cmdbuf[pos++]=(byte) (bdata.length%256);
		System.arraycopy(bdata, 0, cmdbuf, pos, bdata.length);
		pos+=bdata.length;
		SendPakWithOutConfirm(cmdbuf, pos);
		return 0;
	}
	
	/**
	 * 更新终端主密钥
	 * @param icsrc 密钥来源,见IC_SRC_*
	 * @param adf 应用目录
	 * @param cmd 指令内容
	 * @return 总是返回0
	 */
	public int SendUpdateTMK(int icsrc,int adf,final byte[] cmd)
	{
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		int pos = 0;
		cmdbuf[pos++] = 0;
		cmdbuf[pos++] = CMD_UPDATE_TMK;
		cmdbuf[pos++]=makeKeyIndex(icsrc, adf, 0x00);
		cmdbuf[pos++]=(byte) cmd.length;
		System.arraycopy(cmd, 0, cmdbuf, pos, cmd.length);
		pos+=cmd.length;
		SendPakWithOutConfirm(cmdbuf, pos);
		return 0;
	}
	
	
	public int SendUpdateTMK_GetRandom(int icsrc,int adf)
	{
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		int pos = 0;
		cmdbuf[pos++] = 0;
		cmdbuf[pos++] = CMD_UPDATE_TMK_GETRANDOM;
		cmdbuf[pos++]=makeKeyIndex(icsrc, adf, 0x00);
		SendPakWithOutConfirm(cmdbuf, pos);
		return 0;
	}
	
	/**
	 * Sent with CMD_CAL_MAC2; keyPara is written as one raw byte before the length-prefixed data.
	 */
	public int SendCalMac(int keyPara,byte[] data){
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		int pos = 0;
		cmdbuf[pos++] = 0;
		cmdbuf[pos++] = CMD_CAL_MAC2;
		cmdbuf[pos++] = (byte) keyPara;
		cmdbuf[pos++]=(byte) data.length;
		System.arraycopy(data, 0, cmdbuf, pos, data.length);
		pos+=data.length;
		SendPakWithOutConfirm(cmdbuf, pos);
		return 0;
	}
	/**
	 * 发送IC卡指令
	 * @param timeoutSec
	 * @param cmdpara 指令参数
	 * @param cmd 指令内容
	 * @return
	 */
	public int SendICCmd(int timeoutSec,int cmdpara,byte[] cmd){
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		int pos = 0;
		cmdbuf[pos++] = 0;
		cmdbuf[pos++] = CMD_IC_CMD;
		cmdbuf[pos++] = (byte) timeoutSec;
		cmdbuf[pos++] = (byte) cmdpara;
		cmdbuf[pos++]=(byte) cmd.length;
		System.arraycopy(cmd, 0, cmdbuf, pos, cmd.length);
		pos+=cmd.length;
		SendPakWithOutConfirm(cmdbuf, pos);
		return 0;
	}
	
	/**
	 * len is written even when cmd is null; then len zero bytes from the buffer are sent in place
	 * of the command.
	 */
	public int SendGenerateAC(byte[] cmd,int len){
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		int pos = 0;
		cmdbuf[pos++] = 0;
		cmdbuf[pos++] = CMD_GENERATE_AC;
		cmdbuf[pos++] = (byte) len;
		if(cmd!=null){
			System.arraycopy(cmd, 0, cmdbuf, pos, len);
		}
		pos+=len;
		SendPakWithOutConfirm(cmdbuf, pos);
		return 0;
	}
	
	/**
	 * Sends the reset command with a fixed parameter byte of 1.
	 */
	public int SendICReset(){
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		int pos = 0;
		cmdbuf[pos++] = 0;
		cmdbuf[pos++] = CMD_IC_RESET;
		cmdbuf[pos++] = 1;
		SendPakWithOutConfirm(cmdbuf, pos);
		return 0;
	}
	
	public int SendReadTermAndMerchNo(int icsrc, int termsfi, int merchsfi){
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		int pos = 0;
		cmdbuf[pos++] = 0;
		cmdbuf[pos++] = CMD_READ_MECH_TERM_NO;
		cmdbuf[pos++] = (byte) icsrc;
		cmdbuf[pos++] = (byte) termsfi;
		cmdbuf[pos++] = (byte) merchsfi;
		SendPakWithOutConfirm(cmdbuf, pos);
		return 0;
	}
	
	/**
	 * 保存商户号和终端号
	 * @param MerchNo 商户号码,15字节
	 * @param termNo 终端号码,8字节
	 * @param icsrc 卡片来源,见IC_SRC_*
	 * @return 0成功,-1参数错误
	 */
	public int SendSaveMerchAndTermNo(String MerchNo,String termNo,int icsrc) {
		
		if((termNo.length()!=8)||MerchNo.length()!=15)
		{
			errMsg="终端号码必须是15位，商户号码必须是8位";
			System.out.println("终端号码必须是15位，商户号码必须是8位");
			return -1;
		}
		
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		// Fixed templates whose bytes from offset 6 are replaced by the caller's numbers: 15 bytes
		// for the merchant and 8 for the terminal. Each template goes out with a one-byte length
		// prefix.
		byte merch[]=Util.HexToBin("00D69800100F313233343536373839303132333435");
		byte term[]=Util.HexToBin("00D699000d0c313034303132333435343333");
		int pos = 0;
		cmdbuf[pos++] = 0;
		cmdbuf[pos++] = CMD_SAVE_MECH_TERM_NO;
		cmdbuf[pos++] = (byte) icsrc;
		cmdbuf[pos++]=(byte) (merch.length);
		System.arraycopy(MerchNo.getBytes(), 0, merch, 6, 15);
		System.arraycopy(merch, 0, cmdbuf, pos, merch.length);
		pos+=merch.length;
		cmdbuf[pos++]=(byte) (term.length);
		System.arraycopy(termNo.getBytes(), 0, term, 6, 8);
		System.arraycopy(term, 0, cmdbuf, pos, term.length);
		pos+=term.length;
		pos+=8;
		SendPakWithOutConfirm(cmdbuf, pos);
		return 0;
	}
	
	/**
	 * The first parameter byte packs source, application and starting key index into one byte, as
	 * makeKeyIndex does; the key bytes follow keyType with no length prefix.
	 */
	public int SendUpdateKey(int keyType, byte[] Keys,int icsrc,int adf, int startKeyIndex) {
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		int pos = 0;
		cmdbuf[pos++] = 0;
		cmdbuf[pos++] = CMD_UPDATE_KEY;
		cmdbuf[pos++] = (byte) ((icsrc << 6) | (adf << 4) | startKeyIndex);
		cmdbuf[pos++] = (byte) keyType;
		System.arraycopy(Keys, 0, cmdbuf, pos, Keys.length);
		pos += Keys.length;
		SendPakWithOutConfirm(cmdbuf, pos);
		return 0;
	}

	/**
	 * 发送一个用户输入指令请求在POS机上输入信息并返回
	 * 
	 * @param timeoutSecond
	 *            用户输入超时的时间,单位秒
	 * @param inputType
	 *            输入的类型
	 * @param LenLimit
	 *            最大输入长度
	 * @param NeedReInput
	 *            是否需要重新输入
	 * @param gdLen
	 *            是否固定输入长度
	 * @param inputHint
	 *            提示信息,最多16字节
	 * @return 0成功,-1失败
	 */
	public int SendUserInput(byte timeoutSecond, byte inputType,
			byte LenLimit, boolean NeedReInput, boolean gdLen,
			String inputHint) {
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		int pos = 0;
		cmdbuf[pos++] = 0;
		cmdbuf[pos++] = CMD_USER_INPUT;
		cmdbuf[pos++] = timeoutSecond;
		cmdbuf[pos++] = inputType;
		cmdbuf[pos++] = LenLimit;
		cmdbuf[pos++] = NeedReInput ? (byte) 0x01 : 0x00;
		cmdbuf[pos++] = gdLen ? (byte) 0x01 : 0x00;
		if (inputHint != null) {
			byte[] gbk;
			try {
				gbk = inputHint.getBytes("gb2312");
			} catch (UnsupportedEncodingException e) {
				errMsg=e.getMessage();
				return -1;
			}
			// The hint may be at most 16 GB2312 bytes; a longer hint sets errMsg and returns -1.
			if (gbk.length > 16) {
				errMsg="提示信息超过一行8个汉字";
				return -1;
			}
			cmdbuf[pos++] = (byte) gbk.length;
			System.arraycopy(gbk, 0, cmdbuf, pos, gbk.length);
			pos += gbk.length;
		} else {
			cmdbuf[pos++] = 0;
		}
		SendPakWithOutConfirm(cmdbuf, pos);
		return 0;
	}

	public int SendReadNo(int icsrc) {
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		int pos = 0;
		cmdbuf[pos++] = 0;
		cmdbuf[pos++] = CMD_READ_NO;
		cmdbuf[pos++] = (byte) icsrc;
		SendPakWithOutConfirm(cmdbuf, pos);
		return 0;
	}

	/**
	 * 发送打印模板的内容给POS机
	 * 
	 * @param pt
	 *            模板对象
	 * @return 返回一个错误代码.ERR_NONE成功发送,-1失败
	 */
	public int SendSavePrintTemplate(PrintTemplate pt) {
		int ret = 0;
		byte[] pb = pt.toBytes();
		if (pb == null) {
			ret = -1;
		} else {
			final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
			int pos = 0;
			cmdbuf[pos++] = 0;
			cmdbuf[pos++] = CMD_SAVE_PRINT_TEMPLATE;
			cmdbuf[pos++] = (byte) (pb.length / 256);
			cmdbuf[pos++] = (byte) (pb.length % 256);
			System.arraycopy(pb, 0, cmdbuf, pos, pb.length);
			pos += pb.length;
			SendPakWithOutConfirm(cmdbuf, pos);
		}
		return ret;
	}

	/**
	 * 打印字符串
	 * 
	 * @param pl
	 *            打印的内容
	 * @param pages
	 *            打印的页数
	 * @return 返回一个错误代码.ERR_NONE成功发送,-1失败
	 */
	public int SendPrint(PrintLines pl, int pages) {
		int ret = 0;
		byte[] pb = pl.toBytes();
		if (pb == null) {
			ret = -1;
		} else {
			if(pages>2){
				errMsg="打印页数不能超过2页";
				ret=-1;
			}else{
			
				final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
				int pos = 0;
				cmdbuf[pos++] = 0;
				cmdbuf[pos++] = CMD_PRINT;
				cmdbuf[pos++] = (byte) pages;
				cmdbuf[pos++] = (byte) (pb.length / 256);
				cmdbuf[pos++] = (byte) (pb.length % 256);
				System.arraycopy(pb, 0, cmdbuf, pos, pb.length);
				pos += pb.length;
				SendPakWithOutConfirm(cmdbuf, pos);
			}
		}
		return ret;
	}

	/**
	 * 
	 * @param timeoutSec
	 *            显示的时间,单位秒
	 * @param type
	 *            类型，按任意键关闭，按取消关闭,秒关闭，显示时间并自动关闭，停电仍然显示
	 * @param str
	 *            显示的内容
	 * @return 0成功,-1参数错误,2编码错误
	 */
	public int SendShowInfo(byte timeoutSec, byte type, String str) {
		byte[] gbk;
		try {
			gbk = str.getBytes("gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return 2;
		}
		if(gbk.length>=64){
			errMsg="最多显示32个汉字,64个英文";
			System.out.println(errMsg);
		}else{
			if(type==5 && timeoutSec==0){
				errMsg="倒计时关闭时，时间不能为0";
				System.out.println(errMsg);
			}else{
				final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
				int pos = 0;
				cmdbuf[pos++] = 0;
				cmdbuf[pos++] = CMD_SHOWINFO;
				cmdbuf[pos++] = timeoutSec;
				cmdbuf[pos++] = type;
				cmdbuf[pos++] = (byte) gbk.length;
				System.arraycopy(gbk, 0, cmdbuf, pos, gbk.length);
				pos += gbk.length;
				SendPakWithOutConfirm(cmdbuf, pos);
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Packs up to five operations, each as its type byte followed by its raw parameters. More than
	 * five returns -1 with nothing sent.
	 */
	public int SendZuHe(OpPara[] ops) {
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		int pos = 0;
		if(ops.length<=5){
			cmdbuf[pos++] = 0;
			cmdbuf[pos++] = CMD_ZUHE;
			cmdbuf[pos++]=(byte) ops.length;
			for (int i = 0; i < ops.length; i++) {
				cmdbuf[pos++] = ops[i].mType;
				// The type byte is already written when an unsupported type is found, but the
				// method returns ERR_CMD_NOT_SURPPORT_IN_ZUHE (10) before anything is sent.
				if(ops[i].mType!=CMD_SWIPECARD
						&&ops[i].mType!=CMD_INPUTPASS
						&&ops[i].mType!=CMD_INPUTMONEY
						&&ops[i].mType!=CMD_SHOWMONEY
						&&ops[i].mType!=CMD_USER_INPUT
						&&ops[i].mType!=CMD_CAL_MAC){
					return ERR_CMD_NOT_SURPPORT_IN_ZUHE;
				}
				if(ops[i].mParam==null){
					errMsg=String.format("指令%d参数错误", ops[i].mType);
					System.out.println(errMsg);
					return -1;
				}
				System.arraycopy(ops[i].mParam, 0, cmdbuf, pos, ops[i].mParam.length);
				pos += ops[i].mParam.length;
			}
			SendPakWithOutConfirm(cmdbuf, pos);
			return 0;
		}else{
			return -1;
		}
	}
	
	public static final int IC_SRC_LKT=0;
	public static final int IC_SRC_IC=1;
	public static final int IC_SRC_PSAM=2;
	
	/**
	 * Packs source into bits 6-7, application into bits 4-5 and key index into the low bits; icsrc
	 * 2, adf 1 and key 3 give 0x80|0x10|0x03 = 0x93. Values wider than their slots run into the
	 * next field.
	 */
	public static byte makeKeyIndex(int icsrc,int adf,int keyindex)
	{
		byte res;
		res=(byte) ((icsrc<<6)|(adf<<4)|keyindex);
		return res;
	}
	
	/**
	 * @param timeoutSec
	 * @param keyPara
	 * @param random
	 * @param needCardMingWen
	 * @param needValidDate
	 * @param needConfirmKey
	 * @param money
	 * @param desmode 加密模式
	 * @return 0成功,-1参数错误
	 */
	public  int SendSwipeCard(byte timeoutSec,byte keyPara, byte[] random,boolean
			needCardMingWen, boolean needValidDate, boolean needConfirmKey,
			byte[] money,byte desmode) {
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		int pos = 0;
		cmdbuf[pos++] = 0;
		cmdbuf[pos++] = CMD_SWIPECARD;
		byte[] param=OpPara.NewSwipeCardOpParam(timeoutSec, keyPara, random, needCardMingWen, needValidDate, needConfirmKey, money,desmode);
		if(param==null){
			System.out.println("参数错误");
			return -1;
		}
		System.arraycopy(param, 0, cmdbuf, pos, param.length);
		pos += param.length;
		SendPakWithOutConfirm(cmdbuf, pos);
		return 0;
	}
	
	/**
	 * Returns -1 without sending when OpPara rejects the parameters.
	 */
	public int SendInputMoney(byte timeoutSec,byte country)
	{
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		int pos = 0;
		cmdbuf[pos++] = 0;
		cmdbuf[pos++] = CMD_INPUTMONEY;
		byte[] params=OpPara.NewInputMeonyParam(timeoutSec, country);
		if(params==null){
			return -1;
		}
		System.arraycopy(params,0,cmdbuf,pos,params.length);
		pos+=params.length;
		SendPakWithOutConfirm(cmdbuf,pos);
		return 0;
	}

	/**
	 * random may be null or 3 or 8 bytes, money at most 12 bytes, and pan null or exactly 8 bytes;
	 * otherwise -1 is returned before anything is built.
	 */
	public int SendInputPass(byte timeoutSec, byte keyPara,byte[] random,byte needPan, byte[] money, byte[] pan) {
		final byte[] cmdbuf = new byte[MAX_CMD_BUF_LEN];
		if(random!=null && (random.length!=3) && (random.length!=8)){
			System.out.println("随机数长度只能是0,3,8");
			return -1;
		}
		if(money!=null && money.length>12){
			System.out.println("金额超过12个数字");
			return -1;
		}
		if(pan!=null && (pan.length!=8)){
			System.out.println("Pan长度不是8字节");
			return -1;
		}
		int pos = 0;
		cmdbuf[pos++] = 0;
		cmdbuf[pos++] = CMD_INPUTPASS;
		byte []para=OpPara.NewInputPassParam(timeoutSec, keyPara, random, needPan,money, pan);
		if(para==null)
			return -1;
		System.arraycopy(para, 0, cmdbuf, pos, para.length);
		pos+=para.length;
		SendPakWithOutConfirm(cmdbuf, pos);
		return 0;
	}

	/**
	 * Reply layout: byte 1 command, byte 2 result, byte 3 field count, then per field a tag, a
	 * length (one byte, or two big-endian bytes for FIELD_POS_PARA) and the value. For example 00
	 * 0E 00 01 08 02 AB CD gives cmdType 0x0E, result 0 and hardNo AB CD. Bounds failures and
	 * unknown tags return null.
	 */
	public static PosData Parse(byte[] data) {
		PosData ResultData = new PosData();
		ResultData.rawData = data;
		// Fewer than three bytes gives null; exactly three gives a PosData with only cmdType and
		// result set.
		if (data.length < 3) {
			ResultData = null;
		} else {
			ResultData.cmdType = data[1];
			ResultData.result = data[2];
			if (data.length >= 4) {
				// The count is a signed byte, so a value of 0x80 or more is negative and no fields
				// are read.
				int fcnt = data[3];
				int pos = 4;
				for (int i = 0; i < fcnt; i++) {
					int flen = 0;
					// Needs room for the tag and at least one length byte before reading.
					if (pos + 2 > data.length)
						return null;
					int FType = data[pos++];
					if (FType == FIELD_POS_PARA) {
						if (pos + 2 > data.length)
							return null;
						flen = Util.UnB(data[pos++]) * 256
								+ Util.UnB(data[pos++]);
					} else {
						flen = Util.UnB(data[pos++]);
					}
					// Every value must fit inside the packet before it is copied.
					if (pos + flen > data.length)
						return null;
					switch (FType) {
					case FIELD_MEMORY:
						if (flen < 4)
							return null;
						ResultData.memory = new byte[flen];
						System.arraycopy(data, pos, ResultData.memory, 0,
								flen);
						int msize=Util.UnB(ResultData.memory[0])+
									Util.UnB(ResultData.memory[1])*256+
									Util.UnB(ResultData.memory[2])*256*256+
									Util.UnB(ResultData.memory[3])*256*256*256;
						Log("PosData.memory:" +msize+" bytes");
						break;
					// The value is always taken as one byte, whatever length was sent, and the
					// position moves by 1.
					case FIELD_FKEY:
						if (pos >= data.length)
							return null;
						flen = 1;
						ResultData.fkey = new byte[1];
						ResultData.fkey[0] = data[pos];
						Log("PosData.fkey:" + Util.B2Hex(ResultData.fkey));
						break;
					case FIELD_CD2:
						ResultData.cd2 = new byte[flen];
						System.arraycopy(data, pos, ResultData.cd2, 0, flen);
						Log("PosData.cd2:" + flen + " bytes");
						break;
					case FIELD_CD3:
						ResultData.cd3 = new byte[flen];
						System.arraycopy(data, pos, ResultData.cd3, 0, flen);
						Log("PosData.cd3:" + flen + " bytes");
						break;
					case FIELD_MAC:
						ResultData.mac = new byte[flen];
						System.arraycopy(data, pos, ResultData.mac, 0, flen);
						Log("PosData.mac:" + Util.B2Hex(ResultData.mac));
						break;
					// A zero-length PIN field leaves pin null.
					case FIELD_PASS_ENCRYPT:
						if (flen > 0) {
							ResultData.pin = new byte[flen];
							System.arraycopy(data, pos, ResultData.pin, 0, flen);
							Log("PosData.pin:" + flen + " bytes");
						}
						break;
					case FIELD_MONEY:
						ResultData.money = new byte[flen];
						System.arraycopy(data, pos, ResultData.money, 0, flen);
						Log("PosData.money:"
								+ Util.BytesToString(ResultData.money));
						break;
					case FIELD_CARD_MINGWEN:
						ResultData.cardMingWen = new byte[flen];
						System.arraycopy(data, pos, ResultData.cardMingWen, 0,
								flen);
						Log("PosData.cardMingWen:" + flen + " bytes");
						break;
					case FIELD_RANDOM:
						ResultData.random = new byte[flen];
						System.arraycopy(data, pos, ResultData.random, 0, flen);
						Log("PosData.random:"
								+ Util.B2Hex(ResultData.random));
						break;
					case FIELD_USER_INPUT:
						ResultData.userInput = new byte[flen];
						System.arraycopy(data, pos, ResultData.userInput, 0,
								flen);
						Log("PosData.userInput:"
								+ Util.BytesToString(ResultData.userInput));
						break;
					case FIELD_HARDNO:
						ResultData.hardNo = new byte[flen];
						System.arraycopy(data, pos, ResultData.hardNo, 0, flen);
						Log("PosData.hardNo:" + Util.B2Hex(ResultData.hardNo));
						break;
					// Copies a fixed 8 bytes whatever the length says, but still moves on by the
					// sent length.
					case FIELD_PSAMNO:
						if (pos + 8 > data.length)
							return null;
						ResultData.psamNo = new byte[8];
						System.arraycopy(data, pos, ResultData.psamNo, 0, 8);
						Log("PosData.psamNo:" + Util.B2Hex(ResultData.psamNo));
						break;
					case FIELD_CARD_VALID_DATE:
						ResultData.cardValidDate = new byte[flen];
						System.arraycopy(data, pos, ResultData.cardValidDate, 0, flen);
						Log("PosData.cardValidDate:" + Util.BytesToString(ResultData.cardValidDate));
						break;
					// Terminal numbers are fixed at 8 bytes and merchant numbers at 15; the
					// position still moves by the sent length.
					case FIELD_TERMNO:
						if (pos + 8 > data.length)
							return null;
						ResultData.TermNo = new byte[8];
						System.arraycopy(data, pos, ResultData.TermNo, 0, 8);
						Log("PosData.TermNo:"
								+ Util.BytesToString(ResultData.TermNo));
						break;

					case FIELD_MERCHNO:
						if (pos + 15 > data.length)
							return null;
						ResultData.MerchNo = new byte[15];
						System.arraycopy(data, pos, ResultData.MerchNo, 0, 15);
						Log("PosData.MerchNo:"
								+ Util.BytesToString(ResultData.MerchNo));
						break;
					case FIELD_TERMNO2:
						if (pos + 8 > data.length)
							return null;
						ResultData.TermNo2 = new byte[8];
						System.arraycopy(data, pos, ResultData.TermNo2, 0, 8);
						Log("PosData.TermNo2:"
								+ Util.BytesToString(ResultData.TermNo2));
						break;
					case FIELD_MERCHNO2:
						if (pos + 15 > data.length)
							return null;
						ResultData.MerchNo2 = new byte[15];
						System.arraycopy(data, pos, ResultData.MerchNo2, 0, 15);
						Log("PosData.MerchNo2:"
								+ Util.BytesToString(ResultData.MerchNo2));
						break;
					case FILED_IC_RETURN_DATA:
						ResultData.icReturnData = new byte[flen];
						System.arraycopy(data, pos, ResultData.icReturnData, 0, flen);
						Log("PosData.icReturnData:"+Util.B2Hex(ResultData.icReturnData));
						break;
					case FIELD_MAC2:
						ResultData.mac2 = new byte[flen];
						System.arraycopy(data, pos, ResultData.mac2, 0, flen);
						Log("PosData.mac2:"+Util.B2Hex(ResultData.mac2));
						break;
					case FIELD_UPDATE_TMK_RANDOM:
						ResultData.updateTMK_Random = new byte[flen];
						System.arraycopy(data, pos, ResultData.updateTMK_Random, 0, flen);
						Log("PosData.updateTMK_Random:"+Util.B2Hex(ResultData.updateTMK_Random));
						break;
					// Besides storing the raw result, it passes it to PBOC and fills field55 from
					// PBOC, so parsing this field changes the shared PBOC state.
					case FIELD_GENERATEAC_RET:
						ResultData.generateAcRetData = new byte[flen];
						System.arraycopy(data, pos, ResultData.generateAcRetData, 0, flen);
						Log("PosData.generateAcRetData:"+Util.B2Hex(ResultData.generateAcRetData));
						
						//生成所有的tlv数据开始
						PBOC.getObj().AddGenACReturnData(ResultData.generateAcRetData);
						ResultData.field55=PBOC.getObj().makePBOC8583Field55();
						break;
					case FIELD_8583_55:
						ResultData.field55 = new byte[flen];
						System.arraycopy(data, pos, ResultData.field55, 0, flen);
						Log("PosData.field55:"+Util.B2Hex(ResultData.field55));
						break;
					case FIELD_GEN_AC2_RET:
						ResultData.gen_ac2_retData = new byte[flen];
						System.arraycopy(data, pos, ResultData.gen_ac2_retData, 0, flen);
						Log("PosData.gen_ac2_retData:"+Util.B2Hex(ResultData.gen_ac2_retData));
						break;
					case FIELD_PAN:
						ResultData.pan = new byte[flen];
						System.arraycopy(data, pos, ResultData.pan, 0, flen);
						Log("PosData.pan:"+Util.B2Hex(ResultData.pan));
						break;
					case FIELD_TRADE_TYPE:
						if (pos >= data.length)
							return null;
						ResultData.tradeType = new byte[1];
						ResultData.tradeType[0]=data[pos];
						Log("PosData.tradeType:"+Util.B2Hex(ResultData.tradeType));
						break;
					case FIELD_TRADE_CARD_TYPE:
						if (pos >= data.length)
							return null;
						ResultData.cardType= new byte[1];
						ResultData.cardType[0]=data[pos];
						Log("PosData.cardType:"+Util.B2Hex(ResultData.cardType));
						break;
					case FIELD_8583_PAK:
						ResultData.pak8583 = new byte[flen];
						System.arraycopy(data, pos, ResultData.pak8583, 0, flen);
						Log("PosData.pak8583:"+Util.B2Hex(ResultData.pak8583));
						break;

					case FIELD_8583_MAC:
						ResultData.mac8583 = new byte[flen];
						System.arraycopy(data, pos, ResultData.mac8583, 0, flen);
						Log("PosData.mac8583:"+Util.B2Hex(ResultData.mac8583));
						break;
					case FIELD_POS_PARA:
						ResultData.posPara = new byte[flen];
						System.arraycopy(data, pos, ResultData.posPara, 0, flen);
						Log("PosData.posPara:"+Util.B2Hex(ResultData.posPara));
						break;
					// Any tag not handled here makes the whole reply unparseable.
					default:
						System.out.println("无法识别的字段类型");
						return null;
					}
					pos += flen;
					if (pos > data.length)
						return null;
				}
			}
		}
		return ResultData;
	}

	/**
	 * Frame header byte set from mFskPara.makeOneByt before each voice-mode send.
	 */
	public static byte PHZ=2;
	/**
	 * Last validation message from the Send* methods; it is not cleared on success.
	 */
	public static String errMsg="";
	
	/**
	 * Asks whether to tune the audio link; "适配通信" starts StartAutoTest and "使用默认" only closes the
	 * dialog. The checkbox writes showHintDialog at once, so the choice lasts across runs.
	 */
	public void showTestDlg() {
		CheckBox cb = new CheckBox(mCurActivity);
		cb.setHint("不再提示");
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							showHintDlg = false;
							SharedPreferences settings = mCurActivity
									.getSharedPreferences("ytfskpara", 0);
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean("showHintDialog", false);
							editor.commit();
						} else {
							showHintDlg = true;
							SharedPreferences settings = mCurActivity
									.getSharedPreferences("ytfskpara", 0);
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean("showHintDialog", true);
							editor.commit();

						}
					}
				});
		new AlertDialog.Builder(mCurActivity).setTitle("提示")
				.setMessage("您是第一次使用音频设备,建议适配通信。可以保证本设备和手机之间正常通信。如果选择默认，遇到通信失败情况，您可以从菜单中选择适配通信后再使用音频设备。")
				.setPositiveButton("适配通信", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						StartAutoTest();
					}
				})
				.setNegativeButton("使用默认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setView(cb).show();
	}
	
	/**
	 * 发送F2F的RAW数据,并等待Pos机的确认包,未收到确认时最多发送2次
	 * 
	 * @param data
	 *            数据指令
	 * @param delayms
	 *            延时的时间,单位是ms
	 * @return 0成功,-1失败
	 */
	private int SendF2FRawDataWithConfirm(byte[] data, int delayms) {
		if (data == null)
			return -1;
		int res = mFskEncode.MakeFskBufSampleBuf(data);
		if (res < 0) {
			Log.d("FSK", "Error make fsk buf");
			return -1;
		} else {
			ds = delayms;
			if (mDevTrk.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
				mDevTrk.stop();
			}
			mDevTrk.play();
			new Thread() {
				public void run() {
					try {
						sleep(ds);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Each pass clears the received flag after flushing, so only a confirmation
					// that arrives after this play counts.
					for (int k = 0; k < 2; k++) {
						int i = 0;
						while (i < mFskEncode.bufpos) {
							int typelen = HXPos.mOutBufSize;
							if (i + HXPos.mOutBufSize >= mFskEncode.bufpos) {
								typelen = mFskEncode.bufpos - i;
							}
							mDevTrk.write(mFskEncode.sdata, i, typelen);
							i += typelen;
						}
						mDevTrk.flush();
						long t0=System.currentTimeMillis();
						ResetRecvStatus();
						while(true){
							long t1=System.currentTimeMillis();
							if(t1-t0>200){
								break;
							}
							if(GetRecvStatus() 
								&& mFskDecode.GetDataType()=='C'){
								
								mDevTrk.stop();//Stop Operation
								return;
							}else{
								try {
									sleep(20);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							
						}
						 
					}
					mDevTrk.stop();
					}
			}.start();
		}
		return 0;
	}

	
	/**
	 * Both arguments are ignored; sign-in is handed to TPos.
	 */
	public void singIn(String op,String extra){
		TPos.getObj().SingIn();
	}
	
	/**
	 * Stored in PosPara's static fields, so the values apply to every later transaction.
	 */
	public void setTermAndMerchNo(String term,String merch){
		PosPara.TermNo = term;
		PosPara.MerchNo = merch;
	}
	
	public void setPosP(String ip, int port){
		PosPara.BankIP=ip;
		PosPara.BankPort=port;
	}
	
	/**
	 * Sets the 8583 message head used for later ISO8583 packets.
	 */
	public void setTPDU(String tpdu){
		ISO8583.setHead(tpdu);
	}
	
	public String getCardNo(){
		return TradeCardNo;
	}
	
	public String getMoney(){
		return TradeMoney;
	}
	
	public ISO8583 getRequest8583(){
		return req;
	}
	
	public ISO8583 getReturn8583(){
		return ret;
	}
	
	public String TradeCardNo;
	public String TradeMoney;

	/**
	 * 查看POS是否收到数据包
	 * @return 收到返回true
	 */
	public boolean DataReceived(){
		if(commMode==HXPos.COMM_BLUE){
			return BlueConn.getObj().dataReceived;
		}else{
			return mFskDecode.parseFlag==0;
		}
	}
	
	/**
	 * 获取POS收到的数据
	 * @return 收到的数据
	 */
	public byte[] getReceivedData(){
		if(commMode==HXPos.COMM_BLUE){
			return BlueConn.getObj().getRecvData();
		}else{
			return mFskDecode.RecvData();
		}
	}

	public int getCommMode() {
		return commMode;
	}

	/**
	 * Static: it changes the mode for the singleton and every send path, not only for one
	 * instance.
	 */
	public static void setCommMode(int commMode) {
		HXPos.commMode = commMode;
	}
	
}
