/*
 * Drives an audio-jack card reader through one card read as an Android service, and talks to pages
 * only through EventBus. A POSDeviceHandleEvent tagged 3 starts each step. A swipe request asks
 * for device info, and onReturnDeviceInfo signs in to the server for working keys before checkCard
 * runs. A swiped card then goes through PIN encryption to a MAC, while a chip card goes through
 * startEmv, amount, PIN, online data and transaction result to the same MAC call, whose result
 * posts the finished CardInfo. The fields payInfo, cardInfo, mCardType and the two keys carry
 * state between callbacks, so each step relies on the earlier ones having run.
 */
package com.cyvidor.hongdapay.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bbpos.emvswipe.CAPK;
import com.bbpos.emvswipe.EmvSwipeController;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

/**
 * Registers itself both as the reader's listener and as an EventBus subscriber, and uses itself as
 * the context for every toast shown from the callbacks.
 */
public class EmvPOSService extends Service implements EmvSwipeController.EmvSwipeControllerListener {
    /**
     * Static and public, so it is shared by every instance and readable from any class; set to
     * connected on each device-info reply and to disconnected on unplug or power-down.
     */
    public static DeviceStatus status = DeviceStatus.disconnected;
    private EmvSwipeController controller;
    /**
     * Stored by ACTION_SWIPE_CARD and read by the sign-in, amount, PIN and MAC steps; those steps
     * need a swipe request to have set it first.
     */
    private SwipeCardInfo payInfo;
    private int mCardType;//0.磁条卡,1.ic
    /**
     * Built from the swipe decode data for a magnetic card, or filled in onRequestOnlineProcess
     * for a chip card; it then receives the pinblock and mac and is posted once complete.
     */
    private CardInfo cardInfo;
    /**
     * True from a swipe request until the read ends (MAC result, rejected chip transaction or
     * cancel); while true, every device-info reply leads to a new sign-in.
     */
    public boolean isSwipeCard = false;
    private BBPosDeviceInfo bbPosDeviceInfo;
    /**
     * Working keys from sign-in: the first 48 characters of the server key become the PIN key, and
     * the rest is used as both data key and MAC key. Both are null until a sign-in succeeds.
     */
    private String pinkeyAndcheck;
    private String mackeyAndcheck;
    @Override
    public void onCreate() {
        super.onCreate();
        // The service passes itself as both context and listener, so all reader callbacks arrive
        // in this class.
        controller = EmvSwipeController.getInstance(this, this);
        // Registering lets onEventMainThread receive handle events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /**
     * EventBus delivers each posted POSDeviceHandleEvent here on the main thread. Only events
     * whose posType is 3 are handled, so requests tagged for other readers are ignored.
     */
    public void onEventMainThread(POSDeviceHandleEvent event) {
        if (event.getPostype() == 3) {
            int code = event.getAction();
            switch (code) {
                case POSDeviceHandleEvent.ACTION_SCAN_DEVICE:
                    controller.startAudio();
                    controller.setDetectDeviceChange(true);
                    break;
                case POSDeviceHandleEvent.ACTION_STOP_SCAN_DEVICE:
                    controller.stopAudio();

                    break;
                case POSDeviceHandleEvent.ACTION_GET_DEVICE_INFO:
                    controller.getDeviceInfo();
                    break;
                case POSDeviceHandleEvent.ACTION_SWIPE_CARD:
                    // Stores the payment details and only asks for device info. The card check
                    // itself starts later, from onReturnDeviceInfo after sign-in, because the
                    // working keys it needs come from that sign-in.
                    payInfo = (SwipeCardInfo) event.getData();
                    isSwipeCard = true;
                    controller.getDeviceInfo();
                    break;
                case POSDeviceHandleEvent.ACTION_ENTER_PASSWORD:
                    // The page posts the PIN as the event data; it is trimmed, so a PIN of only
                    // spaces counts as empty.
                    String pin = event.getData().toString().trim();
                    // Balance queries (type 5) and payments take the same steps here. Only
                    // mCardType chooses between host-side encryption for a swiped card and handing
                    // the PIN to the reader's EMV flow for a chip card.
                    if (payInfo.getType() == 5) {//查询余额
                        if (mCardType == 0) {
                            // An empty PIN skips encryption: calling
                            // onReturnEncryptPinResult(null) leaves the pinblock unset and goes
                            // straight to the MAC request.
                            if (TextUtils.isEmpty(pin)) {
                                onReturnEncryptPinResult(null);
                                return;
                            }
                            // encryptPin needs the PAN from the swipe and both sign-in keys; its
                            // result comes back in onReturnEncryptPinResult.
                            Hashtable<String, Object> data = new Hashtable<String, Object>();
                            data.put("pin", pin);
                            data.put("pan", cardInfo.getPAN());
                            data.put("encPinKey", pinkeyAndcheck);
                            data.put("encDataKey", mackeyAndcheck);
                            data.put("encMacKey", mackeyAndcheck);
                            controller.encryptPin(data);//装置加密
                        } else {
                            // For a chip card the plain PIN goes to the reader, which carries on
                            // the EMV flow started in the ICC branch.
                            controller.sendPinEntryResult(pin);//输出密码
                        }
                    } else {
                        if (mCardType == 0) {
                            if (TextUtils.isEmpty(pin)) {
                                onReturnEncryptPinResult(null);
                                return;
                            }
                            Hashtable<String, Object> data = new Hashtable<String, Object>();
                            data.put("pin", pin);
                            data.put("pan", cardInfo.getPAN());
                            data.put("encPinKey", pinkeyAndcheck);
                            data.put("encDataKey", mackeyAndcheck);
                            data.put("encMacKey", mackeyAndcheck);
                            controller.encryptPin(data);//装置加密
                        } else {
                            controller.sendPinEntryResult(pin);//输出密码
                        }
                    }
                    break;
                case POSDeviceHandleEvent.ACTION_CANCEL_SWIPE_CARD:
                    // Cancelled, so a later device-info reply (binding, re-plugging) does not
                    // start a payment again.
                    isSwipeCard = false;
                    // The reader answers in onReturnCancelCheckCardResult, which only logs.
                    controller.cancelCheckCard();
                    break;
                default:

                    break;

            }
        }
    }

    //==================装置支付接口回调==================
    @Override
    public void onWaitingForCard(EmvSwipeController.CheckCardMode checkCardMode) {
        //请等待进入提示刷卡
        EventBus.getDefault().post(new POSDeviceEvent<String>(POSDeviceEvent.ACTION_WAIT_FOR_CARD, null, 3));
    }

    /**
     * Handles the outcome of the checkCard call made after sign-in. Only MCR and ICC continue the
     * read. Every other outcome shows a toast or a log line and leaves isSwipeCard true, so the
     * read stays open until it is cancelled or a later device-info reply restarts it.
     */
    @Override
    public void onReturnCheckCardResult(EmvSwipeController.CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {
        //刷卡结果
        LogUtils.v("123132");
        switch (checkCardResult) {
            case NONE:
                //刷卡或者插卡超时了
                ToastUtils.show(this, "刷卡或插卡已超时");
                break;
            case MCR:
                //使用磁条
                mCardType = 0;
                // decodeData is mapped to CardInfo by a JSON round trip, so its keys must match
                // CardInfo's property names; keys that match none are dropped.
                String jsonString = JSONObject.toJSONString(decodeData);
                cardInfo = JSONObject.parseObject(jsonString, CardInfo.class);
                // The expiry is cleared for swiped cards; only the chip path sets it, in
                // onRequestOnlineProcess.
                cardInfo.setExpiryDate(null);
                // A missing service code skips the check and lets the swipe go on.
                if (cardInfo.getServiceCode() != null) {
                    // A service code starting with 2 or 6 refuses the swipe. It returns before any
                    // event is posted, so no PIN prompt follows; the card check starts again
                    // (device info, sign-in, checkCard, as a re-swipe does) for the chip.
                    if (cardInfo.getServiceCode().startsWith("2") || cardInfo.getServiceCode().startsWith("6")) {//需要插入或是检测到ic并且使用ic
                        ToastUtils.show(this, "不能降级交易，请插入IC卡");
                        controller.getDeviceInfo();
                        return;
                    }
                }
                // The second post asks the page for a PIN. The page answers with
                // ACTION_ENTER_PASSWORD, which for mCardType 0 encrypts the PIN with this card's
                // PAN.
                EventBus.getDefault().post(new POSDeviceEvent<String>(POSDeviceEvent.ACTION_READ_CARD_SUCCESSFUL, null, 3));
                EventBus.getDefault().post(new POSDeviceEvent<String>(POSDeviceEvent.ACTION_ENTERED_PASSWORD, null, 3));
                LogUtils.v("mcr");
                break;
            case ICC:
                //检测到IC卡
                mCardType = 1;
                // Twelve digits: a two-digit year, then month, day, hour, minute and second, taken
                // from the phone's clock when the card is inserted.
                String terminalTime = new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime());
                Hashtable<String, Object> data = new Hashtable<String, Object>();
                data.put("terminalTime", terminalTime);
                data.put("checkCardTimeout", "120");
                data.put("setAmountTimeout", "120");
                data.put("selectApplicationTimeout", "120");
                data.put("finalConfirmTimeout", "120");
                data.put("onlineProcessTimeout", "120");
                data.put("pinEntryTimeout", "120");
                data.put("emvOption", "START");
                data.put("checkCardMode", EmvSwipeController.CheckCardMode.SWIPE_OR_INSERT);
                data.put("encOnlineMessageTags", new String[]{"9F09"});
                data.put("encBatchDataTags", new String[]{"9F09"});
                data.put("encReversalDataTags", new String[]{"9F09"});
                // The sign-in keys are passed again, so the EMV flow uses the same working keys as
                // the card check.
                data.put("encPinKey", pinkeyAndcheck);
                data.put("encDataKey", mackeyAndcheck);
                data.put("encMacKey", mackeyAndcheck);
                controller.startEmv(data);//开始emv
                LogUtils.v("ic");
                // Read success is posted as soon as startEmv is requested, before any EMV result;
                // the PIN prompt comes later from onRequestPinEntry.
                EventBus.getDefault().post(new POSDeviceEvent<String>(POSDeviceEvent.ACTION_READ_CARD_SUCCESSFUL, null, 3));
                break;
            case NO_RESPONSE:
                //没有回应
                ToastUtils.show(this, "刷卡不正常，请重试");
                break;
            case BAD_SWIPE:
                //刷卡不正常
                ToastUtils.show(this, "刷卡失败");
                break;
            case TAP_CARD_DETECTED:
                //检测到拍卡
                ToastUtils.show(this, "检测到拍卡");
                break;
            case USE_ICC_CARD:
                //要求插入IC卡而顾客刷了磁条
                ToastUtils.show(this, "请使用IC卡");
                break;
            // Only printed to standard output, with no toast, and the read stays open.
            case TRACK2_ONLY:
                //仅读到二磁道
                System.out.println("仅仅输出2磁道");
                break;
            case NOT_ICC:
                //不是正确的IC卡
                ToastUtils.show(this, "不是正确的IC卡，请刷卡");
                break;
            default:

                break;
        }
    }

    /**
     * The three detection callbacks and the cancel result only log; nothing in this service
     * depends on them.
     */
    @Override
    public void onOnlineProcessDataDetected() {
        LogUtils.v("123");
    }

    @Override
    public void onBatchDataDetected() {
        LogUtils.v("123");
    }

    @Override
    public void onReversalDataDetected() {
        LogUtils.v("123");
    }

    @Override
    public void onReturnCancelCheckCardResult(boolean b) {
        LogUtils.v("123");
    }

    /**
     * Second step of the swiped-card path, reached after encryptPin or called directly with null
     * for an empty PIN. It stores the encrypted PIN block when one is present and asks the reader
     * for a MAC, which arrives in onReturnEncryptDataResult. Both cardInfo and payInfo must
     * already be set.
     */
    @Override
    public void onReturnEncryptPinResult(Hashtable<String, String> encPinBlock) {
        LogUtils.v("123123");
        if (encPinBlock != null) {
            String epb = encPinBlock.get("epb");
            cardInfo.setPinblock(epb);
        }
        // BBPOSDeviceService.getMacSrc builds the MAC input from the card data and the payment
        // fields. The chip path calls it with the same arguments, so both MACs cover the same
        // layout.
        String data = BBPOSDeviceService.getMacSrc(cardInfo, payInfo.getMoney(), payInfo.getPayPhone(), payInfo.getPayCard(), payInfo.getPayQQ());
        Hashtable<String, Object> temp = new Hashtable<>();
        temp.put("data", data);
        // The second half of the sign-in key is the working key, used with zero padding, a length
        // of 8 and constant randomNumber and initialVector values; the chip path sends an
        // identical table.
        temp.put("encWorkingKey", mackeyAndcheck);
        temp.put("encryptionMethod", EmvSwipeController.EncryptionMethod.MAC_METHOD_1);
        temp.put("encryptionKeySource", EmvSwipeController.EncryptionKeySource.BY_SERVER_16_BYTES_WORKING_KEY);
        temp.put("encryptionPaddingMethod", EmvSwipeController.EncryptionPaddingMethod.ZERO_PADDING);
        temp.put("macLength", "8");
        temp.put("randomNumber", "0123456789ABCDEF");
        temp.put("keyUsage", EmvSwipeController.EncryptionKeyUsage.TAK);
        temp.put("initialVector", "0000000000000000");
        controller.encryptDataWithSettings(temp);
    }

    @Override
    public void onReturnEncryptDataResult(boolean encryptOk, Hashtable<String, String> resultList) {
        LogUtils.v("123123");
        // Both MAC paths end here, and this is the only place the finished cardInfo is posted. A
        // failed MAC ends the card read as failed.
        if (!encryptOk) {
            isSwipeCard = false;
            ToastUtils.show(this, "MAC计算失败");
            EventBus.getDefault().post(new POSDeviceEvent<String>(POSDeviceEvent.ACTION_READ_CARD_FAILED, "MAC计算失败", 3));
            return;
        }
        // The MAC is stored on cardInfo before the post, so listeners receive the complete record.
        String mac = resultList.get("mac");
        // Clearing the flag ends the read, so later device-info replies (plug, auto-config) no
        // longer sign in.
        isSwipeCard = false;
        cardInfo.setMac(mac);
        EventBus.getDefault().post(new POSDeviceEvent<CardInfo>(POSDeviceEvent.ACTION_SWIPE_SUCCESSFUL, cardInfo, 3));
    }

    /**
     * Only logs: a failed startEmv shows nothing to the user and leaves isSwipeCard true.
     */
    @Override
    public void onReturnStartEmvResult(EmvSwipeController.StartEmvResult startEmvResult, String s) {
        LogUtils.v("123");
    }

    /**
     * Arrives for every getDeviceInfo call: scan, swipe request, plug, auto-config completion and
     * the refused-swipe restart. Each reply marks the reader connected and posts its info, but
     * sign-in follows only while isSwipeCard is true.
     */
    @Override
    public void onReturnDeviceInfo(Hashtable<String, String> hashtable) {
        LogUtils.v("123");
        EventBus.getDefault().post(new POSDeviceEvent<String>(POSDeviceEvent.ACTION_DEVICE_CONNECTED, null, 3));
        status = DeviceStatus.connected;//已经连接
        String json = JSONObject.toJSONString(hashtable);
        bbPosDeviceInfo = JSONObject.parseObject(json, BBPosDeviceInfo.class);
        LogUtils.v(json);
        EventBus.getDefault().post(new POSDeviceEvent<BBPosDeviceInfo>(POSDeviceEvent.ACTION_GOTTEN_DEVICE_INFO, bbPosDeviceInfo, 3));
        if (isSwipeCard) {
            // The reader is checked against the user's stored poslist string with contains, which
            // is a substring match, so a pinKsn found anywhere in that string passes. Otherwise a
            // toast asks for the user's own reader and the read stays pending.
            String posno = bbPosDeviceInfo.getPinKsn();
            String poslist = User.load().getPoslist();
            if (poslist != null && poslist.contains(posno)) {
                signin(bbPosDeviceInfo.getPinKsn());
            } else {
                ToastUtils.show(this, "你未绑定该刷卡器,请使用自己的刷卡器刷卡");
            }
        }
    }

    /**
     * Chip path: reads the encrypted card data from the TLV the reader sends and accepts online
     * processing at once with a constant reply, with no server round trip here. A cardInfo left
     * from an earlier read is reused, so any field not set here keeps its old value.
     */
    @Override
    public void onRequestOnlineProcess(String tlv) {
        LogUtils.v("123123");
        //需要在线处理
        Hashtable<String, String> decodeData = EmvSwipeController.decodeTlv(tlv);
        if (cardInfo == null) {
            cardInfo = new CardInfo();
        }
        cardInfo.setKsn(decodeData.get("onlineMessageKsn"));
        cardInfo.setPAN(decodeData.get("maskedPAN"));
        cardInfo.setEncTrack1(decodeData.get("encTrack1Eq"));
        cardInfo.setEncTrack2(decodeData.get("encTrack2Eq"));
        cardInfo.setEncTrack3(decodeData.get("encTrack3Eq"));
        cardInfo.setData55(decodeData.get("encOnlineMessage"));
        // The chip pinblock comes from this TLV, not from onReturnEncryptPinResult, which the chip
        // path does not call.
        cardInfo.setPinblock(decodeData.get("99"));
        // An absent value gives an empty string; otherwise a leading zero is added, so "01"
        // becomes "001".
        cardInfo.setSeriaNo(decodeData.get("5F34") == null ? "" : "0" + decodeData.get("5F34"));
        String expiry = decodeData.get("5F24");
        // Only the first four characters are kept, so "ABCDEF" gives "ABCD"; a shorter or missing
        // value leaves the expiry as it was.
        if (!TextUtils.isEmpty(expiry) && expiry.length() >= 4) {
            cardInfo.setExpiryDate(expiry.substring(0, 4));
        }
        controller.sendOnlineProcessResult("8A023030");
    }

    @Override
    public void onRequestFinalConfirm() {
        LogUtils.v("123123");
        // The final confirmation is always accepted, with no prompt to the user.
        controller.sendFinalConfirmResult(true);
    }

    @Override
    public void onAutoConfigProgressUpdate(double percent) {
        //装置自动配置进度
        LogUtils.v(String.format("装置自动配置中：%f", percent));
        // The cast truncates the percentage, so 42.7 posts 42. This event and the configured event
        // use the constructor without the reader tag 3.
        EventBus.getDefault().post(new POSDeviceEvent<Integer>(POSDeviceEvent.ACTION_DEVICE_CONFIGING, (int) percent));
    }

    @Override
    public void onAutoConfigCompleted(boolean b, String s) {
        LogUtils.v("装置自动配置完成");
        // Completion asks for device info, which marks the reader connected and signs in if a
        // swipe is pending.
        controller.getDeviceInfo();
        EventBus.getDefault().post(new POSDeviceEvent<String>(POSDeviceEvent.ACTION_DEVICE_CONFIGED, ""));
    }

    @Override
    public void onAutoConfigError(EmvSwipeController.AutoConfigError autoConfigError) {
        // Only INTERRUPTED and PHONE_NOT_SUPPORTED are logged; any other error is ignored, and
        // nothing is posted to the page.
        if (autoConfigError == EmvSwipeController.AutoConfigError.INTERRUPTED) {
            LogUtils.v("装置自动配置失败，配置中断~");
        } else if (autoConfigError == EmvSwipeController.AutoConfigError.PHONE_NOT_SUPPORTED) {
            LogUtils.v("装置自动配置失败，你的手机不被支持~");
        }
    }

    @Override
    public void onBatteryLow(EmvSwipeController.BatteryStatus batteryStatus) {
        //装置低电量
        if (batteryStatus == EmvSwipeController.BatteryStatus.LOW) {
            ToastUtils.show(this, "装置电量不足，请充电");
        } else if (batteryStatus == EmvSwipeController.BatteryStatus.CRITICALLY_LOW) {
            ToastUtils.show(this, "装置电量严重不足并已断电");
        }
    }

    @Override
    public void onRequestSetAmount() {
        LogUtils.v("123");
        //需要设置金额
        if (payInfo.getType() == 5) {//余额查询
            controller.setAmount("0", "0", "156", EmvSwipeController.TransactionType.INQUIRY);
        } else {
            controller.setAmount(payInfo.getMoney(), "0", "156", EmvSwipeController.TransactionType.GOODS);
        }
    }

    @Override
    public void onRequestPinEntry() {
        LogUtils.v("123");
        //需要输入密码
        EventBus.getDefault().post(new POSDeviceEvent<String>(POSDeviceEvent.ACTION_ENTERED_PASSWORD, null, 3));
    }

    /**
     * Only logs; status is left unchanged.
     */
    @Override
    public void onNoDeviceDetected() {
        //没有发现设备
        LogUtils.v("123");

    }

    @Override
    public void onDevicePlugged() {
        //装置外部插入音频设备
        LogUtils.v("检测到音频pos机");
        // Plugging in asks for device info, and that reply marks the reader connected.
        controller.getDeviceInfo();
    }

    @Override
    public void onDeviceUnplugged() {
        ToastUtils.show(this, "没有检测到音频pos机");
        EventBus.getDefault().post(new POSDeviceEvent<String>(POSDeviceEvent.ACTION_DEVICE_NOT_FOUND, "未找到相关设备!", 3));
        // Unplugging marks the reader disconnected and posts not-found; isSwipeCard, payInfo and
        // the keys are left as they are.
        status=DeviceStatus.disconnected;
    }

    @Override
    public void onDeviceHere(boolean b) {
        //判断装置是否在接近
        LogUtils.v("123");
    }

    /**
     * Maps each listed reader error to a toast. INPUT_INVALID_FORMAT is only logged, and any other
     * error is ignored. No error ends the read or clears isSwipeCard.
     */
    @Override
    public void onError(EmvSwipeController.Error error) {
        //装置报错
        if(error==EmvSwipeController.Error.CMD_NOT_AVAILABLE){
            ToastUtils.show(this,"命令不可用");
        }
        else if (error==EmvSwipeController.Error.TIMEOUT){
            ToastUtils.show(this,"装置没有回复");
        }
        else if (error==EmvSwipeController.Error.DEVICE_RESET){
            ToastUtils.show(this,"装置已经重置");
        }
        else if (error==EmvSwipeController.Error.UNKNOWN){
            ToastUtils.show(this,"未知错误");
        }
        else if (error==EmvSwipeController.Error.DEVICE_BUSY){
            ToastUtils.show(this,"装置忙碌");
        }
        else if (error==EmvSwipeController.Error.INPUT_OUT_OF_RANGE){
            ToastUtils.show(this,"超出范围的输入");
        }
        else if (error==EmvSwipeController.Error.INPUT_INVALID_FORMAT){
            LogUtils.v("输入格式无效");
        }
        else if (error==EmvSwipeController.Error.INPUT_ZERO_VALUES){
            ToastUtils.show(this,"输入是零值");
        }
        else if (error==EmvSwipeController.Error.CASHBACK_NOT_SUPPORTED){
            ToastUtils.show(this,"不支持提款");
        }
        else if (error==EmvSwipeController.Error.CRC_ERROR){
            ToastUtils.show(this,"CRC错误");
        }
        else if (error==EmvSwipeController.Error.COMM_ERROR){
            ToastUtils.show(this,"通讯错误");
        }
        else if (error==EmvSwipeController.Error.FAIL_TO_START_AUDIO){
            ToastUtils.show(this,"开启音讯频道失败");
        }
        else if (error==EmvSwipeController.Error.VOLUME_WARNING_NOT_ACCEPTED){
            ToastUtils.show(this,"未接受音量警告");
        }
    }

    /**
     * The CAPK and EMV report callbacks only log; no flow here reads their results.
     */
    @Override
    public void onReturnCAPKList(List<CAPK> list) {
        LogUtils.v("123");
    }

    @Override
    public void onReturnCAPKDetail(CAPK capk) {
        LogUtils.v("123");
    }

    @Override
    public void onReturnCAPKLocation(String string) {
        LogUtils.v("123");
    }

    @Override
    public void onReturnUpdateCAPKResult(boolean b) {
        LogUtils.v("123");
    }

    @Override
    public void onReturnEmvReportList(Hashtable<String, String> hashtable) {
        LogUtils.v("123");
    }

    @Override
    public void onReturnEmvReport(String s) {
        LogUtils.v("123");
    }

    /**
     * Only logs; the transaction outcome is handled in the overload that also carries decodeData.
     */
    @Override
    public void onReturnTransactionResult(EmvSwipeController.TransactionResult transactionResult) {
        LogUtils.v("123");
    }

    /**
     * Last chip-path step. The decoded data is logged as JSON, and an approved result then leads
     * to the same MAC request as the swiped path.
     */
    @Override
    public void onReturnTransactionResult(EmvSwipeController.TransactionResult result, Hashtable<String, String> decodeData) {
        LogUtils.v("123");
        String temData = JSONObject.toJSONString(decodeData);
        LogUtils.v(temData);
        // A transaction that was not approved ends the card read as failed, and nothing is MACed
        // or posted as paid.
        if (result != EmvSwipeController.TransactionResult.APPROVED) {
            isSwipeCard = false;
            ToastUtils.show(this, "IC卡交易失败");
            EventBus.getDefault().post(new POSDeviceEvent<String>(POSDeviceEvent.ACTION_READ_CARD_FAILED, "IC卡交易失败", 3));
            return;
        }
        // The MAC is computed from the card data collected in onRequestOnlineProcess.
        String data = BBPOSDeviceService.getMacSrc(cardInfo, payInfo.getMoney(), payInfo.getPayPhone(), payInfo.getPayCard(), payInfo.getPayQQ());
        Hashtable<String, Object> temp = new Hashtable<>();
        temp.put("data", data);
        temp.put("encWorkingKey", mackeyAndcheck);
        temp.put("encryptionMethod", EmvSwipeController.EncryptionMethod.MAC_METHOD_1);
        temp.put("encryptionKeySource", EmvSwipeController.EncryptionKeySource.BY_SERVER_16_BYTES_WORKING_KEY);
        temp.put("encryptionPaddingMethod", EmvSwipeController.EncryptionPaddingMethod.ZERO_PADDING);
        temp.put("macLength", "8");
        temp.put("randomNumber", "0123456789ABCDEF");
        temp.put("keyUsage", EmvSwipeController.EncryptionKeyUsage.TAK);
        temp.put("initialVector", "0000000000000000");
        controller.encryptDataWithSettings(temp);
    }

    /**
     * This callback and every one below it, through onRequestAdviceProcess, only log. None of them
     * replies to the reader or changes any field.
     */
    @Override
    public void onReturnBatchData(String s) {
        LogUtils.v("123");
    }

    @Override
    public void onReturnTransactionLog(String s) {
        LogUtils.v("123");
    }

    @Override
    public void onReturnReversalData(String s) {
        LogUtils.v("123");
    }

    @Override
    public void onReturnPowerOnIccResult(boolean b, String s, String s1, int i) {
        LogUtils.v("123");
    }

    @Override
    public void onReturnPowerOffIccResult(boolean b) {
        LogUtils.v("123");
    }

    @Override
    public void onReturnApduResult(boolean b, String s, int i) {
        LogUtils.v("123");
    }

    @Override
    public void onReturnApduResultWithPkcs7Padding(boolean b, String s) {
        LogUtils.v("123");
    }

    @Override
    public void onReturnViposExchangeApduResult(String s) {
        LogUtils.v("123");
    }

    @Override
    public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> hashtable) {
        LogUtils.v("123");
    }

    @Override
    public void onReturnEmvCardBalance(boolean b, String s) {
        LogUtils.v("123");
    }

    @Override
    public void onReturnEmvCardDataResult(boolean b, String s) {
        LogUtils.v("123");
    }

    @Override
    public void onReturnEmvCardNumber(String s) {
        LogUtils.v("123");
    }

    @Override
    public void onReturnEmvLoadLog(String[] strings) {
        LogUtils.v("123");
    }

    @Override
    public void onReturnEmvTransactionLog(String[] strings) {
        LogUtils.v("123");
    }

    @Override
    public void onReturnPowerOnNfcResult(boolean b, String s, int i) {
        LogUtils.v("123");
    }

    @Override
    public void onReturnPowerOffNfcResult(boolean b) {
        LogUtils.v("123");
    }

    @Override
    public void onReturnNfcDataResult(EmvSwipeController.NfcDataExchangeStatus nfcDataExchangeStatus, String s, int i) {
        LogUtils.v("123");
    }

    @Override
    public void onReturnKsn(Hashtable<String, String> hashtable) {
        LogUtils.v("123");
    }

    @Override
    public void onReturnUpdateTerminalSettingResult(EmvSwipeController.TerminalSettingStatus terminalSettingStatus) {
        LogUtils.v("123");
    }

    @Override
    public void onReturnReadTerminalSettingResult(EmvSwipeController.TerminalSettingStatus terminalSettingStatus, String s) {
        LogUtils.v("123");
    }

    @Override
    public void onRequestSelectApplication(ArrayList<String> arrayList) {
        LogUtils.v("123");
    }

    @Override
    public void onRequestVerifyID(String s) {
        LogUtils.v("123");
    }

    @Override
    public void onRequestCheckServerConnectivity() {
        LogUtils.v("123");
    }

    @Override
    public void onRequestTerminalTime() {
        LogUtils.v("123123");
    }

    @Override
    public void onRequestDisplayText(EmvSwipeController.DisplayText displayText) {
        LogUtils.v("123123");
    }

    @Override
    public void onRequestClearDisplay() {
        LogUtils.v("123123");
    }

    @Override
    public void onRequestReferProcess(String s) {
        LogUtils.v("123123");
    }

    @Override
    public void onRequestAdviceProcess(String s) {
        LogUtils.v("123123");
    }

    @Override
    public void onPowerDown() {
      // Power-down posts disconnected with the same message as unplug and updates status, leaving
      // the read state untouched.
      EventBus.getDefault().post(new POSDeviceEvent<String>(POSDeviceEvent.ACTION_DEVICE_DISCONNECTED, "未找到相关设备!", 3));
      status=DeviceStatus.disconnected;
    }

    /**
     * 刷卡器签到
     *
     * @param posno 刷卡器编号
     */
    private void signin(final String posno) {
        // Passes the user's phone, the reader's pinKsn, the app version and the constant "2" to
        // Api.signin; the reply arrives on the listener below.
        Api api = new Api();
        api.signin(User.load().getPhone(), posno, HDPayApplication.instance.getVersionName(), "2", new HttpListener<String>() {
            @Override
            public void onSuccess(String data, Response<String> response) {
                super.onSuccess(data, response);
                SignInResult result = BasicResult.parseResult(data, SignInResult.class);
                if (result.isSuccessful()) {
                    String key = result.getKey();
                    // The key is split at character 48, so a 96-character key gives 48 characters
                    // to each key; a key shorter than 48 characters makes substring throw.
                    pinkeyAndcheck = key.substring(0, 48);
                    mackeyAndcheck = key.substring(48);
                    Hashtable<String, Object> data2 = new Hashtable<String, Object>();
                    data2.put("checkCardTimeout", "120");//刷卡等待时间
                    data2.put("checkCardMode", EmvSwipeController.CheckCardMode.SWIPE_OR_INSERT);//刷卡或插卡
                    data2.put("encPinKey", pinkeyAndcheck);
                    data2.put("encDataKey", mackeyAndcheck);
                    data2.put("encMacKey", mackeyAndcheck);
                    // A missing or zero amount is sent as "0.01", so a balance query with money
                    // "0" still starts the check, while "12.50" is passed unchanged. A money
                    // string that is not a number makes parseFloat throw.
                    if (!TextUtils.isEmpty(payInfo.getMoney()) && Float.parseFloat(payInfo.getMoney()) != 0) {
                        data2.put("amount", payInfo.getMoney());
                    } else {
                        data2.put("amount", "0.01");
                    }
                    // The check result arrives in onReturnCheckCardResult; the key is saved under
                    // the reader's number only after the check has been requested.
                    controller.checkCard(data2);
                    //保存到本地

                    PosKeyUtil.saveKey(getApplicationContext(), posno, key);

                } else {
                    // A refused sign-in shows the server's reason and leaves isSwipeCard true, so
                    // the next device-info reply tries again.
                    ToastUtils.show(getApplicationContext(), result.getResultReason());
                }

            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                super.onFailure(e, response);
                // A network failure leaves the read pending in the same way.
                ToastUtils.show(getApplicationContext(), "请求失败!请检查网络是否正常~");
            }
        });
    }

}
