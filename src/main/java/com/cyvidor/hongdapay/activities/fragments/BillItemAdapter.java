/*
 * Adapts Transaction items to list rows using the item_bill layout. No row field is filled from
 * the Transaction.
 */
package com.cyvidor.hongdapay.activities.fragments;

import android.view.View;
import android.view.ViewGroup;

import com.cyvidor.hongdapay.adapters.BasicAdapter;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.Transaction;

/**
 * 以一条条的账单listItem展示交易
 */
public class BillItemAdapter extends
		BasicAdapter<Transaction> {

	@Override
	public View buildView(int position, View v, ViewGroup parent,
			Transaction data) {
		// Only a missing row is inflated. A recycled row is returned as it is.
		if (v == null) {
			v = inflater(parent, R.layout.item_bill);
		}
		return v;
	}

}
