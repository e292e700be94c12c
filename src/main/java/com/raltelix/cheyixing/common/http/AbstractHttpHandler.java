/*
 * Gives IHttpHandler empty defaults so a subclass writes only handleResult; handleError returning
 * false leaves errors to the caller's default handling.
 */
package com.raltelix.cheyixing.common.http;

/**
 * IHttpHandler 的默认实现: 只需重写 handleResult; handleError 默认返回 false, 交给 HttpTask 的默认错误处理.
 */
public abstract class AbstractHttpHandler implements IHttpHandler {

    @Override
    public boolean handleError(String error) {
        return false;
    }

    @Override
    public void onBeforeHandle(boolean isSuccessful) {
    }

    @Override
    public void onAfterHandle(boolean isSuccessful) {
    }
}
