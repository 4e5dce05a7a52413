/*
 * Generic list adapter that holds items in an ArrayList and leaves row building to subclasses
 * through buildView. getView looks up the item and delegates to buildView. Subclasses inflate rows
 * with inflater and find children with getViewFromViewHolder. All mutators except the two
 * single-item add methods notify observers.
 */
package com.cyvidor.hongdapay.adapters;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyvidor.hongdapay.ddpay.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BasicAdapter<T> extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private ArrayList<T> datas = new ArrayList<>();

    public void add(T data) {
        datas.add(data);
    }

    public void add(int index, T data) {
        datas.add(index, data);
    }

    public void addAll(List<T> datas) {
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    public void addAll(int index, List<T> datas) {
        this.datas.addAll(index, datas);
        notifyDataSetChanged();
    }

    public void addAll(T... datas) {
        addAll(Arrays.asList(datas));
    }

    public void addAll(int index, T... datas) {
        addAll(index, Arrays.asList(datas));
    }

    public void remove(T data) {
        datas.remove(data);
        notifyDataSetChanged();
    }

    public void remove(int index) {
        datas.remove(index);
        notifyDataSetChanged();
    }

    /**
     * Replaces every element equal to data, not just the first. A null argument does nothing and
     * triggers no refresh.
     */
    public void update(T data) {
        if (data != null) {
            int j = getCount();
            for (int i = 0; i < j; i++) {
                if (data.equals(datas.get(i))) {
                    datas.set(i, data);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Ignores null data and any index at or past the end. A negative index still reaches
     * ArrayList.set and throws.
     */
    public void update(int index, T data) {
        if (data != null && index < getCount()) {
            datas.set(index, data);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        // A position at or past the end yields null, which buildView then receives as its item.
        return datas != null && position < datas.size() ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the position plus one, e.g. position 0 gets id 1.
        return position + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent, getItem(position));
    }

    public abstract View buildView(int position, View convertView, ViewGroup parent, T t);

    /**
     * Caches child views in a SparseArray stored on the row under the ViewHolderTagKey tag, so a
     * found id is searched with findViewById only once per row. A child that is not found is
     * cached as null and searched for again on the next call.
     */
    public static <T extends View> T getViewFromViewHolder(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag(R.id.ViewHolderTagKey);
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(R.id.ViewHolderTagKey, viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }

    /**
     * The inflater is created lazily from the first parent's context and then reused. attachToRoot
     * is false so that the list adds the row itself.
     */
    public View inflater(ViewGroup parent, int layoutRes) {
        if (mLayoutInflater == null)
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        return mLayoutInflater.inflate(layoutRes, parent, false);
    }
}
