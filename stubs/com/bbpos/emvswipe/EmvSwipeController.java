// Stand-in for the EmvSwipe SDK's EmvSwipeController. It simulates one audio-jack reader without a
// keypad: it is plugged in while AudioManager.isWiredHeadsetOn() is true (checked at startAudio
// and at each command; with setDetectDeviceChange(true) headset plug broadcasts are watched too),
// and its serial number (pinKsn) is the setting reader.serial. Cards, working keys, PIN block,
// MAC and the online message TLV are described in reader.sim.ReaderSim; checkCard refuses
// (onError INPUT_INVALID_FORMAT) unless its keys pass their check values.
// EMV order after startEmv: onRequestSetAmount -> setAmount -> onRequestPinEntry ->
// sendPinEntryResult -> onRequestOnlineProcess -> sendOnlineProcessResult ->
// onRequestFinalConfirm -> sendFinalConfirmResult -> onReturnTransactionResult.
// All callbacks come on the main looper.
package com.bbpos.emvswipe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import reader.sim.ReaderSim;

public class EmvSwipeController {
    /**
     * Several enums here, such as DisplayText, StartEmvResult and TerminalSettingStatus, have no
     * constants, unlike the SDK's enums of the same names, which have values.
     */
    public enum AutoConfigError { INTERRUPTED, PHONE_NOT_SUPPORTED }

    public enum BatteryStatus { LOW, CRITICALLY_LOW }

    /**
     * Only SWIPE_OR_INSERT exists here, while the SDK's CheckCardMode also has separate modes such
     * as SWIPE and INSERT.
     */
    public enum CheckCardMode { SWIPE_OR_INSERT }

    public enum CheckCardResult { NONE, MCR, ICC, NO_RESPONSE, BAD_SWIPE, TAP_CARD_DETECTED, USE_ICC_CARD, TRACK2_ONLY, NOT_ICC }

    public enum DisplayText {}

    public enum EncryptionKeySource { BY_SERVER_16_BYTES_WORKING_KEY }

    public enum EncryptionKeyUsage { TAK }

    public enum EncryptionMethod { MAC_METHOD_1 }

    public enum EncryptionPaddingMethod { ZERO_PADDING }

    public enum Error {
        CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_RESET, UNKNOWN, DEVICE_BUSY, INPUT_OUT_OF_RANGE,
        INPUT_INVALID_FORMAT, INPUT_ZERO_VALUES, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR,
        FAIL_TO_START_AUDIO, VOLUME_WARNING_NOT_ACCEPTED
    }

    public enum NfcDataExchangeStatus {}

    public enum StartEmvResult {}

    public enum TerminalSettingStatus {}

    public enum TransactionResult { APPROVED, DECLINED, TERMINATED }

    public enum TransactionType { GOODS, INQUIRY }

    /**
     * The SDK calls many of these callbacks from the device. This class only calls the plug,
     * device-info, card, cancel, EMV, PIN, encrypt and error ones. The rest, such as onBatteryLow,
     * onReturnKsn or the CAPK and APDU results, are never called.
     */
    public interface EmvSwipeControllerListener {
        void onWaitingForCard(CheckCardMode checkCardMode);

        void onReturnCheckCardResult(CheckCardResult result, Hashtable<String, String> decodeData);

        void onOnlineProcessDataDetected();

        void onBatchDataDetected();

        void onReversalDataDetected();

        void onReturnCancelCheckCardResult(boolean isSuccess);

        void onReturnEncryptPinResult(Hashtable<String, String> data);

        void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data);

        void onReturnStartEmvResult(StartEmvResult result, String ksn);

        void onReturnDeviceInfo(Hashtable<String, String> deviceInfo);

        void onRequestOnlineProcess(String tlv);

        void onRequestFinalConfirm();

        void onAutoConfigProgressUpdate(double percentage);

        void onAutoConfigCompleted(boolean isDefaultSettings, String settings);

        void onAutoConfigError(AutoConfigError error);

        void onBatteryLow(BatteryStatus batteryStatus);

        void onRequestSetAmount();

        void onRequestPinEntry();

        void onNoDeviceDetected();

        void onDevicePlugged();

        void onDeviceUnplugged();

        void onDeviceHere(boolean isHere);

        void onError(Error error);

        void onReturnCAPKList(List<CAPK> capks);

        void onReturnCAPKDetail(CAPK capk);

        void onReturnCAPKLocation(String location);

        void onReturnUpdateCAPKResult(boolean isSuccess);

        void onReturnEmvReportList(Hashtable<String, String> data);

        void onReturnEmvReport(String report);

        void onReturnTransactionResult(TransactionResult result);

        void onReturnTransactionResult(TransactionResult result, Hashtable<String, String> data);

        void onReturnBatchData(String data);

        void onReturnTransactionLog(String data);

        void onReturnReversalData(String data);

        void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength);

        void onReturnPowerOffIccResult(boolean isSuccess);

        void onReturnApduResult(boolean isSuccess, String apdu, int apduLength);

        void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String data);

        void onReturnViposExchangeApduResult(String data);

        void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> data);

        void onReturnEmvCardBalance(boolean isSuccess, String balance);

        void onReturnEmvCardDataResult(boolean isSuccess, String data);

        void onReturnEmvCardNumber(String cardNumber);

        void onReturnEmvLoadLog(String[] logs);

        void onReturnEmvTransactionLog(String[] logs);

        void onReturnPowerOnNfcResult(boolean isSuccess, String data, int length);

        void onReturnPowerOffNfcResult(boolean isSuccess);

        void onReturnNfcDataResult(NfcDataExchangeStatus status, String data, int length);

        void onReturnKsn(Hashtable<String, String> data);

        void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status);

        void onReturnReadTerminalSettingResult(TerminalSettingStatus status, String value);

        void onRequestSelectApplication(ArrayList<String> applications);

        void onRequestVerifyID(String data);

        void onRequestCheckServerConnectivity();

        void onRequestTerminalTime();

        void onRequestDisplayText(DisplayText displayText);

        void onRequestClearDisplay();

        void onRequestReferProcess(String data);

        void onRequestAdviceProcess(String data);

        void onPowerDown();
    }

    private enum Stage { NONE, CARD, AMOUNT, PIN, ONLINE, CONFIRM }

    private static final long STEP = 150;
    private static final long CARD_READ = 400;
    private static EmvSwipeController instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object trade = new Object();
    private Context context;
    private EmvSwipeControllerListener listener;
    private boolean audioStarted;
    private boolean detectChange;
    private boolean plugged;
    private boolean receiverRegistered;
    private byte[] pinKey;
    private byte[] macKey;
    private ReaderSim.Card card;
    private Stage stage = Stage.NONE;
    private long emvFen;
    private String emvType = "00";
    private String emvPinBlock;
    private String onlineMessage;

    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            checkPlug();
        }
    };

    private EmvSwipeController() {
    }

    public static synchronized EmvSwipeController getInstance(Context context, EmvSwipeControllerListener listener) {
        if (instance == null) {
            instance = new EmvSwipeController();
        }
        instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        instance.listener = listener;
        return instance;
    }

    public void startAudio() {
        audioStarted = true;
        plugged = headsetOn();
        handler.postDelayed(() -> {
            if (plugged) {
                listener.onDevicePlugged();
            } else {
                listener.onNoDeviceDetected();
            }
        }, STEP);
        watchPlug();
    }

    public void stopAudio() {
        audioStarted = false;
        reset();
        watchPlug();
    }

    public void setDetectDeviceChange(boolean detect) {
        detectChange = detect;
        watchPlug();
    }

    private void watchPlug() {
        boolean watch = audioStarted && detectChange;
        if (watch && !receiverRegistered) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(headsetReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(headsetReceiver, filter);
            }
            receiverRegistered = true;
        } else if (!watch && receiverRegistered) {
            context.unregisterReceiver(headsetReceiver);
            receiverRegistered = false;
        }
    }

    private boolean headsetOn() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio != null && audio.isWiredHeadsetOn();
    }

    /** Reports a plug change; true while the reader is plugged in. */
    private boolean checkPlug() {
        boolean now = audioStarted && headsetOn();
        if (now != plugged) {
            plugged = now;
            if (!now) {
                reset();
            }
            handler.post(() -> {
                if (now) {
                    listener.onDevicePlugged();
                } else {
                    listener.onDeviceUnplugged();
                }
            });
        }
        return now;
    }

    private boolean present() {
        if (!checkPlug()) {
            handler.postDelayed(() -> listener.onNoDeviceDetected(), STEP);
            return false;
        }
        return true;
    }

    public void getDeviceInfo() {
        if (present()) {
            final Hashtable<String, String> info = ReaderSim.deviceInfo(ReaderSim.audioSerial());
            handler.postDelayed(() -> listener.onReturnDeviceInfo(info), STEP);
        }
    }

    /** Waits for a card with the working keys given (encPinKey, encDataKey, encMacKey). */
    public void checkCard(Hashtable<String, Object> data) {
        if (!present()) {
            return;
        }
        reset();
        pinKey = ReaderSim.importKey((String) data.get("encPinKey"), 32);
        macKey = ReaderSim.importKey((String) data.get("encMacKey"), 32);
        byte[] dataKey = ReaderSim.importKey((String) data.get("encDataKey"), 32);
        if (pinKey == null || macKey == null || dataKey == null) {
            pinKey = null;
            macKey = null;
            error(Error.INPUT_INVALID_FORMAT);
            return;
        }
        final CheckCardMode mode = (CheckCardMode) data.get("checkCardMode");
        stage = Stage.CARD;
        handler.post(() -> listener.onWaitingForCard(mode));
        // The SDK waits for the cardholder to swipe or insert a card. Here the result always comes
        // a fixed CARD_READ of 400 ms later, from whatever ReaderSim.card returns.
        handler.postAtTime(() -> {
            stage = Stage.NONE;
            card = ReaderSim.card();
            if (card == null) {
                listener.onReturnCheckCardResult(CheckCardResult.NONE, new Hashtable<String, String>());
            } else if (card.chip) {
                listener.onReturnCheckCardResult(CheckCardResult.ICC, new Hashtable<String, String>());
            } else {
                listener.onReturnCheckCardResult(CheckCardResult.MCR,
                        ReaderSim.stripeData(card, ReaderSim.audioSerial()));
            }
        }, trade, SystemClock.uptimeMillis() + CARD_READ);
    }

    public void cancelCheckCard() {
        final boolean pending = stage != Stage.NONE;
        reset();
        handler.post(() -> listener.onReturnCancelCheckCardResult(pending));
    }

    public void startEmv(Hashtable<String, Object> data) {
        if (!present()) {
            return;
        }
        if (card == null || !card.chip || stage != Stage.NONE) {
            error(Error.CMD_NOT_AVAILABLE);
        } else if (!"START".equals(String.valueOf(data.get("emvOption"))) || !useKeys(data)) {
            error(Error.INPUT_INVALID_FORMAT);
        } else {
            emvPinBlock = null;
            stage = Stage.AMOUNT;
            step(() -> listener.onRequestSetAmount());
        }
    }

    /** The amount for the EMV transaction, answering onRequestSetAmount. */
    public void setAmount(String amount, String cashback, String currencyCode, TransactionType type) {
        if (stage != Stage.AMOUNT) {
            error(Error.CMD_NOT_AVAILABLE);
            return;
        }
        emvFen = ReaderSim.fen(amount);
        emvType = type == TransactionType.INQUIRY ? "31" : "00";
        stage = Stage.PIN;
        step(() -> listener.onRequestPinEntry());
    }

    /** The PIN typed in the app, handed to the EMV kernel. */
    public void sendPinEntryResult(String pin) {
        if (stage != Stage.PIN) {
            error(Error.CMD_NOT_AVAILABLE);
            return;
        }
        emvPinBlock = pin != null && pin.matches("\\d{4,12}") ? ReaderSim.pinBlock(pin, card.pan, pinKey) : null;
        stage = Stage.ONLINE;
        onlineMessage = ReaderSim.onlineMessage(card, ReaderSim.audioSerial(), emvPinBlock,
                card.field55(emvFen, emvType));
        final String tlv = onlineMessage;
        step(() -> listener.onRequestOnlineProcess(tlv));
    }

    /** Encrypts a PIN typed in the app: pin, pan and the working keys. */
    public void encryptPin(Hashtable<String, Object> data) {
        String pin = (String) data.get("pin");
        String pan = (String) data.get("pan");
        if (!useKeys(data) || pin == null || !pin.matches("\\d{4,12}") || pan == null || !pan.matches("\\d{13,19}")) {
            error(Error.INPUT_INVALID_FORMAT);
        } else {
            final Hashtable<String, String> result = new Hashtable<String, String>();
            result.put("epb", ReaderSim.pinBlock(pin, pan, pinKey));
            result.put("ksn", ReaderSim.audioSerial());
            handler.postDelayed(() -> listener.onReturnEncryptPinResult(result), STEP);
        }
    }

    /** MAC (X9.19) of data with the working key encWorkingKey, from initialVector. */
    public void encryptDataWithSettings(Hashtable<String, Object> data) {
        byte[] key = ReaderSim.importKey((String) data.get("encWorkingKey"), 32);
        Object text = data.get("data");
        if (key == null || text == null || data.get("encryptionMethod") != EncryptionMethod.MAC_METHOD_1) {
            error(Error.INPUT_INVALID_FORMAT);
        } else {
            final Hashtable<String, String> result = new Hashtable<String, String>();
            result.put("mac", ReaderSim.macText(key, text.toString(), (String) data.get("initialVector")));
            handler.postDelayed(() -> listener.onReturnEncryptDataResult(true, result), STEP);
        }
    }

    public void sendOnlineProcessResult(String tlv) {
        if (stage != Stage.ONLINE) {
            error(Error.CMD_NOT_AVAILABLE);
        } else if ("3030".equals(ReaderSim.parseTlv(tlv).get("8A"))) {
            stage = Stage.CONFIRM;
            step(() -> listener.onRequestFinalConfirm());
        } else {
            finish(TransactionResult.DECLINED);
        }
    }

    public void sendFinalConfirmResult(boolean confirmed) {
        if (stage != Stage.CONFIRM) {
            error(Error.CMD_NOT_AVAILABLE);
        } else {
            finish(confirmed ? TransactionResult.APPROVED : TransactionResult.TERMINATED);
        }
    }

    public static Hashtable<String, String> decodeTlv(String tlv) {
        return ReaderSim.decodeOnlineMessage(tlv);
    }

    private void finish(final TransactionResult result) {
        stage = Stage.NONE;
        final Hashtable<String, String> data = ReaderSim.decodeOnlineMessage(onlineMessage);
        step(() -> listener.onReturnTransactionResult(result, data));
    }

    /** Takes the working keys given with a call, or keeps those of checkCard when none are given. */
    private boolean useKeys(Hashtable<String, Object> data) {
        if (data.get("encPinKey") != null) {
            pinKey = ReaderSim.importKey((String) data.get("encPinKey"), 32);
        }
        if (data.get("encMacKey") != null) {
            macKey = ReaderSim.importKey((String) data.get("encMacKey"), 32);
        }
        return pinKey != null && macKey != null;
    }

    private void reset() {
        handler.removeCallbacksAndMessages(trade);
        stage = Stage.NONE;
    }

    private void step(Runnable callback) {
        handler.postAtTime(callback, trade, SystemClock.uptimeMillis() + STEP);
    }

    private void error(final Error error) {
        handler.postDelayed(() -> listener.onError(error), STEP);
    }
}
