/*
 * Loads the merchant's verification data from the server and chooses what to show from its audit
 * and settlement codes. A rejected application (audit 3) sends the user back to the personal or
 * shop application flow and closes this screen. Any other audit code shows a status fragment,
 * personal or shop depending on settlement, built from the parsed result. The result is also kept
 * in a field so that the certificate buttons can open its image lists.
 */
package com.cyvidor.hongdapay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyvidor.hongdapay.activities.fragments.AutonyAuthStatusFragment_;
import com.cyvidor.hongdapay.activities.fragments.ShopAuthFragment_;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.models.Result.MerchantsinfoResult;
import com.cyvidor.hongdapay.models.User;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.BasicResult;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_autonym_authentication_status)
public class AutonymAuthenticationStatusActivity extends BaseActivity {
    /**
     * Holds the last parsed merchant info. It is null until a response has been parsed, and the
     * certificate click handlers do nothing until then.
     */
    private MerchantsinfoResult result;

    @AfterViews
    public void init() {
        // A status fragment with no arguments is shown at once so the container is not empty while
        // the request runs. loadData replaces it when a response arrives.
        replaceFragment(R.id.mFragmentContainer, AutonyAuthStatusFragment_.builder().build());
        loadData();
    }

    private void loadData() {
        Api api = new Api();
        api.merchantsinfo(new HttpListener<String>() {
            private ProgressDialog mProgressDialog;

            @Override
            public void onStart(AbstractRequest<String> request) {
                super.onStart(request);
                // The dialog is created on each call, bound to the request through setBindRequest,
                // and kept in the anonymous listener rather than in the activity.
                mProgressDialog = new ProgressDialog(getCurrentContext());
                mProgressDialog.setBindRequest(request);
                mProgressDialog.show();
            }

            @Override
            public void onSuccess(String s, Response<String> response) {
                super.onSuccess(s, response);
                // The parsed result is written to the shared field before the success check, so
                // even an unsuccessful response replaces earlier data that the image handlers
                // later read.
                result = BasicResult.parseResult(s, MerchantsinfoResult.class);
                if (result.isSuccessful()) {
                    /*
                     * 审核状态
						2
						待审核
						3
						审核不通过
						1
						审核通过
						0
						未提交
						*/

                    if (result.getAudit() == 3) {
                        /* 跳转到正确的认证界面 */
                        if (result.getSettlement() == 0)
                            startActivity(new Intent(AutonymAuthenticationStatusActivity.this, AutonymAuthenticationStep1Activity_.class));
                        else
                            startActivity(new Intent(AutonymAuthenticationStatusActivity.this, AuthReplyForCommercialTenantStep1Activity_.class));
                        // Finishing after starting the re-application screen means Back from that
                        // screen does not return to this status page.
                        finish();
                    } else {
                        /* 个人认证 */
                        if (result.getSettlement() == 0) {
							/* 保存审核状态 */
                            User user = User.load();
                            // The audit code is stored on the locally saved user only on the
                            // personal (settlement 0) branch. The shop branch leaves the stored
                            // user unchanged.
                            user.setAudit(result.getAudit());
                            user.save();
                            /* 显示认证结果 */
                            AutonyAuthStatusFragment_ f = new AutonyAuthStatusFragment_();
                            Bundle args = new Bundle();
                            // Both fragments receive the same parsed result as a Parcelable under
                            // the key data.
                            args.putParcelable("data", result);
                            f.setArguments(args);
                            replaceFragment(R.id.mFragmentContainer, f);
                        } else {
                            ShopAuthFragment_ f = new ShopAuthFragment_();
                            Bundle args = new Bundle();
                            args.putParcelable("data", result);
                            f.setArguments(args);
                            replaceFragment(R.id.mFragmentContainer, f);
                        }
                    }
                } else {
                    // On an unsuccessful result the reason text from the response is shown and the
                    // placeholder fragment stays in place.
                    ToastUtils.show(getApplicationContext(), result.getResultReason());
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
                // The dialog is closed here rather than in onSuccess or onFailure so that both
                // outcomes share one cleanup.
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        });
    }

    @Override
    public void onRightClick(View view) {
        // The right-hand action always opens the commercial tenant flow, whatever settlement value
        // was loaded.
        startActivity(new Intent(this, AuthReplyForCommercialTenantStep1Activity_.class));
    }

    public void onCorrelateCertificateClick(View v) {
        if (result != null) {
            // The viewer gets the getZzlist entries followed by the getDglist entries, in that
            // order, under the urls extra.
            ArrayList<String> pics = new ArrayList<>();
            pics.addAll(result.getZzlist());
            pics.addAll(result.getDglist());
            Intent intent = new Intent(this, ImagesActivity_.class);
            intent.putExtra("urls", pics);
            startActivity(intent);
        }
    }

    public void onPersonalCertificateClick(View v) {
        if (result != null) {
            // Same pattern as the correlate handler: the getSflist entries come first, then the
            // getYhlist entries.
            ArrayList<String> pics = new ArrayList<>();
            pics.addAll(result.getSflist());
            pics.addAll(result.getYhlist());
            Intent intent = new Intent(this, ImagesActivity_.class);
            intent.putExtra("urls", pics);
            startActivity(intent);
        }
    }

    public void onAuthAgainClick(View v) {
        // This opens personal step 1 without finishing this screen, unlike the audit 3 redirect in
        // loadData.
        startActivity(new Intent(this, AutonymAuthenticationStep1Activity_.class));
    }
}
