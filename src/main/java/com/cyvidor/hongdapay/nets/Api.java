/*
 * Builds and dispatches every HTTP call the app makes to its payment gateway, plus two calls to a
 * separate terminal service. Each public method creates a LiteHttp StringRequest for an endpoint
 * path under basicUrl, adds its fields as URL parameters, attaches the caller's listener, starts
 * it with performAsync and returns the request, which is already running. Signed calls add a time
 * from getTime and a mac from getMac, both computed over that same time and the phone being sent.
 * Card, signature and identity calls also attach image files as a multipart body and switch to
 * POST. One LiteHttp client lives in a static field, is created by the first constructor call and
 * is shared by every instance.
 */
package com.cyvidor.hongdapay.nets;

import android.text.format.DateFormat;

import com.cyvidor.hongdapay.HDPayApplication;
import com.cyvidor.hongdapay.models.RequstModdels.BasicModel;
import com.cyvidor.hongdapay.models.User;
import com.litesuits.http.LiteHttp;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.StringRequest;
import com.litesuits.http.request.content.FileBody;
import com.litesuits.http.request.content.multi.FilePart;
import com.litesuits.http.request.content.multi.MultipartBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.utils.HexUtil;
import com.litesuits.http.utils.MD5Util;
import com.umeng.message.UmengRegistrar;

import java.io.File;

/**
 * Instances hold no per-call state apart from basicUrl, so one instance can issue any number of
 * calls. Results reach the caller only through the listener passed to each method; the returned
 * request is just a handle to the call already in flight.
 */
public class Api {
	/**
	 * Created at most once, by whichever constructor call first finds it null, and then reused by
	 * every instance. Every request in this class goes through it, including the two
	 * terminal-service calls that do not use basicUrl.
	 */
	private static LiteHttp mLiteHttpClient;

	/**
	 * Requires HDPayApplication.instance to be set, because the first construction reads its HTTP
	 * config to build the shared client. Later constructions skip that step and only recompute
	 * basicUrl from the current system property.
	 */
	public Api() {
		if (mLiteHttpClient == null) {
			mLiteHttpClient = LiteHttp
					.newApacheHttpClient(HDPayApplication.instance
							.getHttpConfig());
		}
		// hdpay.gateway is the server root (e.g. http://127.0.0.1:8080); "/gateway" is appended.
		basicUrl = System.getProperty("hdpay.gateway", "http://pay.service.example") + "/gateway";
	}

	/**
	 * Endpoint root ending in "/gateway" with no trailing slash. getUrl and buildRequest insert
	 * the single "/" before each endpoint name.
	 */
	private String basicUrl;

	/**
	 * Returns fourteen digits from the device clock: a four-digit year, then two digits each for
	 * month, day, hour, minute and second. Each signed call takes it once and reuses the same
	 * string for the time parameter and the mac input, so the two always agree. Calling getTime
	 * twice could cross a second boundary and make them differ.
	 */
	private String getTime() {
		return DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis())
				.toString();
	}

	/**
	 * Hashes the time string followed directly by the phone, with no separator, and renders the
	 * MD5 digest as hex. A 14-character time and an 11-digit phone give a 25-character input and a
	 * 16-byte digest, so 32 hex characters. The arguments arrive as phone then time, but the
	 * hashed order is time then phone.
	 */
	private String getMac(String phone, String time) {
		return HexUtil.encodeHexStr(MD5Util.md5(String.format("%s%s", time,
				phone)));
	}

	/**
	 * Joins basicUrl and the endpoint name with one slash, so "login" becomes
	 * "<root>/gateway/login". The name is inserted unescaped, so a name that starts with "/"
	 * produces a double slash.
	 */
	public String getUrl(String string) {
		return String.format("%s/%s", basicUrl, string);
	}

	/*************************************************************
	 * 根据基础用户及URL和数据创建请求
	 * **********************************************************
	 */
	public <T extends BasicModel> AbstractRequest buildRequest(String url,
			T requestMode, HttpListener<String> mHttpListener) {
		// Uses the same join as getUrl. Unlike every other method here, the fields come from the
		// BasicModel handed to setParamModel, and no time or mac is added, so any signing must
		// already be inside the model.
		String tempPath = String.format("%s/%s", basicUrl, url);
		StringRequest mStringRequest = new StringRequest(tempPath);
		mStringRequest.setParamModel(requestMode);
		mStringRequest.setHttpListener(mHttpListener);
		// The request is dispatched before it is returned, as in every other method in this class;
		// callers receive a request that is already running.
		mLiteHttpClient.performAsync(mStringRequest);
		return mStringRequest;
	}

	/*************************************************************
	 * 基础数据获取接口
	 * **********************************************************
	 */
	public AbstractRequest basedata(HttpListener<String> mHttpListener) {
		// An unsigned call: it sends the stored user's phone and a fixed datalogo value, with no
		// time or mac. User.load() must return a user, because getPhone is called on the result
		// directly.
		StringRequest req = new StringRequest(getUrl("basedata"));
		req.addUrlParam("phone", User.load().getPhone());
		req.addUrlParam("datalogo", "htsdb");
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;
	}

	/*************************************************************
	 * 验证码接口 /getcode
	 * **********************************************************
	 */
	public AbstractRequest getCode(String phoneNum, String logo,
			HttpListener<String> mHttpListener) {
		// Signs over the phone passed in rather than the stored user, so it can run before anyone
		// has logged in. The single time value goes into both the time parameter and the mac.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("getcode"));
		req.addUrlParam("phone", phoneNum);
		req.addUrlParam("logo", logo);
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(phoneNum, time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;

	}

	/*************************************************************
	 * 验证验证码接口
	 * **********************************************************
	 */
	public AbstractRequest verifycode(String phone, String code,
			HttpListener<String> mHttpListener) {
		String time = getTime();
		// Uses the same signing as getCode. The phone comes from the caller and the code is
		// forwarded as typed, so no stored user is needed here either.
		StringRequest req = new StringRequest(getUrl("verifycode"));
		req.addUrlParam("phone", phone);
		req.addUrlParam("code", code);
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(phone, time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;
	}

	/*************************************************************
	 * 注册接口
	 * **********************************************************
	 */
	public AbstractRequest register(String nickname, String phone, String pwd,
			String code, String logopath, HttpListener<String> mHttpListener) {
		// This single getTime call feeds both the time parameter and the mac below, even though
		// the multipart body is built in between.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("register"));
		// Sent as POST with a multipart body that holds only the logo image. Every text field
		// still travels as a URL parameter rather than as a form part.
		req.setMethod(HttpMethods.Post);
		MultipartBody body = new MultipartBody();
		// The file part is named "pic1231" and is always declared image/jpeg, whatever the file
		// contains. A null logopath throws in the File constructor before any request exists. A
		// path to a missing file only fails later, when the body is written.
		FilePart part = new FilePart("pic1231", new File(logopath),
				"image/jpeg");
		body.addPart(part);
		req.setHttpBody(body);
		req.addUrlParam("nickname", nickname);
		req.addUrlParam("phone", phone);
		req.addUrlParam("pwd", pwd);
		// deallogo is always sent as "1" by this call; no caller input changes it.
		req.addUrlParam("deallogo", "1");
		req.addUrlParam("code", code);
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(phone, time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;
	}

	/*************************************************************
	 * 登录接口
	 * **********************************************************
	 */
	public AbstractRequest login(String phone, String pwd,
			HttpListener<String> mHttpListener) {
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("login"));
		req.addUrlParam("phone", phone);
		// The password is sent as the lowercase hex of its MD5 digest, not as typed. A password of
		// any length becomes exactly 32 hex characters.
		req.addUrlParam("pwd", HexUtil.encodeHexStr(MD5Util.md5(pwd))
				.toLowerCase());
		// phonekey is the Umeng push registration id for this app, read through the shared
		// client's application context.
		req.addUrlParam("phonekey",
				UmengRegistrar.getRegistrationId(mLiteHttpClient.getAppContext()));
		// phonetype is the constant "0" in every call in this class that sends it.
		req.addUrlParam("phonetype", "0");
		req.addUrlParam("time", time);
		// The app version comes from the application object at call time rather than from a
		// parameter, unlike signin, which takes version from its caller.
		req.addUrlParam("version", HDPayApplication.instance.getVersionName());
		req.addUrlParam("mac", getMac(phone, time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;
	}

	/*************************************************************
	 * 收款接口
	 * **********************************************************
	 */
	public AbstractRequest collection(String money, String posno,
			String cardno, String pinblock, String track2, String track3,
			String icdata, String icserial, String expdate, String mackey,
			int rate, int postype, String signture,
			HttpListener<String> mHttpListener) {
		// The time is taken before the body and parameters are assembled and used for both the
		// time and mac fields, so the order of the fields below does not affect signing.
		String time = getTime();

		StringRequest req = new StringRequest(getUrl("collection"));
		req.setMethod(HttpMethods.Post);
		// The card-transaction calls (collection, creditpay, phonepay, qcoinspay and balance) set
		// the retry cap to one. All other calls keep the client's default setting.
		req.setMaxRetryTimes(1);
		MultipartBody body = new MultipartBody();
		// Uses the app's own FilePart subclass, which must extend the library FilePart because it
		// is assigned to that type. The signature image at signture is uploaded as part "pic",
		// declared image/jpeg.
		FilePart part = new com.cyvidor.hongdapay.common.FilePart("pic", new File(
				signture), "image/jpeg");
		body.addPart(part);
		req.setHttpBody(body);
		// The merchant's phone and dmnum come from the stored user, not from parameters, so a user
		// must already be saved before this call. User.load() is called again for each field.
		req.addUrlParam("phone", User.load().getPhone());
		req.addUrlParam("dmnum", User.load().getDmnum());
		req.addUrlParam("money", money);
		req.addUrlParam("posno", posno);
		req.addUrlParam("cardno", cardno);
		req.addUrlParam("track2", track2);
		req.addUrlParam("track3", track3);
		req.addUrlParam("pinblock", pinblock);
		req.addUrlParam("icdata", icdata);
		req.addUrlParam("icserial", icserial);
		req.addUrlParam("expdate", expdate);
		req.addUrlParam("mackey", mackey);

		req.addUrlParam("rate", String.valueOf(rate));
		req.addUrlParam("phonetype", "0");
		// Any postype other than 1 is sent as 2: 1 gives "1", while 0, 2 or 5 all give "2". The
		// same mapping appears in every card-transaction call.
		req.addUrlParam("postype", String.valueOf(postype == 1 ? 1 : 2));
		req.addUrlParam("time", time);
		req.addUrlParam("version", HDPayApplication.instance.getVersionName());
		// Signed over the stored phone, the same value sent in the phone field, so a change to the
		// stored user between these reads would make them disagree.
		req.addUrlParam("mac", getMac(User.load().getPhone(), time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;
	}

	/*************************************************************
	 * 根据input获取交易记录接口 tradingrecord
	 * **********************************************************
	 */
	public AbstractRequest tradingrecord(String tradingtype, String parameter,
			int page, HttpListener<String> mHttpListener) {
		// tradingtype and parameter are forwarded as given. The page number is sent as its decimal
		// string with no range check, so 0 or a negative value passes through unchanged.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("tradingrecord"));
		req.addUrlParam("phone", User.load().getPhone());
		req.addUrlParam("tradingtype", tradingtype);
		req.addUrlParam("parameter", parameter);
		req.addUrlParam("page", String.valueOf(page));
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(User.load().getPhone(), time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;

	}

	/*************************************************************
	 * 月统计 按月及交易方式统计商户每笔交易金额 /monthstatistical
	 * **********************************************************
	 */
	public AbstractRequest monthstatistical(int tradingtype, String month,
			int page, HttpListener<String> mHttpListener) {
		// tradingtype is an int here and becomes its decimal string, whereas tradingrecord takes
		// it as a String. The month goes out in whatever format the caller supplies.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("monthstatistical"));
		req.addUrlParam("phone", User.load().getPhone());
		req.addUrlParam("month", month);
		req.addUrlParam("tradingtype", String.valueOf(tradingtype));
		req.addUrlParam("page", String.valueOf(page));
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(User.load().getPhone(), time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;

	}

	/*************************************************************
	 * 交易信息 tradingdetail
	 * **********************************************************
	 */
	public AbstractRequest tradingdetail(String phone, String tradingno,
			String tradingtype, HttpListener<String> mHttpListener) {
		// Unlike the list calls, the phone comes from the caller, and the mac is signed with that
		// same phone rather than the stored user's.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("tradingdetail"));
		req.addUrlParam("phone", phone);
		req.addUrlParam("tradingno", tradingno);
		req.addUrlParam("tradingtype", tradingtype);
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(phone, time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;

	}

	/*************************************************************
	 * 信用卡列表接口
	 * **********************************************************
	 */
	public AbstractRequest showcreditcard(String phone,
			HttpListener<String> mHttpListener) {
		// This is the minimal signed shape used by several calls: phone, time and mac, with no
		// other fields.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("showcreditcard"));
		req.addUrlParam("phone", phone);
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(phone, time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;

	}

	/*************************************************************
	 * 绑定信用卡接口
	 * **********************************************************
	 */
	public AbstractRequest bindingcredit(String phone, String creditcardno,
			String belongbank, String remindday, String holdername,
			String holderphone, String isremind, String bankpic,
			HttpListener<String> mHttpListener) {
		// All card and reminder fields pass straight through as strings. bankpic is sent as a URL
		// parameter value; no file is uploaded by this call.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("bindingcredit"));
		req.addUrlParam("phone", phone);
		req.addUrlParam("creditcardno", creditcardno);
		req.addUrlParam("belongbank", belongbank);
		req.addUrlParam("remindday", remindday);
		req.addUrlParam("holdername", holdername);
		req.addUrlParam("holderphone", holderphone);
		req.addUrlParam("bankpic", bankpic);
		req.addUrlParam("isremind", isremind);
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(phone, time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;

	}

	/*************************************************************
	 * 更新日期接口
	 * **********************************************************
	 */
	public AbstractRequest updatedate(String phone, String creditcardno,
			String remindday, String isremind,
			HttpListener<String> mHttpListener) {
		// Sends only the reminder fields (remindday, isremind) for the card named by creditcardno,
		// signed over the caller's phone.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("updatedate"));
		req.addUrlParam("phone", phone);
		req.addUrlParam("creditcardno", creditcardno);
		req.addUrlParam("remindday", remindday);
		req.addUrlParam("isremind", isremind);
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(phone, time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;

	}

	/*************************************************************
	 * 删除信用卡接口
	 * **********************************************************
	 */
	public AbstractRequest deletecredit(String phone, String creditcardno,
			HttpListener<String> mHttpListener) {
		// The card is identified only by creditcardno together with the signed phone; no other
		// card fields are needed.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("deletecredit"));
		req.addUrlParam("phone", phone);
		req.addUrlParam("creditcardno", creditcardno);
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(phone, time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;
	}

	/*************************************************************
	 * 信用卡信息接口 findcreditinfo
	 * **********************************************************
	 */
	public AbstractRequest findcreditinfo(String phone, String creditcardno,
			HttpListener<String> mHttpListener) {
		// Takes the same inputs as deletecredit; only the endpoint name differs.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("findcreditinfo"));
		req.addUrlParam("phone", phone);
		req.addUrlParam("creditcardno", creditcardno);
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(phone, time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;

	}

	/*************************************************************
	 * 信用卡还款接口
	 * **********************************************************
	 */
	public AbstractRequest creditpay(String cardno, String creditcardno,
			String money, String posno, String pinblock, String track2,
			String track3, String icdata, String mackey, String issuing,
			String icserial, String expdate, int postype, String signture,
			HttpListener<String> mHttpListener) {
		// Has the same shape as collection, plus creditcardno and issuing alongside the paying
		// cardno. It has no rate field and always sends phonetype "0".
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("creditpay"));
		req.setMethod(HttpMethods.Post);
		req.setMaxRetryTimes(1);
		MultipartBody body = new MultipartBody();
		FilePart part = new com.cyvidor.hongdapay.common.FilePart("pic", new File(
				signture), "image/jpeg");
		body.addPart(part);
		req.setHttpBody(body);
		req.addUrlParam("phone", User.load().getPhone());
		req.addUrlParam("cardno", cardno);
		req.addUrlParam("creditcardno", creditcardno);
		req.addUrlParam("money", money);
		req.addUrlParam("posno", posno);
		req.addUrlParam("pinblock", pinblock);
		req.addUrlParam("track2", track2);
		req.addUrlParam("track3", track3);
		req.addUrlParam("icdata", icdata);
		req.addUrlParam("mackey", mackey);
		req.addUrlParam("issuing", issuing);
		req.addUrlParam("icserial", icserial);
		req.addUrlParam("expdate", expdate);
		req.addUrlParam("dmnum", User.load().getDmnum());
		req.addUrlParam("phonetype", "0");
		req.addUrlParam("postype", String.valueOf(postype == 1 ? 1 : 2));
		req.addUrlParam("version", HDPayApplication.instance.getVersionName());
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(User.load().getPhone(), time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;
	}

	/*************************************************************
	 * 手机充值接口
	 * **********************************************************
	 */
	public AbstractRequest phonepay(String topupphone, String operator,
			String cardno, String money, String posno, String pinblock,
			String track2, String track3, String icdata, String mackey,
			String icserial, String expdate, int postype, String signture,
			HttpListener<String> mHttpListener) {
		// topupphone and operator are sent next to phone, but only phone, read from the stored
		// user, goes into the mac.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("phonepay"));
		req.setMethod(HttpMethods.Post);
		req.setMaxRetryTimes(1);
		MultipartBody body = new MultipartBody();
		FilePart part = new com.cyvidor.hongdapay.common.FilePart("pic", new File(
				signture), "image/jpeg");
		body.addPart(part);
		req.setHttpBody(body);
		req.addUrlParam("phone", User.load().getPhone());
		req.addUrlParam("cardno", cardno);
		req.addUrlParam("topupphone", topupphone);
		req.addUrlParam("operator", operator);
		req.addUrlParam("money", money);
		req.addUrlParam("posno", posno);
		req.addUrlParam("pinblock", pinblock);
		req.addUrlParam("track2", track2);
		req.addUrlParam("track3", track3);
		req.addUrlParam("icdata", icdata);
		req.addUrlParam("mackey", mackey);
		req.addUrlParam("icserial", icserial);
		req.addUrlParam("expdate", expdate);
		req.addUrlParam("dmnum", User.load().getDmnum());
		req.addUrlParam("phonetype", "0");
		req.addUrlParam("postype", String.valueOf(postype == 1 ? 1 : 2));
		req.addUrlParam("version", HDPayApplication.instance.getVersionName());
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(User.load().getPhone(), time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;
	}

	/*************************************************************
	 * 腾讯Q币接口
	 * **********************************************************
	 */
	public AbstractRequest qcoinspay(String qcoinstype, String num,
			String qpno, String cardno, String money, String posno,
			String pinblock, String track2, String track3, String icdata,
			String mackey, String icserial, String expdate, int postype,
			String signture, HttpListener<String> mHttpListener) {
		// qcoinstype, num and qpno are forwarded unchanged. The rest matches phonepay: signature
		// image as part "pic", card fields as URL parameters, mac over the stored phone.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("qcoinspay"));
		req.setMethod(HttpMethods.Post);
		req.setMaxRetryTimes(1);
		MultipartBody body = new MultipartBody();
		FilePart part = new com.cyvidor.hongdapay.common.FilePart("pic", new File(
				signture), "image/jpeg");
		body.addPart(part);
		req.setHttpBody(body);
		req.addUrlParam("phone", User.load().getPhone());
		req.addUrlParam("qcoinstype", qcoinstype);
		req.addUrlParam("num", num);
		req.addUrlParam("qpno", qpno);
		req.addUrlParam("cardno", cardno);
		req.addUrlParam("money", money);
		req.addUrlParam("posno", posno);
		req.addUrlParam("pinblock", pinblock);
		req.addUrlParam("track2", track2);
		req.addUrlParam("track3", track3);
		req.addUrlParam("icdata", icdata);
		req.addUrlParam("mackey", mackey);
		req.addUrlParam("icserial", icserial);
		req.addUrlParam("expdate", expdate);
		req.addUrlParam("dmnum", User.load().getDmnum());
		req.addUrlParam("phonetype", "0");
		req.addUrlParam("postype", String.valueOf(postype == 1 ? 1 : 2));
		req.addUrlParam("version", HDPayApplication.instance.getVersionName());
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(User.load().getPhone(), time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;
	}

	/*************************************************************
	 * 余额接口
	 * **********************************************************
	 */
	public AbstractRequest balance(String cardno, String posno,
			String pinblock, String track2, String track3, String icdata,
			String icserial, String expdate, String mackey, int postype,
			HttpListener<String> mHttpListener) {
		// Sends card data but no money and no body, and leaves the HTTP method at the request
		// default, unlike the payment calls, which set POST. It still caps retries at one and
		// normalizes postype.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("balance"));
		req.setMaxRetryTimes(1);
		req.addUrlParam("phone", User.load().getPhone());
		req.addUrlParam("cardno", cardno);
		req.addUrlParam("posno", posno);
		req.addUrlParam("pinblock", pinblock);
		req.addUrlParam("track2", track2);
		req.addUrlParam("track3", track3);
		req.addUrlParam("icdata", icdata);
		req.addUrlParam("mackey", mackey);
		req.addUrlParam("icserial", icserial);
		req.addUrlParam("expdate", expdate);
		req.addUrlParam("postype", String.valueOf(postype == 1 ? 1 : 2));
		req.addUrlParam("phonetype", "0");
		req.addUrlParam("version", HDPayApplication.instance.getVersionName());
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(User.load().getPhone(), time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;
	}

	/*************************************************************
	 * 账户余额接口
	 * **********************************************************
	 */
	public AbstractRequest accountbalance(String phone,
			HttpListener<String> mHttpListener) {
		// Signed with the caller's phone, not the stored user; otherwise the shape matches
		// showcreditcard.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("accountbalance"));
		req.addUrlParam("phone", phone);
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(phone, time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;

	}

	/*************************************************************
	 * 提现口接口
	 * **********************************************************
	 */
	public AbstractRequest withdrawal(String phone, String money,
			String type, HttpListener<String> mHttpListener) {
		// money and type are forwarded exactly as passed, with no parsing or range check on the
		// client side.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("withdrawal"));
		req.addUrlParam("phone", phone);
		req.addUrlParam("money", money);
		req.addUrlParam("type", type);
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(phone, time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;

	}

	/*************************************************************
	 * 出入账记录接口
	 * **********************************************************
	 */
	public AbstractRequest inoutrecord(String phone,
			HttpListener<String> mHttpListener) {
		// Sends only the signed phone, with no paging field, unlike the record and statement list
		// calls.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("inoutrecord"));
		req.addUrlParam("phone", phone);
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(phone, time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;

	}

	/*************************************************************
	 * 忘记密码或者修改电话号码接口
	 * **********************************************************
	 */
	public AbstractRequest resetpwd(String phone, String pwd, String logo,
			HttpListener<String> mHttpListener) {
		// pwd and logo are forwarded exactly as passed in. Signing uses the phone argument, so
		// this works without a stored user.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("resetpwd"));
		req.addUrlParam("phone", phone);
		req.addUrlParam("pwd", pwd);
		req.addUrlParam("logo", logo);
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(phone, time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;

	}

	/*************************************************************
	 * 公告列表信息 systeminfo
	 * **********************************************************
	 */
	public AbstractRequest systeminfo(int page,
			HttpListener<String> mHttpListener) {
		// An unsigned call with no phone: only the page number is sent.
		StringRequest req = new StringRequest(getUrl("systeminfo"));
		req.addUrlParam("page", String.valueOf(page));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;

	}

	/*************************************************************
	 * 帮助类型列表 helpspecies
	 * **********************************************************
	 */
	public AbstractRequest helpspecies(HttpListener<String> mHttpListener) {
		// Sends no parameters at all; the listener is the only thing attached.
		StringRequest req = new StringRequest(getUrl("helpspecies"));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;

	}

	/*************************************************************
	 * 帮助列表 helpdetail
	 * **********************************************************
	 */
	public AbstractRequest helpdetail(String speciesno, int page,
			HttpListener<String> mHttpListener) {
		// An unsigned call; speciesno and page are the only fields.
		StringRequest req = new StringRequest(getUrl("helpdetail"));
		req.addUrlParam("page", String.valueOf(page));
		req.addUrlParam("speciesno", speciesno);
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;

	}

	/*************************************************************
	 * 客服回访信息登记 ordercallback
	 * **********************************************************
	 */
	public AbstractRequest ordercallback(String phone,
			HttpListener<String> mHttpListener) {
		// Sends the phone with no time or mac. The two-argument feedback overload reaches the same
		// endpoint but adds signing.
		StringRequest req = new StringRequest(getUrl("ordercallback"));
		req.addUrlParam("phone", phone);
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;

	}

	/*************************************************************
	 * 提交意见接口
	 * **********************************************************
	 */
	public AbstractRequest feedback(String phone, String content,
			HttpListener<String> mHttpListener) {
		// The feedback content travels in the query string like every other field here; this call
		// has no body.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("feedback"));
		req.addUrlParam("phone", phone);
		req.addUrlParam("content", content);
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(phone, time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;

	}

	/*************************************************************
	 * 客服在线接口
	 * **********************************************************
	 */
	public AbstractRequest feedback(String phone,
			HttpListener<String> mHttpListener) {
		// Overloads feedback by argument count only. It requests the ordercallback endpoint,
		// adding the time and mac that the ordercallback method leaves out.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("ordercallback"));
		req.addUrlParam("phone", phone);
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(phone, time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;

	}

	/*************************************************************
	 * 绑定POS
	 * **********************************************************
	 */
	public AbstractRequest bindingpos(String phone, String posno,
			int posgenre, HttpListener<String> mHttpListener) {
		// posgenre is an int here and is sent as its decimal string.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("bindingpos"));
		req.addUrlParam("phone", phone);
		req.addUrlParam("posno", posno);
		req.addUrlParam("posgenre", String.valueOf(posgenre));
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(phone, time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;

	}

	/*************************************************************
	 * 解绑定pos
	 * **********************************************************
	 */
	public AbstractRequest unbindingpos(String phone, String posno,
			String posgenre, HttpListener<String> mHttpListener) {
		// posgenre is a String here and is sent verbatim, so callers must pass the same text
		// bindingpos produced, for example "2" for 2.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("unbindingpos"));
		req.addUrlParam("phone", phone);
		req.addUrlParam("posno", posno);
		req.addUrlParam("posgenre", posgenre);
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(phone, time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;

	}

	/*************************************************************
	 * 信息接口
	 * **********************************************************
	 */
	public AbstractRequest merchantsinfo(HttpListener<String> mHttpListener) {
		// Takes no arguments: phone and dmnum both come from the stored user, and the mac uses
		// that phone.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("merchantsinfo"));
		req.addUrlParam("phone", User.load().getPhone());
		req.addUrlParam("dmnum", User.load().getDmnum());
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(User.load().getPhone(), time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;
	}

	/*************************************************************
	 * 银行卡列表接口
	 * **********************************************************
	 */
	public AbstractRequest bankbin(HttpListener<String> mHttpListener) {
		// An unsigned call with no parameters.
		StringRequest req = new StringRequest(getUrl("bankbin"));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;
	}

	/*************************************************************
	 * 上传头像
	 * **********************************************************
	 */
	public AbstractRequest upload(String phone, String logopath, String dmnum,
			HttpListener<String> mHttpListener) {
		// This time value is used for both the time field and the mac; the body setup that follows
		// does not touch it.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("upload"));
		FileBody body = new FileBody(new File(logopath));
		// The raw file is the entire POST body, with no multipart wrapping and no part name. The
		// body and the method are set in one call, while the signing fields stay in the URL.
		req.setHttpBody(body, HttpMethods.Post);
		req.addUrlParam("phone", phone);
		req.addUrlParam("dmnum", dmnum);
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(phone, time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;
	}

	/*************************************************************
	 * 实名认证
	 * **********************************************************
	 */
	public AbstractRequest realpersonal(String phone, String dmnum,
			String realname, String idnumber, String screenname,
			String screennum, String headname, String headnum,
			String accountbank, String banknum, String pic1, String pic2,
			String pic3, String pic4, HttpListener<String> mHttpListener) {
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("realpersonal"));
		req.setMethod(HttpMethods.Post);
		MultipartBody body = new MultipartBody();
		// Four images go in a fixed order as sf_pic1, sf_pic2, sf_pic3 and yh_pic4, each with a
		// matching file name and image/jpeg. pic1 to pic4 map to these parts by position, so
		// swapping arguments swaps the parts. A null path throws before the request is sent.
		FilePart part = new com.cyvidor.hongdapay.common.FilePart("sf_pic1",
				new File(pic1), "sf_pic1.jpg", "image/jpeg");
		body.addPart(part);
		part = new com.cyvidor.hongdapay.common.FilePart("sf_pic2", new File(pic2),
				"sf_pic2.jpg", "image/jpeg");
		body.addPart(part);
		part = new com.cyvidor.hongdapay.common.FilePart("sf_pic3", new File(pic3),
				"sf_pic3.jpg", "image/jpeg");
		body.addPart(part);
		part = new com.cyvidor.hongdapay.common.FilePart("yh_pic4", new File(pic4),
				"yh_pic4.jpg", "image/jpeg");
		body.addPart(part);
		req.setHttpBody(body);
		// phone and dmnum come from the arguments here, whereas realcorporate reads both from the
		// stored user.
		req.addUrlParam("phone", phone);
		req.addUrlParam("dmnum", dmnum);
		req.addUrlParam("realname", realname);
		req.addUrlParam("idnumber", idnumber);
		req.addUrlParam("screenname", screenname);
		req.addUrlParam("screennum", screennum);
		req.addUrlParam("headname", headname);
		req.addUrlParam("headnum", headnum);
		req.addUrlParam("accountbank", accountbank);
		req.addUrlParam("banknum", banknum);
		req.addUrlParam("time", time);
		// The mac covers only the time and the phone. None of the identity fields or images enter
		// it.
		req.addUrlParam("mac", getMac(phone, time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;
	}

	/*************************************************************
	 * 企业实名收款
	 * **********************************************************
	 */
	public AbstractRequest realcorporate(String firmname, String regaddress,
			String businessname, String businessaddress, String hdmcc,
			String accountname, String screenname, String screennum,
			String headname, String headnum, String banknum,
			String regdetailaddress, String busdetailaddress, String pic1,
			String pic2, String pic3, String pic4,
			HttpListener<String> mHttpListener) {
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("realcorporate"));
		req.setMethod(HttpMethods.Post);
		MultipartBody body = new MultipartBody();
		// Built the same way as realpersonal, but the parts are zz_pic1, zz_pic2, zz_pic3 and
		// dg_pic4, with .png names and image/png types.
		FilePart part = new com.cyvidor.hongdapay.common.FilePart("zz_pic1",
				new File(pic1), "zz_pic1.png", "image/png");
		body.addPart(part);
		part = new com.cyvidor.hongdapay.common.FilePart("zz_pic2", new File(pic2),
				"zz_pic2.png", "image/png");
		body.addPart(part);
		part = new com.cyvidor.hongdapay.common.FilePart("zz_pic3", new File(pic3),
				"zz_pic3.png", "image/png");
		body.addPart(part);
		part = new com.cyvidor.hongdapay.common.FilePart("dg_pic4", new File(pic4),
				"dg_pic4.png", "image/png");
		body.addPart(part);
		req.setHttpBody(body);
		// Identity comes from the stored user, so a user must already be loaded. The mac is signed
		// with that stored phone.
		req.addUrlParam("phone", User.load().getPhone());
		req.addUrlParam("dmnum", User.load().getDmnum());
		req.addUrlParam("firmname", firmname);
		req.addUrlParam("regaddress", regaddress);
		req.addUrlParam("businessname", businessname);
		req.addUrlParam("businessaddress", businessaddress);
		req.addUrlParam("hdmcc", hdmcc);
		req.addUrlParam("accountname", accountname);
		req.addUrlParam("screenname", screenname);
		req.addUrlParam("screennum", screennum);
		req.addUrlParam("headname", headname);
		req.addUrlParam("headnum", headnum);
		req.addUrlParam("banknum", banknum);
		req.addUrlParam("regdetailaddress", regdetailaddress);
		req.addUrlParam("busdetailaddress", busdetailaddress);
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(User.load().getPhone(), time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;
	}

	/*************************************************************
	 * 实名认证跳转
	 * **********************************************************
	 */
	public AbstractRequest toreal(String phone, HttpListener<String> mHttpListener) {
		// A minimal signed call using the caller's phone.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("toreal"));
		req.addUrlParam("phone", phone);
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(phone, time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;
	}

	/*************************************************************
	 * 结算
	 * **********************************************************
	 */
	public AbstractRequest liquidation(int page,
			HttpListener<String> mHttpListener) {
		// The stored user's phone plus a page number; the page is sent unchecked, as in
		// tradingrecord.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("liquidation"));
		req.addUrlParam("phone", User.load().getPhone());
		req.addUrlParam("page", String.valueOf(page));
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(User.load().getPhone(), time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;
	}

	/*************************************************************
	 * 结算详情 liquidationdetail
	 * **********************************************************
	 */
	public AbstractRequest liquidationdetail(String tradingno,
			HttpListener<String> mHttpListener) {
		// Adds only tradingno to the stored phone; the signing matches liquidation.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("liquidationdetail"));
		req.addUrlParam("phone", User.load().getPhone());
		req.addUrlParam("tradingno", tradingno);
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(User.load().getPhone(), time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;
	}

	/*************************************************************
	 * 签到
	 * **********************************************************
	 */
	public AbstractRequest signin(String phone, String posno, String version,
			String postype, HttpListener<String> mHttpListener) {
		// version and postype come from the caller here. They are not read from the application
		// and not normalized the way the payment calls do, so any postype string goes out as is.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("signin"));
		req.addUrlParam("phone", phone);
		req.addUrlParam("posno", posno);
		req.addUrlParam("phonetype", "0");
		req.addUrlParam("version", version);
		req.addUrlParam("postype", postype);
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(phone, time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;
	}

	/*************************************************************
	 * Pos注册
	 * **********************************************************
	 */
	public AbstractRequest qposRegistaration(String termBn, String termSn,
			HttpListener<String> mHttpListener) {
		// The base address comes from the hdpay.terminal system property, with a built-in default,
		// and is read on every call instead of using basicUrl. The path is appended directly.
		String url = System.getProperty("hdpay.terminal", "http://terminal.service.example:8800") + "/utms-remote/regTerminal.do";
		StringRequest req = new StringRequest(url);
		req.addUrlParam("termBn", termBn);
		req.addUrlParam("termSn", termSn);
		// chanel, appId and sessionId are fixed values. No time or mac is added, so both terminal
		// calls are unsigned.
		req.addUrlParam("chanel", "0001");
		req.addUrlParam("appId", "YOUR_APP_ID");
		req.addUrlParam("sessionId", "123123");
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;
	}

	/*************************************************************
	 * Pos激活
	 * **********************************************************
	 */
	public AbstractRequest qposActive(String termBn, String termSn,
			String mac1, HttpListener<String> mHttpListener) {
		// Uses the same terminal base as qposRegistaration, read again here.
		String url = System.getProperty("hdpay.terminal", "http://terminal.service.example:8800") + "/utms-remote/actTerminal.do";
		StringRequest req = new StringRequest(url);
		req.addUrlParam("termBn", termBn);
		req.addUrlParam("termSn", termSn);
		// mac1 is a value supplied by the caller under its own name; getMac plays no part in this
		// call.
		req.addUrlParam("mac1", mac1);
		req.addUrlParam("chanel", "0001");
		req.addUrlParam("appId", "YOUR_APP_ID");
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;
	}

	/*************************************************************
	 * api/findarea 区域列表接口
	 * **********************************************************
	 */
	public AbstractRequest findarea(HttpListener<String> mHttpListener) {
		// An unsigned call with no parameters.
		StringRequest req = new StringRequest(getUrl("findarea"));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;

	}

	/*************************************************************
	 * /api/qcoinsface 面额列表
	 * **********************************************************
	 */
	public AbstractRequest qcoinsface(String qcoinstype,
			HttpListener<String> mHttpListener) {
		// The listener and qcoinstype are both attached before performAsync, which is the only
		// ordering that matters here.
		StringRequest req = new StringRequest(getUrl("qcoinsface"));
		req.setHttpListener(mHttpListener);
		req.addUrlParam("qcoinstype", qcoinstype);
		mLiteHttpClient.performAsync(req);
		return req;

	}

	/*************************************************************
	 * 账户信息接口 accountinfo
	 * **********************************************************
	 */
	public AbstractRequest accountinfo(HttpListener<String> mHttpListener) {
		// The stored phone is read once for the phone field and again inside getMac.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("accountinfo"));
		req.addUrlParam("phone", User.load().getPhone());
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(User.load().getPhone(), time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;

	}

	/*************************************************************
	 * /wechatpublicno 微信公众号接口
	 * **********************************************************
	 */
	public AbstractRequest wechatpublicno(HttpListener<String> mHttpListener) {
		// Sends the stored phone and the constant phonetype "0", signed like accountinfo.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("wechatpublicno"));
		req.addUrlParam("phone", User.load().getPhone());
		req.addUrlParam("phonetype", "0");
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(User.load().getPhone(), time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;

	}

	/*************************************************************
	 * /tradingrule 交易规则接口
	 * **********************************************************
	 */
	public AbstractRequest tradingrule(HttpListener<String> mHttpListener) {
		String time = getTime();
		// Uses the same fields and signing as wechatpublicno; only the endpoint name differs.
		StringRequest req = new StringRequest(getUrl("tradingrule"));
		req.addUrlParam("phone", User.load().getPhone());
		req.addUrlParam("phonetype", "0");
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(User.load().getPhone(), time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;

	}

	/*************************************************************
	 * /api/sendsignature 发送签名接口
	 * **********************************************************
	 */
	public AbstractRequest sendsignature(String payphone, String serial,
			HttpListener<String> mHttpListener) {
		// The merchant's stored phone signs the request. payphone and serial are sent as fields
		// but are not part of the mac.
		String time = getTime();
		StringRequest req = new StringRequest(getUrl("sendsignature"));
		req.addUrlParam("phone", User.load().getPhone());
		req.addUrlParam("payphone", payphone);// 付款方手机号
		req.addUrlParam("serial", serial);// 流水号
		req.addUrlParam("time", time);
		req.addUrlParam("mac", getMac(User.load().getPhone(), time));
		req.setHttpListener(mHttpListener);
		mLiteHttpClient.performAsync(req);
		return req;

	}
}
