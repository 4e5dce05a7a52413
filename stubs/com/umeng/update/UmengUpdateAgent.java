// Stand-in for Umeng update's UmengUpdateAgent: there is no update server, so no update is ever
// offered and no listener is called; the settings are only kept.
package com.umeng.update;

import android.content.Context;
import android.content.DialogInterface;

public class UmengUpdateAgent {
    private static boolean updateOnlyWifi = true;
    private static boolean updateAutoPopup = true;
    private static UmengDownloadListener downloadListener;
    private static DialogInterface.OnClickListener dialogListener;

    public static void update(Context context) {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void setDownloadListener(UmengDownloadListener listener) {
        downloadListener = listener;
    }

    public static void setDialogListener(DialogInterface.OnClickListener listener) {
        dialogListener = listener;
    }
}
