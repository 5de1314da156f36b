/*
 * One-method callback that reports a result as a success flag and a message.
 */
package com.ixbenex.xiaadbtool.AD;

public interface OnBasicListener {
    void result(boolean isSuccess, String msg);
}
