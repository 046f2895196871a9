/*
 * Stand-in for the maker's frameworks library (com.melsatra.insta360.frameworks.model.network),
 * not served by any registry: the subscriber of a packed API call (RxNetworkHelper.pack). The
 * value goes to onApiSuccess; an answer with an error code (InstaApiError) to onApiError; any
 * other failure (no connection, an answer that cannot be read, ...) to onPlainError.
 */
package com.melsatra.insta360.frameworks.model.network;

import rx.Subscriber;

public abstract class InstaApiSubscriber<T> extends Subscriber<T> {

    public abstract void onApiSuccess(T data);

    public abstract void onApiError(InstaApiError error);

    public abstract void onPlainError(Throwable e);

    @Override
    public void onNext(T t) {
        onApiSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof InstaApiError) {
            onApiError((InstaApiError) e);
        } else {
            onPlainError(e);
        }
    }

    @Override
    public void onCompleted() {
    }
}
