/*
 * Passes the context to BaseImageDownloader and changes no behaviour, so any image loader setting
 * that names this class gets the library's own loading logic.
 */
package com.cyvidor.hongdapay.common;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * Image downloader for Universal Image Loader. It loads http, https, file and content URIs (and
 * the other schemes BaseImageDownloader knows) with UIL's default timeouts.
 */
public class ImageDownloader extends BaseImageDownloader {

    public ImageDownloader(Context context) {
        super(context);
    }
}
