/*
 * Shows a merchant's submitted authentication details and review status from the
 * MerchantsinfoResult passed as a fragment argument. After the views are bound, init copies each
 * field into its TextView, picks the status label and description from the audit code, and decides
 * whether the re-apply button appears. Tapping that button opens the first step of the merchant
 * application flow.
 */
package com.cyvidor.hongdapay.activities.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyvidor.hongdapay.activities.AuthReplyForCommercialTenantStep1Activity_;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.Result.MerchantsinfoResult;
import com.cyvidor.hongdapay.widgets.NavigationView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_shop_auth)
public class ShopAuthFragment extends Fragment {

    @ViewById
    TextView mTVBusinessName;
    @ViewById
    TextView mTVBusinessAddress;
    @ViewById
    TextView mTVFirmScreenName;
    @ViewById
    TextView mTVFirmOpenBank;
    @ViewById
    TextView mTVCorporateCard;
    @ViewById
    NavigationView mTitleView;
    /**
     * Comes from the fragment arguments; when it is null, init leaves every view with its layout
     * defaults.
     */
    @FragmentArg
    MerchantsinfoResult data;
    @ViewById
    TextView mETRealName;
    @ViewById
    TextView mETIdentifyCardId;
    @ViewById
    TextView mTVOpenBank;
    @ViewById
    TextView mTVPersonalCard;
    @ViewById
    TextView mTVCompanyName;
    @ViewById
    TextView mTVCompanyAddress;
    @ViewById
    View mBtnAuthAgain;
    @ViewById
    TextView mAuthStatusDesc;
    @ViewById
    TextView mTVAuthStatus;

    /**
     * Runs after AndroidAnnotations has injected the view fields, so they are already bound here.
     */
    @AfterViews
    public void init() {
        if (data != null) {
            mETRealName.setText(data.getRealname());
            mETIdentifyCardId.setText(data.getIdnumber());
            mTVOpenBank.setText(data.getOpenbank());
            mTVPersonalCard.setText(data.getPersonalcard());
            mTVCompanyName.setText(data.getFirmname());
            mTVCompanyAddress.setText(data.getRegaddress());
            mTVBusinessName.setText(data.getBusinessname());
            mTVBusinessAddress.setText(data.getBusinessaddress());
            mTVFirmScreenName.setText(data.getFirmscreenname());
            mTVFirmOpenBank.setText(data.getFirmopenbank());
            mTVCorporateCard.setText(data.getCorporatecard());
            // Audit 0 and 1 each set a fixed label and a description resource. Any other value
            // shows a third label and puts the server's back reason on a new line below the
            // description.
            if(data.getAudit() == 0){
                mTVAuthStatus.setText("审核中");
                mAuthStatusDesc.setText(R.string.authenticationing);
            }else if(data.getAudit() == 1){
                mTVAuthStatus.setText("已审核");
                mAuthStatusDesc.setText(R.string.authentication_pass);
            }else{
                mTVAuthStatus.setText("审核失败");
                mAuthStatusDesc.setText(R.string.authentication_failed);
                mAuthStatusDesc.append("\n");
                mAuthStatusDesc.append(data.getBackreason());
                mBtnAuthAgain.setVisibility(View.VISIBLE);
            }
            mTitleView.setRightVisible(false);
            // This check decides the button's final state: audit 2 shows it and everything else
            // hides it. So an audit of 3 gets the failure text from the branch above but no
            // button.
            if(data.getAudit() == 2){
                mBtnAuthAgain.setVisibility(View.VISIBLE);
            }else {
                mBtnAuthAgain.setVisibility(View.GONE);
            }
        }
    }

    @Click(R.id.mBtnAuthAgain)
    public void onAuthAgainClick(){
        // An explicit intent with no extras, so the application flow starts without the current
        // merchant data.
        Intent intent = new Intent();
        intent.setClass(getActivity(), AuthReplyForCommercialTenantStep1Activity_.class);
        startActivity(intent);
    }
}
