/*
 * Shows a real-name authentication record passed in as the data fragment argument: name, ID number
 * and a status taken from the audit code. Audit 0 reads as under review and 1 as approved. Any
 * other value reads as failed, with the returned reason appended. Only audit 2 leaves the
 * re-authenticate button visible, and that button opens the first authentication step.
 */
package com.cyvidor.hongdapay.activities.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyvidor.hongdapay.activities.AutonymAuthenticationStep1Activity_;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.Result.MerchantsinfoResult;
import com.cyvidor.hongdapay.widgets.NavigationView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_autony_auth_status)
public class AutonyAuthStatusFragment extends Fragment {

    @ViewById
    TextView mETRealName;

    @ViewById
    TextView mETIdentifyCardId;

    @ViewById
    TextView mTVAuthStatus;

    @ViewById
    TextView mAuthStatusDesc;

    @ViewById
    View mBtnAuthAgain;

    @ViewById
    NavigationView mTitleView;

    @FragmentArg
    MerchantsinfoResult data;

    @AfterViews
    public void init() {

        // With no argument, every view keeps its layout default.
        if (data == null) {
            return;
        }

        mETRealName.setText(data.getRealname());

        String identifyCardId = data.getIdnumber();
        mETIdentifyCardId.setText(identifyCardId);

        if (data.getAudit() == 0) {
            mTVAuthStatus.setText("审核中");
            mAuthStatusDesc.setText(R.string.authenticationing);

            // The title view's right item is hidden in all three branches.
            mTitleView.setRightVisible(false);
        } else if (data.getAudit() == 1) {
            mTVAuthStatus.setText("已审核");
            mAuthStatusDesc.setText(R.string.authentication_pass);

            mTitleView.setRightVisible(false);
        } else {
            // Every code other than 0 or 1 lands here, including negatives and values above 2.
            mTVAuthStatus.setText("审核失败");
            mAuthStatusDesc.setText(R.string.authentication_failed);
            // The back reason is appended on its own line below the failure text.
            mAuthStatusDesc.append("\n");
            mAuthStatusDesc.append(data.getBackreason());

            mBtnAuthAgain.setVisibility(View.VISIBLE);

            mTitleView.setRightVisible(false);
        }

        //设置"重新认证"按钮的可见性
        if (data.getAudit() == 2) {
            mBtnAuthAgain.setVisibility(View.VISIBLE);
        } else {
            // For audit 3 the failed branch above made the button visible, and this line hides it
            // again. Only audit 2 ends with the button shown.
            mBtnAuthAgain.setVisibility(View.GONE);
        }
    }

    @Click({R.id.mBtnAuthAgain})
    public void onAuthAgainClick() {
        Intent intent = new Intent();
        // Starts the generated step-one activity. The fragment's host is left running.
        intent.setClass(getActivity(), AutonymAuthenticationStep1Activity_.class);
        startActivity(intent);
    }
}
