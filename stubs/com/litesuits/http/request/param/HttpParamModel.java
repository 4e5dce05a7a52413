// Stand-in for LiteHttp's HttpParamModel: marks an object whose fields become URL parameters.
package com.litesuits.http.request.param;

public interface HttpParamModel {
}
