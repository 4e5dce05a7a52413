// Stand-in for the QPOS SDK's QPosError: an error code from the reader (codes and texts are the
// project's com.dalledor.qpos.sdk.utils.ErrorCode).
package com.dalledor.qpos.sdk;

import com.dalledor.qpos.sdk.utils.ErrorCode;

public class QPosError {
    private final int errorCode;

    public QPosError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return ErrorCode.getErrorMessage(errorCode);
    }

    @Override
    public String toString() {
        return errorCode + " " + getErrorMessage();
    }
}
