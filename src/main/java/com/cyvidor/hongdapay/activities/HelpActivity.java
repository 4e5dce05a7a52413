/*
 * Help screen that shows the app version and routes taps to account info, trading rules, the user
 * notice, a server-provided public-account page, the official website, an app-store rating page
 * and the service dialer. The two server-backed entries follow one pattern. Each requests a page
 * URL and shows a progress dialog bound to the request. On success it opens UrlActivity_ with a
 * title; otherwise it toasts the server's reason or a network failure message.
 */
package com.cyvidor.hongdapay.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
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

@EActivity(R.layout.activity_help)
public class HelpActivity extends BaseActivity {

    @ViewById
    TextView mTVVersion;

    @AfterViews
    public void init() {
        // Prefixes the application's version name with a V.
        mTVVersion.setText(String.format("V%s", getHDPayApplication()
                .getVersionName()));
    }

    public void onItemClick(View v) {
        // Dispatches on view id among three items; any other id is ignored.
        int id = v.getId();
        switch (id) {
            case R.id.item1:
                startActivity(new Intent(this, AccountInfoActivity_.class));
                break;
            case R.id.item2:
                toTradingRule();
                break;
            case R.id.item3:
                Intent intent = new Intent(this, Activity_notice_.class);
                // The page title is passed as the typeName extra.
                intent.putExtra("typeName", "用户须知");
                startActivity(intent);
                break;
        }
    }

    public void onWeixinClick(View v) {
        Api api = new Api();
        // Same request flow as toTradingRule, but it calls the public-account endpoint and gives
        // the page its own title.
        api.wechatpublicno(new HttpListener<String>() {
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
                if (result.isSuccessful()) {
                    String url = result.getString("url");
                    Intent intent = new Intent();
                    intent.setClass(getCurrentContext(), UrlActivity_.class);
                    intent.putExtra("titleName", "微信公众号");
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

    private void toTradingRule() {
        Api api = new Api();
        // Identical to the trading rule request in CollectionActivity: the returned url field
        // opens in UrlActivity_.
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
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        });

    }

    public void onGetMoreHelpClick(View v) {
        try {
            // The website address comes from a string resource. If starting the browser throws, a
            // toast reports that it could not open.
            Uri uri = Uri.parse(getString(R.string.official_website));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(this, "未能打开浏览器~");
        }
    }

    public void onGoToGiveAMarkClick(View v) {
        // First tries the market: scheme for this package. If that throws, it falls back to a web
        // app-store page for the same package id. A toast appears only if both attempts fail.
        try {
            // 打开应用市场
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            try {
                // 打开豌豆荚
                String url = "http://www.wandoujia.com/apps/" + getPackageName();
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
                ToastUtils.show(this, "未能打开应用市场~");
            }
        }
    }

    public void onContactUsClick(View v) {
        // ACTION_DIAL takes a tel: URI. The hotline string resource is parsed as the URI as it
        // stands, so the resource must include that scheme.
        Uri uri = Uri.parse(getString(R.string.service_hot_line_number));
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
