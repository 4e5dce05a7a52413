/*
 * Sets up process-wide services once at startup and publishes the Application object through a
 * static field. onCreate creates the external storage folders and records their paths, opens the
 * LiteOrm database, fills the default litesuits HttpConfig, starts push and enables crash capture.
 * initLocalDirs has to run first, because the HTTP cache and crash handler read the path fields it
 * sets. The remaining methods are helpers for clearing and sizing caches, reading the version, and
 * posting or cancelling notifications.
 */
package com.cyvidor.hongdapay;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.cyvidor.hongdapay.common.LogUtils;
import com.cyvidor.hongdapay.push.UMPushIniter;
import com.cyvidor.hongdapay.utils.CrashHandler;
import com.litesuits.http.HttpConfig;
import com.litesuits.http.request.param.CacheMode;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBase;

import java.io.File;

public class HDPayApplication extends Application {

    public static final int PAGE_SIZE = 20;

    /**
     * Assigned at the start of onCreate; it is null until the application object has been created.
     */
    public static HDPayApplication instance;

    public String LOCAL_PATH; // <external storage>/ddpay

    public String LOCAL_IMAGE_CACER_PATH;// <external storage>/ddpay/ImageCache
    public String LOCAL_CRASH_LOGS_PATH; // <external storage>/ddpay/CrashLogs
    public String LOCAL_SIGNATURE_PATH; // <external storage>/ddpay/Signatrue
    public String LOCAL_HTTP_CACHE_PATH; // /data/data/package_name/files/Cache

    /**
     * Opened with the package name as its database name and handed out through getBaseDatabase.
     */
    private DataBase mBaseDB;
    private HttpConfig mHttpConfig;

    @Override
    public void onCreate() {

        super.onCreate();
        // Set before anything else, so code reached later in onCreate can already use instance.
        instance = this;
        // Disables LogUtils output for the whole app.
        LogUtils.allowLog = false;
        // Must come before the HTTP setup and CrashHandler.init, which read LOCAL_HTTP_CACHE_PATH
        // and LOCAL_CRASH_LOGS_PATH.
        initLocalDirs();

        // 创建本地数据库
        mBaseDB = LiteOrm.newSingleInstance(this, getPackageName());

        // 初始化网络请求框架配置
        mHttpConfig = new HttpConfig(this);
        mHttpConfig.setDebugged(false); // log输出可控，正式上线时可关闭
        mHttpConfig.setDefaultMaxRetryTimes(3); // 最大请求重试次数
        mHttpConfig.setTimeOut(30 * 1000, 30 * 1000); // 设置请求超时，单位毫秒
        mHttpConfig.setWaitingQueueSize(3); // 最大请求等待队列大小
        mHttpConfig.setDefaultCacheMode(CacheMode.NetOnly); // 设置缓存模式
        mHttpConfig.setDefaultCharSet("UTF-8"); // 设置请求和解析的字符编码

        mHttpConfig.setDefaultHttpMethod(HttpMethods.Get); // 设置默认请求方式为Get

        // 设置Http缓存路径
        mHttpConfig.setCacheDirPath(LOCAL_HTTP_CACHE_PATH);

        // 集成友盟推送
        UMPushIniter.init(this);

        // 初始化开启Crash异常捕获
        CrashHandler.init(LOCAL_CRASH_LOGS_PATH);
    }

    public HttpConfig getHttpConfig() {
        return mHttpConfig;
    }

    /**
     * Each folder is created only if absent, and the mkdirs result is not checked, so the paths
     * are recorded even if creation failed. The HTTP cache path is only resolved, not created.
     */
    public void initLocalDirs() {
        File localDirFile = new File(Environment.getExternalStorageDirectory(),
                "ddpay");
        if (!localDirFile.exists()) {
            localDirFile.mkdirs();
        }
        LOCAL_PATH = localDirFile.getAbsolutePath();

        File localImageCacheDirFile = new File(localDirFile, "ImageCache");
        if (!localImageCacheDirFile.exists()) {
            localImageCacheDirFile.mkdirs();
        }
        LOCAL_IMAGE_CACER_PATH = localImageCacheDirFile.getAbsolutePath();

        File localCrashLogsDirFile = new File(localDirFile, "CrashLogs");
        if (!localCrashLogsDirFile.exists()) {
            localCrashLogsDirFile.mkdirs();
        }
        LOCAL_CRASH_LOGS_PATH = localCrashLogsDirFile.getAbsolutePath();

        File localSignatrueDirFile = new File(localDirFile, "Signatrue");
        if (!localSignatrueDirFile.exists()) {
            localSignatrueDirFile.mkdirs();
        }
        LOCAL_SIGNATURE_PATH = localSignatrueDirFile.getAbsolutePath();

        // getFileStreamPath resolves a name inside the private files directory without creating
        // anything.
        LOCAL_HTTP_CACHE_PATH = getFileStreamPath("Cache").getAbsolutePath();
    }

    public DataBase getBaseDatabase() {
        return mBaseDB;
    }

    /**
     * 清除app缓存
     */
    public void clearAppCache() {
        // 清除/data/data/package_name/files目录下的内容
        delteDir(getFilesDir());
        // 清除/data/data/package_name/cache目录下的内容
        delteDir(getCacheDir());
        // 清除外部存储缓存目录下的内容
        delteDir(getExternalCacheDir());
        // LOCAL_PATH also contains the ImageCache, CrashLogs and Signatrue folders. It must
        // already have been set by initLocalDirs.
        delteDir(new File(LOCAL_PATH));
    }

    /**
     * 递归删除文件夹下的文件
     */
    private void delteDir(File dir) {
        // getExternalCacheDir can return null when external storage is unavailable, and listFiles
        // returns null for a non-directory or on an I/O error; both cases end the call quietly.
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Only files are deleted; directories are walked but kept, so the folder tree and the
        // stored paths stay usable after a clear.
        for (File f : files) {
            if (f.isDirectory()) {
                delteDir(f);
            } else {
                f.delete();
            }
        }
    }

    /**
     * Recurses into subdirectories and adds up what each level returns; a null or non-directory
     * argument yields 0, and an exception while listing is printed and ends that level.
     */
    private int clearCacheFolder(File dir) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    /**
     * 获取缓存的大小
     */
    public int getCacheSize() {
        return calculateDirSize(new File(LOCAL_PATH));
    }

    /**
     * Adds file lengths recursively in bytes: files of 100 and 200 bytes plus a subfolder holding
     * 50 bytes give 350; an unreadable directory counts 0.
     */
    public int calculateDirSize(File dir) {
        int count = 0;
        File files[] = dir.listFiles();
        if (files == null) {
            return count;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                count += calculateDirSize(f);
            } else {
                count += f.length();
            }
        }
        return count;
    }

    /**
     * 获取app版本号
     */
    public int getVersionCode() {
        // Stays 1 if the package lookup throws.
        int versionCode = 1;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {

        }
        return versionCode;
    }

    public void saveContentToLocalFile(String s) {
    }

    /**
     * 获取app版本名
     */
    public String getVersionName() {
        // Stays "1.0" if the package lookup throws.
        String versionName = "1.0";
        try {
            // 获取软件版本名，对应AndroidManifest.xml下android:versionName
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {

        }
        return versionName;
    }

    public void cancalNotificationById(int notificationId) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationId);
    }

    /**
     * Builds an auto-cancelling notification with the app icon and the current time; posting again
     * with an id that is still shown replaces that notification.
     */
    public void sendNotification(int notificationId, String contentTitle,
            String ticker, String contentText, PendingIntent contentIntent) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this).setSmallIcon(getApplicationInfo().icon)
                .setWhen(System.currentTimeMillis()).setAutoCancel(true);
        mBuilder.setContentTitle(contentTitle);
        mBuilder.setTicker(ticker);
        mBuilder.setContentText(contentText);
        mBuilder.setContentIntent(contentIntent);

        Notification notification = mBuilder.build();

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, notification);
    }

}
