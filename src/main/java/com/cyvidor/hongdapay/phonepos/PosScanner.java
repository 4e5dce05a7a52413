/*
 * scanPos returns null, so any caller must check for null before using the result.
 */
package com.cyvidor.hongdapay.phonepos;

import java.util.List;

/**
 * 扫描手机终端附近的可用刷卡器列表类
 */

public class PosScanner {
    /**
     * 扫描附近的Pos列表
     * @return
     *         Pos列表
     */
    public List<Object> scanPos(){
        return null;
    }
}
