/*
 * Runs one card-swipe screen. It asks the POS device layer over EventBus to start or cancel a
 * swipe, and it listens for device events, acting only on those whose postype matches its own.
 * Card data read by the device is stored on the SwipeCardInfo passed in. For type 5 (a balance
 * query) that record goes straight back to the caller. For other types a signature is collected
 * first, then one of four payment requests is chosen by type. Registration with EventBus happens
 * in init, before any device event can arrive. onDestroy unregisters and deletes the signature
 * file. All four payment requests handle the reply the same way: a progress dialog while running,
 * then a failure prompt or a jump to the sales slip screen.
 */
package com.cyvidor.hongdapay.activities;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvidor.hongdapay.ActivityManager;
import com.cyvidor.hongdapay.common.LogUtils;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.DialogBase;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.eventbuses.POSDeviceEvent;
import com.cyvidor.hongdapay.eventbuses.POSDeviceHandleEvent;
import com.cyvidor.hongdapay.models.CardInfo;
import com.cyvidor.hongdapay.models.Result.CollectionResult;
import com.cyvidor.hongdapay.models.SwipeCardInfo;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.BasicResult;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.cyvidor.hongdapay.widgets.password.DialogWidget;
import com.cyvidor.hongdapay.widgets.password.PayPasswordView;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;
import com.orhanobut.dialogplus.DialogPlus;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 刷卡页面
 */
@EActivity(R.layout.activity_slot_card)
public class SlotCardActivity extends BaseActivity {
    /**
     * mTVSwipeStatus is rewritten by each device event and user action, so it always shows the
     * latest swipe stage. mETCollectionMoney only shows the amount taken from data.
     */
    @ViewById
    TextView mTVSwipeStatus, mETCollectionMoney,mTVSwipeCardDes;
    /**
     * Swipe record supplied by the caller. Card info, the signature path and the choice of request
     * all live on this one object, and it is the object returned or forwarded. Its type selects
     * the mode: 5 is a query, 1 to 4 pick the payment request in onActivityResult.
     */
    @Extra
    SwipeCardInfo data;
    /**
     * Device type tag. It is attached to every handle event sent from here, and device events
     * carrying a different postype are ignored in onEventMainThread.
     */
    @Extra
    int postype;
    @ViewById
    Button mBtnSubmit;
    @ViewById
    View mTVSwipeCardMoney;
    /**
     * Password dialog currently open, or null. enterPassword closes any existing one before
     * creating a new one, so at most one is shown.
     */
    private DialogWidget mDialogWidget;

    /**
     * Fills in the amount and, for type 5, switches the labels to query wording. INVISIBLE hides
     * the amount view but keeps its space in the layout. Registration comes before the delayed
     * swipe request, so the device's replies to that request have a receiver.
     */
    @AfterViews
    public void init() {
        mETCollectionMoney.setText(data.getMoney());
        if (data.getType() == 5) {
            mTVSwipeCardDes.setText("余额查询");
            mTVSwipeCardMoney.setVisibility(View.INVISIBLE);
            mBtnSubmit.setText("确认查询");
        }
        EventBus.getDefault().register(this);
        // The first 20005 request is posted after 1000 ms on the main looper, unless the screen
        // was left by then. It carries the whole swipe record, while the exit paths send only the
        // amount.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    EventBus.getDefault().post(new POSDeviceHandleEvent<>(POSDeviceHandleEvent.ACTION_SWIPE_CARD, data, postype));
                }
            }
        }, 1000);
    }

    /**
     * Title bar right button: tells the device to cancel the swipe, then unwinds the activity
     * stack to MainActivity_.
     */
    @Override
    public void onRightClick(View v) {
        EventBus.getDefault().post(new POSDeviceHandleEvent<>(POSDeviceHandleEvent.ACTION_CANCEL_SWIPE_CARD, data.getMoney(), postype));
        ActivityManager.getInstance().finishToActivity(MainActivity_.class, false);
    }

    /**
     * Title bar back: the base handling runs first, then the device is told to cancel so it stops
     * waiting for a card.
     */
    @Override
    public void onBackClick(View v) {
        super.onBackClick(v);
        EventBus.getDefault().post(new POSDeviceHandleEvent<>(POSDeviceHandleEvent.ACTION_CANCEL_SWIPE_CARD, data.getMoney(), postype));
    }

    /**
     * Hardware back does the same as onBackClick: base handling first, then the cancel event.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventBus.getDefault().post(new POSDeviceHandleEvent<>(POSDeviceHandleEvent.ACTION_CANCEL_SWIPE_CARD, data.getMoney(), postype));
    }

    /**
     * Unregistering stops device events from reaching a destroyed activity. The signature image
     * whose path was stored on data is then removed if a path is set, and the result of delete is
     * not checked.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (data != null && !TextUtils.isEmpty(data.getSignature())) {
            File signatureFile = new File(data.getSignature());
            signatureFile.delete();
        }
    }

    /**
     * Requests a fresh swipe with the current record, then clears the stored card info. Until a
     * new ACTION_SWIPE_SUCCESSFUL arrives, onSlotCardClick refuses to continue.
     */
    public void onReSwipClick(View v) {
        EventBus.getDefault().post(new POSDeviceHandleEvent<>(POSDeviceHandleEvent.ACTION_SWIPE_CARD, data, postype));
        data.setCardInfo(null);
        mTVSwipeStatus.setText("请求重新刷卡!");
    }

    /**
     * EventBus calls this method on the main thread because of its onEventMainThread name, so
     * views are updated directly. Only a successful swipe writes card info. Cancel, failure,
     * disconnect and the read events leave any card info already stored untouched.
     */
    public void onEventMainThread(POSDeviceEvent event) {
        if (event.getPostype() == postype) {
            if (event.getAction() == POSDeviceEvent.ACTION_SWIPE_SUCCESSFUL) {
                // The event payload is cast to CardInfo. Once it is set, the submit button goes on
                // to return the record or ask for a signature.
                data.setCardInfo((CardInfo) event.getData());
                String hint;
                if (data.getType() == 5) {
                    hint = "刷卡成功，请确认查询!";
                } else {
                    hint = "刷卡成功，请确认收款!";
                }
                mTVSwipeStatus.setText(hint);
                ToastUtils.show(getApplicationContext(), hint);
            } else if (event.getAction() == POSDeviceEvent.ACTION_SWIPE_CANCEL) {
                ToastUtils.show(this, "用户取消刷卡");
                mTVSwipeStatus.setText("用户已取消刷卡!");
            } else if (event.getAction() == POSDeviceEvent.ACTION_SWIPE_FAILED) {
                // For a failed swipe the payload's toString is shown as the message.
                ToastUtils.show(this, event.getData().toString());
                mTVSwipeStatus.setText("刷卡失败!");
            } else if (event.getAction() == POSDeviceEvent.ACTION_ENTERED_PASSWORD) {
                // The device is waiting for a PIN. The dialog opened here sends the entered
                // password back through ACTION_ENTER_PASSWORD.
                enterPassword();
            } else if (event.getAction() == POSDeviceEvent.ACTION_DEVICE_DISCONNECTED) {
                ToastUtils.show(this, "设备断开连接，请重新刷卡!");
            } else if (event.getAction() == POSDeviceEvent.ACTION_WAIT_FOR_CARD) {
                ToastUtils.show(this, "正在等待刷卡，请刷卡!");
                mTVSwipeStatus.setText("正在等待刷卡，请刷卡!");
            }else if (event.getAction() == POSDeviceEvent.ACTION_READ_CARD_SUCCESSFUL) {
                mTVSwipeStatus.setText(R.string.hint_slot_card_read_data);
            } else if (event.getAction() == POSDeviceEvent.ACTION_READ_CARD_FAILED) {
                // For a failed read, the payload's text replaces the status line instead of being
                // toasted.
                mTVSwipeStatus.setText(event.getData().toString());
            }
        }
    }


    /**
     * 输入密码进行刷卡下一步操作
     */
    private void enterPassword() {
        // setMoney gets true for every type except 5, so a query and a payment are passed to the
        // view differently, together with the amount.
        PayPasswordView view = new PayPasswordView(this);
        view.setMoney(data.getType() != 5,data.getMoney());
        view.setOnPayListener(new PayPasswordView.OnPayListener() {
            @Override
            public void onSurePay(String password) {
                // The dialog is dismissed and the field cleared before the password is posted, so
                // the next PIN request starts from a new dialog.
                mDialogWidget.dismiss();
                mDialogWidget = null;
                EventBus.getDefault().post(new POSDeviceHandleEvent<>(POSDeviceHandleEvent.ACTION_ENTER_PASSWORD, password, postype));
            }

            @Override
            public void onCancelPay() {
                // Cancelling only updates the status text. Nothing is posted to the device.
                mDialogWidget.dismiss();
                mDialogWidget = null;
                mTVSwipeStatus.setText("用户取消输入支付密码!");
            }
        });
        // A dialog left open by an earlier PIN request has its cancel listener cleared before it
        // is dismissed and replaced.
        if (mDialogWidget != null) {
            mDialogWidget.setOnCancelListener(null);
            mDialogWidget.dismiss();
            mDialogWidget = null;
        }
        mDialogWidget = new DialogWidget(this, view);
        if (!mDialogWidget.isShowing()) {
            mDialogWidget.show();
        }
    }

    /**
     * Stops with a toast while no card info is stored. With card info, type 5 returns the record
     * under key "data" with RESULT_OK and finishes. Every other type opens the signature screen
     * with request code 1, and its answer arrives in onActivityResult.
     */
    public void onSlotCardClick(View v) {
        if (data == null || data.getCardInfo() == null) {
            ToastUtils.show(this, "请先刷卡~");
        } else {
            if (data.getType() == 5) {
                Intent resultData = new Intent();
                resultData.putExtra("data", data);
                setResult(RESULT_OK, resultData);
                finish();
            } else {
            SignatureActivity_.intent(SlotCardActivity.this)
                    .startForResult(1);
        }
    }
    }

    /**
     * The request code is not checked. On RESULT_OK the path returned under "data" becomes the
     * signature, and the request is picked by type: 1 collection, 2 credit card repayment, 3 phone
     * top-up, 4 Q coin top-up. Any other type sends nothing. The parameter named data hides the
     * field, which is why the field is written as this.data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String path = data.getStringExtra("data");
            this.data.setSignature(path);
            if (this.data.getType() == 1) {
                collection();
            } else if (this.data.getType() == 2) {
                creditCardRepayment();
            } else if (this.data.getType() == 3) {
                phonePay();
            } else if (this.data.getType() == 4) {
                qqPay();
            }
        } else {
            ToastUtils.show(this, "未能获取定到用户签名");
        }
    }

    /**
     * Q币充值
     */
    public void qqPay() {
        // Sends the Q coin type, count and account, then the amount, the card fields captured by
        // the swipe, postype and the signature path.
        final Api api = new Api();
        api.qcoinspay(
                this.data.getPayQQType(),
                this.data.getPayQQCount(),
                this.data.getPayQQ(),
                this.data.getCardInfo().getPAN(),
                this.data.getMoney(),
                this.data.getCardInfo().getKsn(),
                this.data.getCardInfo().getPinblock(),
                this.data.getCardInfo().getEncTrack2(),
                this.data.getCardInfo().getEncTrack3(),
                this.data.getCardInfo().getData55(),
                this.data.getCardInfo().getMac(),
                this.data.getCardInfo().getSeriaNo(),
                this.data.getCardInfo().getExpiryDate(),
                postype,
                this.data.getSignature(),
                new HttpListener<String>() {
                    // Each request's listener owns its own dialog: created in onStart and released
                    // in onEnd.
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
                        // If the server marks the reply successful but trandstatus is 1, a failure
                        // prompt is shown, and its confirm still leads to the sales slip. Any
                        // other trandstatus goes straight to the sales slip with the parsed result
                        // and the swipe record, then finishes. If the reply is not successful,
                        // only the server reason is toasted and this screen stays open.
                        CollectionResult result = BasicResult.parseResult(s, CollectionResult.class);
                        if (result.isSuccessful()) {
                            LogUtils.v(s);
                            if (result.getTrandstatus() == 1) {
                                showFailedDialog(result);
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(SlotCardActivity.this, SalesSlipActivity_.class);
                                intent.putExtra("data", result);
                                intent.putExtra("swipeCardInfo", data);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            ToastUtils.show(getApplicationContext(), result.getResultReason());
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, Response<String> response) {
                        super.onFailure(e, response);
                        // A network failure only shows a toast. The record keeps its card info and
                        // signature, and nothing is resent.
                        ToastUtils.show(getApplicationContext(), "请求失败!请检查网络是否正常~");
                    }

                    @Override
                    public void onEnd(Response<String> response) {
                        super.onEnd(response);
                        // onEnd follows both success and failure, so the dialog opened in onStart
                        // is closed for either outcome.
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                }
        );
    }

    /**
     * 手机充值
     */
    public void phonePay() {
        final Api api = new Api();
        // Phone top-up sends the phone number and its carrier first, then the amount, the card
        // fields, postype and the signature. The reply is handled exactly as in qqPay.
        api.phonepay(
                this.data.getPayPhone(),
                this.data.getPayPhoneBusiness(),
                this.data.getCardInfo().getPAN(),
                this.data.getMoney(),
                this.data.getCardInfo().getKsn(),
                this.data.getCardInfo().getPinblock(),
                this.data.getCardInfo().getEncTrack2(),
                this.data.getCardInfo().getEncTrack3(),
                this.data.getCardInfo().getData55(),
                this.data.getCardInfo().getMac(),
                this.data.getCardInfo().getSeriaNo(),
                this.data.getCardInfo().getExpiryDate(),
                postype,
                this.data.getSignature(),
                new HttpListener<String>() {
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
                        CollectionResult result = BasicResult.parseResult(s, CollectionResult.class);
                        if (result.isSuccessful()) {
                            LogUtils.v(s);
                            if (result.getTrandstatus() == 1) {
                                showFailedDialog(result);
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(SlotCardActivity.this, SalesSlipActivity_.class);
                                intent.putExtra("data", result);
                                intent.putExtra("swipeCardInfo", data);
                                startActivity(intent);
                                finish();
                            }
                        } else {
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
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                }
        );
    }

    /**
     * 信用卡还款
     */
    public void creditCardRepayment() {
        final Api api = new Api();
        // Credit card repayment puts the swiped PAN first, followed by the getPayCard number and
        // the amount. getPayCardBankName goes after the MAC. The reply is handled exactly as in
        // qqPay.
        api.creditpay(
                this.data.getCardInfo().getPAN(),
                this.data.getPayCard(),
                this.data.getMoney(),
                this.data.getCardInfo().getKsn(),
                this.data.getCardInfo().getPinblock(),
                this.data.getCardInfo().getEncTrack2(),
                this.data.getCardInfo().getEncTrack3(),
                this.data.getCardInfo().getData55(),
                this.data.getCardInfo().getMac(),
                this.data.getPayCardBankName(),
                this.data.getCardInfo().getSeriaNo(),
                this.data.getCardInfo().getExpiryDate(),
                postype,
                this.data.getSignature(),
                new HttpListener<String>() {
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
                        // Same branching as qqPay: trandstatus 1 gives the failure prompt, any
                        // other value opens the sales slip.
                        CollectionResult result = BasicResult.parseResult(s, CollectionResult.class);
                        if (result.isSuccessful()) {
                            LogUtils.v(s);
                            if (result.getTrandstatus() == 1) {
                                showFailedDialog(result);
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(SlotCardActivity.this, SalesSlipActivity_.class);
                                intent.putExtra("data", result);
                                intent.putExtra("swipeCardInfo", data);
                                startActivity(intent);
                                finish();
                            }
                        } else {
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
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                }
        );
    }

    /**
     * 收款
     */
    private void collection() {
        final Api api = new Api();
        // Collection is the only request that starts with the amount and passes the rate from the
        // record. The reply is handled as in the other three.
        api.collection(this.data.getMoney(), this.data.getCardInfo().getKsn(),
                this.data.getCardInfo().getPAN(), this.data.getCardInfo().getPinblock(),
                this.data.getCardInfo().getEncTrack2(), this.data.getCardInfo().getEncTrack3(),
                this.data.getCardInfo().getData55(), this.data.getCardInfo().getSeriaNo(),
                this.data.getCardInfo().getExpiryDate(), this.data.getCardInfo().getMac(),
                this.data.getRate(), postype, this.data.getSignature(), new HttpListener<String>() {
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
                        CollectionResult result = BasicResult.parseResult(s, CollectionResult.class);
                        if (result.isSuccessful()) {
                            LogUtils.v(s);
                            if (result.getTrandstatus() == 1) {
                                showFailedDialog(result);
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(SlotCardActivity.this, SalesSlipActivity_.class);
                                intent.putExtra("data", result);
                                intent.putExtra("swipeCardInfo", data);
                                startActivity(intent);
                                finish();
                            }
                        } else {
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
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                }
        );
    }

    /**
     * 展示失败提示框
     */
    private void showFailedDialog(final CollectionResult result) {
        // Shows the server's reason in a centered prompt. Confirm still opens the sales slip with
        // the result and the swipe record and finishes this screen. The close callback adds no
        // action, so the user stays here.
        final DialogBase dialog = new DialogBase(this, R.layout.dialogplus_prompt,
                DialogPlus.Gravity.CENTER);
        dialog.setTitle(R.string.prompt);
        TextView mTVMessage = (TextView) dialog.findViewById(R.id.mTVMessage);
        mTVMessage.setText(result.getResultReason());
        dialog.setOnButtonClickListener(new DialogBase.OnButtonClickListener() {
            @Override
            public void onCloseClick(DialogBase dialog) {
            }

            @Override
            public void onComfirmClick(DialogBase dialogBase) {
                Intent intent = new Intent();
                intent.setClass(SlotCardActivity.this, SalesSlipActivity_.class);
                intent.putExtra("data", result);
                intent.putExtra("swipeCardInfo", data);
                startActivity(intent);
                finish();
            }
        });
        dialog.setButtonText("确定", "取消");
        dialog.show();
    }
}
