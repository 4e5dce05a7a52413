// Stand-in for LiteHttp's AbstractRequest: URL, parameters, method, body, retries, listener.
package com.litesuits.http.request;

import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.request.param.HttpParamModel;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractRequest<T> {
    private final String url;
    private final LinkedHashMap<String, String> urlParams = new LinkedHashMap<>();
    private HttpParamModel paramModel;
    private HttpMethods method;
    private HttpBody httpBody;
    private int maxRetryTimes = -1;
    private HttpListener<T> httpListener;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    protected AbstractRequest(String url) {
        this.url = url;
    }

    /**
     * Builds the result from the body text.
     */
    public abstract T parseResult(String body);

    /**
     * A null value is sent as an empty one.
     */
    public AbstractRequest<T> addUrlParam(String key, String value) {
        urlParams.put(key, value);
        return this;
    }

    /**
     * The model's fields (its own and inherited, except static and transient ones) are sent as
     * URL parameters after those given with addUrlParam, which win when a name is in both.
     */
    public AbstractRequest<T> setParamModel(HttpParamModel model) {
        this.paramModel = model;
        return this;
    }

    public AbstractRequest<T> setMethod(HttpMethods method) {
        this.method = method;
        return this;
    }

    public HttpMethods getMethod() {
        return method;
    }

    public AbstractRequest<T> setHttpBody(HttpBody body) {
        this.httpBody = body;
        return this;
    }

    public AbstractRequest<T> setHttpBody(HttpBody body, HttpMethods method) {
        this.httpBody = body;
        this.method = method;
        return this;
    }

    public HttpBody getHttpBody() {
        return httpBody;
    }

    /**
     * Retries after an I/O error; -1 (the default) means the config's number.
     */
    public AbstractRequest<T> setMaxRetryTimes(int times) {
        this.maxRetryTimes = times;
        return this;
    }

    public int getMaxRetryTimes() {
        return maxRetryTimes;
    }

    public AbstractRequest<T> setHttpListener(HttpListener<T> listener) {
        this.httpListener = listener;
        return this;
    }

    public HttpListener<T> getHttpListener() {
        return httpListener;
    }

    /**
     * No callback is delivered after this; a connection in progress is closed.
     */
    public void cancel() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            try {
                conn.disconnect();
            } catch (RuntimeException ignored) {
            }
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Set by LiteHttp while a connection for this request is open, so cancel can close it.
     */
    public void setConnection(HttpURLConnection conn) {
        this.connection = conn;
    }

    /**
     * The URL with every parameter URL-encoded in the given charset into its query string.
     */
    public String createUrl(String charset) throws UnsupportedEncodingException {
        LinkedHashMap<String, String> params = new LinkedHashMap<>(urlParams);
        if (paramModel != null) {
            for (Field field : modelFields(paramModel.getClass())) {
                if (!params.containsKey(field.getName())) {
                    try {
                        Object value = field.get(paramModel);
                        params.put(field.getName(), value == null ? null : String.valueOf(value));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        if (params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> e : params.entrySet()) {
            String value = e.getValue() == null ? "" : e.getValue();
            sb.append(sep).append(URLEncoder.encode(e.getKey(), charset))
                    .append('=').append(URLEncoder.encode(value, charset));
            sep = '&';
        }
        return sb.toString();
    }

    private static List<Field> modelFields(Class<?> claxx) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
            List<Field> own = new ArrayList<>();
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    own.add(f);
                }
            }
            fields.addAll(0, own);
        }
        return fields;
    }
}
