/*
 * Lets an Activity pick one or several images from the gallery, or take a new one with the camera,
 * through MultiImageSelectorActivity launched for a result. The host must forward its own
 * onActivityResult to this object's onActivityResult. Only that forwarding lets the chosen file
 * paths reach the listener together with the original request code. The camera option applies to
 * both picking modes.
 */
package com.cyvidor.hongdapay.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class ImageGetterUtil {

    /**
     * Defaults to offering the camera tile; only the two-argument constructor can turn it off.
     */
    private boolean useCamera = true;

    public interface OnImageGottenListener {
        void onImageGotten(int requestCode, List<String> result);
    }
    
    private OnImageGottenListener listener;

    public ImageGetterUtil(OnImageGottenListener listener) {
        this.listener = listener;
    }

    public ImageGetterUtil(boolean useCamera, OnImageGottenListener listener) {
        this(listener);
        this.useCamera = useCamera;
    }
    
    public void selectSingleImage(Activity aty, int requestCode) {
        Intent intent = new Intent(aty.getApplicationContext(), MultiImageSelectorActivity.class);

        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, useCamera);

        // 选择模式（0：单选  1：多选）
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);

        aty.startActivityForResult(intent, requestCode);
    }

    public void selectMultiImages(Activity aty, int requestCode, int maxCount, ArrayList<String> def) {
        Intent intent = new Intent(aty.getApplicationContext(), MultiImageSelectorActivity.class);

        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, useCamera);

        // 选择模式（0：单选  1：多选）
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);

        // 多选模式下的最大数量和默认选中列表
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxCount);
        // def lists paths that show as already selected when the picker opens, and maxCount caps
        // the total.
        intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, def);

        aty.startActivityForResult(intent, requestCode);
    }

    /**
     * Any result other than RESULT_OK is ignored. A null or empty path list, or a missing
     * listener, is silently dropped. The requestCode is passed through so one listener can tell
     * single and multiple requests apart.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            // Get the result list of select image paths
            List<String> path = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);

            if (path != null && !path.isEmpty() && listener != null)
                listener.onImageGotten(requestCode, path);
        }
    }
}
