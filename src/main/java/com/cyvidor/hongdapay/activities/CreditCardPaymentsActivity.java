/*
 * Runs the credit card repayment flow inside one fragment container. The container shows a card
 * list, a card's payment details, or a manager view opened by the title bar's right button.
 * inManager records when the manager is showing, so both back paths return to the list instead of
 * leaving. Repayment follows the same device steps as collection: picker (request 1), scanner by
 * type (request 2), then the card-slot screen with the amount taken from the details fragment.
 */
package com.cyvidor.hongdapay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cyvidor.hongdapay.activities.fragments.CreditCardListFragment;
import com.cyvidor.hongdapay.activities.fragments.CreditCardManagerFragment;
import com.cyvidor.hongdapay.activities.fragments.CreditCardPaymentsDetailsFragment;
import com.cyvidor.hongdapay.activities.fragments.CreditCardListFragment_;
import com.cyvidor.hongdapay.activities.fragments.CreditCardManagerFragment_;
import com.cyvidor.hongdapay.activities.fragments.CreditCardPaymentsDetailsFragment_;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.CreditCard;
import com.cyvidor.hongdapay.widgets.NavigationView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_credit_card_payments)
public class CreditCardPaymentsActivity extends BaseActivity {
    /**
     * Request code for adding a card, kept apart from the 1 and 2 used by the device steps.
     */
    public final int REQUEST_CODE_ADD_CREDIT_CARD = 100;

    @ViewById
    NavigationView mTitleView;

    @ViewById
    ListView mListView;

    private CreditCardPaymentsDetailsFragment mCreditDetailsFragment;

    private CreditCardListFragment mCreditCardListFragment;

    private CreditCard mCreditCard;

    private boolean inManager = false;

    private int posgenre;

    @AfterViews
    public void init() {
        // The right button stays hidden until toCreditDetail sets mCreditCard, which onRightClick
        // passes to the manager.
        mTitleView.setRightVisible(false);

        // The list fragment is created once. toList and both back handlers show this same instance
        // again.
        mCreditCardListFragment = new CreditCardListFragment_();
        replaceFragment(R.id.mFragmentContainer, mCreditCardListFragment);
    }

    public void toList() {
        mTitleView.setRightVisible(false);
        replaceFragment(R.id.mFragmentContainer, mCreditCardListFragment);
        inManager = false;
    }

    public void toCreditDetail(CreditCard creditCard) {
        // Keeps the card for the manager view. A new details fragment receives the card under the
        // "data" argument.
        mCreditCard = creditCard;
        mCreditDetailsFragment = new CreditCardPaymentsDetailsFragment_();
        Bundle args = new Bundle();
        args.putParcelable("data", creditCard);
        mCreditDetailsFragment.setArguments(args);
        replaceFragment(R.id.mFragmentContainer, mCreditDetailsFragment);
        mTitleView.setRightVisible(true);
    }

    public void onAddCreditCardClick(View v) {
        startActivityForResult(new Intent(this, AddCreditCardActivity_.class), REQUEST_CODE_ADD_CREDIT_CARD);
    }

    @Override
    public void onRightClick(View v) {
        CreditCardManagerFragment managerFragment = new CreditCardManagerFragment_();
        Bundle args = new Bundle();
        args.putParcelable("data", mCreditCard);
        managerFragment.setArguments(args);
        replaceFragment(R.id.mFragmentContainer, managerFragment);

        mTitleView.setRightVisible(false);

        inManager = true;
    }

    public void onItemClick(View v) {

    }

    @Override
    public void onBackClick(View v) {
        // From the manager, back restores the list and hides the right button. From anywhere else,
        // including the details view, it falls through to the base behaviour.
        if (inManager) {
            replaceFragment(R.id.mFragmentContainer, mCreditCardListFragment);
            mTitleView.setRightVisible(false);
            inManager = false;
        } else {
            super.onBackClick(v);
        }
    }

    @Override
    public void onBackPressed() {
        if (inManager) {
            replaceFragment(R.id.mFragmentContainer, mCreditCardListFragment);
            mTitleView.setRightVisible(false);
            inManager = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_ADD_CREDIT_CARD) {
                // A newly added card reloads the list.
                mCreditCardListFragment.refresh();
            } else if (requestCode == 1) {
                int type = data.getIntExtra("type", 1);
                toScanDevice(type);
            } else if (requestCode == 2) {
                Intent intent = new Intent();
                intent.setClass(this, SlotCardActivity_.class);
                // The amount is read from the details fragment, so this step depends on
                // toCreditDetail having created it.
                intent.putExtra("money", mCreditDetailsFragment.getMoney());
                intent.putExtra("postype", posgenre);
                startActivity(intent);
            }
        }
    }

    /**
     * Type 1, 2 or 3 opens the matching scanner with request code 2. The type is stored in
     * posgenre either way.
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

    public void onRepaymentClick(View view)
    {
        // Opens the device picker; the flow continues in onActivityResult under request code 1.
        startActivityForResult(new Intent(this, PosSelectActivity_.class), 1);
    }
}
