/*
 * Lists the user's credit cards and passes a tapped card to the host CreditCardPaymentsActivity.
 * The inflated root view is cached in a field, and later onCreateView calls return that same view
 * after detaching it from any old parent. After the views are bound, init creates the adapter,
 * sets the click listener and loads the cards from the server. refresh empties the adapter and
 * loads again, and update lets the host change one card in place. Each change to the adapter is
 * followed by notifyDataSetChanged so the ListView redraws.
 */
package com.cyvidor.hongdapay.activities.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvidor.hongdapay.activities.CreditCardPaymentsActivity;
import com.cyvidor.hongdapay.adapters.CreditCardAdapter;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.models.CreditCard;
import com.cyvidor.hongdapay.models.Result.CreditCardResult;
import com.cyvidor.hongdapay.models.User;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.BasicResult;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 信用卡列表
 */
@EFragment public class CreditCardListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * The view inflated on the first onCreateView call. It is reused on every later call.
     */
    private View root;
    /**
     * The host activity, captured only on the first onCreateView call together with the inflation.
     */
    private Context ctx;
    /**
     * Created in init. add, remove, update, refresh and the load reply all assume init has already
     * run.
     */
    private CreditCardAdapter mCreditCardAdapter;
    @ViewById ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // First call: inflate and cache the view. Later calls skip inflation and reuse the cached
        // root.
        if(root == null){
            ctx = getActivity();
            root = inflater.inflate(R.layout.fragment_credit_card_list, container, false);
        }else{
            // A cached view may still be attached to an earlier container. Android throws if a
            // view that already has a parent is added again, so it is detached first.
            ViewGroup parent = (ViewGroup)root.getParent();
            if(parent != null){
                parent.removeView(root);
            }
        }
        return root;
    }

    /**
     * Runs after mListView is bound, so the adapter and click listener can be set before the first
     * load.
     */
    @AfterViews public void init(){
        mCreditCardAdapter = new CreditCardAdapter();
        mListView.setAdapter(mCreditCardAdapter);
        mListView.setOnItemClickListener(this);
        loadData();
    }

    private void add(CreditCard data) {
        mCreditCardAdapter.add(data);
        mCreditCardAdapter.notifyDataSetChanged();
    }

    private void remove(CreditCard data) {
        mCreditCardAdapter.remove(data);
        mCreditCardAdapter.notifyDataSetChanged();
    }

    /**
     * Public so the host can replace a card's row after it changes elsewhere. The adapter's update
     * decides which row matches.
     */
    public void update(CreditCard data) {
        mCreditCardAdapter.update(data);
        mCreditCardAdapter.notifyDataSetChanged();
    }

    /**
     * Clears before loading because the reply handler uses addAll. The cleared rows disappear on
     * screen once the reply's notifyDataSetChanged runs.
     */
    public void refresh() {
        mCreditCardAdapter.clear();
        loadData();
    }

    private void loadData(){
        Api api = new Api();
        // Asks the server for every card registered to the logged-in user's phone.
        api.showcreditcard(User.load().getPhone(), new HttpListener<String>() {

            private ProgressDialog mProgressDialog;

            @Override public void onStart(AbstractRequest<String> request) {
                super.onStart(request);
                // The dialog is bound to the request in onStart and dismissed in onEnd.
                mProgressDialog = ProgressDialog.show(ctx);
                mProgressDialog.setBindRequest(request);
            }

            @Override public void onSuccess(String s, Response<String> response) {
                super.onSuccess(s, response);
                CreditCardResult result = BasicResult.parseResult(s, CreditCardResult.class);
                if (result.isSuccessful()) {
                    // addAll appends to what the adapter already holds. Loading twice without the
                    // clear in refresh would show each card twice, for example three cards as six
                    // rows.
                    mCreditCardAdapter.addAll(result.getResultlist());
                    mCreditCardAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.show(ctx, result.getResultReason());
                }
            }

            @Override public void onFailure(HttpException e, Response<String> response) {
                super.onFailure(e, response);
                ToastUtils.show(ctx, "请求失败!请检查网络是否正常~");
            }

            @Override public void onEnd(Response<String> response) {
                super.onEnd(response);
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter directly. The cast requires the row's context to be a
        // CreditCardPaymentsActivity, and inside any other activity it throws ClassCastException.
        CreditCard creditCard = mCreditCardAdapter.getItem(position);
        ((CreditCardPaymentsActivity)view.getContext()).toCreditDetail(creditCard);
    }
}
