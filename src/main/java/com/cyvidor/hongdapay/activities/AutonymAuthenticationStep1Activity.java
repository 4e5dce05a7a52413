/*
 * Runs the first step of personal identity verification. It collects a real name, an ID number and
 * three camera photos (front, reverse and hand-held ID card), each written by the camera app into
 * its own file under the application's image cache path. The file paths are fixed in onCreate and
 * restored from saved state, so a capture that returns after the activity was recreated is read
 * from the file the camera actually wrote. A per-slot flag records each successful capture. Next
 * step checks every input and passes the text and the three paths to step 2.
 */
package com.cyvidor.hongdapay.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyvidor.hongdapay.HDPayApplication;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class AutonymAuthenticationStep1Activity extends BaseActivity {
    @ViewById
    EditText mETRealName;
    @ViewById
    EditText mETIdentifyCardId;
    // 身份证正面照片
    @ViewById
    ImageView mIdentityCardFrontage;
    // 身份证反面照片
    @ViewById
    ImageView mIdentityCardReverseSide;
    // 手持身份证照片
    @ViewById
    ImageView mIdentityCardWithHand;

    /**
     * These request codes let onActivityResult tell which of the three captures returned. They
     * only need to differ from each other.
     */
    private final static int REQUEST_CODE_FOR_IDENTITY_CARD_FRONTAGE = 214;
    private final static int REQUEST_CODE_FOR_IDENTITY_CARD_REVERSE = 215;
    private final static int REQUEST_CODE_FOR_IDENTITY_CARD_WITH_HAND = 216;

    /**
     * Bundle keys under which the three absolute paths are saved and restored across recreation.
     */
    private static final String ImagePathKey1 = "ImagePath1";
    private static final String ImagePathKey2 = "ImagePath2";
    private static final String ImagePathKey3 = "ImagePath3";
    /**
     * Each flag is set only when the camera returns RESULT_OK for its slot. onNextStepClick will
     * not continue until all three are true.
     */
    private boolean selectedPic1 = false;
    private boolean selectedPic2 = false;
    private boolean selectedPic3 = false;
    /**
     * Target files for the camera to write into. Only the paths are created here; the camera app
     * writes the content.
     */
    private File pic1;
    private File pic2;
    private File pic3;

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.activity_autonym_authentication_step1);

        // When the activity is recreated, for example after the system reclaimed it while the
        // camera was open, the saved paths are reused. A slot with no saved key gets a fresh name.
        if (savedInstanceBundle != null) {
            /* 正面照路径 */
            if (savedInstanceBundle.containsKey(ImagePathKey1))
                pic1 = new File(savedInstanceBundle.getString(ImagePathKey1));
            else
                pic1 = new File(HDPayApplication.instance.LOCAL_IMAGE_CACER_PATH, String.format("sf_%d_1.jpg", System.currentTimeMillis()));
            /* 反面照路径 */
            if (savedInstanceBundle.containsKey(ImagePathKey2))
                pic2 = new File(savedInstanceBundle.getString(ImagePathKey2));
            else
                pic2 = new File(HDPayApplication.instance.LOCAL_IMAGE_CACER_PATH, String.format("sf_%d_2.jpg", System.currentTimeMillis()));
            /* 手持照路径 */
            if (savedInstanceBundle.containsKey(ImagePathKey3))
                pic3 = new File(savedInstanceBundle.getString(ImagePathKey3));
            else
                pic3 = new File(HDPayApplication.instance.LOCAL_IMAGE_CACER_PATH, String.format("sf_%d_3.jpg", System.currentTimeMillis()));

        } else {

            // Each name joins the current time in milliseconds with a slot suffix. At 123456 ms,
            // for example, the front photo is sf_123456_1.jpg. The suffix keeps the three names
            // apart even when the three calls read the same time.
            pic1 = new File(HDPayApplication.instance.LOCAL_IMAGE_CACER_PATH, String.format("sf_%d_1.jpg", System.currentTimeMillis()));
            pic2 = new File(HDPayApplication.instance.LOCAL_IMAGE_CACER_PATH, String.format("sf_%d_2.jpg", System.currentTimeMillis()));
            pic3 = new File(HDPayApplication.instance.LOCAL_IMAGE_CACER_PATH, String.format("sf_%d_3.jpg", System.currentTimeMillis()));
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Absolute paths are saved so that onCreate can rebuild the same File objects after
        // recreation.
        outState.putString(ImagePathKey1, pic1.getAbsolutePath());
        outState.putString(ImagePathKey2, pic2.getAbsolutePath());
        outState.putString(ImagePathKey3, pic3.getAbsolutePath());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The captured photos are removed when this activity is destroyed, and kept for the saved
        // paths when it is recreated for a configuration change (rotation). File.delete returns
        // false for a missing file, and that result is ignored.
        try {
            if (!isChangingConfigurations()) {
                pic1.delete();
                pic2.delete();
                pic3.delete();
            }
        } catch (Exception e) {
        }
    }

    @Click(R.id.mIdentityCardFrontage)
    void onIdentityCardFrontageClick() {
        // The camera writes the image to the Uri given in EXTRA_OUTPUT, so onActivityResult never
        // reads the returned Intent's data. outputFormat and scale are extra hints that camera
        // apps may ignore.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("scale", true);
        // The file Uri points at pic1, which is the front photo path.
        Uri uri = Uri.fromFile(pic1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CODE_FOR_IDENTITY_CARD_FRONTAGE);
    }

    @Click(R.id.mIdentityCardReverseSide)
    void onIdentityReverseSideClick() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("scale", true);
        // The same capture setup as the front photo, but targeting pic2 with the reverse request
        // code.
        Uri uri = Uri.fromFile(pic2);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CODE_FOR_IDENTITY_CARD_REVERSE);
    }

    @Click(R.id.mIdentityCardWithHand)
    void onIdentityWithHandClick() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("scale", true);
        // The same capture setup again, targeting pic3 with the hand-held request code.
        Uri uri = Uri.fromFile(pic3);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CODE_FOR_IDENTITY_CARD_WITH_HAND);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture leaves that slot's flag and preview unchanged, so an
        // earlier successful photo still counts.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_FOR_IDENTITY_CARD_FRONTAGE) {
                /* 身份证正面照片 */
                selectedPic1 = true;
                ImageLoader.getInstance().displayImage("file://" + pic1.getAbsolutePath(), mIdentityCardFrontage, DisplayImageOptions.createSimple());
            } else if (requestCode == REQUEST_CODE_FOR_IDENTITY_CARD_REVERSE) {
                /* 身份证反面照片 */
                selectedPic2 = true;
                ImageLoader.getInstance().displayImage("file://" + pic2.getAbsolutePath(), mIdentityCardReverseSide, DisplayImageOptions.createSimple());
            } else if (requestCode == REQUEST_CODE_FOR_IDENTITY_CARD_WITH_HAND) {
                /* 手持身份证照片 */
                selectedPic3 = true;
                ImageLoader.getInstance().displayImage("file://" + pic3.getAbsolutePath(), mIdentityCardWithHand, DisplayImageOptions.createSimple());
            }
        }
    }

    @Click(R.id.mNextStep)
    void onNextStepClick() {
        // The checks run in the order name, ID number, front, reverse, hand-held. The first
        // failure shows a toast and returns, so each click produces at most one message.
        String realname = mETRealName.getText().toString();
        if (TextUtils.isEmpty(realname)) {
            ToastUtils.show(this, "真实姓名不能为空!");
            return;
        }
        String idnumber = mETIdentifyCardId.getText().toString();
        if (TextUtils.isEmpty(idnumber)) {
            ToastUtils.show(this, "身份证号码不能为空!");
            return;
        }
        if (!selectedPic1) {
            ToastUtils.show(this, "请选择身份证正面照面!");
            return;
        }
        if (!selectedPic2) {
            ToastUtils.show(this, "请选择身份证反面照面!");
            return;
        }
        if (!selectedPic3) {
            ToastUtils.show(this, "请选择手持身份证照面!");
            return;
        }
        // Only the paths travel to step 2, not the image data, so the files must still exist when
        // step 2 reads them.
        Intent intent = new Intent(this, AutonymAuthenticationStep2Activity_.class);
        intent.putExtra("realname", realname);
        intent.putExtra("idnumber", idnumber);
        intent.putExtra("pic1", pic1.getAbsolutePath());
        intent.putExtra("pic2", pic2.getAbsolutePath());
        intent.putExtra("pic3", pic3.getAbsolutePath());
        startActivity(intent);
    }
}
