/*
 * Finishes the merchant certification application and submits it. Step-one values arrive as
 * extras, and this screen adds bank account details, a bank chosen from the list stored with the
 * user, and one more license image. On submit the inputs are checked in order, then BitmapUtil
 * processes all four image files on a background thread, and only if every call finishes without
 * an exception is Api.realcorporate called. A single progress dialog is shown at submit and
 * dismissed on each failure path. On success, activities are finished back to the main activity
 * and the authentication status screen opens.
 */
package com.cyvidor.hongdapay.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyvidor.hongdapay.ActivityManager;
import com.cyvidor.hongdapay.common.BitmapUtil;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.models.RealBank;
import com.cyvidor.hongdapay.models.User;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.BasicResult;
import com.cyvidor.hongdapay.utils.ImageGetterUtil;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 认证申请界面2
 */
@EActivity(R.layout.activity_auth_reply_for_commercial_tenant_step2)
public class AuthReplyForCommercialTenantStep2Activity extends BaseActivity implements ImageGetterUtil.OnImageGottenListener {

    /**
     * Filled by AndroidAnnotations from intent extras whose keys match these field names, as set
     * by the step-one activity.
     */
    @Extra
    String firmname,
            regaddress,
            regdetailaddress,
            businessname,
            businessaddress,
            busdetailaddress,
            hdmcc,
            pic1,pic2,pic3;

    @ViewById
    EditText
            mETBankAccountName,
            mETBankCardId,
            mETBranch,
            mETBankNum;
    @ViewById
    TextView mTVBankName;
    @ViewById
    ImageView mIVLicense;

    private ImageGetterUtil mImageGetterUtil;

    /**
     * This screen has a single picker, so one request code is enough; it is handled only by this
     * activity's own onActivityResult.
     */
    private final int REQUEST_CODE_FOR_LICENSE = 214;

    /**
     * Path of the account license image; empty until one is picked, and submission is blocked
     * until then.
     */
    private String mLicenseImagePath;

    /**
     * Created once in onCreate and shared by the submit flow and mHttpListener.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Bank chosen in the dialog; null until the user picks one, which onSubmitClick checks.
     */
    private RealBank bank;

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        mProgressDialog=new ProgressDialog(this);
        mImageGetterUtil=new ImageGetterUtil(this);
        // The bank list comes from the locally stored user, parsed from a JSON array into RealBank
        // objects.
        String realbank = User.load().getRealbanklist();
        banks= JSONObject.parseArray(realbank,RealBank.class);
    }

    /**
     * Data for the bank dialog; ArrayAdapter shows each RealBank through its toString.
     */
    private List<RealBank> banks;

    public void onBankClick(View v){
        ArrayAdapter<RealBank> adapter = new ArrayAdapter<RealBank>(this,android.R.layout.simple_list_item_1,banks);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes the same banks list the adapter was built from.
                bank=banks.get(which);
                mTVBankName.setText(bank.getBankname());
            }
        });
        builder.show();
    }

    /**
     * 开户许可证点击
     * @param v
     */
    public void onLicenseClick(View v){
        // The picked image comes back through onActivityResult to onImageGotten.
        mImageGetterUtil.selectSingleImage(this,REQUEST_CODE_FOR_LICENSE);
    }


    //提交认证申请
    public void onSubmitClick(View v){
        String bankAccountName = mETBankAccountName.getText().toString();
        if (TextUtils.isEmpty(bankAccountName)){
            ToastUtils.show(this, "请输入账户名称!");
            return;
        }
        String bankCardId = mETBankCardId.getText().toString();
        if (TextUtils.isEmpty(bankCardId)){
            ToastUtils.show(this, "请输入账号!");
            return;
        }
        String branch = mETBranch.getText().toString();
        if (TextUtils.isEmpty(branch)){
            ToastUtils.show(this, "请输入开户行分行!");
            return;
        }
        String bankNum = mETBankNum.getText().toString();
        if (TextUtils.isEmpty(bankNum)){
            ToastUtils.show(this, "请输入支付系统行号!");
            return;
        }
        if (bank==null){
            ToastUtils.show(this, "请选择开户行!");
            return;
        }
        if (TextUtils.isEmpty(mLicenseImagePath)){
            ToastUtils.show(this, "请选择对公开户行许可证!");
            return;
        }

        // Shown before the background work starts, and it stays up through the network request
        // that follows.
        mProgressDialog.show();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Each path is passed as both source and destination; the account license gets
                    // different numeric arguments from the three step-one images.
                    BitmapUtil.compressAndSaveImage(pic1, pic1, 400, 200, 100);
                    BitmapUtil.compressAndSaveImage(pic2, pic2, 400, 200, 100);
                    BitmapUtil.compressAndSaveImage(pic3, pic3, 400, 200, 100);
                    BitmapUtil.compressAndSaveImage(mLicenseImagePath, mLicenseImagePath, 800, 400, 200);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // onPostExecute runs on the main thread, so the request is started and the toasts
                // are shown from there.
                if (aBoolean){
                    Api api=new Api();
                    // Arguments are positional and must follow the order of realcorporate's
                    // parameters; bank.getBanknum() comes from the chosen bank, while bankNum is
                    // the number the user typed.
                    api.realcorporate(
                            firmname,
                            regaddress,
                            businessname,
                            businessaddress,
                            hdmcc,
                            branch,
                            bankAccountName,
                            bankCardId,
                            bank.getBankname(),
                            bank.getBanknum(),
                            bankNum,
                            regdetailaddress,
                            busdetailaddress,
                            pic1,pic2,pic3,
                            mLicenseImagePath,
                            mHttpListener);
                }else {
                    ToastUtils.show(getApplicationContext(),"申请失败，请稍后重试!");
                    mProgressDialog.dismiss();
                }
            }
        }.execute();
    }

    /**
     * Built when the activity object is created; its callbacks use mProgressDialog, which onCreate
     * assigns before any request can start.
     */
    private HttpListener mHttpListener=new HttpListener<String>() {
        @Override
        public void onStart(AbstractRequest<String> request) {
            mProgressDialog.setBindRequest(request);
        }

        @Override
        public void onSuccess(String s, Response<String> response) {
            super.onSuccess(s, response);
            // The response is parsed as a plain BasicResult, since only the success flag and
            // reason are needed.
            BasicResult result=JSONObject.parseObject(s,BasicResult.class);
            if(result.isSuccessful()){
                ToastUtils.show(getApplicationContext(),"申请成功，请等待审核!");

                //删除Main前所有的栈
                ActivityManager.getInstance().finishToActivity(MainActivity_.class, false);
                //进入认证状态界面
                AutonymAuthenticationStatusActivity_.intent(getCurrentContext()).start();
            }else {
                // On a server-side refusal the user stays on this screen with the inputs intact
                // and can retry.
                ToastUtils.show(getApplicationContext(),result.getResultReason());
                mProgressDialog.dismiss();
            }
        }

        @Override
        public void onFailure(HttpException e, Response<String> response) {
            super.onFailure(e, response);
            ToastUtils.show(getApplicationContext(),"请求失败!请检查网络是否正常~");
            mProgressDialog.dismiss();
        }
    };


    @Override
    public void onImageGotten(int requestCode, List<String> paths) {
        // Only the first path is used, since the picker was opened for a single image.
        String path = paths.get(0);
        // Other request codes are ignored.
        if (requestCode==REQUEST_CODE_FOR_LICENSE){
            mLicenseImagePath=path;
            // A picked file is a plain path; the image loader needs file:// for it.
            ImageLoader.getInstance().displayImage("file://" + path,mIVLicense);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker results are handed to ImageGetterUtil, which calls back onImageGotten.
        mImageGetterUtil.onActivityResult(requestCode, resultCode, data);
    }
}
