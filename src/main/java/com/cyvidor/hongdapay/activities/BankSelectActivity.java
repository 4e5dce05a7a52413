/*
 * Shows a list of banks fetched from the server and returns the one the user taps to the calling
 * activity. init attaches an empty BankListAdapter and starts one bankbin request. The anonymous
 * listener keeps a progress dialog up for the life of the request, fills the adapter on success
 * and shows a toast otherwise. A tap puts the chosen BankLogo into the result intent under "data"
 * with RESULT_OK and closes the screen, so the caller receives it in its activity-result callback.
 */
package com.cyvidor.hongdapay.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvidor.hongdapay.adapters.BankListAdapter;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.models.BankLogo;
import com.cyvidor.hongdapay.models.Result.BanksResult;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.BasicResult;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 选择银行卡
 */
@EActivity(R.layout.activity_bank_select)
public class BankSelectActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    @ViewById
    ListView mListView;
    private BankListAdapter adapter;

    /**
     * Runs after the annotation framework has bound mListView, so the adapter must be created and
     * set here before loadBankList can fill it.
     */
    @AfterViews
    public void init() {
        adapter = new BankListAdapter();
        mListView.setAdapter(adapter);
        mListView.setSelector(R.drawable.default_clickable_view_white);
        mListView.setOnItemClickListener(this);

        loadBankList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        BankLogo bank = adapter.getItem(position);
        Intent data = new Intent();
        // Callers must read the bank back under this same "data" key.
        data.putExtra("data", bank);
        setResult(RESULT_OK, data);
        finish();
    }

    private void loadBankList() {
        Api api = new Api();
        api.bankbin(new HttpListener<String>() {

            // Held per request so that onEnd can dismiss the same dialog that onStart opened.
            private ProgressDialog mProgressDialog;

            @Override
            public void onStart(AbstractRequest<String> request) {
                super.onStart(request);
                mProgressDialog = ProgressDialog
                        .show(BankSelectActivity.this.getCurrentContext());
                mProgressDialog.setBindRequest(request);
            }

            @Override
            public void onSuccess(String s, Response<String> response) {
                super.onSuccess(s, response);
                // A null parse result is treated like a network failure below, while a parsed but
                // unsuccessful result shows the server's own reason text.
                BanksResult result = BasicResult.parseResult(s,
                        BanksResult.class);
                if (result != null && result.isSuccessful()) {
                    adapter.addAll(result.getChoselist());
                } else if (result != null) {
                    ToastUtils.show(BankSelectActivity.this
                            .getApplicationContext(), result.getResultReason());
                } else {
                    ToastUtils.show(BankSelectActivity.this
                            .getApplicationContext(), "请求失败!请检查网络是否正常~");
                }
            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                super.onFailure(e, response);
                ToastUtils.show(BankSelectActivity.this
                        .getApplicationContext(), "请求失败!请检查网络是否正常~");
            }

            @Override
            public void onEnd(Response<String> response) {
                super.onEnd(response);
                // Dropping the reference after dismissing lets the dialog be released once the
                // request is over.
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

        });
    }

}
