// Stand-in for LiteHttp's HttpConfig: the settings the app gives its HTTP client.
package com.litesuits.http;

import android.content.Context;

import com.litesuits.http.request.param.CacheMode;
import com.litesuits.http.request.param.HttpMethods;

public class HttpConfig {
    private final Context context;
    private boolean debugged;
    private int defaultMaxRetryTimes;
    private int connectTimeout = 20 * 1000;
    private int socketTimeout = 20 * 1000;
    private int waitingQueueSize = 20;
    private CacheMode defaultCacheMode = CacheMode.NetOnly;
    private String defaultCharSet = "UTF-8";
    private HttpMethods defaultHttpMethod = HttpMethods.Get;
    private String cacheDirPath;

    public HttpConfig(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebugged() {
        return debugged;
    }

    public void setDebugged(boolean debugged) {
        this.debugged = debugged;
    }

    public int getDefaultMaxRetryTimes() {
        return defaultMaxRetryTimes;
    }

    public void setDefaultMaxRetryTimes(int times) {
        this.defaultMaxRetryTimes = times;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    /**
     * Both in milliseconds: connecting, and waiting for data once connected.
     */
    public void setTimeOut(int connectTimeout, int socketTimeout) {
        this.connectTimeout = connectTimeout;
        this.socketTimeout = socketTimeout;
    }

    public int getWaitingQueueSize() {
        return waitingQueueSize;
    }

    /**
     * How many requests may wait while every worker is busy; one more is failed at once.
     */
    public void setWaitingQueueSize(int size) {
        this.waitingQueueSize = size;
    }

    /**
     * Only NetOnly exists: every request goes to the network and nothing is cached.
     */
    public void setDefaultCacheMode(CacheMode mode) {
        this.defaultCacheMode = mode;
    }

    public String getDefaultCharSet() {
        return defaultCharSet;
    }

    public void setDefaultCharSet(String charSet) {
        this.defaultCharSet = charSet;
    }

    public HttpMethods getDefaultHttpMethod() {
        return defaultHttpMethod;
    }

    public void setDefaultHttpMethod(HttpMethods method) {
        this.defaultHttpMethod = method;
    }

    /**
     * Kept for the caller; with NetOnly nothing is written there.
     */
    public void setCacheDirPath(String path) {
        this.cacheDirPath = path;
    }
}
