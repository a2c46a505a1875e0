/*
 * Runs card-terminal requests on background threads and reports each outcome through one shared
 * Handler. Each asynchronous method starts its own thread, checks its arguments (throwing
 * MPOSException code 4 when they are invalid), calls the static MPOSCommand, and then posts either
 * a success message through sendResult or an error through sendError. The static mHandler unpacks
 * the Bundle and calls the matching method of the MPOSControllerCallback carried in msg.obj. The
 * firmware update is a three-step state machine (start, resumable chunked data, finish) kept in
 * the instance fields step, expectedOffset, lastPro and isExist. The PSAM, merchant and
 * terminal-ID readers run synchronously on the caller's thread, and the Bluetooth methods pass
 * straight through to a shared BluetoothController, so getInstance must run first to set
 * bController and mContext.
 */
package com.dralero.ctmpos;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dralero.command.CommandConstants;
import com.dralero.command.MPOSCommand;
import com.dralero.command.MPOSVersion;
import com.dralero.exception.MPOSException;
import com.dralero.mpos.bluetooth.BluetoothController;
import com.dralero.mpos.util.ByteUtil;
import com.dralero.mpos.util.HexUtil;
import com.dralero.mpos.util.LogUtil;
import com.dralero.mpos.util.StringUtil;
import com.dralero.mpos.util.TlvUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Every asynchronous method here follows the same shape: validate, call the shared command object,
 * then post exactly one result or error message, or sometimes none at all for the wait outcomes
 * noted below.
 */
public class MPOSController implements MPOSControllerInf {

    /**
     * Message codes carried in msg.what; each code selects one callback method in mHandler's
     * switch, and MSG_ERROR (0) is the only one used by sendError.
     */
    private static final int MSG_SWIP_EDETECTED = 1;

    private static final int MSG_SWIPE_COMPLETED = 2;

    private static final int MSG_UPDATERESULT = 3;

    private static final int MSG_PIN_EDETECTED = 4;

    private static final int MSG_PIN_COMPLETED = 5;

    private static final int MSG_ERROR = 0;

    private static final int MSG_SECOND_PBOC_RESULT = 7;

    private static final int MSG_GET_MPOSVERSIONSUC = 8;

    private static final int MSG_DISPERSETMKSUC = 9;

    private static final int MSG_DISPERSEWKSUC = 10;

    private static final int MSG_CALMACSUC = 11;

    private static final int MSG_GETTIMESUC = 12;

    private static final int MSG_SETTIMESUC = 13;

    private static final int MSG_RESETSUC = 14;

    private static final int MSG_UPCASUC = 15;

    private static final int MSG_UPAIDSUC = 16;

    private static final int MSG_ENDPBOCSUC = 17;

    private static final int MSG_SETDATAONESUC = 18;

    private static final int MSG_GETDATAONESUC = 19;

    private static final int MSG_SETDATATWOSUC = 20;

    private static final int MSG_GETDATATWOSUC = 21;

    private static final int MSG_CHECKKEYSUC = 22;

    private static final int MSG_TERMINALSHOWSUC = 23;

    /**
     * This code carries the first PBOC result: the execute code, the TLV result, PAN, track-two
     * data and expiry together.
     */
    private static final int MSG_PBOC_RESULT_EXECUTE = 25;

    private CMPOSControllerState mCMPOSControllerState;

    /**
     * Created when the class loads, so getInstance normally returns this object and its null check
     * only matters if the field is cleared.
     */
    private static MPOSController mposController = new MPOSController();

    /**
     * One command object is shared by every request thread and by the synchronous parameter
     * readers below.
     */
    private static MPOSCommand command;

    /**
     * Replaced on every getInstance call; only discovery uses it.
     */
    private static Context mContext;

    /**
     * Update phase: 0 sends the start command, 1 sends data chunks, 2 sends the finish command; a
     * value above 2 ends the update loop in updateApp.
     */
    private int step;

    /**
     * Largest data chunk in bytes that downloadData sends per command; the final chunk may be
     * shorter.
     */
    private int loadLen = 1000;

    /**
     * Next file offset the terminal asked for, taken from its reply; it both selects the next
     * chunk and drives the progress percentage.
     */
    private int expectedOffset;

    /**
     * Last success percentage reported, so a progress message goes out only when the whole-number
     * percentage rises.
     */
    private int lastPro = 0;

    /**
     * Set when the terminal does not answer or answers with a non-"00" status; it stops the update
     * loop at once.
     */
    private boolean isExist = false;

    /**
     * Volatile so the update thread's reset to false is seen by the thread that calls updateApp
     * next.
     */
    private volatile boolean isDownload = false;

    private static BluetoothController bController;

    /**
     * The no-argument Handler binds to the Looper of the thread that initialised this class, so
     * every callback runs there rather than on the request threads.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // sendResult and sendError always put the caller's callback in msg.obj, so each
            // request answers its own callback.
            MPOSControllerCallback callback = (MPOSControllerCallback) msg.obj;
            // Message.getData creates an empty Bundle when none was set, so messages posted with a
            // null bundle still read safely here, and absent keys give defaults (0, false, null).
            Bundle data = msg.getData();
            switch (msg.what) {
                case MSG_SWIP_EDETECTED:
                    // resEvent is chosen in startSwipe from the wait result; when a message was
                    // posted without it, getInt yields 0.
                    callback.onCardSwipeDetected(data.getInt("resEvent"));
                    break;
                case MSG_SWIPE_COMPLETED:
                    callback.onCardSwipeSuc(data.getString("pan"), data.getString("expire"),
                            data.getString("one"), data.getString("two"),
                            data.getString("three"));
                    break;
                case MSG_UPDATERESULT:
                    // pro is a 0 to 100 percentage; suc false means the update has failed or the
                    // step was rejected.
                    callback.onUpdateResult(data.getInt("pro"), data.getBoolean("suc"));
                    break;
                case MSG_PIN_EDETECTED:
                    callback.onPinEnterDetected(data.getInt("resEvent"));
                    break;
                case MSG_PIN_COMPLETED:
                    // A pinLen of 0 with an all-0xFF eight-byte block is how startInputPIN reports
                    // that no PIN was entered.
                    callback.onPinInputSuc(data.getInt("pinLen"),
                            data.getByteArray("pinBlock"));
                    break;
                case MSG_ERROR:
                    callback.onError(data.getInt("errCode"), data.getString("errMsg"));
                    break;
                case MSG_SECOND_PBOC_RESULT:
                    callback.onSecondPbocSuc(data.getByteArray("result"));
                    break;
                case MSG_GET_MPOSVERSIONSUC:
                    callback.onGetMPOSVersionSuc((MPOSVersion) data.getSerializable("version"));
                    break;
                case MSG_DISPERSETMKSUC:
                    callback.onDisperseTMKSuc();
                    break;
                case MSG_DISPERSEWKSUC:
                    callback.onDisperseWKSuc();
                    break;
                case MSG_CALMACSUC:
                    callback.onCalMACSuc(data.getByteArray("result"));
                    break;
                case MSG_GETTIMESUC:
                    callback.onGetTimeSuc(data.getString("time"));
                    break;
                case MSG_SETTIMESUC:
                    callback.onSetTimeSuc();
                    break;
                case MSG_RESETSUC:
                    callback.onResetSuc();
                    break;
                case MSG_UPCASUC:
                    callback.onUpCASuc();
                    break;
                case MSG_UPAIDSUC:
                    callback.onUpAIDSuc();
                    break;
                case MSG_ENDPBOCSUC:
                    callback.onEndPBOCSuc();
                    break;
                case MSG_SETDATAONESUC:
                    callback.onSetDataOneSuc();
                    break;
                case MSG_GETDATAONESUC:
                    callback.onGetDataOneSuc(data.getString("data"));
                    break;
                case MSG_SETDATATWOSUC:
                    callback.onSetDataTwoSuc();
                    break;
                case MSG_GETDATATWOSUC:
                    callback.onGetDataTwoSuc(data.getString("data"));
                    break;
                case MSG_CHECKKEYSUC:
                    // Raw map holding a Boolean under "exist" and the check-value bytes under
                    // "cv".
                    Map checkKeyResult = new HashMap();
                    checkKeyResult.put("exist", data.getBoolean("exist"));
                    checkKeyResult.put("cv", data.getByteArray("cv"));
                    callback.onCheckKeySuc(checkKeyResult);
                    break;
                case MSG_TERMINALSHOWSUC:
                    callback.onTerminalShowSuc();
                    break;
                case MSG_PBOC_RESULT_EXECUTE:
                    // The argument order (result, pan, two, expire, execute) differs from the
                    // order in which startPBOC fills the bundle, so match by key name, not by
                    // position.
                    callback.onStartPbocSuc(data.getByteArray("result"), data.getString("pan"),
                            data.getString("two"), data.getString("expire"),
                            data.getString("execute"));
                    break;
            }
        }
    };

    /**
     * Private so that instances come only through getInstance; the shared command is created once,
     * on first construction.
     */
    private MPOSController() {
        if (command == null) {
            command = new MPOSCommand();
        }
    }

    /**
     * Must be called before any Bluetooth method, since it sets mContext and lazily fetches the
     * BluetoothController singleton.
     */
    public static MPOSController getInstance(Context context) {
        mContext = context;
        if (mposController == null) {
            mposController = new MPOSController();
        }
        if (bController == null) {
            bController = BluetoothController.getInstance();
        }
        return mposController;
    }

    @Override
    public CMPOSControllerState getCMPOSState() {
        return mCMPOSControllerState;
    }

    @Override
    public void getMPOSVerion(final MPOSControllerCallback callback) {
        // Returns at once; the version arrives later through onGetMPOSVersionSuc, and any
        // exception is reported through onError.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MPOSVersion version = command.getVersion();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("version", version);
                    sendResult(MSG_GET_MPOSVERSIONSUC, bundle, callback);
                } catch (Exception e) {
                    sendError(e, callback);
                }
            }
        }).start();
    }

    @Override
    public void disperseTMK(final int index, final byte[] masterKey,
            final MPOSControllerCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The key must be 8 or 16 bytes and the index 0 to 2; anything else fails with
                    // error code 4 before the terminal is contacted.
                    if (masterKey == null) {
                        throw new MPOSException((byte) 4,
                                "参数主密钥为空");
                    } else {
                        if (masterKey.length != 8 && masterKey.length != 16) {
                            throw new MPOSException((byte) 4,
                                    "主密钥长度错误");
                        }
                    }
                    if (index < 0 || index > 2) {
                        throw new MPOSException((byte) 4,
                                "主密钥索引超出范围");
                    }
                    // Always sends 16 bytes: an 8-byte key fills bytes 0 to 7 and leaves bytes 8
                    // to 15 zero, while a 16-byte key is copied whole.
                    byte[] temp = new byte[16];
                    System.arraycopy(masterKey, 0, temp, 0, masterKey.length);
                    command.loadMasterKey((byte) 7, index, temp);
                    sendResult(MSG_DISPERSETMKSUC, null, callback);
                } catch (Exception e) {
                    sendError(e, callback);
                }
            }
        }).start();

    }

    @Override
    public void startSwipe(final int mode, final int magStatus, final int time, final int icStatus,
            final String cashBack, final String amount, final int keyIndex,
            final MPOSControllerCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle bundle = new Bundle();
                    // Eight zero bytes passed as the second argument; the caller's amount travels
                    // separately as the hex-decoded temp array.
                    byte[] paramAmount = new byte[8];
                    Arrays.fill(paramAmount, (byte) 0x00);
                    byte[] paramCashBack = null;
                    // cashBack is optional; when given it must be at most 10 characters and is
                    // sent as GBK bytes, otherwise null is passed.
                    if (cashBack != null) {
                        if (cashBack.length() > 10) {
                            throw new MPOSException((byte) 4,
                                    "非法参数：交易类型");
                        }
                        paramCashBack = cashBack.getBytes("GBK");
                    }
                    if (amount == null) {
                        throw new MPOSException((byte) 4,
                                "非法参数：金额");
                    }
                    if (keyIndex < 0 || keyIndex > 2) {
                        throw new MPOSException((byte) 4,
                                "主密钥索引超出范围");
                    }
                    // The amount is read as a hex string, so "000000000100" becomes the six bytes
                    // 00 00 00 00 01 00.
                    byte[] temp = StringUtil.hexStringToByte(amount);
                    // When startReadCard returns false, nothing is posted and the callback hears
                    // nothing for this request.
                    boolean isSwipeSuccess = command.startReadCard((byte) mode, paramAmount, magStatus, time,
                            paramCashBack, temp, 0, null, (byte) icStatus, -1, keyIndex);
                    if (isSwipeSuccess) {
                        // A time of 0 is turned into 9999999 so the wait acts as practically
                        // unbounded.
                        int realTime = time;
                        if (time == 0) {
                            realTime = 9999999;
                        }
                        int resultCode = command.waitCardResult(realTime);
                        // Wait results map to resEvent as follows: 4 gives 2, 3 gives 3, 5 gives
                        // 1, and 51 posts nothing; every other code, including 6 and 0, reports
                        // resEvent 0 and then goes on to read the card data.
                        if (resultCode == 4) {
                            bundle.putInt("resEvent", 2);
                            sendResult(MSG_SWIP_EDETECTED, bundle, callback);
                        } else if (resultCode == 3) {
                            bundle.putInt("resEvent", 3);
                            sendResult(MSG_SWIP_EDETECTED, bundle, callback);
                        } else if (resultCode == 5) {
                            bundle.putInt("resEvent", 1);
                            sendResult(MSG_SWIP_EDETECTED, bundle, callback);
                        } else if (resultCode == 51) {
                            // no callback for this result
                        } else {
                            // For other codes the key is left unset, and the handler's getInt
                            // still reads 0, so all of them look alike to the callback.
                            if (resultCode == 6 || resultCode == 0) {
                                bundle.putInt("resEvent", 0);
                            }
                            sendResult(MSG_SWIP_EDETECTED, bundle, callback);
                            // Reply layout: bytes 0 to 9 hold the PAN, bytes 10 to 11 the expiry,
                            // then three length-prefixed track fields where a length byte of 0xFF
                            // marks the track as absent.
                            byte[] respData = command.getCardData();
                            byte[] pan = new byte[10];
                            System.arraycopy(respData, 0, pan, 0, 10);
                            byte[] cardValidityPeriod = new byte[2];
                            System.arraycopy(respData, 10, cardValidityPeriod, 0, 2);
                            byte lenOne = respData[12];
                            byte[] one = null;
                            int index = 13;
                            // Lengths are signed bytes, so 0xFF compares as -1; a length from 0x80
                            // to 0xFE is negative and makes the array allocation throw, which
                            // sendError reports as code 36.
                            if (lenOne != (byte) 0xff) {
                                one = new byte[lenOne];
                                System.arraycopy(respData, index, one, 0, lenOne);
                                index += lenOne;
                            }
                            // index now points at the second length byte; for example, with lenOne
                            // 19 the first track occupies bytes 13 to 31 and lenTwo is read from
                            // byte 32.
                            byte lenTwo = respData[index];
                            byte[] two = null;
                            index += 1;
                            if (lenTwo != (byte) 0xff) {
                                two = new byte[lenTwo];
                                System.arraycopy(respData, index, two, 0, lenTwo);
                                index += lenTwo;
                            }
                            byte lenThree = respData[index];
                            byte[] three = null;
                            index += 1;
                            if (lenThree != (byte) 0xff) {
                                three = new byte[lenThree];
                                System.arraycopy(respData, index, three, 0, lenThree);
                            }
                            // At least one of the three tracks must be present; if none is, this
                            // fails with error code 13.
                            if (lenOne != (byte) 0xff || lenTwo != (byte) 0xff
                                    || lenThree != (byte) 0xff) {
                                Bundle resultBundle = new Bundle();
                                resultBundle.putString("pan",
                                        HexUtil.toString(pan).replace("F", ""));
                                resultBundle.putString("expire", HexUtil.toString(cardValidityPeriod));
                                resultBundle.putString("one", HexUtil.toString(one));
                                resultBundle.putString("two", HexUtil.toString(two));
                                resultBundle.putString("three", HexUtil.toString(three));
                                sendResult(MSG_SWIPE_COMPLETED, resultBundle, callback);
                            } else {
                                throw new MPOSException((byte) 13,
                                        "读取磁道数据错误");
                            }
                        }
                    }

                } catch (Exception e) {
                    sendError(e, callback);
                }

            }
        }).start();
    }

    @Override
    public void startInputPIN(final int pinType, final int mode,
            final int masterKeyIndex, final int time, final String cardNo, final String pinpad,
            final String mkey, final String displayedCardNo, final MPOSControllerCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Eight zero bytes passed as the first argument of startPinInput.
                    byte[] cancleKey = new byte[8];
                    Arrays.fill(cancleKey, (byte) 0x00);
                    byte[] pin = new byte[10];
                    byte[] temp;
                    // Without a pinpad string, ten zero bytes are used; otherwise its GBK bytes,
                    // at most 10, are copied left-aligned into the zero-filled ten-byte pin
                    // buffer.
                    if (pinpad == null) {
                        temp = new byte[10];
                    } else {
                        temp = pinpad.getBytes("GBK");
                    }
                    if (masterKeyIndex < 0 || masterKeyIndex > 2) {
                        throw new MPOSException((byte) 4,
                                "主密钥索引超出范围");
                    }
                    if (temp.length > 10) {
                        throw new MPOSException((byte) 4,
                                "非法数据：交易类型");
                    }
                    System.arraycopy(temp, 0, pin, 0, temp.length);
                    // Takes the 12 card digits that end just before the last digit and prefixes
                    // "0000"; for 6222021234567890123 this gives substring(6, 18) = 123456789012,
                    // so the result is 0000123456789012. A null card number throws an NPE (code
                    // 33), and fewer than 13 characters throws from substring (code 36).
                    int cardNoLen = cardNo.length();
                    String cardNoStr = "0000"
                            + cardNo.substring(cardNoLen - 13, cardNoLen - 1);
                    Bundle bundle = new Bundle();
                    byte[] dataToEncrypt = StringUtil.hexStr2Bytes(cardNoStr);
                    // mkey is hex text decoded to bytes before the call.
                    byte[] mkeyArr = StringUtil.hexStr2Bytes(mkey);
                    // displayedCardNo is checked only after the other arguments have been
                    // converted, and is sent as GBK bytes.
                    if (displayedCardNo == null) {
                        throw new MPOSException((byte) 4,
                                "非法参数：显示卡号");
                    }
                    byte[] temp1 = displayedCardNo.getBytes("GBK");
                    // When startPinInput returns false, nothing is posted to the callback.
                    boolean isPinInputSuc = command.startPinInput(cancleKey, pinType, mode, time,
                            masterKeyIndex, dataToEncrypt, pin, mkeyArr, (byte) 0x01, temp1);
                    if (isPinInputSuc) {
                        int realTime = time;
                        if (time == 0) {
                            realTime = 9999999;
                        }
                        int resultCode = command.waitPinResult(realTime);
                        // Wait results: 2 and 3 are passed on as resEvent, 51 posts nothing, and 1
                        // means no PIN was entered; every other code reports resEvent 0 and then
                        // reads the PIN data.
                        if (resultCode == 2) {
                            bundle.putInt("resEvent", 2);
                            sendResult(MSG_PIN_EDETECTED, bundle, callback);
                        } else if (resultCode == 3) {
                            bundle.putInt("resEvent", 3);
                            sendResult(MSG_PIN_EDETECTED, bundle, callback);
                        } else if (resultCode == 51) {
                            // no callback for this result
                        } else if (resultCode == 1) {
                            Bundle noPinBundle = new Bundle();
                            noPinBundle.putInt("pinLen", 0);
                            noPinBundle.putByteArray("pinBlock",
                                    new byte[] {
                                            (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
                                            (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff
                                    });
                            sendResult(MSG_PIN_COMPLETED, noPinBundle, callback);
                        } else {
                            if (resultCode == 0) {
                                bundle.putInt("resEvent", 0);
                            }
                            sendResult(MSG_PIN_EDETECTED, bundle, callback);
                            byte[] respData = command.getPinData();
                            // Reply byte 0 is the PIN length and bytes 1 to 8 are the eight-byte
                            // PIN block.
                            byte pinLen = respData[0];
                            byte[] pinBlock = new byte[8];
                            System.arraycopy(respData, 1, pinBlock, 0, 8);
                            Bundle bundle1 = new Bundle();
                            bundle1.putInt("pinLen", pinLen);
                            bundle1.putByteArray("pinBlock", pinBlock);
                            sendResult(MSG_PIN_COMPLETED, bundle1, callback);
                        }
                    }

                } catch (Exception e) {
                    sendError(e, callback);
                }

            }
        }).start();
    }

    /**
     * Turns any exception into one MSG_ERROR message carrying errCode and errMsg for onError.
     */
    private void sendError(Exception e, MPOSControllerCallback callback) {
        Message msg = Message.obtain();
        msg.what = MSG_ERROR;
        msg.obj = callback;
        Bundle bundle = new Bundle();
        // Classes are matched exactly, not by instanceof, so subclasses of these exceptions fall
        // through to code 36. NullPointerException and ArrayIndexOutOfBoundsException give code
        // 33, and MPOSException passes on its own code and message.
        if (e.getClass().equals(NullPointerException.class)) {
            bundle.putInt("errCode", 33);
            bundle.putString("errMsg", "空指针异常");
        } else if (e.getClass().equals(ArrayIndexOutOfBoundsException.class)) {
            bundle.putInt("errCode", 33);
            bundle.putString("errMsg", "数组越界异常");
        } else if (e.getClass().equals(MPOSException.class)) {
            MPOSException e1 = (MPOSException) e;
            if (e1 != null && e1.getMessage() != null) {
                bundle.putInt("errCode", e1.getErrCode());
                bundle.putString("errMsg", e1.getMessage());
            }
        } else {
            bundle.putInt("errCode", 36);
            bundle.putString("errMsg", "其他执行异常");
        }
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    @Override
    public void getTime(final MPOSControllerCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The terminal's time bytes are decoded as GBK text and passed on unchanged in
                    // format.
                    String result = StringUtil.byteTostrGBK(command.readTime());
                    Bundle bundle = new Bundle();
                    bundle.putString("time", result);
                    sendResult(MSG_GETTIMESUC, bundle, callback);
                } catch (Exception e) {
                    sendError(e, callback);
                }

            }
        }).start();
    }

    @Override
    public void setTime(final byte[] time, final MPOSControllerCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // A null time fails with code 4; any other array is passed to the terminal as
                    // is, with no length check here.
                    if (time == null) {
                        throw new MPOSException((byte) 4,
                                "非法参数：时间");
                    } else {
                        command.setTime(time);
                        sendResult(MSG_SETTIMESUC, null, callback);
                    }

                } catch (Exception e) {
                    sendError(e, callback);
                }
            }
        }).start();
    }

    @Override
    public void reset(final MPOSControllerCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    command.reset();
                    sendResult(MSG_RESETSUC, null, callback);
                } catch (Exception e) {
                    sendError(e, callback);
                }
            }
        }).start();
    }

    @Override
    public void updateCA(final int mode, final byte[] data, final MPOSControllerCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    byte[] temp = data;
                    // Mode 1 always sends null data whatever the caller passed; every other mode
                    // forwards the caller's array.
                    if (mode == 1) {
                        temp = null;
                    }
                    command.updateCA(mode, temp);
                    sendResult(MSG_UPCASUC, null, callback);
                } catch (Exception e) {
                    sendError(e, callback);
                }
            }
        }).start();
    }

    @Override
    public void updateAID(final int mode, final byte[] data, final MPOSControllerCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    byte[] temp = data;
                    // Same rule as updateCA: mode 1 sends null and every other mode forwards data.
                    if (mode == 1) {
                        temp = null;
                    }
                    command.updateAID(mode, temp);
                    sendResult(MSG_UPAIDSUC, null, callback);
                } catch (Exception e) {
                    sendError(e, callback);
                }
            }
        }).start();
    }

    @Override
    public void startPBOC(final byte[] IUP, final MPOSControllerCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The initial TLV data is required; null fails with code 4 before any command
                    // is sent.
                    if (IUP == null) {
                        throw new MPOSException((byte) 4,
                                "非法参数：tlv数据");
                    }
                    boolean cmdSuc1 = command.startPboc(IUP);
                    if (cmdSuc1) {
                        // If either startPboc or this 60-unit wait returns false, nothing is
                        // posted and the callback is never called.
                        boolean cmdSuc2 = command.waitPbocResult(60);
                        if (cmdSuc2) {
                            byte[] execute = command.getPbocResult();
                            // Byte 0 of the reply is the outcome code as two hex characters; bytes
                            // 1 to 8 are skipped and the TLV data starts at byte 9.
                            String strExecute = StringUtil
                                    .byte2HexStr(ByteUtil.cut(execute, 0, 1));
                            byte[] result = ByteUtil.cut(execute, 9, execute.length - 9);
                            String pan = null;
                            String two = null;
                            String timestatmp = null;
                            // Only outcome "03" has its TLV parsed and filtered; any other code
                            // returns the raw bytes from 9 onward, with null pan, track and
                            // expiry.
                            if (strExecute.equalsIgnoreCase("03")) {
                                Map<String, String> tlvMap = TlvUtil.tlvToMap(result);
                                // The "pan" value comes from tag 5F34 and the track-two hex from
                                // tag 57.
                                pan = tlvMap.get("5F34");
                                two = tlvMap.get("57");
                                // Only this fixed list of tags is returned to the caller; a tag
                                // missing from the card data is stored with a null value.
                                Map<String, String> returnMap = new HashMap<String, String>();
                                returnMap.put("9F26", tlvMap.get("9F26"));
                                returnMap.put("9F27", tlvMap.get("9F27"));
                                returnMap.put("9F10", tlvMap.get("9F10"));
                                returnMap.put("9F37", tlvMap.get("9F37"));
                                returnMap.put("9F36", tlvMap.get("9F36"));
                                returnMap.put("95", tlvMap.get("95"));
                                returnMap.put("9A", tlvMap.get("9A"));
                                returnMap.put("9C", tlvMap.get("9C"));
                                returnMap.put("9F02", tlvMap.get("9F02"));
                                returnMap.put("5F2A", tlvMap.get("5F2A"));
                                returnMap.put("82", tlvMap.get("82"));
                                returnMap.put("9F1A", tlvMap.get("9F1A"));
                                returnMap.put("9F03", tlvMap.get("9F03"));
                                returnMap.put("9F33", tlvMap.get("9F33"));
                                returnMap.put("9F34", tlvMap.get("9F34"));
                                returnMap.put("9F35", tlvMap.get("9F35"));
                                returnMap.put("9F1E", tlvMap.get("9F1E"));
                                returnMap.put("84", tlvMap.get("84"));
                                returnMap.put("9F09", tlvMap.get("9F09"));
                                returnMap.put("9F41", tlvMap.get("9F41"));
                                if (two != null) {
                                    // The expiry is the four hex digits after the first 'D'
                                    // separator; for 6222021234567890123D2512101 the index is 19
                                    // and substring(20, 24) gives 2512.
                                    int index = two.indexOf("D");
                                    if (index != -1) {
                                        timestatmp = two.substring(index + 1, index + 5);
                                    }
                                    // The filtered TLV replaces the raw result only when tag 57
                                    // exists; without it, the result sent on is null even for
                                    // outcome "03".
                                    result = TlvUtil.mapToTlv(returnMap);
                                } else {
                                    result = null;
                                }
                            }
                            Bundle bundle = new Bundle();
                            bundle.putByteArray("result", result);
                            bundle.putString("pan", pan);
                            bundle.putString("two", two);
                            bundle.putString("expire", timestatmp);
                            bundle.putString("execute", strExecute);
                            sendResult(MSG_PBOC_RESULT_EXECUTE, bundle, callback);
                        }
                    }

                } catch (Exception e) {
                    sendError(e, callback);
                }
            }
        }).start();
    }

    /**
     * bundle may be null; the handler still gets an empty Bundle from getData.
     */
    private void sendResult(int resultCode, Bundle bundle, MPOSControllerCallback callback) {
        Message msg = Message.obtain();
        msg.what = resultCode;
        msg.obj = callback;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    @Override
    public void secondPBOC(final byte[] externalAuthenticate, final byte[] IUP,
            final MPOSControllerCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The authorisation response bytes are required; when IUP is given, its tag
                    // 9F36 is dropped and tag 8A is set to their hex form (for example, bytes 0x30
                    // 0x30 become 3030).
                    if (externalAuthenticate == null) {
                        throw new MPOSException((byte) 4,
                                "非法参数：39域");
                    } else {
                        Map<String, String> tlvMap = null;
                        if (IUP != null) {
                            tlvMap = TlvUtil.tlvToMap(IUP);
                            tlvMap.remove("9F36");
                            tlvMap.put("8A", StringUtil.byte2HexStr(externalAuthenticate));
                        } else {
                            // Without IUP, the TLV sent holds tag 8A alone.
                            tlvMap = new HashMap<String, String>();
                            tlvMap.put("8A", StringUtil.byte2HexStr(externalAuthenticate));
                        }
                        byte[] finalTlv = TlvUtil.mapToTlv(tlvMap);
                        boolean secondPbocSuc = command.startSecondPboc(finalTlv);
                        if (secondPbocSuc) {
                            // As with startPBOC, a false result from either the start or the
                            // 60-unit wait ends the request with no callback.
                            boolean cmdSuc = command.waitSecondPbocResult(60);
                            if (cmdSuc) {
                                byte[] result = command.getSecondPbocResult();
                                Bundle bundle = new Bundle();
                                bundle.putByteArray("result", result);
                                sendResult(MSG_SECOND_PBOC_RESULT, bundle, callback);
                            }
                        }
                    }
                } catch (Exception e) {
                    sendError(e, callback);
                }

            }
        }).start();
    }

    @Override
    public void endPBOC(final int mode, final MPOSControllerCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The mode is passed through unchecked; onEndPBOCSuc follows only if endPboc
                    // does not throw.
                    command.endPboc(mode);
                    sendResult(MSG_ENDPBOCSUC, null, callback);
                } catch (Exception e) {
                    sendError(e, callback);
                }

            }
        }).start();
    }

    @Override
    public byte[] query_e_cash(byte field) throws Exception {
        return null;
    }

    @Override
    public String getPsam() throws Exception, MPOSException {
        // Runs on the caller's thread and throws instead of using a callback. The three parameter
        // reads share the second field 0x0011, while their first fields step by that same amount:
        // 0x0000, 0x0011 and 0x0022.
        byte[] e = command.readParam(new byte[] {
                (byte) 0x00, (byte) 0x00
        }, new byte[] {
                (byte) 0x00, (byte) 0x11
        });
        LogUtil.i("CMPOSController", "读取PSAM成功");
        LogUtil.d(this.getClass(), StringUtil.byte2HexStr(e));
        // The returned bytes are decoded as GBK text.
        return StringUtil.byteTostrGBK(e);
    }

    @Override
    public String getMchntCD() throws Exception {
        // Same synchronous pattern as getPsam, reading at 0x0011.
        byte[] result = command.readParam(new byte[] {
                (byte) 0x00, (byte) 0x11
        }, new byte[] {
                (byte) 0x00, (byte) 0x11
        });
        return StringUtil.byteTostrGBK(result);
    }

    @Override
    public String getTermID() throws Exception {
        // Same synchronous pattern as getPsam, reading at 0x0022.
        byte[] result = command.readParam(new byte[] {
                (byte) 0x00, (byte) 0x22
        }, new byte[] {
                (byte) 0x00, (byte) 0x11
        });
        return StringUtil.byteTostrGBK(result);
    }

    @Override
    public void setUserDefinedDataOne(final String data, final MPOSControllerCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (data == null) {
                        throw new MPOSException((byte) 4,
                                "非法参数：数据一");
                    }
                    byte[] dataArr = null;
                    try {
                        dataArr = data.getBytes("GBK");
                    } catch (UnsupportedEncodingException e) {
                    }
                    // At most 32 GBK bytes are accepted; longer data fails with code 4.
                    if (dataArr.length > 32) {
                        throw new MPOSException((byte) 4,
                                "非法参数：数据一");
                    }
                    // Stored with a leading length byte, and the second field gives the total
                    // size, so "ABC" is written as {3, 'A', 'B', 'C'} with length field 0x0004.
                    byte[] realData = new byte[dataArr.length + 1];
                    realData[0] = (byte) dataArr.length;
                    System.arraycopy(dataArr, 0, realData, 1, dataArr.length);
                    command.writeParam(new byte[] {
                            (byte) 0x00, (byte) 0x33
                    }, new byte[] {
                            (byte) 0x00, (byte) (dataArr.length + 1)
                    }, realData);
                    sendResult(MSG_SETDATAONESUC, null, callback);
                } catch (Exception e) {
                    sendError(e, callback);
                }
            }
        }).start();
    }

    @Override
    public void getUserDefinedDataOne(final MPOSControllerCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Byte 2 of the reply is the stored length; the 0x0021 read size covers the
                    // length byte plus up to 32 data bytes.
                    int length = command.readParam(new byte[] {
                            (byte) 0x00, (byte) 0x33
                    }, new byte[] {
                            (byte) 0x00, (byte) 0x21
                    })[2];
                    // The length is a signed byte, so 0x80 to 0xFF read as negative; an
                    // out-of-range value returns the fixed default text as a success, not as an
                    // error.
                    if (length > 32 || length < 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("data", "000001000001");
                        sendResult(MSG_GETDATAONESUC, bundle, callback);
                    } else {
                        // The data is cut from CommandConstants.responseData, not from the
                        // returned array, so this relies on readParam having filled that shared
                        // buffer just before.
                        byte[] data = ByteUtil.cut(CommandConstants.responseData, 3, length);
                        String str = StringUtil.byteTostrGBK(data);
                        Bundle bundle = new Bundle();
                        bundle.putString("data", str);
                        sendResult(MSG_GETDATAONESUC, bundle, callback);
                    }

                } catch (Exception e) {
                    sendError(e, callback);
                }
            }
        }).start();
    }

    @Override
    public void setUserDefinedDataTwo(final String data, final MPOSControllerCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (data == null) {
                        throw new MPOSException((byte) 4,
                                "非法参数：数据二");
                    }
                    byte[] temp = null;
                    try {
                        temp = data.getBytes("GBK");
                    } catch (UnsupportedEncodingException e) {
                        throw new MPOSException((byte) 4,
                                "数据格式转换出错");
                    }
                    // No 32-byte limit is applied here, but getUserDefinedDataTwo accepts only
                    // stored lengths from 0 to 32, so longer data cannot be read back
                    // successfully.
                    byte[] dataArr = temp;
                    byte[] realData = new byte[dataArr.length + 1];
                    realData[0] = (byte) dataArr.length;
                    System.arraycopy(dataArr, 0, realData, 1, dataArr.length);
                    // Same length-prefixed layout as data one, written at 0x0054.
                    command.writeParam(new byte[] {
                            (byte) 0x00, (byte) 0x54
                    }, new byte[] {
                            (byte) 0x00, (byte) (dataArr.length + 1)
                    }, realData);
                    sendResult(MSG_SETDATATWOSUC, null, callback);
                } catch (Exception e) {
                    sendError(e, callback);
                }
            }
        }).start();
    }

    @Override
    public void getUserDefinedDataTwo(final MPOSControllerCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    int length = command.readParam(new byte[] {
                            (byte) 0x00, (byte) 0x54
                    }, new byte[] {
                            (byte) 0x00, (byte) 0x21
                    })[2];
                    // Unlike data one, an out-of-range stored length here is reported as error
                    // code 4.
                    if (length > 32 || length < 0) {
                        throw new MPOSException((byte) 4,
                                "未设置数据");
                    }
                    byte[] data = ByteUtil.cut(CommandConstants.responseData, 3, length);
                    String str = StringUtil.byteTostrGBK(data);
                    Bundle bundle = new Bundle();
                    bundle.putString("data", str);
                    sendResult(MSG_GETDATATWOSUC, bundle, callback);
                } catch (Exception e) {
                    sendError(e, callback);
                }
            }
        }).start();
    }

    @Override
    public void disperseWKey(final int index, final byte[] pinKey, final byte[] macKey,
            final byte[] dataKey, final MPOSControllerCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // At least one of the three keys is required; each present key goes through
                    // calKey, and an absent key still yields a zero-filled 16-byte key and zero
                    // extra bytes.
                    if (pinKey == null && macKey == null && dataKey == null) {
                        throw new MPOSException((byte) 4, "参数错误");
                    }
                    KeyBlock pin = calKey(pinKey);
                    byte[] randomDataOne = pin.extra;
                    byte[] fullKeyOne = pin.key;
                    KeyBlock mac = calKey(macKey);
                    byte[] randomDataTwo = mac.extra;
                    byte[] fullKeyTwo = mac.key;
                    KeyBlock data = calKey(dataKey);
                    byte[] fullKeyThree = data.key;
                    byte[] randomDataThree = data.extra;
                    int lengthOne = 0;
                    int lengthTwo = 0;
                    int lengthThree = 0;
                    // A present key is always sent as 16 bytes, because calKey has already
                    // expanded any 8- or 12-byte input; an absent key is sent with length 0.
                    if (pinKey != null) {
                        lengthOne = 16;
                    }
                    if (macKey != null) {
                        lengthTwo = 16;
                    }
                    if (dataKey != null) {
                        lengthThree = 16;
                    }
                    // 0x87 is passed as the first argument, and the same index is used for the
                    // overall call and for all three key slots.
                    int ACR = 0x87;
                    command.loadWorkKeys((byte) ACR, index, index, lengthOne, fullKeyOne,
                            randomDataOne, index, lengthTwo, fullKeyTwo, randomDataTwo,
                            index, lengthThree, fullKeyThree, randomDataThree);
                    sendResult(MSG_DISPERSEWKSUC, null, callback);
                } catch (Exception e) {
                    sendError(e, callback);
                }
            }
        }).start();
    }

    /*
     * 工作密钥扩展
     */
    private KeyBlock calKey(byte[] keyIn) throws Exception {
        // Returns a 16-byte key and a 4-byte extra field, which stays zero when the input has no
        // trailing extra bytes.
        KeyBlock keyBlock = new KeyBlock();
        byte[] key = new byte[16];
        byte[] preferredData = new byte[4];
        // A null key counts as length 0 and gives an all-zero result without error.
        int keyLen = keyIn == null ? 0 : keyIn.length;
        switch (keyLen) {
            case 0: {
                break;
            }
            case 8:// 平台密钥8字节：扩展为16字节，不补随机数
            {
                System.arraycopy(keyIn, 0, key, 0, 8);
                System.arraycopy(keyIn, 0, key, 8, 8);
                break;
            }
            case 16: {// 平台密钥16字节：不扩展，不补随机数
                System.arraycopy(keyIn, 0, key, 0, 16);
                break;
            }
            // 12 bytes means an 8-byte key plus 4 extra bytes: K0..K7 E0..E3 becomes key K0..K7
            // K0..K7 with extra E0..E3.
            case 12:
            {
                System.arraycopy(keyIn, 0, key, 0, 8);
                System.arraycopy(keyIn, 0, key, 8, 8);
                System.arraycopy(keyIn, 8, preferredData, 0, 4);
                break;
            }
            // 20 bytes means a 16-byte key plus 4 extra bytes taken from bytes 16 to 19.
            case 20:
            {
                System.arraycopy(keyIn, 0, key, 0, 16);
                System.arraycopy(keyIn, 16, preferredData, 0, 4);
                break;
            }
        // Any length other than 0, 8, 12, 16 or 20 fails with code 4, which also ends
        // disperseWKey.
        default:
            throw new MPOSException((byte) 4, "参数错误");
        }
        keyBlock.key = key;
        keyBlock.extra = preferredData;
        return keyBlock;
    }

    @Override
    public void calMac(final int index, final byte[] data,
            final MPOSControllerCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The key index must be 0 to 2 and the data non-null; 0x03 is passed as the
                    // first argument of calculateMac.
                    if (index < 0 || index > 2) {
                        throw new MPOSException((byte) 4,
                                "主密钥索引超出范围");
                    }
                    if (data == null) {
                        throw new MPOSException((byte) 4,
                                "非法参数：计算数据");
                    }
                    byte[] temp = command.calculateMac(0x03, index, data);
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("result", temp);
                    sendResult(MSG_CALMACSUC, bundle, callback);
                } catch (Exception e) {
                    sendError(e, callback);
                }
            }
        }).start();
    }

    @Override
    public void terminalShow(final int lineOneMode, final String lineOneContent, final int lineTwoMode,
            final String lineTwoContent, final int lineThreeMode, final String lineThreeContent,
            final int time, final MPOSControllerCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // All three lines are required even when a mode might not show them; each is
                    // sent as GBK bytes together with its mode and the display time.
                    if (lineOneContent == null) {
                        throw new MPOSException((byte) 4,
                                "非法参数：二");
                    }
                    if (lineTwoContent == null) {
                        throw new MPOSException((byte) 4,
                                "非法参数：三");
                    }
                    if (lineThreeContent == null) {
                        throw new MPOSException((byte) 4,
                                "非法参数：四");
                    }
                    command.showText(lineOneMode, lineOneContent.getBytes("GBK"), lineTwoMode,
                            lineTwoContent.getBytes("GBK"), lineThreeMode,
                            lineThreeContent.getBytes("GBK"), time);
                    sendResult(MSG_TERMINALSHOWSUC, null, callback);
                } catch (Exception e) {
                    sendError(e, callback);

                }
            }
        }).start();
    }

    @Override
    public void updateApp(final InputStream file, final MPOSControllerCallback callback) {
        // While an update is running, further calls are ignored and never get a callback.
        if (!isDownload) {
            isDownload = true;
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (file == null) {
                            throw new MPOSException((byte) 4,
                                    "非法参数");
                        }
                        // The whole file is read into memory, and getUpdateData closes the stream;
                        // a read failure surfaces as a RuntimeException and is reported as code
                        // 36.
                        byte[] data = getUpdateData(file);// 获得文件数据
                        // Each run starts from step 0 and offset 0 with fresh progress, so a new
                        // call does not resume an earlier attempt.
                        isExist = false;
                        step = 0;
                        lastPro = 0;
                        expectedOffset = 0;// 期望断点
                        isDownload = true;
                        // Each pass sends one command; the loop ends when the finish step is
                        // acknowledged (step becomes 3) or when isExist is set by a missing reply
                        // or a bad status. A reply with status "00" but the wrong step leaves both
                        // unchanged, so the same command is sent again.
                        do {
                            loadData(data, callback);// 开始下载数据
                            if (step > 2 || isExist) {
                                break;
                            }
                        } while (true);
                        isDownload = false;
                    } catch (Exception e) {
                        // isDownload is cleared before the error is posted, so the callback may
                        // start a new update at once.
                        e.printStackTrace();
                        isDownload = false;
                        sendError(e, callback);
                    }
                }
            }.start();
        }
    }

    private void loadData(byte[] data, MPOSControllerCallback callback) throws Exception {
        byte[] result = null;
        // Step 0 sends class 0x01 with a zero offset, step 1 sends class 0x02 with a data chunk,
        // and step 2 sends class 0x03 with a zero offset.
        switch (step) {
            case 0:
                result = update_app((byte) 0x01, new byte[4], null);
                break;
            case 1:
                result = downloadData(data, callback);
                break;
            case 2:
                result = update_app((byte) 0x03, new byte[4], null);
                break;
            default:
                break;
        }
        // A null reply means no answer: progress is reported as a failure at the current offset
        // (for example, 25000 of 100000 bytes gives 25) and the loop stops.
        if (result == null) {// 命令无应答
            int pro = expectedOffset * 100 / data.length;
            Bundle bundle = new Bundle();
            bundle.putBoolean("suc", false);
            bundle.putInt("pro", pro);
            sendResult(MSG_UPDATERESULT, bundle, callback);
            isExist = true;
        } else {// 命令有应答
            dealResult(data, result, callback);
        }
    }

    private byte[] downloadData(byte[] data, MPOSControllerCallback callback)
            throws Exception {
        byte[] dataSend;
        // Sends loadLen bytes from expectedOffset, or only the remainder near the end; for a
        // 2500-byte file the chunks start at 0, 1000 and 2000, and the last is 500 bytes.
        if (expectedOffset + loadLen > data.length) {
            dataSend = new byte[data.length - expectedOffset];
            System.arraycopy(data, expectedOffset, dataSend, 0, data.length - expectedOffset);
        } else {
            dataSend = new byte[loadLen];
            System.arraycopy(data, expectedOffset, dataSend, 0, loadLen);
        }
        // The offset sent is the one the terminal last asked for, not a count of bytes already
        // sent.
        byte[] offset = StringUtil.intToByteArray(expectedOffset);
        byte[] result = update_app((byte) 0x02, offset, dataSend);
        return result;
    }

    private void dealResult(byte[] data, byte[] result, MPOSControllerCallback callback) {
        // Reply layout: byte 0 echoes the acknowledged step, bytes 1 to 2 are an ASCII status
        // where "00" means success, and the last four bytes are the next expected offset.
        byte step1 = result[0];
        byte[] status = new byte[] {
                result[1], result[2]
        };
        String statusStr = new String(status);
        if ("00".equals(statusStr)) {
            // The terminal acknowledges step n with n + 1, so start replies 1, data replies 2 and
            // finish replies 3.
            if (step1 == (step + 1)) {
                byte[] offset = new byte[4];
                System.arraycopy(result, result.length - 4, offset, 0, 4);
                // Taking the offset from the reply lets the terminal repeat or skip ahead; the
                // next chunk starts wherever it says.
                expectedOffset = StringUtil.byteArrayToInt(offset);
                if (step == 1) {
                    // The data step ends only when the terminal asks for exactly the file length;
                    // until then a higher percentage is reported.
                    if (expectedOffset == data.length) {
                        step = step + 1;
                    } else {
                        int pro = expectedOffset * 100 / data.length;
                        if (pro > lastPro) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("suc", true);
                            bundle.putInt("pro", pro);
                            sendResult(MSG_UPDATERESULT, bundle, callback);
                            lastPro = pro;
                        }
                    }
                } else {
                    step = step + 1;
                }
                // The 100% success message is sent as soon as the data is complete, before the
                // finish command runs; acknowledging finish moves step to 3 with no further
                // message.
                if (step == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("suc", true);
                    bundle.putInt("pro", 100);
                    sendResult(MSG_UPDATERESULT, bundle, callback);
                }
            } else {// 步骤不匹配
                // A step mismatch reports failure but does not set isExist, so updateApp's loop
                // retries the same step.
                int pro = expectedOffset * 100 / data.length;
                Bundle bundle = new Bundle();
                bundle.putBoolean("suc", false);
                bundle.putInt("pro", pro);
                sendResult(MSG_UPDATERESULT, bundle, callback);
            }
        } else {// 报错退出

            // Any status other than "00" reports failure at the current progress and stops the
            // update.
            int pro = expectedOffset * 100 / data.length;
            Bundle bundle = new Bundle();
            bundle.putBoolean("suc", false);
            bundle.putInt("pro", pro);
            sendResult(MSG_UPDATERESULT, bundle, callback);
            isExist = true;
        }
    }

    /**
     * Reads the whole stream in 1 KB reads, and closes the
     * stream it is given.
     */
    private byte[] getUpdateData(InputStream is) {
        byte[] result = null;
        int offset = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            int len = 0;
            // Loops until read returns -1; reads of zero bytes add nothing and the loop simply
            // continues.
            while (len != -1) {
                byte[] temp = new byte[1024];
                len = is.read(temp, 0, 1024);
                if (len > 0) {
                    out.write(temp, 0, len);
                    offset += len;
                }
            }
            result = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // Wrapping the IOException lets updateApp's catch report it as code 36.
            throw new RuntimeException(e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public byte[] update_app(byte cla, byte[] offset, byte[] data)
            throws Exception {
        // Returns the terminal's raw reply; loadData treats null as no answer.
        byte[] result = command.updateApp(cla, offset, data);
        return result;
    }

    @Override
    public void checkKey(final int zMKsStatus, final MPOSControllerCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Sends 0x82 as the second argument; reply byte 0 equal to 0x01 means the key
                    // exists, and bytes 1 to 4 are the check value passed on as "cv".
                    byte[] result = command.checkKey(zMKsStatus, 0x82);
                    boolean kcvCheckSucc = result[0] == (byte) 0x01;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("exist", kcvCheckSucc);
                    bundle.putByteArray("cv", ByteUtil.cut(result, 1, 4));
                    sendResult(MSG_CHECKKEYSUC, bundle, callback);
                } catch (Exception e) {
                    sendError(e, callback);
                }
            }
        }).start();
    }

    @Override
    public void discovery(int mode, BluetoothController.BluetoothSearchListener bluetoothSearchListener) {
        // Uses the context stored by the most recent getInstance call.
        bController.discovery(mContext, mode, bluetoothSearchListener);
    }

    @Override
    public void connect(String address, BluetoothController.BluetoothStateListener bluetoothStateListener) {
        bController.connect(address, bluetoothStateListener);
    }

    @Override
    public void stop() {
        bController.stop();
    }

    @Override
    public int getState() {
        return bController.getState();
    }

    @Override
    public void stopDiscovery() {
        bController.stopDiscovery();
    }

    @Override
    public void closeBluetooth() {
        bController.closeBluetooth();
    }

    /**
     * Holds the key from calKey: key is always 16 bytes and extra always 4 bytes.
     */
    class KeyBlock {
        byte[] key;

        byte[] extra;
    }

}
