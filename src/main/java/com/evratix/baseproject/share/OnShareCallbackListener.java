/*
 * Reports a share's start, success, error, cancel or custom handling for the chosen item.
 */
package com.evratix.baseproject.share;

public interface OnShareCallbackListener {

    void onStart(Share share);

    void onSuccess(Share share, Long resourceId);

    void onError(Share share, Throwable throwable);

    void onCancel(Share share);

    void onCustomCallBack(Share share);
}
