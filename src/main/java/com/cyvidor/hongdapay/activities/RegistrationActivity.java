/*
 * Collects a new account's avatar photo, nickname, phone, password and SMS code, then registers
 * the account. The camera writes the photo directly into a file in the app's local image cache,
 * and the file's path survives activity recreation through the saved state. A successful capture
 * marks the avatar as chosen and displays it. Requesting a code starts a once-per-second countdown
 * on a main-looper handler that keeps the request control disabled. Submitting validates the
 * fields in order, compresses the photo off the main thread, then uploads everything through the
 * shared listener, which opens the login screen on success.
 */
package com.cyvidor.hongdapay.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyvidor.hongdapay.HDPayApplication;
import com.cyvidor.hongdapay.common.BitmapUtil;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.BasicResult;
import com.cyvidor.hongdapay.utils.StringUtils;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_registration)
public class RegistrationActivity extends BaseActivity {

    @ViewById
    EditText mETNickname;
    @ViewById
    ImageView mIVHeader;
    @ViewById
    EditText mETPhone;
    @ViewById
    EditText mETPassword;
    @ViewById
    ImageView mIVEye;
    @ViewById
    EditText mETVerifyCode;
    @ViewById
    TextView mObtainVerifyCodeText;
    @ViewById
    View mObtainVerifyCodeContainer;

    /**
     * Request code for the camera intent. onActivityResult never checks it, so any OK result is
     * treated as a captured photo.
     */
    private static final int REQUEST_SELECT_IMAGE = 496;

    /**
     * The file the camera writes to, which is later compressed in place and uploaded. It is
     * deleted when the screen is finally destroyed.
     */
    private File headerPath;
    /**
     * Set when a capture returns OK. Registration is refused until then, and nothing resets it
     * afterwards.
     */
    private boolean selectedHeader = false;
    /**
     * Seconds left in the resend countdown. The handler decrements it and resets it to 60 when it
     * reaches zero.
     */
    private int time = 60;
    private ProgressDialog mProgressDialog;
    private final String ImagePathKey="ImagePath";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance reuses the saved path, so a capture started before rotation still
        // lands in the file this instance reads. A fresh screen gets a new name like
        // header_<millis>.jpg.
        if(savedInstanceState!=null&&savedInstanceState.containsKey(ImagePathKey)){
            headerPath = new File(savedInstanceState.getString(ImagePathKey));
        }else{
            headerPath = new File(HDPayApplication.instance.LOCAL_IMAGE_CACER_PATH,
                            String.format("header_%d.jpg", System.currentTimeMillis()));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore the same target file after recreation.
        outState.putString(ImagePathKey,headerPath.getAbsolutePath());
    }

    @AfterViews
    public void init() {
        mProgressDialog=new ProgressDialog(this);
        // The keyboard action on the code field submits the form the same way the right-side
        // button does. Returning false leaves the default action handling in place.
        mETVerifyCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                onRightClick(v);
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued countdown ticks so the handler cannot update the views of a destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
        // The photo is kept for the saved path when the screen is recreated for a configuration
        // change (rotation). Any exception from deleting the file is swallowed.
        try {
            if (!isChangingConfigurations())
                headerPath.delete();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            selectedHeader = true;
            ImageLoader.getInstance().displayImage("file://" + headerPath.getAbsolutePath(), mIVHeader,
                    DisplayImageOptions.createSimple());
        }
    }

    public void onHeaderClick(View view) {
        // The camera app writes the full image to the EXTRA_OUTPUT file, so the result intent
        // carries no bitmap and onActivityResult reads the file instead.
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("scale", true);
        Uri uri = Uri.fromFile(headerPath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_SELECT_IMAGE);
    }

    public void onProtocolClick(View v) {
        ServiceProtocolActivity_.intent(this).start();
    }

    public void onEyeClick(View view) {
        // Toggles between the masked and the visible password.
        if (mETPassword.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            mETPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            mETPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        // Changing the input type moves the cursor, so it is put back at the end of the text.
        mETPassword.setSelection(mETPassword.length());
    }

    public void onObtainVerifyCodeClick(View view) {
        final String phone = mETPhone.getText().toString();
        // Empty or badly formed numbers are rejected locally, before any request is sent.
        // StringUtils.isPhone decides the format.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(this, "请输入电话号码!");
        } else if (!StringUtils.isPhone(phone)) {
            ToastUtils.show(this, "请检查电话格式是否正确!");
        } else {
            Api api = new Api();
            // Registration passes "0" as the second argument, where the reset flow passes "1".
            api.getCode(phone, "0", new HttpListener<String>() {
                @Override
                public void onStart(AbstractRequest<String> request) {
                    super.onStart(request);
                    // The dialog is shown and bound to this request. onEnd dismisses it whether
                    // the call succeeds or fails.
                    mProgressDialog.show();
                    mProgressDialog.setBindRequest(request);
                }

                @Override
                public void onSuccess(String s, Response<String> response) {
                    super.onSuccess(s, response);
                    BasicResult result = JSONObject.parseObject(s, BasicResult.class);
                    if (result.isSuccessful()) {
                        ToastUtils.show(getApplicationContext(), "验证码已成功发送，请注意查收!");
                        // The countdown starts only after the server reports success: the control
                        // is disabled and the first tick is sent at once.
                        mObtainVerifyCodeText.setEnabled(false);
                        handler.sendEmptyMessage(0);
                    } else {
                        ToastUtils.show(getApplicationContext(), result.getResultReason());
                    }
                }

                @Override
                public void onFailure(HttpException e, Response<String> response) {
                    super.onFailure(e, response);
                    ToastUtils.show(getApplicationContext(), "验证码发送失败!");
                }

                @Override
                public void onEnd(Response<String> response) {
                    super.onEnd(response);
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Each tick decrements time and reschedules itself one second later. Starting from 60, the
     * first tick shows "59s" immediately. The 59th tick, about 59 seconds later, brings time to 0,
     * re-enables the control, shows the send-again text and resets time to 60 for the next
     * request.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            time -= 1;
            if (time == 0) {
                mObtainVerifyCodeText.setEnabled(true);
                mObtainVerifyCodeText.setText(R.string.send_again);
                time = 60;
            } else {
                mObtainVerifyCodeText.setText(String.format("%ds", time));
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    @Override
    public void onRightClick(View v) {
        final String nickname = mETNickname.getText().toString();
        final String phone = mETPhone.getText().toString();
        final String password = mETPassword.getText().toString();
        final String verifyCode = mETVerifyCode.getText().toString();

        // The checks run in this order and only the first failure is reported: avatar, nickname,
        // phone, password of at least 6 chars, password content, then code.
        if (!selectedHeader) {
            ToastUtils.show(this, "请选择头像!");
        } else if (TextUtils.isEmpty(nickname)) {
            ToastUtils.show(this, "昵称不能为空!");
        } else if (TextUtils.isEmpty(phone) || !StringUtils.isPhone(phone)) {
            ToastUtils.show(this, "电话号码为空或格式不正确!");
        } else if (TextUtils.isEmpty(password) || password.length() < 6) {
            ToastUtils.show(this, "密码不能为空且不能小于6位!");
        } else if (!containNumberAndChar(password)) {
            ToastUtils.show(this, "密码必须包含至少一个数字和字母!");
        } else if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.show(this, "验证码不能为空!");
        } else {
            // The dialog stays up across compression and upload. It is dismissed on compression
            // failure, on a server or network error, or on success.
            mProgressDialog.show();
            // Compression runs on a worker thread. onPostExecute then returns to the main thread
            // to start the upload or report the failure.
            new AsyncTask<Void,Void,Boolean>(){

                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        // Source and destination are the same path, so the captured photo is
                        // overwritten in place by its compressed version before upload. Any
                        // exception yields false.
                        BitmapUtil.compressAndSaveImage(headerPath.getAbsolutePath(),headerPath.getAbsolutePath(),400,
                                200,100);
                        return true;
                    }catch (Exception e){
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean isOk) {
                    if(isOk){
                        Api api = new Api();
                        // The shared listener dismisses the already-shown dialog on every outcome
                        // of the upload.
                        api.register(nickname, phone, password, verifyCode, headerPath.getAbsolutePath(), mHttpListener);
                    }else{
                        ToastUtils.show(getApplicationContext(),"注册失败，请稍后重试!");
                        mProgressDialog.dismiss();
                    }
                }
            }.execute();
        }
    }

    /**
     * Returns true only if the password has at least one ASCII digit and one ASCII letter; all
     * other chars are ignored. "abc123" gives true, while "abcdef" and "123456" give false.
     * "密码123" also gives false, since its letters fall outside a-z and A-Z.
     */
    private boolean containNumberAndChar(String password) {
        boolean hasDigit = false, hasLetter = false;
        char[] chars = password.toCharArray();
        for (char ch : chars) {
            if (ch >= '0' && ch <= '9') {
                hasDigit = true;
            } else if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
                hasLetter = true;
            }
        }
        return (hasDigit && hasLetter);
    }

    /**
     * Handles the register call. It never shows the dialog itself, because onRightClick shows it
     * before compression. It only binds the request and dismisses the dialog on each result.
     */
    private HttpListener<String> mHttpListener = new HttpListener<String>() {

        @Override
        public void onStart(AbstractRequest<String> request) {
            mProgressDialog.setBindRequest(request);
        }

        @Override
        public void onSuccess(String s, Response<String> response) {
            super.onSuccess(s, response);
            BasicResult result=JSONObject.parseObject(s,BasicResult.class);
            if(result.isSuccessful()){
                ToastUtils.show(getApplicationContext(),"注册成功!");
                String phone=mETPhone.getText().toString();
                // The phone is read from the field again and passed to the login screen. This
                // activity then finishes, so it is removed from the back stack.
                LoginActivity_.intent(getCurrentContext()).phone(phone).start();
                mProgressDialog.dismiss();
                finish();
            }else{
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
}
