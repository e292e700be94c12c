/*
 * Callbacks that HttpTask calls on the UI thread: onBeforeHandle, then handleResult or
 * handleError, then onAfterHandle.
 */
package com.raltelix.cheyixing.common.http;

public interface IHttpHandler
{
    public void handleResult(Object result);

    public boolean handleError(String error);

    public void onBeforeHandle(boolean isSuccessful);

    public void onAfterHandle(boolean isSuccessful);
}
