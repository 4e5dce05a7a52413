/*
 * Shows settlement records in a pull-to-refresh list, one server page at a time. The last parsed
 * response is kept in a field so that pulling up asks for the page after it, while pulling down
 * reloads page 1 and replaces the list. A progress dialog shows only before the first response;
 * later loads rely on the list's own refresh indicator, which onEnd closes after every request.
 * Tapping a row opens its detail screen with the record as the "data" extra.
 */
package com.cyvidor.hongdapay.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyvidor.hongdapay.adapters.QSRecordAdapter;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.models.QSRecord;
import com.cyvidor.hongdapay.models.Result.QSRecordResult;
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

/**
 * 清算记录
 */
@EActivity(R.layout.activity_qs_record)
public class QSRecordActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	@ViewById
	PullToRefreshListView mRefreshListView;
	@ViewById
	TextView mTVEmpty;
	private QSRecordAdapter adapter;
	/**
	 * Latest parsed page, kept even when the server reports failure; its page number drives the
	 * next pull-up.
	 */
	private QSRecordResult result;

	@AfterViews
	public void init() {
		adapter = new QSRecordAdapter();
		mRefreshListView.setOnRefreshListener(this);
		mRefreshListView.setAdapter(adapter);
		mRefreshListView.setOnItemClickListener(this);
		loadData(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The refresh list reports positions one above the adapter index, hence the minus one.
		QSRecord record = adapter.getItem(position - 1);
		Intent intent = new Intent();
		intent.setClass(this, QSRecordDetailActivity_.class);
		intent.putExtra("data", record);
		startActivity(intent);
	}

	private void loadData(final boolean refresh) {
		int loadingPage = 1;
		// After page 2 has loaded, a pull-up asks for page 3; the first load and any pull-down ask
		// for page 1.
		if (!refresh && result != null) {
			loadingPage = result.getPage() + 1;
		}
		Api api = new Api();
		api.liquidation(loadingPage, new HttpListener<String>() {
			private ProgressDialog mProgressDialog;

			@Override
			public void onStart(AbstractRequest<String> request) {
				super.onStart(request);
				if (result == null) {
					mProgressDialog = ProgressDialog.show(getCurrentContext());
					mProgressDialog.setBindRequest(request);
				}
			}

			@Override
			public void onSuccess(String t, Response<String> response) {
				super.onSuccess(t, response);
				result = BasicResult.parseResult(t, QSRecordResult.class);
				// The list is cleared before success is checked, so a refresh the server rejects
				// leaves it empty with the reason shown.
				if (refresh)
					adapter.clear();
				if (result.isSuccessful()) {
					adapter.addAll(result.getResultlist());
				} else {
					ToastUtils.show(getApplicationContext(),
							result.getResultReason());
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
				// The empty notice follows the adapter after every outcome, including a network
				// failure.
				if (adapter.isEmpty())
					mTVEmpty.setVisibility(View.VISIBLE);
				else
					mTVEmpty.setVisibility(View.INVISIBLE);
				mRefreshListView.onRefreshComplete();
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}

			}
		});
	}

	@Override
	public void onCompleteRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(false);
	}
}
