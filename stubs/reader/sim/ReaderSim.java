// Shared part of the card-reader stand-ins (QPOS, WisePad, EmvSwipe and the DC swiper): the card
// held to the reader, the reader's working keys and its crypto. It stands in for no library; the
// four SDK stand-ins use it so that every simulated reader behaves the same way.
//
// Settings (Java system properties, read at the moment of each read):
//   reader.card    card number (PAN, 12 to 19 digits); no valid card means no card is presented
//   reader.expiry  expiry date YYMM
//   reader.chip    "true": chip card, read through the EMV path (service code 201);
//                  anything else: magnetic stripe card (service code 101)
//   reader.pin     PIN typed on the reader's own keypad (4 to 12 digits; unset: none typed)
//   reader.tmk     the readers' terminal master key, 32 hex; default DEFAULT_TMK
//   reader.serial  serial number of the audio-jack reader; default DEFAULT_SERIAL
// A Bluetooth reader's serial number is its Bluetooth address without the colons (12 hex).
//
// Working keys, as sign-in hands them to a reader. Each key part is
//   hex(3DES-ECB(TMK, clear key)) + check value
// where the clear key is 16 bytes (32 hex once encrypted; 8 bytes for the DC reader's MAC key) and
// the check value is hex(3DES-ECB(clear key, 8 zero bytes)). The reader decrypts the key and
// compares the first 8 hex digits of the check value; a part whose digits differ is refused.
// The app's sign-in key is cut at 48: [0,48) PIN part = 32 hex key + the full 16-hex check value,
// [48,) MAC part (also used as data key) = 32 hex key + 8 or 16 check digits.
// The DC reader's importWorkingKey(des, pin, mac) takes 32+8, 32+8 and 16+8 hex.
//
// PIN block: ANSI X9.8 format 0 (0, PIN length, PIN, F padding; XOR 0000 + the 12 rightmost PAN
// digits without the check digit), 3DES-ECB under the PIN key, 16 hex.
// MAC: ANSI X9.19 (X9.9 for an 8-byte key) over the ASCII bytes of the text the app passes,
// zero-padded to a multiple of 8, IV zero unless given; 8 bytes.
// QPOS terminal activation: the reader sends mac1 = 16 random hex digits and accepts only
// mac2 = hex(3DES-ECB(TMK, mac1 read as 8 bytes)), see activationMac2.
package reader.sim;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ReaderSim {
    public static final String DEFAULT_TMK = "0123456789ABCDEFFEDCBA9876543210";
    public static final String DEFAULT_SERIAL = "EA0000000001";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static int atc = 0;

    private ReaderSim() {
    }

    /** The card held to the reader now, or null when none (or no valid one) is given. */
    public static Card card() {
        String pan = System.getProperty("reader.card", "").trim();
        String expiry = System.getProperty("reader.expiry", "").trim();
        if (!pan.matches("\\d{12,19}") || !expiry.matches("\\d{4}")) {
            return null;
        }
        return new Card(pan, expiry, "true".equals(System.getProperty("reader.chip")));
    }

    /** The PIN typed on the reader's keypad, or null when none was typed. */
    public static String keypadPin() {
        String pin = System.getProperty("reader.pin", "").trim();
        return pin.matches("\\d{4,12}") ? pin : null;
    }

    public static String serial(String address) {
        return address == null ? "" : address.replace(":", "").toUpperCase(Locale.US);
    }

    public static String audioSerial() {
        String serial = System.getProperty("reader.serial", "").trim();
        return serial.isEmpty() ? DEFAULT_SERIAL : serial;
    }

    /** Bonded devices whose name starts with one of the prefixes (any name when prefixes is null). */
    public static List<BluetoothDevice> bondedReaders(String[] prefixes) {
        List<BluetoothDevice> found = new ArrayList<BluetoothDevice>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return found;
        }
        Set<BluetoothDevice> bonded;
        try {
            bonded = adapter.getBondedDevices();
        } catch (SecurityException e) {
            return found;
        }
        if (bonded == null) {
            return found;
        }
        for (BluetoothDevice device : bonded) {
            String name = device.getName();
            if (name == null) {
                continue;
            }
            if (prefixes == null) {
                found.add(device);
                continue;
            }
            for (String prefix : prefixes) {
                if (name.startsWith(prefix)) {
                    found.add(device);
                    break;
                }
            }
        }
        return found;
    }

    /** Whether a device with this address is still in range (bonded). */
    public static boolean inRange(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();
            if (bonded != null) {
                for (BluetoothDevice device : bonded) {
                    if (device.getAddress() != null && device.getAddress().equalsIgnoreCase(address)) {
                        return true;
                    }
                }
            }
        } catch (SecurityException e) {
            return false;
        }
        return false;
    }

    // ---------------------------------------------------------------- keys and crypto

    public static byte[] tmk() {
        String tmk = System.getProperty("reader.tmk", "").trim();
        return unhex(tmk.matches("[0-9a-fA-F]{32}") ? tmk : DEFAULT_TMK);
    }

    /**
     * Decrypts a key part (see the top of this file) under the master key and checks its check
     * value. Returns the clear key, or null when the part is malformed or the check fails.
     */
    public static byte[] importKey(String part, int keyHexLength) {
        if (part == null || part.length() < keyHexLength + 8 || !part.matches("[0-9a-fA-F]+")) {
            return null;
        }
        byte[] key = des(tmk(), unhex(part.substring(0, keyHexLength)), false);
        String check = part.substring(keyHexLength, keyHexLength + 8);
        return checkValue(key).equalsIgnoreCase(check) ? key : null;
    }

    /** First 8 hex digits of the key encrypting 8 zero bytes. */
    public static String checkValue(byte[] key) {
        return hex(des(key, new byte[8], true)).substring(0, 8);
    }

    /** DES / 3DES in ECB mode: an 8-byte key is single DES, 16 bytes K1 K2 K1, 24 bytes as given. */
    public static byte[] des(byte[] key, byte[] data, boolean encrypt) {
        byte[] k = new byte[24];
        System.arraycopy(key, 0, k, 0, 8);
        System.arraycopy(key, key.length >= 16 ? 8 : 0, k, 8, 8);
        System.arraycopy(key, key.length >= 24 ? 16 : 0, k, 16, 8);
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(k, "DESede"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** ANSI X9.19 MAC (X9.9 when the key is 8 bytes), zero padding. */
    public static byte[] mac(byte[] key, byte[] data, byte[] iv) {
        byte[] k1 = Arrays.copyOfRange(key, 0, 8);
        int length = Math.max(8, (data.length + 7) / 8 * 8);
        byte[] padded = Arrays.copyOf(data, length);
        byte[] block = iv == null ? new byte[8] : Arrays.copyOf(iv, 8);
        for (int i = 0; i < length; i += 8) {
            for (int j = 0; j < 8; j++) {
                block[j] ^= padded[i + j];
            }
            block = des(k1, block, true);
        }
        if (key.length >= 16) {
            block = des(Arrays.copyOfRange(key, 8, 16), block, false);
            block = des(k1, block, true);
        }
        return block;
    }

    /** MAC of the text's ASCII bytes, 16 hex; ivHex (16 hex) or null for a zero IV. */
    public static String macText(byte[] key, String text, String ivHex) {
        byte[] iv = ivHex != null && ivHex.matches("[0-9a-fA-F]{16}") ? unhex(ivHex) : null;
        return hex(mac(key, text.getBytes(StandardCharsets.ISO_8859_1), iv));
    }

    /** ANSI X9.8 format 0 PIN block encrypted with the PIN key, 16 hex. */
    public static String pinBlock(String pin, String pan, byte[] pinKey) {
        StringBuilder pinField = new StringBuilder("0").append(Integer.toHexString(pin.length())).append(pin);
        while (pinField.length() < 16) {
            pinField.append('F');
        }
        String panField = "0000" + pan.substring(pan.length() - 13, pan.length() - 1);
        byte[] block = unhex(pinField.toString());
        byte[] panBytes = unhex(panField);
        for (int i = 0; i < 8; i++) {
            block[i] ^= panBytes[i];
        }
        return hex(des(pinKey, block, true));
    }

    public static String activationMac1() {
        byte[] challenge = new byte[8];
        RANDOM.nextBytes(challenge);
        return hex(challenge);
    }

    /** The answer the activation host must return for mac1. */
    public static String activationMac2(String mac1) {
        return hex(des(tmk(), unhex(mac1), true));
    }

    // ---------------------------------------------------------------- TLV

    public static String tlv(String tag, String valueHex) {
        int n = valueHex.length() / 2;
        String length = n < 0x80 ? String.format(Locale.US, "%02X", n)
                : n < 0x100 ? String.format(Locale.US, "81%02X", n) : String.format(Locale.US, "82%04X", n);
        return tag + length + valueHex;
    }

    /** BER-TLV hex to tag -> value hex; constructed values are also opened. Stops at bad data. */
    public static Hashtable<String, String> parseTlv(String hex) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        if (hex == null || !hex.matches("([0-9a-fA-F]{2})*")) {
            return table;
        }
        parseInto(unhex(hex), table);
        return table;
    }

    private static void parseInto(byte[] data, Hashtable<String, String> table) {
        int i = 0;
        while (i < data.length) {
            int tagStart = i;
            boolean constructed = (data[i] & 0x20) != 0;
            if ((data[i++] & 0x1F) == 0x1F) {
                while (i < data.length && (data[i] & 0x80) != 0) {
                    i++;
                }
                i++;
            }
            if (i >= data.length) {
                return;
            }
            String tag = hex(Arrays.copyOfRange(data, tagStart, i));
            int length = data[i++] & 0xFF;
            if (length == 0x80) {
                return;
            } else if (length > 0x80) {
                int count = length & 0x7F;
                length = 0;
                for (int j = 0; j < count && i < data.length; j++) {
                    length = (length << 8) | (data[i++] & 0xFF);
                }
            }
            if (i + length > data.length) {
                return;
            }
            byte[] value = Arrays.copyOfRange(data, i, i + length);
            i += length;
            table.put(tag, hex(value));
            if (constructed) {
                parseInto(value, table);
            }
        }
    }

    /**
     * Decodes the online message a WisePad/EmvSwipe reader hands the app in onRequestOnlineProcess:
     * every tag by its hex name, plus C0 onlineMessageKsn, C1 maskedPAN and C2 encTrack2Eq (text)
     * and C3 encOnlineMessage (the field 55 TLV, hex).
     */
    public static Hashtable<String, String> decodeOnlineMessage(String tlv) {
        Hashtable<String, String> table = parseTlv(tlv);
        putText(table, "C0", "onlineMessageKsn");
        putText(table, "C1", "maskedPAN");
        putText(table, "C2", "encTrack2Eq");
        if (table.containsKey("C3")) {
            table.put("encOnlineMessage", table.get("C3"));
        }
        return table;
    }

    private static void putText(Hashtable<String, String> table, String tag, String name) {
        if (table.containsKey(tag)) {
            table.put(name, new String(unhex(table.get(tag)), StandardCharsets.ISO_8859_1));
        }
    }

    /** The online message: reader KSN, masked PAN, track 2, 5F24, 5F34, PIN block (tag 99), field 55. */
    public static String onlineMessage(Card card, String ksn, String pinBlock, String field55) {
        StringBuilder tlv = new StringBuilder();
        tlv.append(tlv("C0", text(ksn))).append(tlv("C1", text(card.maskedPan())))
                .append(tlv("C2", text(card.track2()))).append(tlv("5F24", card.expiryDate()))
                .append(tlv("5F34", "01"));
        if (pinBlock != null) {
            tlv.append(tlv("99", pinBlock));
        }
        return tlv.append(tlv("C3", field55)).toString();
    }

    // ---------------------------------------------------------------- helpers

    /** Yuan text ("12.5") to fen (1250); 0 when empty or not a number. */
    public static long fen(String yuan) {
        try {
            return new BigDecimal(yuan.trim()).movePointRight(2).longValue();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** What a WisePad/EmvSwipe reader reports for a swiped (magnetic stripe) card. */
    public static Hashtable<String, String> stripeData(Card card, String ksn) {
        Hashtable<String, String> data = new Hashtable<String, String>();
        data.put("PAN", card.pan);
        data.put("maskedPAN", card.maskedPan());
        data.put("expiryDate", card.expiry);
        data.put("serviceCode", card.serviceCode());
        data.put("ksn", ksn);
        data.put("encTrack2", card.track2());
        data.put("track2Length", String.valueOf(card.track2().length()));
        return data;
    }

    public static Hashtable<String, String> deviceInfo(String serial) {
        Hashtable<String, String> info = new Hashtable<String, String>();
        info.put("pinKsn", serial);
        info.put("trackKsn", serial);
        info.put("emvKsn", serial);
        info.put("uid", serial);
        return info;
    }

    public static String text(String s) {
        return hex(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static synchronized int nextAtc() {
        atc = (atc + 1) & 0xFFFF;
        return atc;
    }

    /** The simulated card. */
    public static final class Card {
        public final String pan;
        public final String expiry;
        public final boolean chip;

        Card(String pan, String expiry, boolean chip) {
            this.pan = pan;
            this.expiry = expiry;
            this.chip = chip;
        }

        public String serviceCode() {
            return chip ? "201" : "101";
        }

        /** Six discretionary digits, fixed for the card number. */
        public String discretionary() {
            return String.format(Locale.US, "%06d", (pan.hashCode() & 0x7FFFFFFF) % 1000000);
        }

        /** Track 2: PAN '=' YYMM service code discretionary digits. */
        public String track2() {
            return pan + "=" + expiry + serviceCode() + discretionary();
        }

        public String maskedPan() {
            StringBuilder sb = new StringBuilder(pan.substring(0, 6));
            for (int i = 10; i < pan.length(); i++) {
                sb.append('*');
            }
            return sb.append(pan.substring(pan.length() - 4)).toString();
        }

        /** Expiry as YYMMDD, the last day of the month (tag 5F24). */
        public String expiryDate() {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(2000 + Integer.parseInt(expiry.substring(0, 2)), Integer.parseInt(expiry.substring(2)) - 1, 1);
            return expiry + String.format(Locale.US, "%02d", c.getActualMaximum(Calendar.DAY_OF_MONTH));
        }

        /** Field 55 (chip data, TLV hex) for a transaction of this amount and type (9C: "00" goods, "31" inquiry). */
        public String field55(long amountFen, String transType) {
            String date = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
            String amount = String.format(Locale.US, "%012d", amountFen);
            byte[] random = new byte[4];
            RANDOM.nextBytes(random);
            String unpredictable = hex(random);
            String counter = String.format(Locale.US, "%04X", nextAtc());
            String tvr = "0000000000";
            String aip = "7C00";
            // Application cryptogram: X9.19 MAC of the usual CDOL1 data under a key the card derives from its number.
            String cdol = amount + "000000000000" + "0156" + tvr + "0156" + date + transType
                    + unpredictable + aip + counter;
            String arqc = hex(mac(cardKey(), unhex(cdol), null));
            return tlv("9F26", arqc) + tlv("9F27", "80") + tlv("9F37", unpredictable)
                    + tlv("9F36", counter) + tlv("95", tvr) + tlv("9A", date) + tlv("9C", transType)
                    + tlv("9F02", amount) + tlv("9F03", "000000000000") + tlv("5F2A", "0156")
                    + tlv("82", aip) + tlv("9F1A", "0156") + tlv("5A", bcd(pan))
                    + tlv("57", bcd(pan + "D" + expiry + serviceCode() + discretionary()))
                    + tlv("5F24", expiryDate()) + tlv("5F34", "01");
        }

        private byte[] cardKey() {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(pan.getBytes(StandardCharsets.US_ASCII));
                return Arrays.copyOf(digest, 16);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /** Digits padded with F to whole bytes, as tags 5A and 57 hold them. */
        public static String bcd(String digits) {
            return digits.length() % 2 == 0 ? digits : digits + "F";
        }
    }
}
