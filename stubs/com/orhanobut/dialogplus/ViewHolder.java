// Stand-in for DialogPlus's ViewHolder: the dialog's content, given as a view or a layout id.
package com.orhanobut.dialogplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {
    private final View view;
    private final int layoutRes;

    public ViewHolder(View view) {
        this.view = view;
        this.layoutRes = 0;
    }

    public ViewHolder(int layoutRes) {
        this.view = null;
        this.layoutRes = layoutRes;
    }

    View createView(LayoutInflater inflater, ViewGroup parent) {
        return view != null ? view : inflater.inflate(layoutRes, parent, false);
    }
}
