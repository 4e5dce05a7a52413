// Stand-in for the QPOS SDK's QPosManager. It simulates one QPOS Bluetooth reader: discovery finds
// the host's bonded devices named "HDSY...", the serial number (termSn) is the Bluetooth address
// without colons and termBn is "BN" + termSn. Working keys, PIN block, MAC, the card and the
// activation rule (mac2 = hex(3DES-ECB(TMK, mac1))) are described in reader.sim.ReaderSim.
// No trade starts before signIn with valid keys and an activation whose mac2 matches. The PIN
// is the one typed on the reader's keypad (reader.pin). All callbacks come on the main looper.
package com.dalledor.qpos.hdsy.api;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dalledor.qpos.sdk.QPosError;
import com.dalledor.qpos.sdk.utils.ErrorCode;

import reader.sim.ReaderSim;

public class QPosManager {
    private static final long STEP = 100;
    private static final long CARD_READ = 400;
    private static QPosManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object discovery = new Object();
    private QPosListener listener;
    private QPosListener bluetoothListener;
    private BluetoothDevice connected;
    private boolean discovering;
    private byte[] pinKey;
    private byte[] macKey;
    private String mac1;
    private boolean activated;
    private Runnable pendingTrade;

    private QPosManager() {
    }

    public static synchronized QPosManager getInstance(Context context) {
        if (instance == null) {
            instance = new QPosManager();
        }
        return instance;
    }

    public void setQPosListener(QPosListener listener) {
        this.listener = listener;
    }

    public void setBluetoothListener(QPosListener listener) {
        this.bluetoothListener = listener;
    }

    private QPosListener bt() {
        return bluetoothListener != null ? bluetoothListener : listener;
    }

    public void startDiscovery() {
        handler.removeCallbacksAndMessages(discovery);
        discovering = true;
        long at = SystemClock.uptimeMillis();
        handler.postAtTime(() -> bt().onDiscoveryStarted(), discovery, at);
        for (final BluetoothDevice device : ReaderSim.bondedReaders(new String[]{"HDSY"})) {
            at += STEP;
            handler.postAtTime(() -> bt().onDeviceFound(device, (short) -60), discovery, at);
        }
        handler.postAtTime(() -> {
            discovering = false;
            bt().onDiscoveryFinished();
        }, discovery, at + 5 * STEP);
    }

    public void cancelDiscovery() {
        if (discovering) {
            handler.removeCallbacksAndMessages(discovery);
            discovering = false;
            handler.post(() -> bt().onDiscoveryFinished());
        }
    }

    public void connect(final BluetoothDevice device) {
        handler.removeCallbacksAndMessages(discovery);
        discovering = false;
        if (device != null && ReaderSim.inRange(device.getAddress())) {
            connected = device;
            handler.postDelayed(() -> bt().onConnectStateChanged(device, 2), STEP);
        } else {
            handler.postDelayed(() -> bt().onConnectStateChanged(device, 0), STEP);
        }
    }

    public void disconnect() {
        if (connected != null) {
            final BluetoothDevice device = connected;
            connected = null;
            activated = false;
            mac1 = null;
            cancelTrade();
            handler.postDelayed(() -> bt().onConnectStateChanged(device, 0), STEP);
        }
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        connected = null;
        listener = null;
        bluetoothListener = null;
        synchronized (QPosManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void getDeviceInfo() {
        if (connected == null) {
            error(ErrorCode.CONNECT_FAILED);
            return;
        }
        final String termSn = ReaderSim.serial(connected.getAddress());
        handler.postDelayed(() -> listener.onGetDeviceInfo(termSn, "BN" + termSn), STEP);
    }

    /** Imports the working keys (PIN, MAC, track), each as key part + check value. */
    public void signIn(String pinKeyPart, String macKeyPart, String trackKeyPart) {
        if (connected == null) {
            error(ErrorCode.CONNECT_FAILED);
            return;
        }
        byte[] pin = ReaderSim.importKey(pinKeyPart, 32);
        byte[] mac = ReaderSim.importKey(macKeyPart, 32);
        byte[] track = ReaderSim.importKey(trackKeyPart, 32);
        activated = false;
        if (pin == null || mac == null || track == null) {
            pinKey = null;
            macKey = null;
            error(ErrorCode.DATA_CONTENT_WRONG);
            return;
        }
        pinKey = pin;
        macKey = mac;
        handler.postDelayed(() -> listener.onSignIn(), STEP);
    }

    public void actTerminal() {
        if (connected == null) {
            error(ErrorCode.CONNECT_FAILED);
            return;
        }
        final String challenge = ReaderSim.activationMac1();
        mac1 = challenge;
        handler.postDelayed(() -> listener.onActTerminal(challenge), STEP);
    }

    public void actTerminalResultNotify(String mac2) {
        String challenge = mac1;
        mac1 = null;
        if (challenge == null || mac2 == null || !mac2.equalsIgnoreCase(ReaderSim.activationMac2(challenge))) {
            activated = false;
            error(ErrorCode.AUTH_FAILURE);
            return;
        }
        activated = true;
        handler.postDelayed(() -> listener.onActTerminalResultNotify(), STEP);
    }

    /** Starts a trade: mode 1 inquiry (no amount), mode 2 sale of amount fen. */
    public void doTrade(String amount, String time, final int mode) {
        if (connected == null) {
            error(ErrorCode.CONNECT_FAILED);
        } else if (pinKey == null) {
            error(ErrorCode.KEY_DEFICIENCY_ERROR);
        } else if (!activated) {
            error(ErrorCode.NO_ACTIVATION_DEFICIENCY_ERROR);
        } else if (mode != 1 && mode != 2) {
            error(ErrorCode.UNKNOWN_TRADE_TYPE);
        } else if (pendingTrade != null) {
            error(ErrorCode.TRANSFER_DATA_BUSY);
        } else {
            final long fen = mode == 2 ? parseFen(amount) : 0;
            if (fen < 0) {
                error(ErrorCode.DATA_CONTENT_WRONG);
                return;
            }
            pendingTrade = () -> {
                pendingTrade = null;
                readCard(fen, mode == 1 ? "31" : "00");
            };
            handler.postDelayed(pendingTrade, CARD_READ);
        }
    }

    private static long parseFen(String amount) {
        return amount != null && amount.matches("\\d{1,12}") && Long.parseLong(amount) > 0
                ? Long.parseLong(amount) : -1;
    }

    private void readCard(long fen, String transType) {
        ReaderSim.Card card = ReaderSim.card();
        if (card == null) {
            listener.onError(new QPosError(ErrorCode.COMMAND_EXECUTE_TIMEOUT));
            return;
        }
        String pin = ReaderSim.keypadPin();
        String pinBlock = pin == null ? "" : ReaderSim.pinBlock(pin, card.pan, pinKey);
        if (card.chip) {
            listener.onICCardTrade(pinBlock, card.field55(fen, transType), card.expiry, card.pan,
                    "001", card.track2());
        } else {
            listener.onMagneticTrade(pinBlock, card.pan, card.track2(), "");
        }
    }

    public void getMac(String data) {
        if (macKey == null || data == null) {
            error(ErrorCode.MAC_FAILURE);
            return;
        }
        final String mac = ReaderSim.macText(macKey, data, null);
        handler.postDelayed(() -> listener.onGetMac(mac), STEP);
    }

    public void cancelSwpieCard() {
        if (cancelTrade()) {
            error(ErrorCode.USER_EXIT);
        }
    }

    private boolean cancelTrade() {
        if (pendingTrade == null) {
            return false;
        }
        handler.removeCallbacks(pendingTrade);
        pendingTrade = null;
        return true;
    }

    private void error(final int code) {
        handler.postDelayed(() -> listener.onError(new QPosError(code)), STEP);
    }
}
