/*
 * Common base for the app's activities. onCreate locks the screen to portrait, registers the
 * activity with ActivityManager, signals app start to the push agent and sets up the shared image
 * loader once. Each lifecycle callback records its stage in mActivityStatus, which
 * isActivityRunning and isActivityForeground read. It also offers fragment replacement, a private
 * "cache" key-value store, and default handlers for the title bar's back and right buttons.
 */
package com.cyvidor.hongdapay.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;

import com.cyvidor.hongdapay.ActivityManager;
import com.cyvidor.hongdapay.HDPayApplication;
import com.cyvidor.hongdapay.utils.BitmapLoaderIniter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.PushAgent;

public class BaseActivity extends FragmentActivity {
    /**
     * Custom result codes for setResult. RESULT_FIRST_USER is 1, so these come out as 2 for add, 3
     * for delete, 4 for modify and 5 for error, clear of RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_ADD = RESULT_FIRST_USER + 1;
    public static final int RESULT_DELETE = RESULT_FIRST_USER + 2;
    public static final int RESULT_MODIFY = RESULT_FIRST_USER + 3;
    public static final int RESULT_ERROR = RESULT_FIRST_USER + 4;

    /**
     * Starts as UNINITIALIZED and follows the lifecycle callbacks below; each of them sets it only
     * after calling super.
     */
    private ActivityStatus mActivityStatus = ActivityStatus.UNINITIALIZED;

    private boolean isLucencyStatusBar = false;
    private int mStatusBarColor;

    /**
     * 状态
     */
    public enum ActivityStatus {
        UNINITIALIZED, CREATED, STARTED, RUNNING, PAUSED, STOPPED, FINISHED
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActivityManager.getInstance().addActivity(this);
        mActivityStatus = ActivityStatus.CREATED;
        PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
        mPushAgent.onAppStart();

        //初始化UIL
        if (!ImageLoader.getInstance().isInited()) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            BitmapLoaderIniter.init(this, ((HDPayApplication) getApplication()).LOCAL_IMAGE_CACER_PATH,
                    dm.widthPixels, dm.heightPixels);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mActivityStatus = ActivityStatus.STARTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityStatus = ActivityStatus.RUNNING;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityStatus = ActivityStatus.PAUSED;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mActivityStatus = ActivityStatus.STOPPED;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate; FINISHED then makes isActivityRunning
        // return false.
        ActivityManager.getInstance().finishActivity(this);
        mActivityStatus = ActivityStatus.FINISHED;
    }

    public HDPayApplication getHDPayApplication() {
        return (HDPayApplication) getApplication();
    }

    public void onBackClick(View view) {
        finish();
    }

    /**
     * Empty by default; subclasses override it to give the right title button an action.
     */
    public void onRightClick(View view) {

    }

    /**
     * True from onCreate until onDestroy, including while paused or stopped; false before creation
     * and after destruction.
     */
    public boolean isActivityRunning() {
        return mActivityStatus == ActivityStatus.CREATED
                || mActivityStatus == ActivityStatus.STARTED
                || mActivityStatus == ActivityStatus.RUNNING
                || mActivityStatus == ActivityStatus.PAUSED
                || mActivityStatus == ActivityStatus.STOPPED;
    }

    /**
     * True only between onResume and onPause.
     */
    public boolean isActivityForeground() {
        return mActivityStatus == ActivityStatus.RUNNING;
    }

    public Context getCurrentContext() {
        return this;
    }

    public void replaceFragment(int containerID, Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(containerID, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Writes synchronously with commit into the private "cache" preferences file that read also
     * uses; read returns null for a key that was never saved.
     */
    public void save(String key, String value) {
        SharedPreferences pref = getSharedPreferences("cache", MODE_PRIVATE);
        pref.edit().putString(key, value).commit();
    }

    public String read(String key) {
        SharedPreferences pref = getSharedPreferences("cache", MODE_PRIVATE);
        return pref.getString(key, null);
    }

}
