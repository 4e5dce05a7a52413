/*
 * Lists system notifications with pull-down refresh and pull-up paging, fetching pages from the
 * systeminfo API. The last parsed reply is kept to work out the next page number. Opening the
 * screen also rewrites the user's stored reminder value: 3 becomes 2 and 1 becomes 0.
 */
package com.cyvidor.hongdapay.activities;

import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyvidor.hongdapay.adapters.SystemNotifyAdapter;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.models.Result.SystemInfoResult;
import com.cyvidor.hongdapay.models.User;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.BasicResult;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_system_notify)
public class SystemNotifyActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    @ViewById
    PullToRefreshListView mListView;
    private SystemNotifyAdapter mSystemNotifyAdapter;
    /**
     * Last parsed reply. Its page and maxpage drive paging, and null means nothing has loaded yet.
     */
    private SystemInfoResult result;

    @AfterViews
    public void init() {
        mSystemNotifyAdapter = new SystemNotifyAdapter();
        mListView.setAdapter(mSystemNotifyAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);
        loadNotify(true);
        //更新提醒状态
        User user = User.load();
        // Any reminder value other than 3 or 1 is saved back unchanged.
        if(User.load().getRemind()==3){
            user.setRemind(2);
        }else if (User.load().getRemind()==1){
            user.setRemind(0);
        }
        user.save();
    }

    /**
     * With refresh true, page 1 is requested and the list is cleared when that reply succeeds.
     * With refresh false, the page after the last one is requested: page 2 of maxpage 5 asks for
     * 3. When page equals maxpage, a toast is shown and the pull indicator is stopped without any
     * request. Before any result exists, a pull-up also asks for page 1 but does not clear the
     * list.
     */
    private void loadNotify(boolean refresh) {
        int page = 1;
        if (!refresh && result!= null) {
            if (result.getPage() == result.getMaxpage()){
                ToastUtils.show(getApplicationContext(),"已是最后一页!");
                mListView.onRefreshComplete();
                return;
            }
            page = result.getPage() + 1;
        }
        Api api = new Api();
        api.systeminfo(page, new HttpListener<String>() {
            private ProgressDialog mProgressDialog;
            // Only the first load, before any result, shows the blocking dialog.
            private boolean firstLoad = result == null;

            @Override
            public void onStart(AbstractRequest<String> request) {
                super.onStart(request);
                if (firstLoad) {
                    mProgressDialog = ProgressDialog.show(getCurrentContext());
                    mProgressDialog.setBindRequest(request);
                }
            }

            @Override
            public void onSuccess(String s, Response<String> response) {
                super.onSuccess(s, response);
                // Every reply replaces the field, even an unsuccessful one, so the next page is
                // counted from whatever was parsed last.
                result = BasicResult.parseResult(s, SystemInfoResult.class);
                if (result.isSuccessful()) {
                    if(refresh){
                        mSystemNotifyAdapter.clear();
                    }
                    // An empty page that follows a refresh leaves the list empty, because the
                    // clear above has already run.
                    if (result.getResultlist() == null || result.getResultlist().isEmpty()) {
                        ToastUtils.show(getApplicationContext(),"已没有更多通知~");
                        return;
                    }
                    mSystemNotifyAdapter.addAll(result.getResultlist());
                } else {
                    ToastUtils.show(getApplicationContext(), result.getResultReason());
                }
            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                super.onFailure(e, response);
                ToastUtils.show(getApplicationContext(), "请求失败!请检查网络是否正常~");
            }

            // Runs after either outcome. It drops the dialog if one was shown, and
            // onRefreshComplete stops the pull indicator however the load was triggered.
            @Override
            public void onEnd(Response<String> response) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                firstLoad = false;
                mListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadNotify(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        loadNotify(false);
    }

    @Override
    public void onCompleteRefresh(PullToRefreshBase refreshView) {

    }
}
