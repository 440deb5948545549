/*
 * Hooks that a remote request calls on its caller: start, typed result, error, finish.
 */
package com.bradaza.dropbox.plugin.remote;

public interface Callback <T> {

    void onStart();

    void onSuccess(T result);

    void onError();

    void onFinish();
}
