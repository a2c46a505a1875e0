/*
 * Runs a card reader through one shared EmvSwipeController and turns the controller's callbacks
 * into numbered messages on a BbposHandler. initbbPosManager must be called first. It stores the
 * handler and amount, creates and starts the controller only when none exists, makes a fresh
 * CardBean and tries to apply a settings file. The public methods pass requests (card check, KSN,
 * card number, PIN) to the controller, and its answers come back through
 * MyEmvSwipeControllerListener. The listener fills the single CardBean from swipe, contactless or
 * chip data and posts it as what-code 1, while prompts, errors and plug events are posted as text
 * messages.
 */
package com.minotec.framework.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.bbpos.emvswipe.EmvSwipeController;
import com.minotec.framework.bean.CardBean;
import com.minotec.framework.handler.BbposHandler;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * Every instance works through the static controller, so two managers share one reader session,
 * and the handler and CardBean of whichever instance created the controller are the ones its
 * listener writes to.
 */
public class BbposManager {
    /**
     * Static and created lazily in initbbPosManager. stopAudio sets it back to null, so calling
     * any forwarding method before init or after stopAudio throws a NullPointerException.
     */
    protected static EmvSwipeController emvSwipeController;
    /**
     * Amount passed to setAmount when the reader asks for one. initbbPosManager always overwrites
     * the "10" default with its argument.
     */
    private String amt = "10";
    /**
     * Receives every outgoing message. The what-codes are: 0 prompt text, 1 filled CardBean, 2
     * plugged, 3 error or warning text, 4 CSN, 5 PIN request, 6 unplugged, 7 bad swipe, 8 card
     * number.
     */
    private BbposHandler bbposHandler;
    /**
     * A single bean is reused for every read and is replaced only by initbbPosManager, so each
     * read path must clear or overwrite fields that another path may have left behind.
     */
    private CardBean cardBean;
    /**
     * Set by onReturnEmvCardNumber after getCardNum asks the controller for the number.
     */
    private String cardNum;

    /**
     * Inner (non-static) class, so each callback reaches the handler and CardBean of the
     * BbposManager that built the controller. Callbacks with empty bodies ignore their event.
     */
    class MyEmvSwipeControllerListener implements EmvSwipeController.EmvSwipeControllerListener {

        public void onWaitingForCard() {
            // Posted as code 0 so the UI can show the swipe-or-insert prompt while the reader
            // waits.
            BbposManager.this.bbposHandler.sendMessage(BbposManager.this.bbposHandler.obtainMessage(0, "请刷卡/插入IC卡"));
        }

        public void onRequestTerminalTime() {
            // Answers the reader with 12 digits: two-digit year, month, day, 24-hour hour, minute
            // and second of the device clock.
            String terminalTime = new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime());
            BbposManager.emvSwipeController.sendTerminalTime(terminalTime);
            Log.i("onRequestTerminalTime", terminalTime);
        }

        public void onRequestSelectApplication(ArrayList<String> appList) {
        }

        public void onReturnUpdateTerminalSettingResult(EmvSwipeController.TerminalSettingStatus result) {
        }

        public void onReturnTransactionResult(EmvSwipeController.TransactionResult transactionResult, Hashtable<String, String> decodeData) {
        }

        public void onReturnTransactionResult(EmvSwipeController.TransactionResult transactionResult) {
        }

        public void onReturnTransactionLog(String tlv) {
        }

        public void onReturnStartEmvResult(EmvSwipeController.StartEmvResult result, String tlv) {
        }

        public void onReturnReversalData(String tlv) {
        }

        public void onReturnReadTerminalSettingResult(EmvSwipeController.TerminalSettingStatus result, String tlv) {
        }

        public void onReturnPowerOnIccResult(boolean result, String ksn, String atr, int atrLength) {
        }

        public void onReturnPowerOffIccResult(boolean result) {
        }

        public void onReturnNfcDataResult(EmvSwipeController.NfcDataExchangeStatus status, String tlv, int id) {
        }

        public void onReturnEmvCardDataResult(boolean result, String tlv) {
        }

        public void onReturnEncryptDataResult(String tlv, String ksn) {
        }

        public void onReturnEncryptPinResult(String tlv, String ksn) {
        }

        public void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData) {
        }

        public void onReturnCancelCheckCardResult(boolean isSuccess) {
        }

        public void onReturnBatchData(String tlv) {
        }

        public void onReturnEmvCardNumber(String emvCardNumber) {
            Log.i("onReturnEmvCardNumber", "onReturnEmvCardNumber");
            BbposManager.this.cardNum = emvCardNumber;
            BbposManager.this.bbposHandler.sendMessage(BbposManager.this.bbposHandler.obtainMessage(8, emvCardNumber));
        }

        public void onReturnViposExchangeApduResult(String apduResult) {
        }

        public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> apduResultList) {
        }

        public void onReturnPowerOnNfcResult(boolean isSuccess, String atr, int atrLength) {
        }

        public void onReturnPowerOffNfcResult(boolean b) {
        }

        public void onReturnApduResultWithPkcs7Padding(boolean result, String apduResponseWithPkcs7Padding) {
        }

        public void onReturnApduResult(boolean result, String apduResponse, int apduResponseLength) {
        }

        public void onRequestVerifyID(String reason) {
        }

        /**
         * Reached during a chip transaction when the reader needs the amount. The reply uses the
         * amt stored by initbbPosManager.
         */
        public void onRequestSetAmount() {
            Log.i("onRequestSetAmount", "onRequestSetAmount...................");
            BbposManager.this.promptForAmount();
        }

        public void onRequestPinEntry() {
            Log.i("onRequestPinEntry", "onRequestPinEntry");
            // Asks the UI for a PIN through code 5. The PIN itself returns to the reader only when
            // the UI calls inputPassword.
            BbposManager.this.bbposHandler.sendMessage(BbposManager.this.bbposHandler.obtainMessage(5, "110"));
        }

        /**
         * Called with the chip transaction's TLV once the card has been read. The decoded fields
         * are copied into the shared CardBean, which is posted as code 1, and then a fixed result
         * string is sent back so the reader can finish.
         */
        public void onRequestOnlineProcess(String tlv) {
            String abc = "";
            Hashtable<String, String> decodeData = EmvSwipeController.decodeTlv(tlv);
            Object[] keySet = decodeData.keySet().toArray();
            Arrays.sort(keySet);
            Object[] objArr = keySet;
            int length = objArr.length;
            for (int i = 0; i < length; i++) {
                Object key = objArr[i];
                abc = new StringBuilder(String.valueOf(abc)).append(key).append(": ").append(decodeData.get(key)).append("\n").toString();
            }
            String track2Data = decodeData.get("encTrack2Eq");
            String accountNumber = decodeData.get("maskedPAN");
            String dynamicKeyData = decodeData.get("encTrack2EqRandomNumber");
            // A present 5f34 value gets a leading "0" (for example "01" becomes "001"). When the
            // tag is missing the value is empty rather than null.
            String cardSeqNum = decodeData.get("5f34") == null ? "" : "0" + decodeData.get("5f34");
            String expiryDate = decodeData.get("5f24");
            String field55 = decodeData.get("encOnlineMessage");
            // Keeps only the first four characters. For example a 6-character value "251231"
            // becomes "2512", while a value of 4 or fewer characters is kept as it is.
            if (expiryDate.length() > 4) {
                expiryDate = expiryDate.substring(0, 4);
            }
            BbposManager.this.cardBean.setTrack2(track2Data);
            BbposManager.this.cardBean.setExpiryDate(expiryDate);
            BbposManager.this.cardBean.setCardSeqNum(cardSeqNum);
            BbposManager.this.cardBean.setMaskedPAN(accountNumber);
            BbposManager.this.cardBean.setMaskedPAN(decodeData.get("maskedPAN"));
            // Chip reads fill field55 from encOnlineMessage. The swipe and contactless paths set
            // it to "" instead, so a later swipe does not send stale chip data.
            BbposManager.this.cardBean.setField55(field55);
            BbposManager.this.cardBean.setRandomNumber(dynamicKeyData);
            BbposManager.this.bbposHandler.sendMessage(BbposManager.this.bbposHandler.obtainMessage(1, BbposManager.this.cardBean));
            // The online result is sent right after the bean is posted, without waiting for the
            // handler to process it.
            BbposManager.emvSwipeController.sendOnlineProcessResult("8A023030");
        }

        public void onRequestFinalConfirm() {
            Log.i("onRequestFinalConfirm", "onRequestFinalConfirm");
            // Confirms automatically with true, so the final-confirm step never goes to the UI.
            BbposManager.emvSwipeController.sendFinalConfirmResult(true);
        }

        public void onRequestDisplayText(EmvSwipeController.DisplayText displayText) {
        }

        public void onRequestClearDisplay() {
        }

        /**
         * Each key falls back to "" when absent, but only the csn value is used further. It is
         * stored in the bean's ksn field and posted as code 4.
         */
        public void onReturnKsn(Hashtable<String, String> ksnData) {
            String pinKsn = "";
            String trackKsn = "";
            String emvKsn = "";
            String uid = "";
            String cpn = "";
            if (ksnData.get("pinKsn") != null) {
                pinKsn = ksnData.get("pinKsn");
            }
            if (ksnData.get("trackKsn") != null) {
                trackKsn = ksnData.get("trackKsn");
            }
            if (ksnData.get("emvKsn") != null) {
                emvKsn = ksnData.get("emvKsn");
            }
            if (ksnData.get("uid") != null) {
                uid = ksnData.get("uid");
            }
            if (ksnData.get("csn") != null) {
                cpn = ksnData.get("csn");
            }
            // Cuts a longer CSN to its first 16 characters. A 20-character value keeps characters
            // 0 to 15, while 16 or fewer stay unchanged (an absent csn stays "").
            if (cpn.length() > 16) {
                cpn = cpn.substring(0, 16);
            }
            System.out.println("CSN.." + cpn);
            BbposManager.this.cardBean.setKsn(cpn);
            BbposManager.this.bbposHandler.sendMessage(BbposManager.this.bbposHandler.obtainMessage(4, cpn));
        }

        /**
         * Chip cards are handled by a separate if that starts EMV processing, and the rest
         * continues in the chip callbacks. For ICC none of the else-if branches match, so no bean
         * is posted here.
         */
        public void onReturnCheckCardResult(EmvSwipeController.CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {
            String abc;
            String encTrack3;
            // The chip status text goes out as code 0 before startEmv, so the UI updates before
            // the reader begins the EMV flow.
            if (checkCardResult == EmvSwipeController.CheckCardResult.ICC) {
                BbposManager.this.bbposHandler.sendMessage(BbposManager.this.bbposHandler.obtainMessage(0, "正在读取IC卡信息..."));
                BbposManager.emvSwipeController.startEmv(EmvSwipeController.EmvOption.START);
            }
            // Magnetic-stripe swipe branch. Track 1 content is not stored. The bean's track2 field
            // receives encTrack2, not the encTrack2Eq used on the chip path.
            if (checkCardResult == EmvSwipeController.CheckCardResult.MCR) {
                abc = decodeData.get("formatID");
                String maskedPAN = decodeData.get("maskedPAN");
                String PAN = decodeData.get("PAN");
                String expiryDate = decodeData.get("expiryDate");
                String cardholderName = decodeData.get("cardholderName");
                String ksn = decodeData.get("ksn");
                String serviceCode = decodeData.get("serviceCode");
                String track1Length = decodeData.get("track1Length");
                String track2Length = decodeData.get("track2Length");
                String track3Length = decodeData.get("track3Length");
                String encTracks = decodeData.get("encTracks");
                String encTrack1 = decodeData.get("encTrack1");
                String encTrack2 = decodeData.get("encTrack2");
                encTrack3 = decodeData.get("encTrack3");
                String partialTrack = decodeData.get("partialTrack");
                String trackEncoding = decodeData.get("trackEncoding");
                String finalMessage = decodeData.get("finalMessage");
                String randomNumber = decodeData.get("randomNumber");
                String encWorkingKey = decodeData.get("encWorkingKey");
                BbposManager.this.cardBean.setFormatID(abc);
                // Clears the sequence number and zeroes all three lengths first, so a swipe that
                // reports no length ends with 0 instead of a previous card's value.
                BbposManager.this.cardBean.setCardSeqNum("");
                BbposManager.this.cardBean.setTrack1Length(0);
                BbposManager.this.cardBean.setTrack2Length(0);
                BbposManager.this.cardBean.setTrack3Length(0);
                BbposManager.this.cardBean.setMaskedPAN(maskedPAN);
                BbposManager.this.cardBean.setExpiryDate(expiryDate);
                BbposManager.this.cardBean.setCardHolderName(cardholderName);
                // Parses a length only when it is present and non-empty. A non-numeric string
                // makes Integer.parseInt throw NumberFormatException, which leaves this callback
                // before the bean is posted.
                if (!(track1Length == null || "".equals(track1Length))) {
                    BbposManager.this.cardBean.setTrack1Length(Integer.parseInt(track1Length));
                }
                if (!(track2Length == null || "".equals(track2Length))) {
                    BbposManager.this.cardBean.setTrack2Length(Integer.parseInt(track2Length));
                }
                if (!(track3Length == null || "".equals(track3Length))) {
                    BbposManager.this.cardBean.setTrack3Length(Integer.parseInt(track3Length));
                }
                BbposManager.this.cardBean.setEncTracks(encTracks);
                BbposManager.this.cardBean.setRandomNumber(randomNumber);
                BbposManager.this.cardBean.setTrack2(encTrack2);
                BbposManager.this.cardBean.setTrack3(encTrack3);
                BbposManager.this.cardBean.setField55("");
                // Posts the same CardBean object the chip path uses, so the receiver should copy
                // it if it needs the data after the next read.
                BbposManager.this.bbposHandler.sendMessage(BbposManager.this.bbposHandler.obtainMessage(1, BbposManager.this.cardBean));
            } else if (checkCardResult == EmvSwipeController.CheckCardResult.TRACK2_ONLY) {
                String str = decodeData.get("formatID");
                String maskedPAN = decodeData.get("maskedPAN");
                String PAN1 = decodeData.get("PAN");
                String expiryDate = decodeData.get("expiryDate");
                String cardholderName = decodeData.get("cardholderName");
                String ksn = decodeData.get("ksn");
                String serviceCode = decodeData.get("serviceCode");
                String track1Length = decodeData.get("track1Length");
                String track2Length = decodeData.get("track2Length");
                String track3Length = decodeData.get("track3Length");
                String encTracks = decodeData.get("encTracks");
                String encTrack1 = decodeData.get("encTrack1");
                String encTrack2 = decodeData.get("encTrack2");
                encTrack3 = decodeData.get("encTrack3");
                String partialTrack = decodeData.get("partialTrack");
                String trackEncoding = decodeData.get("trackEncoding");
                String finalMessage = decodeData.get("finalMessage");
                String randomNumber = decodeData.get("randomNumber");
                String encWorkingKey = decodeData.get("encWorkingKey");
                BbposManager.this.cardBean.setFormatID(str);
                BbposManager.this.cardBean.setCardSeqNum("");
                BbposManager.this.cardBean.setField55("");
                BbposManager.this.cardBean.setTrack1Length(0);
                BbposManager.this.cardBean.setTrack2Length(0);
                BbposManager.this.cardBean.setTrack3Length(0);
                BbposManager.this.cardBean.setMaskedPAN(maskedPAN);
                BbposManager.this.cardBean.setExpiryDate(expiryDate);
                BbposManager.this.cardBean.setCardHolderName(cardholderName);
                if (!(track1Length == null || "".equals(track1Length))) {
                    BbposManager.this.cardBean.setTrack1Length(Integer.parseInt(track1Length));
                }
                if (!(track2Length == null || "".equals(track2Length))) {
                    BbposManager.this.cardBean.setTrack2Length(Integer.parseInt(track2Length));
                }
                if (!(track3Length == null || "".equals(track3Length))) {
                    BbposManager.this.cardBean.setTrack3Length(Integer.parseInt(track3Length));
                }
                BbposManager.this.cardBean.setEncTracks(encTracks);
                BbposManager.this.cardBean.setRandomNumber(randomNumber);
                BbposManager.this.cardBean.setTrack2(encTrack2);
                BbposManager.this.cardBean.setTrack3(encTrack3);
                BbposManager.this.bbposHandler.sendMessage(BbposManager.this.bbposHandler.obtainMessage(1, BbposManager.this.cardBean));
            } else if (checkCardResult == EmvSwipeController.CheckCardResult.NFC_TRACK2) {
                abc = decodeData.get("formatID");
                String maskedPAN = decodeData.get("maskedPAN");
                String PAN2 = decodeData.get("PAN");
                BbposManager.this.cardBean.setCardSeqNum("");
                BbposManager.this.cardBean.setField55("");
                BbposManager.this.cardBean.setTrack1Length(0);
                BbposManager.this.cardBean.setTrack2Length(0);
                BbposManager.this.cardBean.setTrack3Length(0);
                String expiryDate = decodeData.get("expiryDate");
                String cardholderName = decodeData.get("cardholderName");
                String ksn = decodeData.get("ksn");
                String serviceCode = decodeData.get("serviceCode");
                String track1Length = decodeData.get("track1Length");
                String track2Length = decodeData.get("track2Length");
                String track3Length = decodeData.get("track3Length");
                String encTracks = decodeData.get("encTracks");
                String encTrack1 = decodeData.get("encTrack1");
                String encTrack2 = decodeData.get("encTrack2");
                encTrack3 = decodeData.get("encTrack3");
                String partialTrack = decodeData.get("partialTrack");
                String trackEncoding = decodeData.get("trackEncoding");
                String finalMessage = decodeData.get("finalMessage");
                String randomNumber = decodeData.get("randomNumber");
                String encWorkingKey = decodeData.get("encWorkingKey");
                BbposManager.this.cardBean.setFormatID(abc);
                BbposManager.this.cardBean.setMaskedPAN(maskedPAN);
                BbposManager.this.cardBean.setExpiryDate(expiryDate);
                BbposManager.this.cardBean.setCardHolderName(cardholderName);
                if (!(track1Length == null || "".equals(track1Length))) {
                    BbposManager.this.cardBean.setTrack1Length(Integer.parseInt(track1Length));
                }
                if (!(track2Length == null || "".equals(track2Length))) {
                    BbposManager.this.cardBean.setTrack2Length(Integer.parseInt(track2Length));
                }
                if (!(track3Length == null || "".equals(track3Length))) {
                    BbposManager.this.cardBean.setTrack3Length(Integer.parseInt(track3Length));
                }
                BbposManager.this.cardBean.setEncTracks(encTracks);
                BbposManager.this.cardBean.setRandomNumber(randomNumber);
                BbposManager.this.cardBean.setTrack2(encTrack2);
                BbposManager.this.cardBean.setTrack3(encTrack3);
                BbposManager.this.bbposHandler.sendMessage(BbposManager.this.bbposHandler.obtainMessage(1, BbposManager.this.cardBean));
            } else if (checkCardResult == EmvSwipeController.CheckCardResult.BAD_SWIPE) {
                BbposManager.this.bbposHandler.sendMessage(BbposManager.this.bbposHandler.obtainMessage(7, "刷卡不良好，请重新刷卡"));
            }
        }

        public void onRequestReferProcess(String arg0) {
        }

        public void onRequestAdviceProcess(String arg0) {
        }

        public void onRequestCheckServerConnectivity() {
        }

        public void onPowerDown() {
        }

        /**
         * TIMEOUT posts a reinsert-the-reader text, and VOLUME_WARNING_NOT_ACCEPTED posts nothing.
         * Every other error posts a wait-or-reinsert text, also under code 3.
         */
        public void onError(EmvSwipeController.Error arg0) {
            System.out.println("errorState..................errorState" + arg0);
            if (arg0 == EmvSwipeController.Error.TIMEOUT) {
                BbposManager.this.bbposHandler.sendMessage(BbposManager.this.bbposHandler.obtainMessage(3, "盒子插入出错，请重新插入刷卡器"));
            } else if (arg0 != EmvSwipeController.Error.VOLUME_WARNING_NOT_ACCEPTED) {
                System.out.println("errorState..................errorState" + arg0);
                BbposManager.this.bbposHandler.sendMessage(BbposManager.this.bbposHandler.obtainMessage(3, "正在读取卡信息，如果长时间\n没反应请重新插入刷卡器"));
            }
        }

        public void onDevicePlugged() {
            // Code 2 reports the reader as plugged in, and code 6 in onDeviceUnplugged reports it
            // as removed.
            BbposManager.this.bbposHandler.sendMessage(BbposManager.this.bbposHandler.obtainMessage(2, "设备已插入"));
        }

        public void onDeviceHere(boolean arg0) {
        }

        public void onNoDeviceDetected() {
        }

        public void onDeviceUnplugged() {
            BbposManager.this.bbposHandler.sendMessage(BbposManager.this.bbposHandler.obtainMessage(6, "设备未插入"));
        }

        public void onAutoConfigError(EmvSwipeController.AutoConfigError arg0) {
        }

        public void onAutoConfigCompleted(boolean arg0, String arg1) {
        }

        public void onAutoConfigProgressUpdate(double arg0) {
        }

        /**
         * Low battery shares code 3 with errors, so the handler tells them apart only by their
         * text.
         */
        public void onBatteryLow(EmvSwipeController.BatteryStatus arg0) {
            BbposManager.this.bbposHandler.sendMessage(BbposManager.this.bbposHandler.obtainMessage(3, "设备低电量，请充电"));
        }
    }

    /**
     * Must be called before any other method. Calling it again swaps in the new handler and amount
     * and makes a new CardBean, but it reuses an existing controller whose listener still belongs
     * to the first instance.
     */
    public void initbbPosManager(Context context, BbposHandler handler, String amt) {
        this.bbposHandler = handler;
        this.amt = amt;
        // Creating and starting only when null keeps one controller active. After stopAudio the
        // next init builds a new one and calls startAudio again.
        if (emvSwipeController == null) {
            emvSwipeController = new EmvSwipeController(context, new MyEmvSwipeControllerListener());
            emvSwipeController.startAudio();
        }
        this.cardBean = new CardBean();
        try {
            String filename = "settings.txt";
            // Reads settings.txt from a fixed folder under external storage. available() sizes the
            // buffer to the whole file, and the text is passed unchanged to setConfig.
            FileInputStream fis = new FileInputStream(new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath())).append("/Android/data/com.bbpos.emvswipe.ui/").toString() + filename);
            byte[] temp = new byte[fis.available()];
            fis.read(temp);
            fis.close();
            String result = new String(temp);
            emvSwipeController.setConfig(result);
            // The toast is shown only after setConfig returns. A missing or unreadable file raises
            // an exception before it, and the catch below swallows it.
            Toast.makeText(context, "正在载入设置", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    /**
     * The reply arrives in onReturnKsn, which posts the CSN as code 4.
     */
    public void getKsn() {
        emvSwipeController.getKsn();
    }

    public void checkCard() {
        // Starts waiting for a card. The outcome comes back in onWaitingForCard, then
        // onReturnCheckCardResult or onError.
        emvSwipeController.checkCard();
    }

    /**
     * Stops and resets the reader, then clears the shared reference so the next initbbPosManager
     * creates a new controller. Any other call before that re-init fails on the null controller.
     */
    public void stopAudio() {
        emvSwipeController.stopAudio();
        emvSwipeController.resetEmvSwipeController();
        emvSwipeController = null;
    }

    /**
     * Sends the stored amount with an empty second argument, a fixed "840" and the GOODS
     * transaction type. The boolean result is only logged, so a rejected amount does not change
     * the flow.
     */
    public void promptForAmount() {
        if (emvSwipeController.setAmount(this.amt, "", "840", EmvSwipeController.TransactionType.GOODS)) {
            Log.i("promptForAmount", "true");
        } else {
            Log.i("promptForAmount", "false");
        }
    }

    /**
     * Passes the UI's entry straight to the reader in response to the code 5 PIN request.
     */
    public void inputPassword(String Ran) {
        emvSwipeController.sendPinEntryResult(Ran);
    }

    /**
     * The reply arrives in onReturnEmvCardNumber, which saves it in cardNum and posts it as code
     * 8.
     */
    public void getCardNum() {
        emvSwipeController.getEmvCardNumber();
    }
}
