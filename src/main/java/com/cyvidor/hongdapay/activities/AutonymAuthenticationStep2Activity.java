/*
 * Second step of a real-name verification flow: it receives three earlier photo paths, the real
 * name and the ID number as extras, collects bank account details and a camera photo of the bank
 * card, and submits everything. The bank picker is filled from a JSON bank list kept on the stored
 * user. On submit, the fields are checked in a fixed order. A background task then compresses all
 * four images in place, and on the main thread the API call is made with the shared listener. The
 * card photo's file path survives screen recreation through the saved state, and the file is
 * deleted when the screen is really destroyed.
 */
package com.cyvidor.hongdapay.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyvidor.hongdapay.ActivityManager;
import com.cyvidor.hongdapay.HDPayApplication;
import com.cyvidor.hongdapay.common.BitmapUtil;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.models.RealBank;
import com.cyvidor.hongdapay.models.User;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.BasicResult;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity
public class AutonymAuthenticationStep2Activity extends BaseActivity {

    /**
     * Request code for the camera capture, used to tell its result apart in onActivityResult.
     */
    private static final int REQUEST_CODE_FOR_BANK = 215;

    /**
     * Paths to the three earlier photos; each is compressed onto itself before upload, since
     * source and destination are the same path.
     */
    @Extra
    String pic1;
    @Extra
    String pic2;
    @Extra
    String pic3;
    @Extra
    String realname;
    @Extra
    String idnumber;

    @ViewById
    TextView mTVBankName;
    @ViewById
    EditText mETBankCardId;
    @ViewById
    ImageView mBankCardImage;

    /**
     * Target file the camera writes the bank card photo into; its path is either restored from
     * saved state or built fresh in onCreate.
     */
    private File pic4;
    /**
     * Set only when the camera returns OK; submit checks this flag, not whether the file exists.
     */
    private boolean selectedPic4 = false;
    private final String ImagePathKey4 = "ImagePath4";

    /**
     * Parsed from the stored user's bank list JSON in onCreate; it is also the backing list of the
     * picker dialog, so a pick index maps straight into it.
     */
    private List<RealBank> banks;
    /**
     * Stays null until the user picks a bank, and submit refuses to proceed while it is null.
     */
    private RealBank bank;

    @ViewById
    EditText mETBankAccountName;
    @ViewById
    EditText mETBranch;
    @ViewById
    EditText mETBankNum;

    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.activity_autonym_authentication_step2);

        mProgressDialog = new ProgressDialog(this);

        String realbank = User.load().getRealbanklist();
        banks = JSONObject.parseArray(realbank, RealBank.class);
        // Prefills the account name with the real name from the previous step; the user can still
        // edit it before submitting.
        mETBankAccountName.setText(realname);

        // Reusing the saved path after recreation means a photo the camera wrote while this screen
        // was away still matches pic4.
        if (savedInstanceBundle != null && savedInstanceBundle.containsKey(ImagePathKey4)) {
            pic4 = new File(savedInstanceBundle.getString(ImagePathKey4));
        } else {
            // A new screen gets a file named like yh_<current millis>_4.jpg in the app's local
            // image cache directory, so each fresh screen uses a distinct file.
            pic4 = new File(HDPayApplication.instance.LOCAL_IMAGE_CACER_PATH, String.format("yh_%d_4.jpg", System.currentTimeMillis()));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate rebuilds pic4 with the same path instead of a new timestamped
        // one.
        outState.putString(ImagePathKey4, pic4.getAbsolutePath());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drop the local photo when the screen goes away; a screen recreated for a configuration
        // change (rotation) keeps it for the saved path. A failure to delete is ignored.
        try {
            if (!isChangingConfigurations())
                pic4.delete();
        } catch (Exception e) {
        }
    }

    /**
     * Shows the banks in a plain list dialog; ArrayAdapter renders each row with RealBank's
     * toString, and a tap stores that bank and shows its name.
     */
    public void onBankClick(View v) {
        ArrayAdapter<RealBank> adapter = new ArrayAdapter<RealBank>(this, android.R.layout.simple_list_item_1, banks);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                bank = banks.get(which);
                mTVBankName.setText(bank.getBankname());
            }
        });
        builder.show();
    }

    @Click(R.id.bankcardfrontage_layout)
    void onBankCardFrontageClick() {
        // Because EXTRA_OUTPUT points at pic4, the camera writes the full image to that file, and
        // the result is read from the file rather than from the returned intent.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pic4));

        startActivityForResult(intent, REQUEST_CODE_FOR_BANK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing, so a photo or bank chosen earlier stays
        // selected.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // A result for request code 1 carries a RealBank under the key "data", which
                // replaces the current bank choice.
                bank = data.getParcelableExtra("data");
                mTVBankName.setText(bank.getBankname());
            } else if (requestCode == REQUEST_CODE_FOR_BANK) {
                selectedPic4 = true;
                ImageLoader.getInstance().displayImage("file://" + pic4.getAbsolutePath(), mBankCardImage, DisplayImageOptions.createSimple());
            }
        }
    }

    @Click(R.id.nextStep)
    void onSubmitClick() {
        // Checks run in order: account name, card number, bank, branch, payment system bank
        // number, then the photo. The first failure shows its toast and returns, so only one
        // message shows at a time.
        final String screenname = mETBankAccountName.getText().toString();
        if (TextUtils.isEmpty(screenname)) {
            ToastUtils.show(this, "账户名称不能为空!");
            return;
        }
        final String screennum = mETBankCardId.getText().toString();
        if (TextUtils.isEmpty(screennum)) {
            ToastUtils.show(this, "账号不能为空!");
            return;
        }
        if (bank == null) {
            ToastUtils.show(this, "请选择开户行!");
            return;
        }

        final String branch = mETBranch.getText().toString();
        if (TextUtils.isEmpty(branch)) {
            ToastUtils.show(this, "请输入开户行分行!");
            return;
        }
        final String bankNum = mETBankNum.getText().toString();
        if (TextUtils.isEmpty(bankNum)) {
            ToastUtils.show(this, "请输入支付系统行号!");
            return;
        }

        if (!selectedPic4) {
            ToastUtils.show(this, "请选择银行卡正面照面!");
            return;
        }

        // Shown before compression starts and kept through the network request; each failure
        // branch below dismisses it.
        mProgressDialog.show();
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // If any of the four compressions throws, success stays false, and the images
                // after the failing one are left uncompressed.
                boolean success = false;
                try {
                    BitmapUtil.compressAndSaveImage(pic1, pic1, 400, 200, 100);
                    BitmapUtil.compressAndSaveImage(pic2, pic2, 400, 200, 100);
                    BitmapUtil.compressAndSaveImage(pic3, pic3, 400, 200, 100);
                    BitmapUtil.compressAndSaveImage(pic4.getAbsolutePath(), pic4.getAbsolutePath(), 400, 200, 100);

                    success = true;
                }catch (Exception ex) {
                }
                return success;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // Runs on the main thread after compression; only a true result goes on to send
                // the request, with phone and dmnum taken from the stored user.
                if (aBoolean) {
                    Api api = new Api();
                    api.realpersonal(User.load().getPhone(), User.load().getDmnum(), realname, idnumber,
                            screenname, screennum, bank.getBankname(), bank.getBanknum(), branch, bankNum,
                            pic1, pic2, pic3, pic4.getAbsolutePath(),
                            mHttpLister);
                } else {
                    ToastUtils.show(getApplicationContext(), "申请失败，请稍后重试!");
                    mProgressDialog.dismiss();
                }
            }
        };
        task.execute();
    }

    /**
     * Shared listener for the submit request; onStart hands the request to the progress dialog.
     */
    private HttpListener mHttpLister = new HttpListener<String>() {

        @Override
        public void onStart(AbstractRequest<String> request) {
            super.onStart(request);
            mProgressDialog.setBindRequest(request);
        }

        @Override
        public void onSuccess(String s, Response<String> response) {
            super.onSuccess(s, response);
            // The response body is parsed as a BasicResult, and its isSuccessful decides between
            // the two branches.
            BasicResult result = JSONObject.parseObject(s, BasicResult.class);
            if (result.isSuccessful()) {
                ToastUtils.show(getApplicationContext(), "申请成功，请等待审核!");
                // Asks ActivityManager to close screens back to MainActivity_ (flag false), then
                // opens the verification status screen.
                ActivityManager.getInstance().finishToActivity(MainActivity_.class,false);
                startActivity(new Intent(getCurrentContext(), AutonymAuthenticationStatusActivity_.class));
                
                User user = User.load();
                // Remind value 3 becomes 1 and 2 becomes 0, while any other value is left as it
                // was. The user is saved in every case.
                if(User.load().getRemind() == 3 ){
                	user.setRemind(1);
                }else if(User.load().getRemind() == 2 ){
                	user.setRemind(0);
                }
                user.save();
                
            } else {
                // Shows the server's reason and closes the dialog so the user can correct the
                // fields and submit again.
                ToastUtils.show(getApplicationContext(), result.getResultReason());
                mProgressDialog.dismiss();
            }
        }

        @Override
        public void onFailure(HttpException e, Response<String> response) {
            super.onFailure(e, response);
            ToastUtils.show(getApplicationContext(), "请求失败!请检查网络是否正常~");
            mProgressDialog.dismiss();
        }
    };

}
