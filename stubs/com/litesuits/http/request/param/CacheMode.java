// Stand-in for LiteHttp's CacheMode: only the mode the app uses.
package com.litesuits.http.request.param;

public enum CacheMode {
    NetOnly
}
