// Stand-in for DialogPlus (com.orhanobut.dialogplus), the older Builder/Gravity API: a plain
// Dialog that stacks a header layout, the content of a ViewHolder and a footer layout, placed at
// the top, the bottom or the centre of the screen.
package com.orhanobut.dialogplus;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

public class DialogPlus {

    public enum Gravity {
        TOP, BOTTOM, CENTER
    }

    private final Dialog mDialog;
    private final LinearLayout mRoot;
    private final View mFooter;

    private DialogPlus(Builder b) {
        LayoutInflater inflater = LayoutInflater.from(b.context);
        mRoot = new LinearLayout(b.context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        if (b.headerRes != 0) {
            mRoot.addView(inflater.inflate(b.headerRes, mRoot, false));
        }
        if (b.holder != null) {
            mRoot.addView(b.holder.createView(inflater, mRoot));
        }
        mFooter = b.footerRes != 0 ? inflater.inflate(b.footerRes, mRoot, false) : null;
        if (mFooter != null) {
            mRoot.addView(mFooter);
        }

        // The content is shown in its own Dialog window, while the library's DialogPlus adds its
        // views over the activity's content view and uses no Dialog.
        mDialog = new Dialog(b.context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mRoot);
        mDialog.setCancelable(b.cancelable);
        Window window = mDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (b.gravity == Gravity.TOP) {
            window.setGravity(android.view.Gravity.TOP);
        } else if (b.gravity == Gravity.BOTTOM) {
            window.setGravity(android.view.Gravity.BOTTOM);
        } else {
            window.setGravity(android.view.Gravity.CENTER);
        }
    }

    /**
     * Searches the header, the content and the footer.
     */
    public View findViewById(int id) {
        return mRoot.findViewById(id);
    }

    public View getFooterView() {
        return mFooter;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private ViewHolder holder;
        private int headerRes;
        private int footerRes;
        private Gravity gravity = Gravity.BOTTOM;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentHolder(ViewHolder holder) {
            this.holder = holder;
            return this;
        }

        public Builder setHeader(int layoutRes) {
            headerRes = layoutRes;
            return this;
        }

        public Builder setFooter(int layoutRes) {
            footerRes = layoutRes;
            return this;
        }

        public Builder setGravity(Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogPlus create() {
            return new DialogPlus(this);
        }
    }
}
