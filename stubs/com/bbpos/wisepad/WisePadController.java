// Stand-in for the WisePad SDK's WisePadController. It simulates one WisePad Bluetooth reader with
// a keypad: scanBTv2 finds the host's bonded devices whose name starts with one of the given
// names (not "-LE"), the serial number (pinKsn) is the Bluetooth address without colons. Cards,
// working keys, PIN block, MAC and the online message TLV are described in reader.sim.ReaderSim;
// checkCard refuses (onError INPUT_INVALID) unless its keys pass their check values.
// EMV order after startEmv: onRequestSetAmount -> setAmount -> onRequestPinEntry ->
// sendPinEntryResult (PIN from the app) or startPinEntry (PIN typed on the reader: it goes into
// the online message as tag 99, no onReturnPinEntryResult) -> onRequestOnlineProcess ->
// sendOnlineProcessResult -> onRequestFinalConfirm -> sendFinalConfirmResult ->
// onReturnTransactionResult. All callbacks come on the main looper.
package com.bbpos.wisepad;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import reader.sim.ReaderSim;

public class WisePadController {
    /**
     * BatteryStatus, PrintResult, PhoneEntryResult and the other empty enums have no constants,
     * unlike the SDK's enums, which have values.
     */
    public enum BatteryStatus {}

    public enum CheckCardMode { SWIPE_OR_INSERT }

    public enum CheckCardResult { NONE, MCR, ICC, NOT_ICC, BAD_SWIPE, NO_RESPONSE, TAP_CARD_DETECTED, TRACK2_ONLY, USE_ICC_CARD }

    public enum CurrencyCharacter { YUAN }

    public enum EmvOption { START }

    public enum EncryptionKeySource { BY_SERVER_16_BYTES_WORKING_KEY }

    public enum EncryptionKeyUsage { TAK }

    public enum EncryptionMethod { MAC_METHOD_1 }

    public enum EncryptionPaddingMethod { ZERO_PADDING }

    public enum Error {
        CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_RESET, UNKNOWN, DEVICE_BUSY, INPUT_OUT_OF_RANGE,
        INPUT_INVALID_FORMAT, INPUT_ZERO_VALUES, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR,
        COMM_ERROR, FAIL_TO_START_BTV2, FAIL_TO_START_BTV4, FAIL_TO_START_AUDIO,
        INVALID_FUNCTION_IN_CURRENT_MODE, COMM_LINK_UNINITIALIZED, BTV2_ALREADY_STARTED,
        BTV4_ALREADY_STARTED, BTV4_NOT_SUPPORTED
    }

    public enum PhoneEntryResult {}

    public enum PinEntryResult { ENTERED, BYPASS, CANCEL, TIMEOUT, KEY_ERROR, NO_PIN, WRONG_PIN_LENGTH }

    public enum PinEntrySource { KEYPAD }

    public enum PrintResult {}

    public enum StartEmvResult {}

    public enum TerminalSettingStatus {}

    public enum TransactionResult { APPROVED, DECLINED, TERMINATED }

    public enum TransactionType { GOODS, INQUIRY }

    public enum DisplayText {}

    /**
     * Of these callbacks only the scan, connect, device-info, amount-confirm, card, cancel, EMV,
     * PIN, encrypt and error ones are ever called here. The BTv4, audio, print, phone-number and
     * APDU callbacks that the SDK can deliver never fire.
     */
    public interface WisePadControllerListener {
        void onWaitingForCard(CheckCardMode checkCardMode);

        void onBTv2Detected();

        void onBTv2DeviceListRefresh(List<BluetoothDevice> deviceList);

        void onBTv2Connected(BluetoothDevice device);

        void onBTv2Disconnected();

        void onBTv2DeviceNotFound();

        void onBTv2ScanTimeout();

        void onBTv2ScanStopped();

        void onBTv4DeviceListRefresh(List<BluetoothDevice> deviceList);

        void onBTv4Connected();

        void onBTv4Disconnected();

        void onBTv4ScanStopped();

        void onBTv4ScanTimeout();

        void onReturnDeviceInfo(Hashtable<String, String> deviceInfo);

        void onBatteryLow(BatteryStatus batteryStatus);

        void onAudioDeviceNotFound();

        void onDevicePlugged();

        void onDeviceUnplugged();

        void onReturnPrintResult(PrintResult printResult);

        void onWaitingReprintOrPrintNext();

        void onPrintDataCancelled();

        void onPrintDataEnd();

        void onRequestPrintData(int index, boolean isReprint);

        void onReturnAmount(Hashtable<String, String> data);

        void onReturnCheckCardResult(CheckCardResult result, Hashtable<String, String> decodeData);

        void onReturnCancelCheckCardResult(boolean isSuccess);

        void onReturnTransactionResult(TransactionResult result);

        void onReturnTransactionResult(TransactionResult result, Hashtable<String, String> data);

        void onReturnAmountConfirmResult(boolean isConfirmed);

        void onReturnPinEntryResult(PinEntryResult result, Hashtable<String, String> data);

        void onReturnDisableInputAmountResult(boolean isSuccess);

        void onReturnEnableInputAmountResult(boolean isSuccess);

        void onReturnPhoneNumber(PhoneEntryResult result, String phoneNumber);

        void onReturnEmvCardBalance(boolean isSuccess, String balance);

        void onReturnEmvCardDataResult(boolean isSuccess, String data);

        void onReturnEmvCardNumber(String cardNumber);

        void onReturnEmvTransactionLog(String[] logs);

        void onReturnEmvLoadLog(String[] logs);

        void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data);

        void onReturnEncryptPinResult(Hashtable<String, String> data);

        void onReturnInjectSessionKeyResult(boolean isSuccess);

        void onReturnMagStripeCardNumber(CheckCardResult result, String cardNumber);

        void onReturnPowerOffIccResult(boolean isSuccess);

        void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength);

        void onReturnReadTerminalSettingResult(TerminalSettingStatus status, String value);

        void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status);

        void onReturnReversalData(String data);

        void onReturnStartEmvResult(StartEmvResult result, String ksn);

        void onReturnTransactionLog(String data);

        void onReturnBatchData(String data);

        void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> data);

        void onReturnViposExchangeApduResult(String data);

        void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String data);

        void onReturnApduResult(boolean isSuccess, String apdu, int apduLength);

        void onRequestTerminalTime();

        void onRequestSetAmount();

        void onRequestPinEntry(PinEntrySource source);

        void onRequestVerifyID(String data);

        void onRequestSelectApplication(ArrayList<String> applications);

        void onRequestOnlineProcess(String tlv);

        void onRequestFinalConfirm();

        void onRequestAdviceProcess(String data);

        void onRequestInsertCard();

        void onRequestReferProcess(String data);

        void onRequestCheckServerConnectivity();

        void onRequestClearDisplay();

        void onRequestDisplayText(DisplayText displayText);

        void onError(Error error, String message);
    }

    private enum Stage { NONE, CARD, AMOUNT, PIN, ONLINE, CONFIRM }

    private static final long STEP = 150;
    private static final long CARD_READ = 400;
    private static WisePadController instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object scan = new Object();
    private final Object trade = new Object();
    private WisePadControllerListener listener;
    private BluetoothDevice connected;
    private boolean scanning;
    private byte[] pinKey;
    private byte[] macKey;
    private ReaderSim.Card card;
    private Stage stage = Stage.NONE;
    private long emvFen;
    private String emvType = "00";
    private String emvPinBlock;
    private String onlineMessage;

    private WisePadController() {
    }

    public static synchronized WisePadController getInstance(Context context, WisePadControllerListener listener) {
        if (instance == null) {
            instance = new WisePadController();
        }
        instance.listener = listener;
        return instance;
    }

    public void scanBTv2(String[] names, int timeoutSeconds) {
        handler.removeCallbacksAndMessages(scan);
        scanning = true;
        final List<BluetoothDevice> found = new ArrayList<BluetoothDevice>();
        for (BluetoothDevice device : ReaderSim.bondedReaders(names == null ? new String[0] : names)) {
            if (!device.getName().endsWith("-LE")) {
                found.add(device);
            }
        }
        long now = SystemClock.uptimeMillis();
        if (found.isEmpty()) {
            handler.postAtTime(() -> {
                scanning = false;
                listener.onBTv2DeviceNotFound();
            }, scan, now + 3 * STEP);
        } else {
            handler.postAtTime(() -> listener.onBTv2DeviceListRefresh(found), scan, now + 3 * STEP);
            handler.postAtTime(() -> {
                scanning = false;
                listener.onBTv2ScanTimeout();
            }, scan, now + timeoutSeconds * 1000L);
        }
    }

    public void stopScanBTv2() {
        if (scanning) {
            handler.removeCallbacksAndMessages(scan);
            scanning = false;
            handler.post(() -> listener.onBTv2ScanStopped());
        }
    }

    public void startBTv2(final BluetoothDevice device) {
        handler.removeCallbacksAndMessages(scan);
        scanning = false;
        if (connected != null && device != null && !connected.getAddress().equals(device.getAddress())) {
            error(Error.BTV2_ALREADY_STARTED, "already connected to " + connected.getAddress());
        } else if (device == null || !ReaderSim.inRange(device.getAddress())) {
            error(Error.FAIL_TO_START_BTV2, "device not in range");
        } else {
            connected = device;
            handler.postDelayed(() -> listener.onBTv2Connected(device), STEP);
        }
    }

    public void stopBTv2() {
        if (connected != null) {
            connected = null;
            reset();
            handler.postDelayed(() -> listener.onBTv2Disconnected(), STEP);
        }
    }

    public void getDeviceInfo() {
        if (linked()) {
            final Hashtable<String, String> info = ReaderSim.deviceInfo(serial());
            handler.postDelayed(() -> listener.onReturnDeviceInfo(info), STEP);
        }
    }

    public void setAmount(String amount, String cashback, String currencyCode, TransactionType type,
                          CurrencyCharacter[] currencyCharacters) {
        long fen = ReaderSim.fen(amount);
        if (stage == Stage.AMOUNT) {
            emvFen = fen;
            emvType = type == TransactionType.INQUIRY ? "31" : "00";
            stage = Stage.PIN;
            step(() -> listener.onRequestPinEntry(PinEntrySource.KEYPAD));
        } else if (stage != Stage.NONE) {
            error(Error.DEVICE_BUSY, "transaction in progress");
        } else if (linked()) {
            if (type == TransactionType.GOODS && fen <= 0) {
                error(Error.INPUT_ZERO_VALUES, "amount " + amount);
            } else {
                // The cardholder confirms the amount on the reader.
                handler.postDelayed(() -> listener.onReturnAmountConfirmResult(true), STEP);
            }
        }
    }

    /** Waits for a card with the working keys given (encPinKey, encDataKey, encMacKey). */
    public void checkCard(Hashtable<String, Object> data) {
        if (!linked()) {
            return;
        }
        reset();
        pinKey = ReaderSim.importKey((String) data.get("encPinKey"), 32);
        macKey = ReaderSim.importKey((String) data.get("encMacKey"), 32);
        byte[] dataKey = ReaderSim.importKey((String) data.get("encDataKey"), 32);
        if (pinKey == null || macKey == null || dataKey == null) {
            pinKey = null;
            macKey = null;
            error(Error.INPUT_INVALID, "working key check value mismatch");
            return;
        }
        final CheckCardMode mode = (CheckCardMode) data.get("checkCardMode");
        stage = Stage.CARD;
        handler.post(() -> listener.onWaitingForCard(mode));
        // The SDK waits for a real swipe or insert. Here the result comes a fixed CARD_READ of 400
        // ms later, from whatever ReaderSim.card returns.
        handler.postAtTime(() -> {
            stage = Stage.NONE;
            card = ReaderSim.card();
            if (card == null) {
                listener.onReturnCheckCardResult(CheckCardResult.NONE, new Hashtable<String, String>());
            } else if (card.chip) {
                listener.onReturnCheckCardResult(CheckCardResult.ICC, new Hashtable<String, String>());
            } else {
                listener.onReturnCheckCardResult(CheckCardResult.MCR, ReaderSim.stripeData(card, serial()));
            }
        }, trade, SystemClock.uptimeMillis() + CARD_READ);
    }

    public void cancelCheckCard() {
        final boolean pending = stage != Stage.NONE;
        reset();
        handler.post(() -> listener.onReturnCancelCheckCardResult(pending));
    }

    public void startEmv(Hashtable<String, Object> data) {
        if (card == null || !card.chip || stage != Stage.NONE) {
            error(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "no chip card inserted");
        } else if (!"START".equals(String.valueOf(data.get("emvOption")))) {
            error(Error.INPUT_INVALID, "emvOption");
        } else if (!useKeys(data)) {
            error(Error.INPUT_INVALID, "working key check value mismatch");
        } else {
            emvPinBlock = null;
            stage = Stage.AMOUNT;
            step(() -> listener.onRequestSetAmount());
        }
    }

    /** The PIN typed in the app, handed to the EMV kernel. */
    public void sendPinEntryResult(String pin) {
        if (stage != Stage.PIN) {
            error(Error.CMD_NOT_AVAILABLE, "no PIN requested");
            return;
        }
        emvPinBlock = pin != null && pin.matches("\\d{4,12}") ? ReaderSim.pinBlock(pin, card.pan, pinKey) : null;
        goOnline();
    }

    /** PIN entry on the reader's keypad (reader.pin). */
    public void startPinEntry(Hashtable<String, Object> data) {
        // The PIN comes at once from ReaderSim.keypadPin rather than from keys pressed on the
        // reader. Nothing waits for the cardholder, and there is no entry timeout to reach.
        String pin = ReaderSim.keypadPin();
        if (stage == Stage.PIN) {
            emvPinBlock = pin == null ? null : ReaderSim.pinBlock(pin, card.pan, pinKey);
            goOnline();
        } else if (stage != Stage.NONE || card == null) {
            error(Error.CMD_NOT_AVAILABLE, "no card read");
        } else if (pinKey == null) {
            pinResult(PinEntryResult.KEY_ERROR, new Hashtable<String, String>());
        } else if (pin == null) {
            pinResult(PinEntryResult.BYPASS, new Hashtable<String, String>());
        } else {
            Hashtable<String, String> result = new Hashtable<String, String>();
            result.put("epb", ReaderSim.pinBlock(pin, card.pan, pinKey));
            result.put("ksn", serial());
            pinResult(PinEntryResult.ENTERED, result);
        }
    }

    private void pinResult(final PinEntryResult result, final Hashtable<String, String> data) {
        handler.postDelayed(() -> listener.onReturnPinEntryResult(result, data), STEP);
    }

    /** Encrypts a PIN typed in the app: pin, pan and the working keys. */
    public void encryptPin(Hashtable<String, Object> data) {
        String pin = (String) data.get("pin");
        String pan = (String) data.get("pan");
        if (!useKeys(data)) {
            error(Error.INPUT_INVALID, "working key check value mismatch");
        } else if (pin == null || !pin.matches("\\d{4,12}") || pan == null || !pan.matches("\\d{13,19}")) {
            error(Error.INPUT_INVALID_FORMAT, "pin or pan");
        } else {
            final Hashtable<String, String> result = new Hashtable<String, String>();
            result.put("epb", ReaderSim.pinBlock(pin, pan, pinKey));
            result.put("ksn", serial());
            handler.postDelayed(() -> listener.onReturnEncryptPinResult(result), STEP);
        }
    }

    /** MAC (X9.19) of data with the working key encWorkingKey, from initialVector. */
    public void encryptDataWithSettings(Hashtable<String, Object> data) {
        byte[] key = ReaderSim.importKey((String) data.get("encWorkingKey"), 32);
        Object text = data.get("data");
        if (key == null) {
            error(Error.INPUT_INVALID, "working key check value mismatch");
        } else if (text == null || data.get("encryptionMethod") != EncryptionMethod.MAC_METHOD_1) {
            error(Error.INPUT_INVALID, "data or encryptionMethod");
        } else {
            final Hashtable<String, String> result = new Hashtable<String, String>();
            result.put("mac", ReaderSim.macText(key, text.toString(), (String) data.get("initialVector")));
            handler.postDelayed(() -> listener.onReturnEncryptDataResult(true, result), STEP);
        }
    }

    public void sendOnlineProcessResult(String tlv) {
        if (stage != Stage.ONLINE) {
            error(Error.CMD_NOT_AVAILABLE, "no online process requested");
        } else if ("3030".equals(ReaderSim.parseTlv(tlv).get("8A"))) {
            stage = Stage.CONFIRM;
            step(() -> listener.onRequestFinalConfirm());
        } else {
            finish(TransactionResult.DECLINED);
        }
    }

    public void sendFinalConfirmResult(boolean confirmed) {
        if (stage != Stage.CONFIRM) {
            error(Error.CMD_NOT_AVAILABLE, "no final confirm requested");
        } else {
            finish(confirmed ? TransactionResult.APPROVED : TransactionResult.TERMINATED);
        }
    }

    public static Hashtable<String, String> decodeTlv(String tlv) {
        return ReaderSim.decodeOnlineMessage(tlv);
    }

    private void goOnline() {
        stage = Stage.ONLINE;
        onlineMessage = ReaderSim.onlineMessage(card, serial(), emvPinBlock, card.field55(emvFen, emvType));
        final String tlv = onlineMessage;
        step(() -> listener.onRequestOnlineProcess(tlv));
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

    private boolean linked() {
        if (connected == null) {
            error(Error.COMM_LINK_UNINITIALIZED, "reader not connected");
            return false;
        }
        return true;
    }

    private String serial() {
        return ReaderSim.serial(connected == null ? null : connected.getAddress());
    }

    private void reset() {
        handler.removeCallbacksAndMessages(trade);
        stage = Stage.NONE;
    }

    private void step(Runnable callback) {
        handler.postAtTime(callback, trade, SystemClock.uptimeMillis() + STEP);
    }

    private void error(final Error error, final String message) {
        handler.postDelayed(() -> listener.onError(error, message), STEP);
    }
}
