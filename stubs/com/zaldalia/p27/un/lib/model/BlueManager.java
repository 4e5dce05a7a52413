// Stand-in for the DC swiper SDK's BlueManager. It simulates one DC Bluetooth reader: a scan finds
// the host's bonded devices whose name starts with one of the filter names (any name without a
// filter); the serial number is the Bluetooth address without colons. Data calls block and answer
// with tag -> value maps, tag "0000" the status ("0000" ok, "0001" error, "0002" timeout or no
// card, "0003" card error: a chip card swiped, or no chip card inserted); other values are hex.
// Working keys come from loadWorkKey as pin key (16 + 4 check bytes), MAC key (8 + 4) and DES
// key (16 + 4), each encrypted under the master key (see reader.sim.ReaderSim); no swipe starts
// without them. calcMac answers the first 4 bytes of the X9.9 MAC as 8 hex characters, PIN
// blocks are X9.8 format 0 with the PAN of the last card read. Scan and connection events come
// on the main looper.
package com.zaldalia.p27.un.lib.model;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zaldalia.p27.un.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.un.lib.inter.BlueStateListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import reader.sim.ReaderSim;

public class BlueManager {
    private static final long STEP = 150;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object scan = new Object();
    private final BlueStateListener listener;
    private final List<DcBleDevice> devices = new ArrayList<DcBleDevice>();
    private List<String> nameFilter;
    private DcBleDevice connected;
    private byte[] pinKey;
    private byte[] macKey;
    private ReaderSim.Card card;
    private boolean inserted;

    private BlueManager(BlueStateListener listener) {
        this.listener = listener;
    }

    public static BlueManager creatBlueManager(Context context, BlueStateListener listener) {
        return new BlueManager(listener);
    }

    public void setNameFilter(List<String> names) {
        nameFilter = names;
    }

    public void startDiscovery(long timeoutMillis) {
        handler.removeCallbacksAndMessages(scan);
        synchronized (devices) {
            devices.clear();
        }
        String[] prefixes = nameFilter == null ? null : nameFilter.toArray(new String[0]);
        long at = SystemClock.uptimeMillis();
        for (BluetoothDevice found : ReaderSim.bondedReaders(prefixes)) {
            final DcBleDevice device = new DcBleDevice(found.getName(), found.getAddress());
            at += STEP;
            handler.postAtTime(() -> {
                synchronized (devices) {
                    devices.add(device);
                }
                listener.scanDeviceState(1, device);
            }, scan, at);
        }
        handler.postAtTime(() -> listener.scanDeviceState(0, null), scan,
                Math.max(at + STEP, SystemClock.uptimeMillis() + timeoutMillis));
    }

    /** Stops scanning without a report. */
    public void stopDiscovery() {
        handler.removeCallbacksAndMessages(scan);
    }

    public List<DcBleDevice> getDeviceList() {
        synchronized (devices) {
            return new ArrayList<DcBleDevice>(devices);
        }
    }

    public void startConnect(String address, long timeoutMillis) {
        stopDiscovery();
        if (address != null && ReaderSim.inRange(address)) {
            String name = null;
            for (BluetoothDevice found : ReaderSim.bondedReaders(null)) {
                if (address.equalsIgnoreCase(found.getAddress())) {
                    name = found.getName();
                }
            }
            final DcBleDevice device = new DcBleDevice(name, address);
            connected = device;
            handler.postDelayed(() -> listener.conDeviceState(1, device), STEP);
        } else {
            final DcBleDevice device = new DcBleDevice(null, address);
            handler.postDelayed(() -> listener.conDeviceState(0, device), Math.min(timeoutMillis, STEP));
        }
    }

    public void disconnectDevice() {
        if (connected != null) {
            final DcBleDevice device = connected;
            connected = null;
            handler.postDelayed(() -> listener.conDeviceState(2, device), STEP);
        }
    }

    public boolean isConnected() {
        return connected != null;
    }

    private static Map<String, String> status(String status) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("0000", status);
        return map;
    }

    /** "01" terminal serial number, "06" KSN. */
    public synchronized Map<String, String> getDeviceInfo() {
        if (connected == null) {
            return status("0001");
        }
        Map<String, String> map = status("0000");
        map.put("01", ReaderSim.serial(connected.getAddress()));
        map.put("06", ReaderSim.serial(connected.getAddress()));
        return map;
    }

    /** data: pin key (20 bytes), MAC key (12), DES key (20), each encrypted key + 4 check bytes. */
    public synchronized boolean loadWorkKey(int index, byte[] data, Object unused) {
        if (connected == null || data == null || data.length != 52) {
            return false;
        }
        String hex = ReaderSim.hex(data);
        byte[] pin = ReaderSim.importKey(hex.substring(0, 40), 32);
        byte[] mac = ReaderSim.importKey(hex.substring(40, 64), 16);
        byte[] des = ReaderSim.importKey(hex.substring(64), 32);
        if (pin == null || mac == null || des == null) {
            pinKey = null;
            macKey = null;
            return false;
        }
        pinKey = pin;
        macKey = mac;
        return true;
    }

    /** Waits for a card: cardType 1 swipe, 2 chip, other either. "01": "01" swiped, "02" chip inserted. */
    public synchronized Map<String, String> startCSwiper(int cardType, int timeout) {
        inserted = false;
        if (connected == null || pinKey == null) {
            return status("0001");
        }
        card = ReaderSim.card();
        if (card == null || (cardType == 2 && !card.chip)) {
            return status("0002");
        }
        inserted = card.chip && cardType != 1;
        Map<String, String> map = status("0000");
        map.put("01", inserted ? "02" : "01");
        return map;
    }

    /** Track data of the swiped card: "01" "00", "05" PAN, "08" track 2 length, "0A" track 2 (F-padded). */
    public synchronized Map<String, String> getCardNumber() {
        if (card == null || inserted) {
            return status("0001");
        }
        if (card.chip) {
            return status("0003");
        }
        Map<String, String> map = status("0000");
        map.put("01", "00");
        map.put("05", ReaderSim.Card.bcd(card.pan));
        map.put("08", String.format(Locale.US, "%02X", card.track2().length()));
        map.put("0A", ReaderSim.Card.bcd(card.track2().replace('=', 'D')));
        return map;
    }

    /** The chip transaction: "57" track 2, "5A" PAN, "DF75" "09" (online PIN needed), "55" field 55. */
    public synchronized Map<String, String> dealPBOCStandTrans(int transType, String amount) {
        if (card == null || !inserted) {
            return status("0003");
        }
        Map<String, String> map = status("0000");
        map.put("57", ReaderSim.Card.bcd(card.track2().replace('=', 'D')));
        map.put("5A", ReaderSim.Card.bcd(card.pan));
        map.put("DF75", "09");
        map.put("55", card.field55(ReaderSim.fen(amount), String.format(Locale.US, "%02d", transType % 100)));
        return map;
    }

    /** "01": the first 4 bytes of the X9.9 MAC of data, as 8 hex characters. */
    public synchronized Map<String, String> calcMac(int index, byte[] data, boolean unused) {
        if (connected == null || macKey == null || data == null) {
            return status("0001");
        }
        Map<String, String> map = status("0000");
        map.put("01", ReaderSim.hex(Arrays.copyOf(ReaderSim.mac(macKey, data, null), 4)));
        return map;
    }

    /** "01": the PIN block of the ASCII PIN with the PAN of the last card read. */
    public synchronized Map<String, String> getPinBlock(byte[] pin, int type) {
        String digits = pin == null ? "" : new String(pin, StandardCharsets.US_ASCII);
        if (connected == null || pinKey == null || card == null || !digits.matches("\\d{4,12}")) {
            return status("0001");
        }
        Map<String, String> map = status("0000");
        map.put("01", ReaderSim.pinBlock(digits, card.pan, pinKey));
        return map;
    }
}
