/*
 * Looks up a row's child by id, checking the row's cache first and calling findViewById only on a
 * miss. The result is cast to whatever type the caller expects, so a wrong type fails with
 * ClassCastException at the call site.
 */
package com.cyvidor.hongdapay.utils;

import android.util.SparseArray;
import android.view.View;

import com.cyvidor.hongdapay.ddpay.R;

/**
 * Caches a row's child views in a SparseArray kept in the row's R.id.ViewHolderTagKey tag, the
 * same cache BasicAdapter.getViewFromViewHolder uses, so findViewById runs once per id per row.
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // The tag under this key must hold only this SparseArray; anything else there fails the
        // cast.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag(R.id.ViewHolderTagKey);
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(R.id.ViewHolderTagKey, viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            // A missing id gives null, and the cache cannot tell a stored null from a miss, so
            // that search repeats on every call.
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
