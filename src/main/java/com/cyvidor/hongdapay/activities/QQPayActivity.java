/*
 * Runs the QQ recharge form. When the views are ready it fetches the list of recharge types.
 * Choosing a type fetches that type's quantity labels and unit price, and choosing a quantity
 * computes the amount to pay. The pay button checks the form and opens a device picker for a
 * result; the picker's answer opens a device scan screen, and when that returns OK the order is
 * packed into a SwipeCardInfo and handed to the card screen. Both fetches show a progress dialog
 * tied to the request and close the activity on a failed or rejected response.
 */
package com.cyvidor.hongdapay.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.models.Result.BaseDataResult;
import com.cyvidor.hongdapay.models.Result.QcoinsfaceResult;
import com.cyvidor.hongdapay.models.SwipeCardInfo;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.BasicResult;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * qq充值
 */
@EActivity(R.layout.activity_qq_pay)
public class QQPayActivity extends BaseActivity {
	@ViewById
	EditText mETQQNumber;// qq号码
	@ViewById
	TextView mTVRechargeType;// 充值类型
	@ViewById
	TextView mTVQuantity;// 数量
	@ViewById
	TextView mTVPayMoney;// 支付金额
	/**
	 * Entry chosen in the type dialog. Its "value" is shown and its "key" is sent both to the
	 * quantity request and in the payment info. It is null until a type is picked, which blocks
	 * payment.
	 */
	private HashMap<String, String> selectType;// 选中的类型
	/**
	 * Quantity labels for the selected type; null until the quantity request succeeds, so until
	 * then the quantity dialog does nothing.
	 */
	private String[] typesQuantity;
	private List<HashMap<String, String>> types;
	/**
	 * Amount as a decimal string; reset to null on each type change so a stale amount cannot reach
	 * payment.
	 */
	private String money;
	private float price;
	/**
	 * Device kind chosen in the picker, kept so it can be forwarded as "postype" once the scan
	 * screen returns.
	 */
	private int posgenre;

	/**
	 * Number parsed from the chosen quantity label, sent as the recharge count.
	 */
	private int count;

	@AfterViews
	public void init() {
		loadBaseData();
	}

	@Override
	public void onRightClick(View v) {
		BillHistoryActivity_.intent(this).type("HC009").start();
	}

	private void loadBaseData() {
		Api api = new Api();
		api.basedata(new HttpListener<String>() {

			private ProgressDialog mProgressDialog;

			@Override
			public void onStart(AbstractRequest<String> request) {
				super.onStart(request);
				mProgressDialog = ProgressDialog.show(getCurrentContext());
				mProgressDialog.setBindRequest(request);
			}

			@Override
			public void onSuccess(String t, Response<String> response) {
				super.onSuccess(t, response);
				BaseDataResult result = BasicResult.parseResult(t,
						BaseDataResult.class);
				// On success the type list is parsed from a JSON string field into maps with "key"
				// and "value" entries, which onRechargeTypeClick shows and selects from.
				if (result.isSuccessful()) {
					types = JSONObject
							.parseObject(
									result.getQcoinslist(),
									new TypeReference<List<HashMap<String, String>>>() {
									});
				} else {
					ToastUtils.show(getApplicationContext(),
							result.getResultReason());
					finish();
				}
			}

			@Override
			public void onFailure(HttpException e, Response<String> response) {
				super.onFailure(e, response);
				ToastUtils.show(getApplicationContext(), "请求失败!请检查网络是否正常~");
				finish();
			}

			@Override
			public void onEnd(Response<String> response) {
				super.onEnd(response);
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		});
	}

	private void loadQuantityData() {
		Api api = new Api();
		// Queries quantities for the selected type key, so selectType must be set before this is
		// called.
		api.qcoinsface(selectType.get("key"), new HttpListener<String>() {
			private ProgressDialog mProgressDialog;

			@Override
			public void onStart(AbstractRequest<String> request) {
				super.onStart(request);
				mProgressDialog = ProgressDialog.show(getCurrentContext());
				mProgressDialog.setBindRequest(request);
			}

			@Override
			public void onSuccess(String t, Response<String> response) {
				super.onSuccess(t, response);
				QcoinsfaceResult result = BasicResult.parseResult(t,
						QcoinsfaceResult.class);
				if (result.isSuccessful()) {
					// Labels and unit price arrive together; the price is later multiplied by the
					// count parsed from the chosen label.
					typesQuantity = result.getResultlist();
					price = result.getPrice();
				} else {
					ToastUtils.show(getApplicationContext(),
							result.getResultReason());
					finish();
				}
			}

			@Override
			public void onFailure(HttpException e, Response<String> response) {
				super.onFailure(e, response);
				ToastUtils.show(getApplicationContext(), "请求失败!请检查网络是否正常~");
				// A network failure here closes the whole screen, not just the quantity step.
				finish();
			}

			@Override
			public void onEnd(Response<String> response) {
				super.onEnd(response);
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		});
	}

	public void onRechargeTypeClick(View v) {
		SimpleAdapter adapter = new SimpleAdapter(this, types,
				android.R.layout.simple_list_item_1, new String[] { "value" },
				new int[] { android.R.id.text1 });
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				HashMap<String, String> type = types.get(which);
				// Compared by reference: entries come from the same list, so picking the current
				// type again keeps its quantity and amount instead of reloading.
				if (selectType != type) {
					selectType = type;
					mTVRechargeType.setText(selectType.get("value"));
					// 充值类型发生改变 数量和数据全部清空
					money = null;
					price = 0;
					typesQuantity = null;
					mTVQuantity.setText("");
					mTVPayMoney.setText("0.0元");
					loadQuantityData();
				}
			}
		});
		builder.show();
	}

	public void onQuantityClick(View v) {
		if (typesQuantity != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(typesQuantity,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String quantityStr = typesQuantity[which];
							mTVQuantity.setText(quantityStr);
							count = getCount(quantityStr);
							// Multiplied in decimal, so a count of 10 at a price of 1.0 gives
							// "10.0", shown as "10.0元", and 50 at 0.3 gives "15.0", not a float's
							// "15.000001".
							money = new BigDecimal(String.valueOf(price)).multiply(new BigDecimal(count)).toPlainString();
							mTVPayMoney.setText(money + "元");
						}
					});
			builder.show();
		}
	}

	/** Parses the leading number of a quantity label; 0 if there is none. */
	private int getCount(String quantity) {
		int count = 0;
		int index = 0;
		int len = quantity.length();
		// Looks for the first non-digit that follows a digit and cuts there: "10个" stops at index
		// 2 and gives "10", so 10. Text before the number stays in the cut, so "Q10个" cuts to
		// "Q10", which fails to parse, and the swallowed exception leaves 0.
		for (int i = 1; i < len; i++) {
			char atI = quantity.charAt(i);
			char before = quantity.charAt(i - 1);
			if (atI > '9' || atI < '0') {
				if (before >= '0' && before <= '9') {
					index = i;
					break;
				}
			}
		}
		if (index != 0) {
			String countStr = quantity.substring(0, index);
			try {
				count = Integer.valueOf(countStr);
			} catch (Exception e) {
			}
		}
		return count;
	}

	public void onPayClick(View v) {
		String qqNo = mETQQNumber.getText().toString();
		// Checks run in form order and stop at the first gap, each with its own message; only a
		// complete form reaches the device picker.
		if (TextUtils.isEmpty(qqNo)) {
			ToastUtils.show(this, "请输入你要充值的QQ号!");
		} else if (selectType == null) {
			ToastUtils.show(this, "请选择充值类型!");
		}else if(TextUtils.isEmpty(money)){
			ToastUtils.show(this, "请选择充值数量!");
		} else {
			// Request code 1 marks the picker's answer in onActivityResult.
			PosSelectActivity_.intent(this).startForResult(1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than OK are dropped, leaving the form as filled.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// The picker's "type" extra, defaulting to 1, selects the scan screen.
				int type = data.getIntExtra("type", 1);
				toScanDevice(type);
			} else {
				// Any request code other than 1, such as 3 from the scan screens, sends the
				// payment as type 4 with the amount, QQ number, type key and count.
				SwipeCardInfo info = new SwipeCardInfo();
				info.setType(4);
				info.setMoney(money);
				info.setPayQQ(mETQQNumber.getText().toString());
				info.setPayQQType(selectType.get("key"));
				info.setPayQQCount(String.valueOf(count));
				Intent intent = new Intent();
				intent.setClass(this, SlotCardActivity_.class);
				intent.putExtra("postype", posgenre);
				intent.putExtra("data", info);
				startActivity(intent);
			}
		}
	}

	private void toScanDevice(int posgenre) {
		this.posgenre=posgenre;
		// Values 1, 2 and 3 each open a different scan screen, all with request code 3; any other
		// value opens nothing, though it is still stored.
		switch (posgenre) {
		case 1:
			QPosDeviceScanActivity_.intent(this).startForResult(3);
			break;
		case 2:
			BBPosDeviceScanActivity_.intent(this).startForResult(3);
			break;
		case 3:
			BBPOSAudioActivity_.intent(this).startForResult(3);
			break;
		}

	}

}
