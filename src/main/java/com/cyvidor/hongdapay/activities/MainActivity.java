/*
 * Home screen after login. On creation it finishes all other tracked activities, builds a left
 * sliding menu from the stored user and a grid of labels, and shows the first of four fragments.
 * It then prompts for real-name authentication when the user's audit value is 3, fetches base data
 * and starts an update check. Grid taps are routed by which grid raised them: the menu grid opens
 * other screens, and the service grid opens payment screens or swaps fragments. onResume and a
 * successful base-data reply both refresh the menu adapter and the payment fragment's red point.
 */
package com.cyvidor.hongdapay.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvidor.hongdapay.ActivityManager;
import com.cyvidor.hongdapay.HDPayApplication;
import com.cyvidor.hongdapay.activities.fragments.HongPaymentFragment;
import com.cyvidor.hongdapay.activities.fragments.HongPaymentFragment_;
import com.cyvidor.hongdapay.activities.fragments.HongTreasureFragment_;
import com.cyvidor.hongdapay.activities.fragments.ServiceWindowFragment_;
import com.cyvidor.hongdapay.activities.fragments.SmallCustomerServiceFragment_;
import com.cyvidor.hongdapay.adapters.MainMenuAdapter;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.DialogBase;
import com.cyvidor.hongdapay.models.User;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.MapResult;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.cyvidor.hongdapay.utils.Util;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.joooonho.SelectableRoundedImageView;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.dialogplus.DialogPlus;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;

import org.androidannotations.annotations.EActivity;

@EActivity
public class MainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Indexed by tab: 0 is HongPaymentFragment_, 1 ServiceWindowFragment_, 2
     * SmallCustomerServiceFragment_ and 3 HongTreasureFragment_. onTabClick and the service grid
     * index into it, and index 0 is cast to HongPaymentFragment.
     */
    private Fragment[] fragments = new Fragment[4];
    private SlidingMenu menu;
    private MainMenuAdapter mainMenuAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Same remove, finish-all, re-add order as the chooser screen, so the home screen becomes
        // the only tracked activity.
        ActivityManager.getInstance().removeActivity(this);
        ActivityManager.getInstance().finishAllActivity();
        ActivityManager.getInstance().addActivity(this);

        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        // With TOUCHMODE_NONE the menu cannot be swiped open from the content; only onMenuClick
        // and the back key toggle it.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        menu.setShadowDrawable(R.color.white);
        // 100dp is converted to pixels for the current density; that much of the content stays
        // visible while the menu is open.
        menu.setBehindOffset(Util.dip2px(getApplicationContext(), 100));
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        menu.setMenu(R.layout.layout_main_menu);

        // The header is filled once, from User.load(), so a stored user must exist before this
        // screen opens.
        SelectableRoundedImageView mIVUserLogo = (SelectableRoundedImageView) menu.findViewById(R.id.mIVUserLogo);
        ImageLoader.getInstance().displayImage(User.load().getHeadurl(), mIVUserLogo);
        TextView mTVUsername = (TextView) menu.findViewById(R.id.mTVUsername);
        mTVUsername.setText(User.load().getRealname());
        TextView mTVPhone = (TextView) menu.findViewById(R.id.mTVPhone);
        mTVPhone.setText(User.load().getPhone());

        GridView mGVMenuItems = (GridView) menu.findViewById(R.id.mGVMenuItems);
        // Labels come from the MainMenuItemLabels array; the positions 0 to 5 in onMenuItemClick
        // follow that array's order.
        mainMenuAdapter = new MainMenuAdapter(getResources().getStringArray(R.array.MainMenuItemLabels));
        mGVMenuItems.setAdapter(mainMenuAdapter);
        mGVMenuItems.setSelector(R.drawable.default_clickable_view_transparent);
        mGVMenuItems.setOnItemClickListener(this);

        fragments[0] = new HongPaymentFragment_();
        fragments[1] = new ServiceWindowFragment_();
        fragments[2] = new SmallCustomerServiceFragment_();
        fragments[3] = new HongTreasureFragment_();

        // The first fragment is shown at once, through the same replace-based swap the tabs use.
        updateFragment(fragments[0]);

        System.out.println("-----------------实名认证参数" + User.load().getAudit());
        // Only an audit value of exactly 3 brings up the authentication prompt; any other value
        // shows nothing.
        if (User.load().getAudit() == 3) {
            tsAuth();
        }
        loadBasicData();

        //umeng.download
        download_umeng();
    }

    //友盟下载监听
    UmengDownloadListener downloadListener = new UmengDownloadListener() {

        @Override
        public void OnDownloadUpdate(int progress) {
        }

        @Override
        public void OnDownloadStart() {
        }

        @Override
        public void OnDownloadEnd(int result, String file) {
        }

    };

    public void download_umeng() {
        // Checks for an app update on any network and lets the library show its own update dialog.
        // 设置是否要在wifi环境下才自动更新
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // 设置是否要自动弹出更新对话框
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.setDownloadListener(downloadListener);
        UmengUpdateAgent.setDialogListener(null);
        UmengUpdateAgent.update(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
        // Switches push back on each time the screen returns if it was disabled in the meantime.
        if (!mPushAgent.isEnabled()) {
            mPushAgent.enable();
        }

        // Redraws the menu and the payment fragment's red point each time the screen comes back to
        // the front.
        mainMenuAdapter.notifyDataSetChanged();
        ((HongPaymentFragment) fragments[0]).notifyRedPointChage();
    }

    /**
     * Centered prompt with the authentication hint; confirm opens the authentication status
     * screen, and close adds nothing beyond the dialog's own handling.
     */
    private void tsAuth() {
        final DialogBase dialog = new DialogBase(this, R.layout.dialogplus_prompt, DialogPlus.Gravity.CENTER);
        dialog.setTitle(R.string.prompt);

        TextView mTVMessage = (TextView) dialog.findViewById(R.id.mTVMessage);
        mTVMessage.setText(R.string.hint_auth);
        dialog.setOnButtonClickListener(new DialogBase.OnButtonClickListener() {
            @Override
            public void onComfirmClick(DialogBase dialogPlus) {
                System.out.println("----------点击确定");
                AutonymAuthenticationStatusActivity_.intent(getCurrentContext()).start();
            }

            @Override
            public void onCloseClick(DialogBase dialogPlus) {
            }
        });
        dialog.setButtonText("确定", "取消");
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open menu first and leaves the activity only when the menu is already
        // closed.
        if (menu.isMenuShowing()) {
            menu.toggle(true);
        } else {
            super.onBackPressed();
        }
    }

    public void onMenuClick(View v) {
        menu.toggle(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both grids share this listener; the one with id mGVServiceItems is routed to services,
        // and any other is treated as the menu.
        if (parent.getId() == R.id.mGVServiceItems) {
            onServiceItemClick(position);
        } else {
            onMenuItemClick(position);
        }
    }

    private void onMenuItemClick(int position) {
        switch (position) {
            case 0://实名认证
                AutonymAuthenticationStatusActivity_.intent(this).start();
                break;
            case 1:
                QSRecordActivity_.intent(this).start();
                break;
            case 2://绑定pos机
                PosIDBindActivity_.intent(this).start();
                break;
            case 3://帮助中心
                HelpActivity_.intent(this).start();
                break;
            case 4://系统通知
                SystemNotifyActivity_.intent(this).start();
                break;
            case 5://系统设置
                SettingsActivity_.intent(this).start();
                break;
            default:
                break;
        }
        // The menu is closed 500 ms after the tap, whatever the position, including positions that
        // open nothing.
        menu.postDelayed(new Runnable() {
            @Override
            public void run() {
                menu.showContent();
            }
        }, 500);
    }

    private void onServiceItemClick(int position) {
        switch (position) {
            case 0://信用卡还款
                CreditCardPaymentsActivity_.intent(this).start();
                break;
            case 1://手机充值
                PhoneRechargeActivity_.intent(this).start();
                break;
            case 2:
                BalanceActivity_.intent(this).start();
                break;
            case 3:
                // Positions 3 to 5 open nothing and only show a not-yet-available toast.
                ToastUtils.show(HDPayApplication.instance, "该功能尚未开放");
                break;
            case 4:
                ToastUtils.show(HDPayApplication.instance, "该功能尚未开放");
                break;
            case 5:
                ToastUtils.show(HDPayApplication.instance, "该功能尚未开放");
                break;
            case 6://小客服
                // Positions 6 and 7 swap the shown fragment in place instead of starting a screen.
                updateFragment(fragments[2]);
                break;
            case 7://宏宝
                updateFragment(fragments[3]);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void onTabClick(View v) {
        // Each tab view carries its fragment index as a tag, which must parse to 0 to 3; for
        // example, tag "2" shows fragments[2].
        int index = Integer.parseInt(v.getTag().toString());
        updateFragment(fragments[index]);
    }

    private void updateFragment(Fragment fragment) {

        FragmentManager mFragmentMgr = getFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentMgr.beginTransaction();
        fragmentTransaction.replace(R.id.mFragmentContainer, fragment);
        // commitAllowingStateLoss lets the swap go through even after the state has been saved, at
        // the cost that the change may not survive a restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void loadBasicData() {
        Api api = new Api();
        // On a successful result, seven base-data fields are copied into the stored user and
        // saved; any other outcome leaves the user unchanged.
        api.basedata(new HttpListener<String>() {
            @Override
            public void onSuccess(String s, Response<String> response) {
                MapResult result = MapResult.parseResult(s);
                if (result.isSuccessful()) {
                    User user = User.load();
                    user.setRolllist(result.getString("rolllist"));
                    user.setQcoinslist(result.getString("qcoinslist"));
                    user.setDatalogo(result.getString("datalogo"));
                    user.setRealbanklist(result.getString("realbanklist"));
                    user.setChoselist(result.getString("choselist"));
                    user.setPoslist(result.getString("poslist"));
                    user.setRemind(result.getIntValue("remind"));
                    user.save();

                    mainMenuAdapter.notifyDataSetChanged();
                    ((HongPaymentFragment) fragments[0]).notifyRedPointChage();
                }
            }
        });
    }
}
