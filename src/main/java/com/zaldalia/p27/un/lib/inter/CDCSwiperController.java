/*
 * Drives a Bluetooth card reader through a single BlueManager, covering scanning, connecting,
 * device info, key loading, MAC and PIN encryption, and card reads, and reports every outcome to
 * one DCSwiperControllerListener. Device info, keys, MAC and PIN run as blocking calls on the
 * caller's thread. Card reads run on worker threads that store their reply in resMap and post a
 * code to mHandler, which parses it and notifies the listener. A read starts with startSwiper
 * (1014), and dealOpenDevice then branches to a magnetic read (1021 then 1022) or an IC
 * transaction (1025 then 1026). The isTransfering flag rejects overlapping operations, while
 * m_cardType, m_amount and m_transType carry state between the steps.
 */
package com.zaldalia.p27.un.lib.inter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.zaldalia.p27.un.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.un.lib.model.BlueManager;
import com.zaldalia.p27.un.lib.util.DCCharUtils;
import com.zaldalia.p27.un.lib.util.DcConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CDCSwiperController {
	// 此类的实例
	private static CDCSwiperController m_swiperController = null;
	// Context
	private Context m_ctx = null;
	// 刷卡器状态监听器
	private DCSwiperControllerListener m_swiperControllerListener = null;
	// 要连接的蓝牙设备
	private DcBleDevice m_btDevice = null;

	/**
	 * Created in the constructor with the listener field as its callback, and used for every
	 * device call below.
	 */
	private BlueManager m_blueManager = null;

	/**
	 * Null on hardware without Bluetooth; only startScan checks for that.
	 */
	private BluetoothAdapter m_bluetoothAdapter = null;

	/**
	 * The same list object is cleared and refilled by changeList on each scan refresh, so a
	 * listener that keeps the reference sees it change.
	 */
	private List<DcBleDevice> list = new ArrayList<DcBleDevice>(); // 用于存放搜索到的设备

	/**
	 * Written by the worker threads and read by mHandler once the matching message arrives; its
	 * "0000" entry carries the status.
	 */
	private Map<String, String> resMap = null;

	/**
	 * Holds the last parsed card result and is null after a failed read.
	 */
	private Map<String, String> cardInfos = null;

	private static final String TAG = "CDCSwiperController";

	/**
	 * Busy flag checked by each device operation; while it is true, new requests get
	 * DCSWIPER_ERROR_TRANSMITING instead of running.
	 */
	private boolean isTransfering = false;

	// 交易类型
	private int m_transType = 0;

	// 交易金额
	private String m_amount = "";

	// 刷卡类型 1：磁条卡交易，2：IC卡交易
	private char m_cardType = 3;

	// 交易的卡号
	private String m_cardNumber = "";

	// 磁条卡交易是否需要输入pin
	private boolean m_bNeedInputPin = true;

	/**
	 * Keys of the maps handed to onReturnCardInfo; getDeviceInfo writes the same strings
	 * "TERMINALSN" and "KSN" as literals.
	 */
	public static final String DCSWIPER_RETURN_MAP_KEY_TRACK1 = "TRACK1";
	public static final String DCSWIPER_RETURN_MAP_KEY_TRACK1LENGTH = "TRACK1LENGTH";
	public static final String DCSWIPER_RETURN_MAP_KEY_TRACK2 = "TRACK2";
	public static final String DCSWIPER_RETURN_MAP_KEY_TRACK2LENGTH = "TRACK2LENGTH";
	public static final String DCSWIPER_RETURN_MAP_KEY_TRACK3 = "TRACK3";
	public static final String DCSWIPER_RETURN_MAP_KEY_TRACK3LENGTH = "TRACK3LENGTH";
	public static final String DCSWIPER_RETURN_MAP_KEY_KSN = "KSN";
	public static final String DCSWIPER_RETURN_MAP_KEY_TERMINALSN = "TERMINALSN";
	public static final String DCSWIPER_RETURN_MAP_KEY_NEEDPIN = "NEEDPIN";
	public static final String DCSWIPER_RETURN_MAP_KEY_CARDNUMBER = "CARDNUMBER";
	public static final String DCSWIPER_RETURN_MAP_KEY_ICDATA = "ICDATA";
	public static final String DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG = "ICCARDFLAG";

	/**
	 * Codes passed to onError; DCSWIPER_ERROR_OK is never passed there by this class.
	 */
	public static final int DCSWIPER_ERROR_OK = 0x00000000;
	public static final int DCSWIPER_ERROR_FAILED = 0x00010001;
	public static final int DCSWIPER_ERROR_READ_CARDNUMBER = 0x00001002;
	public static final int DCSWIPER_ERROR_READ_TRACK1 = 0x00001003;
	public static final int DCSWIPER_ERROR_READ_TRACK2 = 0x00001004;
	public static final int DCSWIPER_ERROR_READ_TRACK3 = 0x00001005;
	public static final int DCSWIPER_ERROR_SWIPER_IC = 0x00001006;
	public static final int DCSWIPER_ERROR_TRANSMITING = 0x00001007;
	public static final int DCSWIPER_ERROR_OPERATE_CARD = 0x00001008;
	public static final int DCSWIPER_ERROR_TRANS_REFUSE = 0x00002000;
	public static final int DCSWIPER_ERROR_TRANS_SERVICE_NOTALLOW = 0x00002001;
	public static final int DCSWIPER_ERROR_TRANS_EXCEPTION = 0x00002002;

	// 私有构造函数
	private CDCSwiperController(Context ctx,
			DCSwiperControllerListener cswiperControllerListener) {
		m_ctx = ctx;
		m_swiperControllerListener = cswiperControllerListener;
		// Field initializers run before this body, so listener and mHandler already exist when
		// BlueManager receives the callback.
		m_blueManager = BlueManager.creatBlueManager(ctx, listener);
		// Returns null when the hardware has no Bluetooth adapter.
		m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	// 获取此类的实例
	public static synchronized CDCSwiperController getInstance(Context ctx,
			DCSwiperControllerListener cswiperStateChgListener) {
		// Only the first call builds the instance, so later calls ignore their ctx and listener
		// arguments and keep the first caller's listener.
		if (m_swiperController == null) {
			m_swiperController = new CDCSwiperController(ctx,
					cswiperStateChgListener);
		}

		return m_swiperController;
	}

	// 扫描设备
	public void startScan(String[] filterName, long timeout) {
		// Stays null when filterName is null or empty, and that null is what setNameFilter
		// receives.
		List<String> btNameFilter = null;
		// 检查是否已经打开蓝牙
		if (m_bluetoothAdapter == null) {
			Toast.makeText(m_ctx, "没有找到蓝牙设备", Toast.LENGTH_LONG).show();
		} else {
			// A disabled adapter only produces a warning; the scan is still started.
			if (!m_bluetoothAdapter.isEnabled()) {
				DCCharUtils.showLogD(TAG, "请先打开蓝牙...");
				Toast.makeText(m_ctx, "请先打开蓝牙", Toast.LENGTH_SHORT).show();
			}
			if (filterName != null && filterName.length != 0) {
				btNameFilter = new ArrayList<String>();
				for (int i = 0; i < filterName.length; i++) {
					btNameFilter.add(filterName[i]);
				}
			}

			m_swiperControllerListener.onDeviceScanning();
			m_blueManager.setNameFilter(btNameFilter);
			// The timeout is taken in seconds and converted to milliseconds, so 10 becomes 10000.
			m_blueManager.startDiscovery(timeout * 1000);
		}
	}

	// 停止扫描设备
	public void stopScan() {
		m_blueManager.stopDiscovery();
	}

	// 连接设备
	public void connectDevice(String devAddress, long timeout) {
		// Same seconds-to-milliseconds conversion as startScan, so 5 becomes 5000.
		m_blueManager.startConnect(devAddress, timeout * 1000);
	}

	// 断开连接
	public void disconnectDevice() {
		m_blueManager.disconnectDevice();
	}

	// 获取刷卡器设备的信息
	public void getDeviceInfo() {
		Map<String, String> returnDevinfos, devinfos = null;

		if (!m_blueManager.isConnected()) {
			m_swiperControllerListener.onWaitingForDevice();
		} else {
			if (isTransfering) {
				m_swiperControllerListener
						.onError(DCSWIPER_ERROR_TRANSMITING);
			} else {
				// The busy flag is held only across the blocking getDeviceInfo call on the
				// caller's thread.
				isTransfering = true;
				devinfos = m_blueManager.getDeviceInfo();
				isTransfering = false;
				// Only a reply whose "0000" status is "0000" is reported, with "01" mapped to
				// TERMINALSN and "06" to KSN; any other reply produces no callback.
				if (devinfos != null && devinfos.get("0000").equals("0000")) {
					returnDevinfos = new HashMap<String, String>();
					returnDevinfos.put("TERMINALSN", devinfos.get("01"));
					returnDevinfos.put("KSN", devinfos.get("06"));

					m_swiperControllerListener
							.onReturnDeviceInfo(returnDevinfos);
				}

			}

		}
	}

	// 设置刷卡器参数
	public void setSwiperParameters(int type, Object data) {

		// Only type 1 is handled; every other type is ignored.
		switch (type) {
		// 设定交易类型
		case 1: {
			// Accepts any object whose string form is an integer, so 4 or "4" both give 4; other
			// text throws NumberFormatException. The value feeds dealPBOCStandTrans in message
			// 1025.
			m_transType = Integer.parseInt(String.valueOf(data));
		}
			break;
		default: {

		}
		}
	}

	// 开始刷卡
	public void startSwiper(String amount, long timeout) {
		if (!m_blueManager.isConnected()) {
			m_swiperControllerListener.onWaitingForDevice();
		} else {
			if (isTransfering) {
				m_swiperControllerListener
						.onError(DCSWIPER_ERROR_TRANSMITING);
			} else {
				// A null or empty amount falls back to "0.01".
				if (amount == null || "".equals(amount))
					m_amount = "0.01";
				else
					m_amount = amount;
				m_cardType = 3; // either kind: the previous card must not limit this read

				// Set before the thread starts and cleared by mHandler on message 1014.
				isTransfering = true;
				m_swiperControllerListener.onWaitingForCardSwipe();

				// startCSwiper blocks, so it runs off the caller's thread and returns its result
				// through resMap.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The timeout is narrowed to int and passed without the ×1000 used by scan
						// and connect.
						resMap = m_blueManager.startCSwiper(m_cardType,
								(int) timeout);
						mHandler.sendEmptyMessage(1014);
					}
				}).start();
			}
		}
	}

	// 导入工作密钥
	public boolean importWorkingKey(String desKey, String pinKey, String macKey) {
		boolean bRet = false;
		byte[] data = new byte[52]; // 写入终端的数据包: pinkey(20) + mackey(12) + deskey(20)
		if (!m_blueManager.isConnected()) {
			m_swiperControllerListener.onWaitingForDevice();
		} else {
			if (isTransfering) {
				m_swiperControllerListener
						.onError(DCSWIPER_ERROR_TRANSMITING);
				return bRet;
			}

			// Hex lengths 40, 40 and 24 decode to 20, 20 and 12 bytes, filling the 52-byte buffer
			// exactly; any other lengths report DCSWIPER_ERROR_FAILED and return false.
			if (desKey.length() == 40 && pinKey.length() == 40
					&& macKey.length() == 24) {
				byte[] deskey = DCCharUtils.hexString2ByteArray(desKey);
				byte[] pinkey = DCCharUtils.hexString2ByteArray(pinKey);
				byte[] mackey = DCCharUtils.hexString2ByteArray(macKey);

				// Order is pin, mac, des at offsets 0, 20 and 32.
				System.arraycopy(pinkey, 0, data, 0, pinkey.length);
				System.arraycopy(mackey, 0, data, pinkey.length, mackey.length);
				System.arraycopy(deskey, 0, data, pinkey.length + mackey.length,
						deskey.length);

				// Runs synchronously; the result of loadWorkKey is returned directly, and false is
				// returned when the device is not connected or is busy.
				isTransfering = true;

				bRet = m_blueManager.loadWorkKey(1, data, null);

				isTransfering = false;
			} else {
				m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
			}
		}

		return bRet;
	}

	// 计算MAC
	public String calcMac(String macData) {
		if (!m_blueManager.isConnected()) {
			m_swiperControllerListener.onWaitingForDevice();
		} else {
			if (isTransfering) {
				m_swiperControllerListener
						.onError(DCSWIPER_ERROR_TRANSMITING);
			} else {
				// Empty or null input reports DCSWIPER_ERROR_FAILED and returns null, as do the
				// not-connected and busy paths.
				if (macData == null || macData.length() == 0) {
					m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
				} else {
					isTransfering = true;

					// The text is sent as bytes in the platform default charset, not decoded as
					// hex.
					Map<String, String> macResMap = m_blueManager.calcMac(1,
							macData.getBytes(), false);

					isTransfering = false;

					return dealMacTLV(macResMap);
				}
			}
		}

		return null;
	}

	// 加密PIN
	public String encryptPin(String strPin) {
		String pinblock = null;
		int type = 0;

		if (!m_blueManager.isConnected()) {
			m_swiperControllerListener.onWaitingForDevice();
		} else {
			if (isTransfering) {
				m_swiperControllerListener
						.onError(DCSWIPER_ERROR_TRANSMITING);
			} else {
				// Type 1 is used only after a magnetic read (message 1021 sets 1); after an IC
				// read (2) or before any read (3), type 0 is used.
				if (m_cardType == 1)
					type = 1;
				else
					type = 0;

				isTransfering = true;

				// This local resMap shadows the field, so the stored swipe result is left
				// untouched.
				Map<String, String> resMap = m_blueManager.getPinBlock(
						strPin.getBytes(), type);

				isTransfering = false;

				pinblock = dealPinBlock(resMap);
			}
		}

		return pinblock;
	}

	/**
	 * 扫描蓝牙返回结果
	 */
	private BlueStateListener listener = new BlueStateListener() {

		@Override
		public void scanDeviceState(int state, DcBleDevice devices) {
			DCCharUtils.showLogD(TAG, "state::" + state);
			// State 1 republishes the device list and state 0 ends the scan; other states are only
			// logged.
			if (state == 1) { // refresh list
				changeList();
				m_swiperControllerListener.onDeviceListRefresh(list);
			} else if (state == 0) { // stop scanning
				m_blueManager.stopDiscovery();
				m_swiperControllerListener.onDeviceScanStopped();
			}
		}

		@Override
		public void conDeviceState(int state, DcBleDevice device) {
			DCCharUtils.showLogD(TAG, "state::" + state);
			// The device is stored whatever the state, including on failure.
			m_btDevice = device;

			// Listener calls are routed through mHandler so they run on its thread; any state
			// other than 0 or 1 counts as a disconnect.
			if (state == 0) {
				if (mHandler != null)
					mHandler.sendEmptyMessage(1002); // Connect device faile
			} else if (state == 1) {
				if (mHandler != null)
					mHandler.sendEmptyMessage(1001); // Connect device success
			} else {
				if (mHandler != null)
					mHandler.sendEmptyMessage(1004); // Connecting disconnect
			}
		}

		@Override
		public void deviceNoConnect() {
			// Leads to onWaitingForDevice plus a "not connected" toast in message 1003.
			if (mHandler != null)
				mHandler.sendEmptyMessage(1003);
		}
	};

	/**
	 * 处理刷卡结果
	 * 
	 * @param tMap
	 */
	private void dealOpenDevice(Map<String, String> tMap) {
		DCCharUtils.showLogD(TAG, "dealOpenDevice...");
		// Status "0001" reports a failure, "0002" a timeout, and anything else counts as success.
		String state = tMap.get("0000");

		if ("0001".equals(state)) {
			// Device return data exception.
			m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
		} else if ("0002".equals(state)) {
			// Timeout.
			m_swiperControllerListener.onTimeout();
		} else {
			// The second character of "01" selects the path, so "02" starts an IC transaction
			// (1025) and "01" a track read (1021); other values produce no callback at all.
			String v1 = tMap.get("01");

			if (v1 != null) {
				// 01：磁条卡
				// 02：IC卡
				if (v1.charAt(1) == '2') {
					// Message 1014 has already cleared the flag, so this passes unless another
					// operation started in between.
					if (!isTransfering)
						// Need start swiper pboc card
						mHandler.sendEmptyMessage(1025);// read pboc card.
				} else if (v1.charAt(1) == '1') {
					if (!isTransfering)
						// Need start swiper
						mHandler.sendEmptyMessage(1021);// read track.
				}
			}
			String v2 = tMap.get("02");
			if (v2 != null) {
				// The "02" value is stored in the shared static DcConstant.MACKey, visible outside
				// this class.
				DcConstant.MACKey = v2;
			}
		}
	}

	/**
	 * get trackinfo tlv
	 * 
	 * @param tMap
	 */
	private Map<String, String> getTrackInfoTLV(Map<String, String> tMap) {
		// Returns null after notifying the listener of an error or timeout, otherwise a map of
		// card fields.
		Map<String, String> upcardinfo = new HashMap<String, String>();

		DCCharUtils.showLogD(TAG, "getTrackInfoTLV...");
		String state = tMap.get("0000");

		if ("0001".equals(state)) {
			// Device return data exception.
			m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
			upcardinfo = null;
		} else if ("0002".equals(state)) {
			// Timeout.
			m_swiperControllerListener.onTimeout();
			upcardinfo = null;
		} else if ("0003".equals(state)) {
			// swiper IC card
			m_swiperControllerListener.onError(DCSWIPER_ERROR_SWIPER_IC);
			upcardinfo = null;
		} else {
			int t2Len = 0;
			String v1 = tMap.get("01");

			// 获取卡号失败，不允许进行磁条卡交易
			if (v1 != null && !"00".equals(v1)) {
				m_swiperControllerListener
						.onError(DCSWIPER_ERROR_READ_CARDNUMBER);
				upcardinfo = null;
			} else {
				// 获取卡号成功
				String v5 = tMap.get("05");

				if (v5 != null) {
					// Strips every 'F' padding digit, so "6222021234567890FFF" becomes
					// "6222021234567890".
					m_cardNumber = v5.replaceAll("F", "");
					if (m_cardNumber == null) {
						m_swiperControllerListener
								.onError(DCSWIPER_ERROR_READ_CARDNUMBER);
						return null;
					} else
						upcardinfo.put(
								DCSWIPER_RETURN_MAP_KEY_CARDNUMBER,
								m_cardNumber.toString());
				}

				String v8 = tMap.get("08");
				if (v8 != null) {
					// "00" or "FF" in the "08" length field means there is no track 2.
					if (v8 == null || "00".equals(v8) || "FF".equals(v8)) {
						// 没有二磁道信息
						m_swiperControllerListener
								.onError(DCSWIPER_ERROR_READ_TRACK2);
						return null;
					} else {
						// The track 2 length is the numeric code of the first character produced
						// from the decoded "08" bytes.
						t2Len = new String(
								DCCharUtils.ByteToCharArray(DCCharUtils
										.hexString2ByteArray(v8))).charAt(0);
						upcardinfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK2LENGTH,
								String.valueOf(t2Len));
					}
				}

				String v10 = tMap.get("0A");

				if (v10 != null) {
					v10 = v10.replaceAll("F", "");
					// Track 2 is added only with a positive length, so when "08" is absent, t2Len
					// stays 0 and "0A" data is dropped.
					if (t2Len > 0)
						upcardinfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK2, v10);
				}

				// 磁条卡交易需要PIN
				upcardinfo.put(DCSWIPER_RETURN_MAP_KEY_NEEDPIN, "01");
			}
		}

		return upcardinfo;
	}

	private String dealMacTLV(Map<String, String> tMap) {
		DCCharUtils.showLogD(TAG, "dealMacTLV...");
		String state = tMap.get("0000");

		String strMac = null;

		if ("0001".equals(state)) {
			m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
		} else if ("0002".equals(state)) {
			m_swiperControllerListener.onTimeout();
		} else {
			// Any status other than "0001" or "0002" counts as success; the "01" value's bytes are
			// formatted by showResult16Str.
			strMac = tMap.get("01");
			strMac = DCCharUtils.showResult16Str(strMac.getBytes());
		}

		return strMac;
	}

	private String dealPinBlock(Map<String, String> tMap) {
		DCCharUtils.showLogD(TAG, "dealPinBlock...");
		String state = tMap.get("0000");

		String strRet = null;

		if ("0001".equals(state)) {
			m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
		} else if ("0002".equals(state)) {
			m_swiperControllerListener.onTimeout();
		} else {
			// The pin block is returned as the device gave it; error and timeout return null after
			// notifying the listener.
			strRet = tMap.get("01");
		}

		return strRet;
	}

	/**
	 * 处理IC卡交易结果
	 * 
	 */
	public Map<String, String> dealPBOCTransTLV(Map<String, String> tMap) {
		DCCharUtils.showLogD(TAG, "dealPBOCTransTLV...");

		Map<String, String> iccardinfo = new HashMap<String, String>();

		String state = tMap.get("0000");

		if ("0001".equals(state)) {
			m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
			iccardinfo = null;
		} else if ("0002".equals(state)) {
			m_swiperControllerListener.onTimeout();
			iccardinfo = null;
		} else if ("0003".equals(state)) {
			m_swiperControllerListener.onError(DCSWIPER_ERROR_OPERATE_CARD);
			iccardinfo = null;
		} else {
			// F padding is removed before measuring, so "1234D56F" becomes "1234D56" and
			// TRACK2LENGTH is "7".
			String v_57 = tMap.get("57"); // Track 2 Equivalent Data
			if (v_57 != null) {
				v_57 = v_57.replaceAll("F", "");
				iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK2LENGTH,
						String.valueOf(v_57.length()));
				iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK2, v_57);

				String reg_55_5A = tMap.get("5A"); // Card Number
				if (reg_55_5A != null) {
					m_cardNumber = reg_55_5A.replaceAll("F", "");
					// A card number that is empty after stripping Fs aborts the whole result with
					// null.
					if (m_cardNumber == null || "".equals(m_cardNumber)) {
						m_swiperControllerListener
								.onError(DCSWIPER_ERROR_READ_CARDNUMBER);
						return null;
					} else
						iccardinfo.put(
								DCSWIPER_RETURN_MAP_KEY_CARDNUMBER,
								m_cardNumber.toString());
				}

				// DF75 is the transaction outcome: "09" and "03" succeed, "02", "05" and any other
				// value fail with distinct codes. When DF75 is absent, the map is returned without
				// ICDATA or NEEDPIN.
				String v_DF75 = tMap.get("DF75");

				if (v_DF75 != null) {
					if ("09".equals(v_DF75)) {
						String region_55_Str = tMap.get("55");
						DCCharUtils.showLogD(TAG, "region_55_Str::"
								+ region_55_Str);

						// For "09" tag 55 is passed as the device's hex string, while the "03"
						// branch below decodes it to characters first.
						iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_ICDATA,
								region_55_Str);
						// 0x09: 需要密码
						iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_NEEDPIN, "01");
					} else if ("03".equals(v_DF75)) {
						String region_55_Str = tMap.get("55");
						DCCharUtils.showLogD(TAG, "region_55_Str::"
								+ region_55_Str);

						region_55_Str = new String(
								DCCharUtils.ByteToCharArray(DCCharUtils
										.hexString2ByteArray(region_55_Str)));
						iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_ICDATA,
								region_55_Str.toString());
						// 0x03: 无需密码
						iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_NEEDPIN, "00");
					} else if ("02".equals(v_DF75)) {
						m_swiperControllerListener
								.onError(DCSWIPER_ERROR_TRANS_REFUSE); // 交易被拒绝
						iccardinfo = null;
					} else if ("05".equals(v_DF75)) {
						m_swiperControllerListener
								.onError(DCSWIPER_ERROR_TRANS_SERVICE_NOTALLOW); // 服务不允许
						iccardinfo = null;
					} else {
						m_swiperControllerListener
								.onError(DCSWIPER_ERROR_TRANS_EXCEPTION); // 交易异常
						iccardinfo = null;
					}
				}

			} else {
				// Without tag 57 the whole IC result fails, whatever the other tags hold.
				m_swiperControllerListener
						.onError(DCSWIPER_ERROR_READ_TRACK2); // 获取不到二磁道数据
				iccardinfo = null;
			}
		}

		return iccardinfo;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the controller, so all
	 * listener calls made here run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1001:// Connect device success
			{
				m_swiperControllerListener.onDeviceConnected();
			}
				break;
			case 1002:// Connect device fail
			{
				m_swiperControllerListener.onDeviceConnectedFailed();
			}
				break;
			case 1003: {
				m_swiperControllerListener.onWaitingForDevice();
				Toast.makeText(m_ctx, "设备未连接", Toast.LENGTH_SHORT)
						.show();
			}
				break;
			case 1004: {
				m_swiperControllerListener.onDeviceDisconnected();
				Toast.makeText(m_ctx, "已断开连接！", Toast.LENGTH_LONG).show();
			}
				break;
			case 1014: {
				// swiper..
				isTransfering = false;
				// Clearing the flag first lets dealOpenDevice's isTransfering checks pass and
				// start the follow-up read.
				dealOpenDevice(resMap);
			}
				break;
			case 1021: {
				// Busy again for the track read; setting m_cardType to 1 makes a later encryptPin
				// use PIN type 1.
				isTransfering = true;
				m_cardType = 1;
				new Thread(new Runnable() {
					@Override
					public void run() {
						resMap = m_blueManager.getCardNumber();
						mHandler.sendEmptyMessage(1022);
					}
				}).start();
			}
				break;
			case 1022: {
				isTransfering = false;
				// On failure cardInfos is null, and onReturnCardInfo still receives that null
				// after onError or onTimeout.
				cardInfos = getTrackInfoTLV(resMap);
				m_swiperControllerListener.onReturnCardInfo(cardInfos); // 返回卡信息
			}
				break;
			case 1025: {
				// Setting m_cardType to 2 makes encryptPin use PIN type 0 afterwards.
				m_cardType = 2;
				isTransfering = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Uses m_transType from setSwiperParameters and m_amount from startSwiper,
						// so those must be set before the swipe.
						resMap = m_blueManager.dealPBOCStandTrans(m_transType,
								m_amount);
						mHandler.sendEmptyMessage(1026);
					}
				}).start();
			}
				break;
			case 1026: {
				isTransfering = false;
				cardInfos = dealPBOCTransTLV(resMap);
				// null when the transaction failed
				if (cardInfos != null)
					cardInfos.put(DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG, "01");
				m_swiperControllerListener.onReturnCardInfo(cardInfos); // 返回IC卡交易信息
			}
				break;
			}
		}
	};

	private void changeList() {
		// Clears then copies BlueManager's current list and logs each address, so the shared list
		// matches the latest scan.
		list.clear();
		List<DcBleDevice> t_list = m_blueManager.getDeviceList();

		for (DcBleDevice t_device : t_list) {
			DCCharUtils.showLogE(TAG, "address::" + t_device.getAddress());
			list.add(t_device);
		}
	}

}
