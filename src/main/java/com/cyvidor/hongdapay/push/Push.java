/*
 * A push record handled both by LiteOrm and by Parcelable. The public constructor leaves the
 * AUTO_INCREMENT id at 0, and the id is filled in when the record is saved. writeToParcel and the
 * Parcel constructor move all five fields in one fixed order: id, type, status, title, text. Only
 * status can change after construction.
 */
package com.cyvidor.hongdapay.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

/**
 * A received push message, stored by PushManager. status is -1 while unread and 1 once read; type
 * is one of the PushTypes values.
 */
public class Push implements Parcelable {
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;
    private String type;
    private int status = -1;
    private String title;
    private String text;

    public Push(String type, String title, String text) {
        this.type = type;
        this.title = title;
        this.text = text;
    }

    private Push() {
    }

    /**
     * The database id, assigned when PushManager saves the push.
     */
    public int getId() {
        // Returns 0 until the push is saved, so PushManager.addPush must run before this id is
        // used as a notification id or a request code.
        return id;
    }

    public String getType() {
        return type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id goes into the parcel too, so a copy rebuilt from it still refers to the same
        // stored row.
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeInt(this.status);
        dest.writeString(this.title);
        dest.writeString(this.text);
    }

    /**
     * Must read in the same order writeToParcel writes; any mismatch shifts values into the wrong
     * fields.
     */
    protected Push(Parcel in) {
        this.id = in.readInt();
        this.type = in.readString();
        this.status = in.readInt();
        this.title = in.readString();
        this.text = in.readString();
    }

    public static final Parcelable.Creator<Push> CREATOR = new Parcelable.Creator<Push>() {
        @Override
        public Push createFromParcel(Parcel source) {
            return new Push(source);
        }

        @Override
        public Push[] newArray(int size) {
            return new Push[size];
        }
    };
}
