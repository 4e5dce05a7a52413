/*
 * An EditText that registers itself as its own text watcher and key listener. It logs the full
 * field text on every change and leaves both key handling and the text itself as they are.
 */
package com.cyvidor.hongdapay.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.cyvidor.hongdapay.common.LogUtils;

public class CollectionEditText extends EditText implements TextWatcher,View.OnKeyListener{
    private StringBuilder sbEnd;
    private String sbStart;
    private String dot;
    public CollectionEditText(Context context) {
        super(context);
        init();
    }

    public CollectionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CollectionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Every key event seen before the input method goes to onKeyPreIme, and its return value
        // decides whether the event stops here.
        return onKeyPreIme(event.getKeyCode(), event);
    }

    private void init() {
        // Because the instance registers itself, the TextWatcher callbacks and onKey below run for
        // this field without any outside listener.
        this.addTextChangedListener(this);
        this.setOnKeyListener(this);
        sbEnd = new StringBuilder();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves each key event unconsumed, so normal editing continues.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        LogUtils.v(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
