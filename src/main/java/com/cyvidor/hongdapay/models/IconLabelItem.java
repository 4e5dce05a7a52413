/*
 * Two public mutable fields set by the constructor; callers read and write them directly.
 */
package com.cyvidor.hongdapay.models;

/**
 * A grid or menu entry: a label and an icon resource id (0 for a blank cell).
 */
public class IconLabelItem {
    public String label;
    public int icon;

    public IconLabelItem(String label, int icon) {
        this.label = label;
        this.icon = icon;
    }
}
