/*
 * Collects a phone number, a carrier and a recharge amount, then walks the user through choosing a
 * card reader type and connecting it before handing off to SlotCardActivity_. Control runs through
 * onActivityResult with three request codes: 1 returns a picked contact, 2 returns the reader type
 * chosen on PosSelectActivity_, and 3 signals that a scan screen finished with a connected device.
 * The fields money, tmobile and posgenre carry the user's choices across these round trips.
 * onPayClick's checks must pass before request 2 can start the chain.
 */
package com.cyvidor.hongdapay.activities;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.SwipeCardInfo;
import com.cyvidor.hongdapay.models.User;
import com.cyvidor.hongdapay.utils.StringUtils;
import com.cyvidor.hongdapay.utils.ToastUtils;

import java.util.LinkedList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_phone_recharge)
public class PhoneRechargeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    @ViewById
    ViewPager mViewPager;
    @ViewById
    RadioGroup mIndicatorContainer;

    @ViewById
    TextView mTVTMobile;
    @ViewById
    RadioGroup mPhoneMoneyGroup1;
    @ViewById
    EditText mETPhone;
    /**
     * Carrier code, set only by the dialog in onTMobileClick; it stays null until a choice is
     * made, and onPayClick rejects that case.
     */
    private String tmobile;
    /**
     * Amount as text, set by the radio handler; it is null until a button is checked.
     */
    private String money;
    /**
     * Reader type (1 to 3) recorded by toScanDevice and forwarded as the postype extra once
     * scanning succeeds.
     */
    private int posgenre;

    @AfterViews
    public void init() {
        mPhoneMoneyGroup1.setOnCheckedChangeListener(this);

        // Prefills the stored user's phone number; the user can overwrite it or pick a contact
        // instead.
        mETPhone.setText(User.load().getPhone());

    }

    @Override
    public void onRightClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this, BillHistoryActivity_.class);
        intent.putExtra("type", "HC003");
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each button id to its amount text; an unknown id leaves money as it was, for
        // example still null if nothing was chosen before.
        switch (checkedId) {
            case R.id.mRBtnMoney50:
                money = "50";
                break;
            case R.id.mRBtnMoney100:
                money = "100";
                break;
            case R.id.mRBtnMoney200:
                money = "200";
                break;
            case R.id.mRBtnMoney300:
                money = "300";
                break;
            default:
                break;
        }
    }

    public void onContactChooseClick(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results from any of the three requests are ignored, so the flow simply stops
        // where it was.
        if (resultCode == RESULT_OK) {// 响应返回码
            if (requestCode == 1) {// 响应选择联系人返回码
                handleChoosePhone(data);
            } else if (requestCode == 2) { // 选择pos机，去扫描
                // Defaults to type 1 if PosSelectActivity_ sent no type extra.
                int type = data.getIntExtra("type", 1);
                toScanDevice(type);
            } else if (requestCode == 3) {
                // Reached only after a scan screen returned OK; the amount, number and carrier
                // gathered earlier are packed into a SwipeCardInfo with type 3.
                SwipeCardInfo info = new SwipeCardInfo();
                info.setType(3);
                info.setMoney(money);
                info.setPayPhone(mETPhone.getText().toString());
                info.setPayPhoneBusiness(tmobile);
                Intent intent = new Intent();
                intent.setClass(this, SlotCardActivity_.class);

                intent.putExtra("postype", posgenre);

                intent.putExtra("data", info);
                startActivity(intent);
            }
        }
    }

    /**
     * 1-QPos 2-蓝牙 3-音频
     *
     * @param type
     */
    private void toScanDevice(int type) {
        // Stored before launching so the request 3 result can forward it; a type other than 1 to 3
        // launches nothing and leaves the flow idle.
        posgenre = type;
        switch (type) {
            case 1:
                Intent intent = new Intent();
                intent.setClass(PhoneRechargeActivity.this, QPosDeviceScanActivity_.class);
                startActivityForResult(intent, 3);
                break;
            case 2:
                Intent intent1 = new Intent();
                intent1.setClass(PhoneRechargeActivity.this, BBPosDeviceScanActivity_.class);
                startActivityForResult(intent1, 3);
                break;
            case 3:
                Intent intent2 = new Intent();
                intent2.setClass(PhoneRechargeActivity.this, BBPOSAudioActivity_.class);
                startActivityForResult(intent2, 3);
                break;
        }
    }

    /**
     * 选择联系人电话号码
     *
     * @param data
     */
    private void handleChoosePhone(Intent data) {
        // Looks up the picked contact's id, then every phone row for that id, and collects the
        // numbers in query order.
        final LinkedList<String> phones = new LinkedList<>();
        try {
            ContentResolver resolver = getContentResolver();
            Uri contactData = data.getData();
            // Any failure in this block, such as a null cursor or a missing column, is caught
            // below and reported with a toast.
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            cursor.moveToFirst();
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = resolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{contactId}, null);
            while (phone.moveToNext()) {
                String phoneNumber = phone
                        .getString(phone
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phones.add(phoneNumber);
            }
            phone.close();
        } catch (Exception e) {
            ToastUtils.show(this, "获取联系人电话时出现错误!");
            return;
        }
        // Zero numbers gives a toast, one number fills the field directly, and two or more open a
        // chooser.
        if (phones.isEmpty()) {
            ToastUtils.show(this, "未找到该联系人得电话号码");
        } else if (phones.size() == 1) {
            mETPhone.setText(phones.getLast());
        } else {
            // Sized exactly to the list, so toArray fills this same array and the click listener
            // can index it by the tapped position; with three numbers, tapping the second sets
            // phoneList[1].
            final String[] phoneList = new String[phones.size()];
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(phones.toArray(phoneList), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mETPhone.setText(phoneList[which]);
                }

            });
            builder.show();
        }


    }

    public void onTMobileClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Dialog position 0, 1 or 2 sets both the visible label and the code stored in tmobile.
        builder.setItems(new String[]{"中国移动", "中国联通", "中国电信"}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        mTVTMobile.setText("中国移动");
                        tmobile = "yidong";
                        break;
                    case 1:
                        mTVTMobile.setText("中国联通");
                        tmobile = "liantong";
                        break;
                    case 2:
                        mTVTMobile.setText("中国电信");
                        tmobile = "dianxin";
                        break;
                }
            }

        });
        builder.show();
    }

    public void onPayClick(View v) {
        String phone = mETPhone.getText().toString();
        // Checks run in order and stop at the first failure: empty number, a number failing
        // StringUtils.isPhone, no carrier, then no amount.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(this, "请输入或选择电话号码!");
        } else if (!StringUtils.isPhone(phone)) {
            ToastUtils.show(this, "请输入正确的电话号码!");
        } else if (TextUtils.isEmpty(tmobile)) {
            ToastUtils.show(this, "选择运营商!");
        } else if (TextUtils.isEmpty(money)) {
            ToastUtils.show(this, "请选择充值金额!");
        } else {
            Intent intent = new Intent();
            intent.setClass(this, PosSelectActivity_.class);
            // Request code 2 makes onActivityResult pass the chosen reader type on to
            // toScanDevice.
            startActivityForResult(intent, 2);
        }


    }

}
