/*
 * Takes a payment amount and walks the user through choosing a device and swiping a card. The
 * amount field is filtered as it is typed, and the rate comes from a two-item dialog. Pressing
 * collect opens the device picker (request 1). The returned type selects one of three scan screens
 * (request 2). When that screen returns OK, the amount, rate and type 1 are packed into a
 * SwipeCardInfo for the card-slot screen. posgenre carries the chosen device type from the first
 * result to the second.
 */
package com.cyvidor.hongdapay.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.models.SwipeCardInfo;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.MapResult;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 收款
 */
@EActivity(R.layout.activity_collection)
public class CollectionActivity extends BaseActivity {
    @ViewById
    EditText mETCollectionMoney;
    @ViewById
    TextView mTVRate;

    /**
     * Index of the item chosen in the rate dialog: 0 for the first option, 1 for the second. It
     * stays 0 until the user picks.
     */
    private int rate = 0;

    /**
     * Device type saved by toScanDevice and forwarded as the postype extra once the scan screen
     * returns OK.
     */
    private int posgenre;

    @AfterViews
    public void init() {
        // A tap moves the cursor to the end of the text, so typed characters land after the
        // existing amount, where the filter in afterTextChanged checks them.
        mETCollectionMoney.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mETCollectionMoney.setSelection(mETCollectionMoney.length());
            }
        });
        // Long-press and the selection action mode are both turned off, so copy and paste cannot
        // insert unfiltered text. The custom callback API exists only from Honeycomb on, hence the
        // version check.
        mETCollectionMoney.setLongClickable(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mETCollectionMoney.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Returning false cancels the action mode, so no cut/copy/paste bar appears.
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }
            });
        }

        mETCollectionMoney.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                // The listener is removed while it edits the Editable and added back at the end.
                // Without this, its own delete and append calls would re-enter this method.
                mETCollectionMoney.removeTextChangedListener(this);
                String temp = edt.toString();
                if (!TextUtils.isEmpty(temp)) {
                    if (temp.contains(".")) {
                        // With a decimal point, one trailing character is removed when there are
                        // more than two decimals, so "12.345" becomes "12.34". Text ending in "."
                        // is left alone.
                        if (!temp.endsWith(".") && temp.substring(temp.indexOf('.') + 1).length() > 2) {// 2位小数
                            edt.delete(edt.length() - 1, edt.length());
                        }
                    } else {
                        // Without a point, an all-zero entry such as "000" collapses to "0". A
                        // single leading zero is dropped, so "05" becomes "5". Otherwise anything
                        // past seven digits is cut, so "123456789" becomes "1234567".
                        if (TextUtils.isEmpty(temp.replaceAll("0", ""))) {
                            edt.clear();
                            edt.append('0');
                        } else if (temp.startsWith("0")) {
                            edt.delete(0, 1);
                        } else if (edt.length() > 7) {
                            edt.delete(7, edt.length());
                        }
                    }
                }
                mETCollectionMoney.addTextChangedListener(this);
            }
        });
    }

    @Override
    public void onRightClick(View v) {
        // The title bar's right button opens the trading rules page.
        toTradingRule();
    }

    /**
     * Requests the rules page URL. A progress dialog bound to the request is shown from onStart
     * until onEnd. On success, the url field opens in UrlActivity_ under a fixed title.
     */
    private void toTradingRule() {
        Api api = new Api();
        api.tradingrule(new HttpListener<String>() {
            private ProgressDialog mProgressDialog;

            @Override
            public void onStart(AbstractRequest<String> request) {
                super.onStart(request);
                mProgressDialog = ProgressDialog.show(getCurrentContext());
                mProgressDialog.setBindRequest(request);
                mProgressDialog.show();
            }

            @Override
            public void onSuccess(String s, Response<String> response) {
                super.onSuccess(s, response);
                MapResult result = MapResult.parseResult(s);
                // A reply that parses but is not successful shows the server's reason instead of
                // opening a page.
                if (result.isSuccessful()) {
                    String url = result.getString("url");
                    Intent intent = new Intent();
                    intent.setClass(getCurrentContext(), UrlActivity_.class);
                    intent.putExtra("titleName", "交易规则");
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else {
                    ToastUtils.show(getApplicationContext(),
                            result.getResultReason());
                }
            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                super.onFailure(e, response);
                ToastUtils.show(getApplicationContext(), "请求失败!请检查网络是否正常~");
            }

            @Override
            public void onEnd(Response<String> response) {
                super.onEnd(response);
                // Closes the dialog created in onStart and drops the reference to it.
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        });

    }

    public void onChangeRateClick(View v) {
        // Offers two rate categories. The tapped index is stored in rate, and the hint text for
        // index 0 or 1 is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new String[]{"民生服务", "团购商品"},
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rate = which;
                        if (which == 0) {
                            mTVRate.setText(R.string.hint_collection_rate_0);
                        } else {
                            mTVRate.setText(R.string.hint_collection_rate_1);
                        }
                    }
                });
        builder.show();
    }

    public void onCollectionClick(View v) {
        String money = mETCollectionMoney.getText().toString();
        // Rejects empty input and the listed zero spellings, such as "0." or ".00", before the
        // user is asked which device to use.
        if (TextUtils.isEmpty(money)) {
            ToastUtils.show(this, "请输入收款金额!");
            return;
        }
        if ("0".equals(money) || "0.".equals(money) || "0.0".equals(money)
                || "0.00".equals(money) || ".".equals(money) || ".0".equals(money) || ".00".equals(money)) {
            ToastUtils.show(this, "金额不能为0!");
            return;
        }
        //让用户选择设备
        startActivityForResult(new Intent(this, PosSelectActivity_.class), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the device picker, and its type extra defaults to 1 when absent. Request 2
        // is the scan screen, after which the amount is checked again with the same rules as
        // onCollectionClick.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                int type = data.getIntExtra("type", 1);
                toScanDevice(type);
            } else if (requestCode == 2) {
                String money = mETCollectionMoney.getText().toString();
                if (TextUtils.isEmpty(money)) {
                    ToastUtils.show(this, "请输入收款金额!");
                    return;
                }
                if ("0".equals(money) || "0.".equals(money) || "0.0".equals(money)
                        || "0.00".equals(money) || ".".equals(money) || ".0".equals(money) || ".00".equals(money)) {
                    ToastUtils.show(this, "金额不能为0!");
                    return;
                }
                // A trailing point is stripped, so "12." is sent as "12".
                if (money.endsWith(".")) {
                    money = money.substring(0, money.length() - 1);
                }
                SwipeCardInfo info = new SwipeCardInfo();
                info.setMoney(money);
                info.setRate(rate);
                // Type 1 marks a collection. The result screen uses the same value to choose its
                // collection wording.
                info.setType(1);
                Intent intent = new Intent();
                intent.setClass(this, SlotCardActivity_.class);
                intent.putExtra("postype", posgenre);
                intent.putExtra("data", info);
                startActivity(intent);
            }
        }
    }

    /**
     * Maps the picker's type to a scan screen. Types 1, 2 and 3 each open a different scanner, all
     * with request code 2. Any other value starts nothing, but it is still stored in posgenre.
     */
    private void toScanDevice(int type) {
        posgenre = type;
        switch (type) {
            case 1:
                startActivityForResult(new Intent(this, QPosDeviceScanActivity_.class), 2);
                break;
            case 2:
                startActivityForResult(new Intent(this, BBPosDeviceScanActivity_.class), 2);
                break;
            case 3:
                startActivityForResult(new Intent(this, BBPOSAudioActivity_.class), 2);
                break;
        }
    }
}
