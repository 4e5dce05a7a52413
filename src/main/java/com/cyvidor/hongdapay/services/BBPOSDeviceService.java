/*
 * Runs a Bluetooth card reader through the WisePad controller and turns its callbacks into app
 * events. Commands arrive as POSDeviceHandleEvent objects on EventBus, and results go back as
 * POSDeviceEvent objects; both carry post type 2. A payment starts with ACTION_SWIPE_CARD and
 * fetches device info. If the reader is bound to the user, an optional amount step follows, then a
 * server sign-in that supplies the session keys, then a card check. Magnetic and chip reads take
 * separate PIN and EMV paths, but both end in a MAC over the card fields, and the finished
 * CardInfo is posted to the UI. The fields payInfo, cardInfo, the two key strings, mCardType and
 * isSwipeCard carry state between these callbacks, so the steps only work in that order.
 */
package com.cyvidor.hongdapay.services;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bbpos.wisepad.WisePadController;
import com.bbpos.wisepad.WisePadController.BatteryStatus;
import com.bbpos.wisepad.WisePadController.CheckCardMode;
import com.bbpos.wisepad.WisePadController.CheckCardResult;
import com.bbpos.wisepad.WisePadController.CurrencyCharacter;
import com.bbpos.wisepad.WisePadController.EmvOption;
import com.bbpos.wisepad.WisePadController.EncryptionKeySource;
import com.bbpos.wisepad.WisePadController.EncryptionKeyUsage;
import com.bbpos.wisepad.WisePadController.EncryptionMethod;
import com.bbpos.wisepad.WisePadController.EncryptionPaddingMethod;
import com.bbpos.wisepad.WisePadController.Error;
import com.bbpos.wisepad.WisePadController.PhoneEntryResult;
import com.bbpos.wisepad.WisePadController.PinEntryResult;
import com.bbpos.wisepad.WisePadController.PinEntrySource;
import com.bbpos.wisepad.WisePadController.PrintResult;
import com.bbpos.wisepad.WisePadController.StartEmvResult;
import com.bbpos.wisepad.WisePadController.TerminalSettingStatus;
import com.bbpos.wisepad.WisePadController.TransactionResult;
import com.bbpos.wisepad.WisePadController.TransactionType;
import com.bbpos.wisepad.WisePadController.WisePadControllerListener;
import com.cyvidor.hongdapay.ActivityManager;
import com.cyvidor.hongdapay.HDPayApplication;
import com.cyvidor.hongdapay.common.LogUtils;
import com.cyvidor.hongdapay.common.PosKeyUtil;
import com.cyvidor.hongdapay.enums.DeviceStatus;
import com.cyvidor.hongdapay.eventbuses.POSDeviceEvent;
import com.cyvidor.hongdapay.eventbuses.POSDeviceHandleEvent;
import com.cyvidor.hongdapay.models.BBPosDeviceInfo;
import com.cyvidor.hongdapay.models.CardInfo;
import com.cyvidor.hongdapay.models.Result.SignInResult;
import com.cyvidor.hongdapay.models.SwipeCardInfo;
import com.cyvidor.hongdapay.models.User;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.BasicResult;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * One object acts as both the Android service and the controller's listener, so every reader
 * callback lands here and shares the instance fields below.
 */
public class BBPOSDeviceService extends Service implements WisePadControllerListener {

	/**
	 * Obtained once in onCreate. Every scan, connect, card, PIN and MAC request goes through it.
	 */
	private WisePadController mWisePadController;

	/**
	 * Passed to scanBTv2 as the names to look for. A connected name starting with "M188" also
	 * decides that the PIN is typed in the app rather than on the reader.
	 */
	private final String[] DEVICE_NAMES = { "HONGFU", "M188"};

	/**
	 * Set in onBTv2Connected and cleared in onBTv2Disconnected. notifyInputPassword and
	 * onRequestPinEntry call getName on it, so they need a live connection.
	 */
	private BluetoothDevice connectedDevice;

	/**
	 * Set by onReturnCheckCardResult and read by ACTION_ENTER_PASSWORD. 0 sends an app-typed PIN
	 * to encryptPin; 1 hands it to the running EMV flow with sendPinEntryResult.
	 */
	private int mCardType = 0;// 0:swipe card 1:icc

	/**
	 * Latest reply from getDeviceInfo. Its pin KSN is used as the POS number for the binding check
	 * and the sign-in.
	 */
	private BBPosDeviceInfo bbPosDeviceInfo;


	/**
	 * Public and static, written only by the two Bluetooth connection callbacks.
	 */
	public static DeviceStatus status = DeviceStatus.disconnected;

	/**
	 * Card record built up across callbacks: by the MCR branch, by onRequestOnlineProcess and by
	 * the PIN results. The MAC is added last, and then the record is posted.
	 */
	private CardInfo cardInfo;
	/**
	 * Payment request stored by ACTION_SWIPE_CARD. Its type and money are read by the amount, PIN
	 * and MAC steps, so it must be set before a card is read.
	 */
	private SwipeCardInfo payInfo;
	/**
	 * Gate for onReturnDeviceInfo: a device-info reply continues into a payment only while this is
	 * true. It is cleared by scan, connect, get-info and cancel, and when a payment ends.
	 */
	private boolean isSwipeCard = false;

	/**
	 * First 48 characters of the key returned by sign-in. It is sent to the reader as encPinKey.
	 */
	private String pinkeyAndcheck;
	/**
	 * Remainder of the sign-in key after the first 48 characters. It is sent as the data key, the
	 * MAC key and the MAC working key.
	 */
	private String mackeyAndcheck;

	@Override
	public void onCreate() {
		super.onCreate();
		// Registration comes first so that command events posted to this service are delivered
		// from the moment it exists.
		EventBus.getDefault().register(this);
		
		// The service is both the context and the listener, so all reader callbacks arrive on this
		// instance.
		mWisePadController = WisePadController.getInstance(this, this);

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported. The service is driven only through EventBus.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the Bluetooth link and unregisters, so no command or callback reaches this
		// instance after it is destroyed.
		mWisePadController.stopBTv2();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread for each POSDeviceHandleEvent. Events whose post type
	 * is not 2 are ignored.
	 */
	public void onEventMainThread(POSDeviceHandleEvent event) {
		if (event.getPostype() != 2)
			return;

		switch (event.getAction()) {

		case POSDeviceHandleEvent.ACTION_SCAN_DEVICE:

			// Clearing the gate means the device-info reply that follows a later connect only
			// shows reader info and does not restart a payment.
			isSwipeCard = false;
			mWisePadController.scanBTv2(DEVICE_NAMES, 20);
			break;

		case POSDeviceHandleEvent.ACTION_STOP_SCAN_DEVICE:

			mWisePadController.stopScanBTv2();
			break;

		case POSDeviceHandleEvent.ACTION_CONNECT_DEVICE:

			isSwipeCard = false;
			// A connect clears the gate because onBTv2Connected always calls getDeviceInfo. A
			// leftover true would otherwise launch a payment as soon as the reader connects.
			mWisePadController.startBTv2((BluetoothDevice) event.getData());
			break;

		case POSDeviceHandleEvent.ACTION_GET_DEVICE_INFO:

			isSwipeCard = false;
			mWisePadController.getDeviceInfo();

			break;

		case POSDeviceHandleEvent.ACTION_SWIPE_CARD:
			// A payment does not start the card read directly. It asks for device info, and
			// onReturnDeviceInfo continues because isSwipeCard is now true.
			payInfo = (SwipeCardInfo) event.getData();
			isSwipeCard = true;
			mWisePadController.getDeviceInfo();

			break;

		case POSDeviceHandleEvent.ACTION_ENTER_PASSWORD:
			// The event data must be non-null, since toString is called on it. Surrounding spaces
			// are trimmed from the PIN.
			String pwd = event.getData().toString().trim();
			if (payInfo.getType() == 5) {
				// For a magnetic card, the PIN typed in the app is encrypted by the reader with
				// the sign-in keys. An empty PIN skips encryption and goes straight to the MAC
				// step with no pin block.
				if (mCardType == 0) { // last card type is swipe card
					if (TextUtils.isEmpty(pwd)) {
						this.onReturnEncryptPinResult(null);
						return;
					}
					Hashtable<String, Object> data = new Hashtable<String, Object>();
					data.put("pin", pwd);
					// The PAN comes from the preceding MCR read, so cardInfo must already exist
					// here.
					data.put("pan", this.cardInfo.getPAN());
					data.put("encPinKey", pinkeyAndcheck);
					data.put("encDataKey", mackeyAndcheck);
					data.put("encMacKey", mackeyAndcheck);
					mWisePadController.encryptPin(data);
				} else {
					// For a chip card, the PIN is passed into the EMV run that requested it
					// through onRequestPinEntry.
					mWisePadController.sendPinEntryResult(pwd);
				}
			} else {
				if (mCardType == 0) { // last card type is swipe card
					if (TextUtils.isEmpty(pwd)) {
						this.onReturnEncryptPinResult(null);
						return;
					}
					Hashtable<String, Object> data = new Hashtable<String, Object>();
					data.put("pin", pwd);
					data.put("pan", this.cardInfo.getPAN());
					data.put("encPinKey", pinkeyAndcheck);
					data.put("encDataKey", mackeyAndcheck);
					data.put("encMacKey", mackeyAndcheck);
					mWisePadController.encryptPin(data);
				} else {
					mWisePadController.sendPinEntryResult(pwd);
				}
			}
			break;

		case POSDeviceHandleEvent.ACTION_CANCEL_SWIPE_CARD:
			// The swipe was cancelled, so a later device-info reply does not start a payment.
			isSwipeCard = false;
			break;

		default:
			break;
		}



	}

	/**
	 * For M188-named readers, the UI is asked for the PIN with ACTION_ENTERED_PASSWORD. For other
	 * readers, PIN entry starts on the reader with a 120 timeout, and the result returns in
	 * onReturnPinEntryResult.
	 */
	public void notifyInputPassword() {

		if (connectedDevice.getName() != null && connectedDevice.getName().startsWith("M188")) {
			EventBus.getDefault().post(new POSDeviceEvent<>(POSDeviceEvent.ACTION_ENTERED_PASSWORD, null, 2));
		} else {
			Hashtable<String, Object> data = new Hashtable<String, Object>();
			data.put("pinEntryTimeout", 120);
			mWisePadController.startPinEntry(data);
		}

	}


	/****************************************** 接口回调 **************************************************************/
	//设备的监听器事件处理
	@Override
	public void onWaitingForCard(WisePadController.CheckCardMode checkCardMode) {
		// Tells the UI to prompt for a swipe or insert.
		EventBus.getDefault().post(new POSDeviceEvent<>(POSDeviceEvent.ACTION_WAIT_FOR_CARD, null, 2));
	}

	@Override
	public void onBTv2Detected() {

	}

	@Override
	public void onBTv2DeviceListRefresh(List<BluetoothDevice> deviceList) {

		// A null or empty list is reported the same way as a failed scan.
		if (deviceList == null || deviceList.isEmpty()) {
			this.onBTv2DeviceNotFound();
		} else {

			// 去掉有LE标注的设备
			for (int i = deviceList.size() - 1; i >= 0; i--) {
				if (deviceList.get(i).getName().endsWith("-LE")) {
					deviceList.remove(i);
				}
			}

			POSDeviceEvent<List<BluetoothDevice>> event = new POSDeviceEvent<List<BluetoothDevice>>(
					POSDeviceEvent.ACTION_DEVICE_FOUND, deviceList, 2);
			EventBus.getDefault().post(event);

		}
	}

	@Override
	public void onBTv2Connected(BluetoothDevice bluetoothDevice) {
		// Publishes the connected state and the device, then always fetches device info so the UI
		// can show it after each connect.
		status = DeviceStatus.connected;
		POSDeviceEvent<BluetoothDevice> event = new POSDeviceEvent<BluetoothDevice>(POSDeviceEvent.ACTION_DEVICE_CONNECTED,
				bluetoothDevice, 2);
		EventBus.getDefault().post(event);
		connectedDevice = bluetoothDevice;
		mWisePadController.getDeviceInfo();
	}

	@Override
	public void onBTv2Disconnected() {
		// After a disconnect, connectedDevice is null, so PIN prompting needs a new connection
		// first.
		status = DeviceStatus.disconnected;
		POSDeviceEvent<String> event = new POSDeviceEvent<String>(POSDeviceEvent.ACTION_DEVICE_DISCONNECTED, null, 2);
		EventBus.getDefault().post(event);
		connectedDevice = null;
	}

	@Override
	public void onReturnDeviceInfo(Hashtable<String, String> decodeData) { // 获取当前设备的信息
		// The hashtable is round-tripped through JSON so that fastjson maps its keys onto the
		// BBPosDeviceInfo fields.
		String resultJSON = JSONObject.toJSONString(decodeData);
		bbPosDeviceInfo = JSONObject.parseObject(resultJSON, BBPosDeviceInfo.class);
		EventBus.getDefault().post(new POSDeviceEvent<BBPosDeviceInfo>(POSDeviceEvent.ACTION_GOTTEN_DEVICE_INFO, bbPosDeviceInfo, 2));
		/**
		 * 通知UI显示POS机子的信息
		 */

if(isSwipeCard){
	// The pin KSN serves as the POS number. The binding check is a contains test on the stored
	// list string as a whole.
	String posno = bbPosDeviceInfo.getPinKsn();
	String posList=User.load().getPoslist();
	if(posList!=null&&posList.contains(posno)){
		// Type 5 goes straight to sign-in. Other types go through onRequestSetAmount first, and
		// the confirmation in onReturnAmountConfirmResult then calls signin.
		if (payInfo.getType() == 5) {
			signin(posno);
		} else {
			this.onRequestSetAmount();
		}
	}else{
		ToastUtils.show(this, "你未绑定该刷卡器,请使用自己的刷卡器刷卡");
	}
	}
	}

	@Override
	public void onBTv2DeviceNotFound() {
		// The message text is the event data, ready for the UI to display.
		EventBus.getDefault().post(new POSDeviceEvent<String>(POSDeviceEvent.ACTION_DEVICE_NOT_FOUND, "未找到相关设备!", 2));

	}

	@Override
	public void onBTv2ScanTimeout() {
		LogUtils.v("123123");
		// A scan timeout is reported exactly like a scan that found nothing.
		this.onBTv2DeviceNotFound();
	}

	@Override
	public void onBTv2ScanStopped() {

	}

	@Override
	public void onBatteryLow(BatteryStatus batteryStatus) {
		LogUtils.v("123123");
	}

	@Override
	public void onAudioDeviceNotFound() {
		LogUtils.v("123123");
	}

	@Override
	public void onDevicePlugged() {
		LogUtils.v("123123");
	}

	@Override
	public void onDeviceUnplugged() {
		LogUtils.v("123123");
	}

	@Override
	public void onReturnPrintResult(PrintResult printerResult) {
		LogUtils.v("123123");
	}

	@Override
	public void onWaitingReprintOrPrintNext() {
		LogUtils.v("123123");
	}

	@Override
	public void onPrintDataCancelled() {
		LogUtils.v("123123");
	}

	@Override
	public void onPrintDataEnd() {
		LogUtils.v("123123");
	}

	@Override
	public void onReturnAmount(Hashtable<String, String> resultTable) {
		LogUtils.v("123123");
	}

	@Override
	public void onBTv4DeviceListRefresh(List<BluetoothDevice> deviceList) {
		LogUtils.v("123123");
	}

	@Override
	public void onBTv4Connected() {
		LogUtils.v("123123");
	}

	@Override
	public void onBTv4Disconnected() {
		LogUtils.v("123123");
	}

	@Override
	public void onBTv4ScanStopped() {
		LogUtils.v("123123");
	}

	@Override
	public void onBTv4ScanTimeout() {
		LogUtils.v("123123");
	}

	@Override
	public void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {
		LogUtils.v("123123");
		// NONE, NOT_ICC, NO_RESPONSE and BAD_SWIPE post ACTION_READ_CARD_FAILED.
		// TAP_CARD_DETECTED, TRACK2_ONLY and USE_ICC_CARD only show or print a message and post no
		// event.
		switch (checkCardResult) {
		case NONE:
			ToastUtils.show(this, "刷卡或插卡已超时");
			EventBus.getDefault().post(new POSDeviceEvent<String>(POSDeviceEvent.ACTION_READ_CARD_FAILED, "刷卡或插卡已超时", 2));
			break;

		case NOT_ICC:
			ToastUtils.show(this, "不是正确的IC卡，请重新刷卡");
			EventBus.getDefault().post(new POSDeviceEvent<String>(POSDeviceEvent.ACTION_READ_CARD_FAILED, "不是正确的IC卡，请重新刷卡", 2));
			break;

		case TAP_CARD_DETECTED:
			ToastUtils.show(this, "检测到拍卡");
			break;

		case NO_RESPONSE:
			ToastUtils.show(this, "刷卡不正常，请重试");
			EventBus.getDefault().post(new POSDeviceEvent<String>(POSDeviceEvent.ACTION_READ_CARD_FAILED, "刷卡不正常，请重试", 2));
			break;

		case MCR:// 磁条卡

			// A swipe selects the app-PIN path and replaces any previous card record with a fresh
			// one.
			mCardType = 0;
			cardInfo = new CardInfo();
			String PAN = null;
			String encTrack1 = null;
			String encTrack2 = null;
			String encTrack3 = null;
			String ksn = null;
			String formatID = null;
			String serviceCode = null;

			serviceCode = decodeData.get("serviceCode");
			PAN = decodeData.get("PAN");
			ksn = decodeData.get("ksn");
			formatID = decodeData.get("formatID");
			encTrack1 = decodeData.get("encTrack1");
			encTrack2 = decodeData.get("encTrack2");
			encTrack3 = decodeData.get("encTrack3");

			// The KSN is stored even when absent. PAN and tracks are stored only when non-empty,
			// so blank values leave CardInfo at its defaults and getMacSrc skips them.
			cardInfo.setKsn(ksn);
			if (!TextUtils.isEmpty(PAN)) {
				cardInfo.setPAN(PAN);
			}
			if (!TextUtils.isEmpty(encTrack2)) {
				cardInfo.setEncTrack2(encTrack2);
			}
			if (!TextUtils.isEmpty(encTrack3)) {
				cardInfo.setEncTrack3(encTrack3);
			}
			// A service code starting with 2 or 6 is refused with the insert-chip message, and the
			// method returns before any PIN step.
			if (serviceCode != null && (serviceCode.startsWith("2") || serviceCode.startsWith("6"))) {
				ToastUtils.show(this, "不能降级交易，请插入IC卡");
				EventBus.getDefault().post(new POSDeviceEvent<String>(POSDeviceEvent.ACTION_READ_CARD_FAILED, "不能降级交易，请插入IC卡", 2));
				return;
			}
			// The PIN request is issued before the read-success event is posted.
			notifyInputPassword();

			EventBus.getDefault().post(new POSDeviceEvent<String>(POSDeviceEvent.ACTION_READ_CARD_SUCCESSFUL, null, 2));

			break;

		case BAD_SWIPE:
			ToastUtils.show(this, "刷卡失败");
			EventBus.getDefault().post(new POSDeviceEvent<String>(POSDeviceEvent.ACTION_READ_CARD_FAILED, "刷卡失败", 2));
			break;

		case ICC:
			// A chip card selects the EMV path. startEmv gets the same keys as checkCard, and the
			// run continues in onRequestPinEntry, onRequestOnlineProcess, onRequestFinalConfirm
			// and onReturnTransactionResult.
			mCardType = 1;
			Hashtable<String, Object> data = new Hashtable<String, Object>();
			data.put("emvOption", EmvOption.START);
			data.put("checkCardMode", CheckCardMode.SWIPE_OR_INSERT);
			data.put("encPinKey", pinkeyAndcheck);
			data.put("encDataKey", mackeyAndcheck);
			data.put("encMacKey", mackeyAndcheck);
			mWisePadController.startEmv(data);
			EventBus.getDefault().post(new POSDeviceEvent<String>(POSDeviceEvent.ACTION_READ_CARD_SUCCESSFUL, null, 2));
			break;

		case TRACK2_ONLY:
			System.out.println("仅仅输出2磁道");
			break;

		case USE_ICC_CARD:
			ToastUtils.show(this, "请使用IC卡");
			break;
		default:
			break;
		}
	}

	@Override
	public void onReturnTransactionResult(TransactionResult transactionResult, Hashtable<String, String> decodeData) {
		LogUtils.v("123123");
		// A chip transaction that was not approved ends the card read as failed, and nothing is
		// MACed or posted as paid.
		if (transactionResult != TransactionResult.APPROVED) {
			isSwipeCard = false;
			ToastUtils.show(this, "IC卡交易失败");
			EventBus.getDefault().post(new POSDeviceEvent<String>(POSDeviceEvent.ACTION_READ_CARD_FAILED, "IC卡交易失败", 2));
			return;
		}
		// The MAC source combines the chip fields stored in onRequestOnlineProcess with the
		// payment's money, phone, card and QQ values.
		String cmd = getMacSrc(cardInfo, payInfo.getMoney(), payInfo.getPayPhone(), payInfo.getPayCard(),
				payInfo.getPayQQ());

		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("data", cmd);
		data.put("encWorkingKey", mackeyAndcheck);
		// These MAC settings are repeated in onReturnPinEntryResult and onReturnEncryptPinResult.
		// All three lists must match for both card paths to produce the same MAC.
		data.put("encryptionMethod", EncryptionMethod.MAC_METHOD_1);
		data.put("encryptionKeySource", EncryptionKeySource.BY_SERVER_16_BYTES_WORKING_KEY);
		data.put("encryptionPaddingMethod", EncryptionPaddingMethod.ZERO_PADDING);
		data.put("macLength", "8");
		data.put("randomNumber", "0123456789ABCDEF");
		data.put("keyUsage", EncryptionKeyUsage.TAK);
		data.put("initialVector", "0000000000000000");
		// The result arrives in onReturnEncryptDataResult.
		mWisePadController.encryptDataWithSettings(data);

	}

	@Override
	public void onReturnAmountConfirmResult(boolean isConfirmed) {
		LogUtils.v("123");
		// A confirmed amount leads to sign-in with the reader's pin KSN. A rejection tells the UI
		// the swipe was cancelled.
		if (isConfirmed) {
			signin(bbPosDeviceInfo.getPinKsn());
		} else {
			EventBus.getDefault().post(new POSDeviceEvent<String>(POSDeviceEvent.ACTION_SWIPE_CANCEL, null, 2));
		}

	}

	@Override
	public void onReturnPinEntryResult(PinEntryResult pinEntryResult, Hashtable<String, String> decodeData) {
		LogUtils.v("123123");

		String message = "";
		// ENTERED means the PIN was typed on the reader. Its encrypted block is stored in the card
		// record, which is created if needed, and then the MAC is requested.
		if (pinEntryResult == PinEntryResult.ENTERED) {
			if (this.cardInfo == null) {
				this.cardInfo = new CardInfo();
			}
			String pinBlock = decodeData.get("epb");
			this.cardInfo.setPinblock(pinBlock);
			String cmd = getMacSrc(cardInfo, payInfo.getMoney(), payInfo.getPayPhone(), payInfo.getPayCard(),
					payInfo.getPayQQ());

			Hashtable<String, Object> data = new Hashtable<String, Object>();
			data.put("data", cmd);
			data.put("encWorkingKey", mackeyAndcheck);
			data.put("encryptionMethod", EncryptionMethod.MAC_METHOD_1);
			data.put("encryptionKeySource", EncryptionKeySource.BY_SERVER_16_BYTES_WORKING_KEY);
			data.put("encryptionPaddingMethod", EncryptionPaddingMethod.ZERO_PADDING);
			data.put("macLength", "8");
			data.put("randomNumber", "0123456789ABCDEF");
			data.put("keyUsage", EncryptionKeyUsage.TAK);
			data.put("initialVector", "0000000000000000");
			mWisePadController.encryptDataWithSettings(data);
		} else {
			// Each listed non-entry result gets its own message. Any other result leaves the
			// message empty but still posts ACTION_READ_CARD_FAILED.
			if (pinEntryResult == PinEntryResult.BYPASS) {
				message = "密码已经略过";
			} else if (pinEntryResult == PinEntryResult.CANCEL) {
				message = "用户密码已经取消";
			} else if (pinEntryResult == PinEntryResult.TIMEOUT) {
				message = "用户输入密码超时";
			} else if (pinEntryResult == PinEntryResult.KEY_ERROR) {
				message = "加密秘钥错误";
			} else if (pinEntryResult == PinEntryResult.NO_PIN) {
				message = "没有密码";
			} else if (pinEntryResult == PinEntryResult.WRONG_PIN_LENGTH) {
				message = "密码长度错误";
			}
			ToastUtils.show(this, message);
			EventBus.getDefault().post(new POSDeviceEvent<String>(POSDeviceEvent.ACTION_READ_CARD_FAILED, message, 2));
		}

	}

	@Override
	public void onReturnDisableInputAmountResult(boolean isSuccess) {
		LogUtils.v("123123");
	}

	@Override
	public void onReturnPhoneNumber(PhoneEntryResult phoneEntryResult, String phoneNumber) {
		LogUtils.v("123123");
	}

	@Override
	public void onReturnEmvCardBalance(boolean isSuccess, String balance) {
		LogUtils.v("123123");
	}

	@Override
	public void onReturnEmvCardDataResult(boolean isSuccess, String emvCardData) {
		LogUtils.v("123123");
	}

	@Override
	public void onReturnEmvCardNumber(String result) {
		LogUtils.v("123123");
	}

	@Override
	public void onReturnEmvTransactionLog(String[] emvTransactionLogs) {
		LogUtils.v("123123");
	}

	@Override
	public void onReturnEmvLoadLog(String[] emvTransactionLogs) {
		LogUtils.v("123123");
	}

	@Override
	public void onReturnEnableInputAmountResult(boolean isSuccess) {
		LogUtils.v("123123");
	}

	@Override
	public void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> resultTable) {
		LogUtils.v("123123");
		// This is the last link of every payment path. The MAC joins cardInfo, and the whole
		// record goes to the UI as 30002. A failed MAC ends the card read as failed.
		if (!isSuccess) {
			isSwipeCard = false;
			ToastUtils.show(this, "MAC计算失败");
			EventBus.getDefault().post(new POSDeviceEvent<String>(POSDeviceEvent.ACTION_READ_CARD_FAILED, "MAC计算失败", 2));
			return;
		}
		String mac = resultTable.get("mac");
		// The card is done, so a later device-info reply does not start a payment again.
		isSwipeCard = false;
		// cardInfo must be non-null here. It was set by the card read that started this payment.
		this.cardInfo.setMac(mac);
		EventBus.getDefault().post(new POSDeviceEvent<CardInfo>(POSDeviceEvent.ACTION_SWIPE_SUCCESSFUL, cardInfo, 2));
	}

	@Override
	public void onReturnEncryptPinResult(Hashtable<String, String> encryptData) {
		LogUtils.v("123123");
		// A null argument, used by the empty-PIN path, adds no pin block. The record then keeps
		// whatever pin block it already had.
		if (encryptData != null) {
			String pinBlock = encryptData.get("epb");
			this.cardInfo.setPinblock(pinBlock);
		}
		String cmd = getMacSrc(cardInfo, payInfo.getMoney(), payInfo.getPayPhone(), payInfo.getPayCard(),
				payInfo.getPayQQ());

		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("data", cmd);
		data.put("encWorkingKey", mackeyAndcheck);
		data.put("encryptionMethod", EncryptionMethod.MAC_METHOD_1);
		data.put("encryptionKeySource", EncryptionKeySource.BY_SERVER_16_BYTES_WORKING_KEY);
		data.put("encryptionPaddingMethod", EncryptionPaddingMethod.ZERO_PADDING);
		data.put("macLength", "8");
		data.put("randomNumber", "0123456789ABCDEF");
		data.put("keyUsage", EncryptionKeyUsage.TAK);
		data.put("initialVector", "0000000000000000");
		mWisePadController.encryptDataWithSettings(data);
	}

	@Override
	public void onReturnInjectSessionKeyResult(boolean isSuccess) {
		LogUtils.v("123123");
	}

	@Override
	public void onReturnMagStripeCardNumber(CheckCardResult arg0, String result) {
		LogUtils.v("123123");
	}

	@Override
	public void onReturnPowerOffIccResult(boolean isSuccess) {
		LogUtils.v("123123");
	}

	@Override
	public void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String ATR, int ATRLength) {
		LogUtils.v("123123");
	}

	@Override
	public void onReturnReadTerminalSettingResult(TerminalSettingStatus status, String messageString) {
		LogUtils.v("123123");
	}

	@Override
	public void onReturnReversalData(String resultString) {
		LogUtils.v("123123");
	}

	@Override
	public void onReturnStartEmvResult(StartEmvResult startEmvRequestResult, String content) {
		LogUtils.v(content);
	}

	@Override
	public void onReturnTransactionLog(String result) {
		LogUtils.v("123123");
	}

	@Override
	public void onReturnBatchData(String result) {
		LogUtils.v("123123");
	}

	@Override
	public void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status) {
		LogUtils.v("123123");
	}

	@Override
	public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> apduResponse) {
		LogUtils.v("123123");
	}

	@Override
	public void onReturnViposExchangeApduResult(String result) {
		LogUtils.v("123123");
	}

	@Override
	public void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String str) {
		LogUtils.v("123123");
	}

	@Override
	public void onReturnApduResult(boolean isSuccess, String apduResponse, int apduResponseLength) {
		LogUtils.v("123123");
	}

	@Override
	public void onRequestTerminalTime() {
		LogUtils.v("123123");
	}

	@Override
	public void onRequestSetAmount() {
		LogUtils.v("123123");
		// Type 5 is sent as an inquiry with amount "0". Other types send payInfo's money as a
		// goods amount. The call is made directly by onReturnDeviceInfo as well as by the
		// controller.
		String amount = "0";
		String cashbackAmount = "0";
		String currencyCode = "156";
		CurrencyCharacter[] cch = { CurrencyCharacter.YUAN };
		if (payInfo.getType() == 5) {
			mWisePadController.setAmount(amount, cashbackAmount, currencyCode, TransactionType.INQUIRY, cch);
		} else {
			amount = payInfo.getMoney();
			mWisePadController.setAmount(amount, cashbackAmount, currencyCode, TransactionType.GOODS, cch);
		}
	}

	@Override
	public void onRequestPinEntry(PinEntrySource arg0) {
		LogUtils.v("123123");
		// Same branch as notifyInputPassword: M188-named readers ask the UI for the PIN, and
		// others start entry on the reader.
		if (connectedDevice.getName() != null && connectedDevice.getName().startsWith("M188")) {
			EventBus.getDefault().post(new POSDeviceEvent<String>(POSDeviceEvent.ACTION_ENTERED_PASSWORD, null, 2));
		} else {
			Hashtable<String, Object> data = new Hashtable<String, Object>();
			data.put("pinEntryTimeout", 120);
			mWisePadController.startPinEntry(data);
		}
	}

	@Override
	public void onRequestVerifyID(String arg0) {
		LogUtils.v("123123");
	}

	@Override
	public void onRequestSelectApplication(ArrayList<String> arg0) {
		LogUtils.v("123123");
	}

	@Override
	public void onRequestOnlineProcess(String tlv) {
		LogUtils.v("123123");
		// The EMV data is decoded from TLV into the card record. An existing record is reused, so
		// fields not overwritten here, such as an old expiry date, can remain.
		Hashtable<String, String> decodeData = WisePadController.decodeTlv(tlv);
		if (this.cardInfo == null) {
			cardInfo = new CardInfo();
		}
		this.cardInfo.setKsn(decodeData.get("onlineMessageKsn"));
		this.cardInfo.setPAN(decodeData.get("maskedPAN"));
		this.cardInfo.setEncTrack1(decodeData.get("encTrack1Eq"));
		this.cardInfo.setEncTrack2(decodeData.get("encTrack2Eq"));
		this.cardInfo.setEncTrack3(decodeData.get("encTrack3Eq"));
		this.cardInfo.setData55(decodeData.get("encOnlineMessage"));
		this.cardInfo.setPinblock(decodeData.get("99"));

		// 序列号
		this.cardInfo.setSeriaNo(decodeData.get("5F34") == null ? "" : "0" + decodeData.get("5F34"));
		// 过期时间
		if (!TextUtils.isEmpty(decodeData.get("5F24"))) {
			// Only the first four characters are kept, so a non-empty value needs at least four.
			this.cardInfo.setExpiryDate(decodeData.get("5F24").substring(0, 4));
		}
		// A fixed response is returned to the reader at once. No server call is made in this step.
		mWisePadController.sendOnlineProcessResult("8A023030");
	}

	@Override
	public void onReturnTransactionResult(TransactionResult arg0) {
		LogUtils.v("123123");
	}

	@Override
	public void onReturnCancelCheckCardResult(boolean isSuccess) {
		LogUtils.v("123123");

	}

	@Override
	public void onRequestFinalConfirm() {
		LogUtils.v("123123");
		// The final confirmation is always accepted.
		mWisePadController.sendFinalConfirmResult(true);

	}

	@Override
	public void onRequestAdviceProcess(String data) {
		LogUtils.v("123123");
	}

	@Override
	public void onRequestInsertCard() {
		LogUtils.v("123123");
	}

	@Override
	public void onRequestReferProcess(String data) {
		LogUtils.v("123123");
	}

	@Override
	public void onRequestCheckServerConnectivity() {
		LogUtils.v("123123");
	}

	@Override
	public void onRequestClearDisplay() {
		LogUtils.v("123123");
	}
	//通知显示相关数据--未用到
	@Override
	public void onRequestDisplayText(WisePadController.DisplayText displayText)
	{

	}
	/**
	 * 该接口用于设备上打印数据的，并不是输出打印结果
	 */
	@Override
	public void onRequestPrintData(int index, boolean isReprint) {

	}

	@Override
	public void onError(Error errorState, String errorMessage) {
		LogUtils.v("123123");
		// Some errors are shown as toasts and others are only logged. No branch posts an event, so
		// the UI state is not changed by an error.
		if (errorState == Error.CMD_NOT_AVAILABLE) {
			ToastUtils.show(this, "命令不可用");
		} else if (errorState == Error.TIMEOUT) {
			LogUtils.v("刷卡器响应超时");
		} else if (errorState == Error.DEVICE_RESET) {
			ToastUtils.show(this, "刷卡器已重置");
		} else if (errorState == Error.UNKNOWN) {
			ToastUtils.show(this, "未知错误");
		} else if (errorState == Error.DEVICE_BUSY) {
			LogUtils.v("刷卡器忙碌");
		} else if (errorState == Error.INPUT_OUT_OF_RANGE) {
			LogUtils.v("超出输入范围");
		} else if (errorState == Error.INPUT_INVALID_FORMAT) {
			LogUtils.v("输入格式错误");
		} else if (errorState == Error.INPUT_ZERO_VALUES) {
			ToastUtils.show(this, "输入是零值");
		} else if (errorState == Error.INPUT_INVALID) {
			LogUtils.v("输入无效");
		} else if (errorState == Error.CASHBACK_NOT_SUPPORTED) {
			ToastUtils.show(this, "不支持提款");
		} else if (errorState == Error.CRC_ERROR) {
			ToastUtils.show(this, "CRC错误");
		} else if (errorState == Error.COMM_ERROR) {
			ToastUtils.show(this, "通讯错误");
		} else if (errorState == Error.FAIL_TO_START_BTV2) {
			ToastUtils.show(this, "打开蓝牙2.0失败");
		} else if (errorState == Error.FAIL_TO_START_BTV4) {
			ToastUtils.show(this, "打开蓝牙4.0失败");
		} else if (errorState == Error.FAIL_TO_START_AUDIO) {
			ToastUtils.show(this, "打开音频失败");
		} else if (errorState == Error.INVALID_FUNCTION_IN_CURRENT_MODE) {
			ToastUtils.show(this, "无效指令");
		} else if (errorState == Error.COMM_LINK_UNINITIALIZED) {
			ToastUtils.show(this, "通讯频道未建立");
		} else if (errorState == Error.BTV2_ALREADY_STARTED) {
			ToastUtils.show(this, "蓝牙2.0已经开启");
		} else if (errorState == WisePadController.Error.BTV4_ALREADY_STARTED) {
			ToastUtils.show(this, "蓝牙4.0已经开启");
		} else if (errorState == WisePadController.Error.BTV4_NOT_SUPPORTED) {
			ToastUtils.show(this, "不支持蓝牙4.0");
		}

	}


	/**********************************************************************************************************************/
	
	

	// 返回刷卡数据签名前的原始串
	public static String getMacSrc(CardInfo cardInfo, String money, String payPhone, String payCridcard,
			String payQQNum) {
		// Fields are appended in a fixed order, each only when non-empty: KSN, PAN, amount,
		// serial, track 2, track 3, pin block, chip data, phone, ID card, QQ. The whole string is
		// then padded to a multiple of 16.
		StringBuilder macSrcBuilder = new StringBuilder();
		// 设备唯一标识，16位，左补零
		if (!TextUtils.isEmpty(cardInfo.getKsn())) {
			String deviceNumberTemp = cardInfo.getKsn();
			int length = deviceNumberTemp.length();
			// Left-pads to 16 characters, so "ABC" gains 13 zeros. A value already 16 or longer is
			// kept whole.
			for (int i = length; i < 16; i++) {
				deviceNumberTemp = "0" + deviceNumberTemp;
			}
			macSrcBuilder.append(deviceNumberTemp);

		}
		// 卡号
		if (!TextUtils.isEmpty(cardInfo.getPAN())) {
			macSrcBuilder.append(cardInfo.getPAN());
		}
		// 交易金额（分），12位，左补零

		if (!TextUtils.isEmpty(money) && Float.parseFloat(money) != 0) {
			String moneyFina = getMoneyToFen(money);
			if (!moneyFina.equals("0")) {
				int lenth = moneyFina.length();
				for (int i = lenth; i < 12; i++) {
					moneyFina = "0" + moneyFina;
				}
				macSrcBuilder.append(moneyFina);
			}
		}
		// 卡片序列号，取后3位，左补零
		if (!TextUtils.isEmpty(cardInfo.getSeriaNo())) {
			String seriaNum = cardInfo.getSeriaNo();
			seriaNum = "000" + seriaNum;
			// Prefixing "000" guarantees at least three characters. "7" gives "0007", whose last
			// three are "007".
			seriaNum = seriaNum.substring(seriaNum.length() - 3);
			macSrcBuilder.append(seriaNum);
		}
		// 二磁道等效
		if (!TextUtils.isEmpty(cardInfo.getEncTrack2())) {
			macSrcBuilder.append(cardInfo.getEncTrack2());
		}
		// 三磁道等效
		if (!TextUtils.isEmpty(cardInfo.getEncTrack3())) {
			macSrcBuilder.append(cardInfo.getEncTrack3());
		}
		// 密文PIN
		if (!TextUtils.isEmpty(cardInfo.getPinblock())) {
			macSrcBuilder.append(cardInfo.getPinblock());
		}
		// IC卡数据域
		if (!TextUtils.isEmpty(cardInfo.getData55())) {
			macSrcBuilder.append(cardInfo.getData55());
		}

		// 手机号
		if (!TextUtils.isEmpty(payPhone)) {
			macSrcBuilder.append(payPhone);
		}

		// 身份证号
		if (!TextUtils.isEmpty(payCridcard)) {
			macSrcBuilder.append(payCridcard);
		}

		if (!TextUtils.isEmpty(payQQNum)) {
			macSrcBuilder.append(payQQNum);
		}

		// 右补零至16的整数倍
		String resultStr = macSrcBuilder.toString();
		// Right-pads with '0'. A 37-character string has remainder 5, so 11 zeros are added for a
		// length of 48. An exact multiple is left unchanged.
		int res = resultStr.length() % 16;
		if (res != 0) {
			int ressum = 16 - res;

			for (int i = 0; i < ressum; i++) {
				resultStr += "0";
			}
		}
		return resultStr;
	}

	// 把元为单位变成分为单位的
	public static String getMoneyToFen(String money) {
		// The decimal point is dropped, and a trailing 0 is added when only one decimal digit
		// follows it. "12.5" gives "1250", "12.34" gives "1234", and "12" gives "1200".
		int postion = money.indexOf(".");
		String moneyFen = "";
		if (postion != -1) {
			moneyFen = money.replace(".", "");
			if (moneyFen.length() - postion == 1) {
				moneyFen += "0";
			}

		} else {
			moneyFen = money + "00";
		}
		return moneyFen;
	}


	/**
	 * 签到
	 * @param posno pos机号
     */
	private void signin(final String posno) {
		Api api = new Api();
		// The server receives the user's phone, the POS number, the app version and "2". The card
		// check is issued only after the reply arrives.
		api.signin(User.load().getPhone(),posno,HDPayApplication.instance.getVersionName(),"2", new HttpListener<String>(){
			@Override
				public void onSuccess(String t, Response<String> response) {
					super.onSuccess(t, response);

					SignInResult resultInfo = BasicResult.parseResult(t, SignInResult.class);
					if (resultInfo.isSuccessful()){
						String key = resultInfo.getKey();
						// The key must be longer than 48 characters. Both halves are stored before
						// checkCard, because every later PIN and MAC request reads them from the
						// fields.
						pinkeyAndcheck = key.substring(0, 48);
						mackeyAndcheck = key.substring(48);
						Hashtable<String, Object> data = new Hashtable<String, Object>();
						data.put("checkCardMode", CheckCardMode.SWIPE_OR_INSERT);
						data.put("encPinKey", pinkeyAndcheck);
						data.put("encDataKey", mackeyAndcheck);
						data.put("encMacKey", mackeyAndcheck);
						mWisePadController.checkCard(data);
						//保存密钥
						PosKeyUtil.saveKey(getApplicationContext(), posno, key);
					}else{
						// A rejected sign-in shows the server's reason on the current activity,
						// and no card check is started.
						ToastUtils.show(ActivityManager.getInstance().currentActivity(),resultInfo.getResultReason());
					}
				}

			@Override
				public void onFailure(HttpException e, Response<String> response) {
					super.onFailure(e, response);
					// A network failure only shows a toast. isSwipeCard stays as it was.
					ToastUtils.show(getApplicationContext(), "请求失败!请检查网络是否正常~");
				}
		});
	}

}
