// Stand-in for the Facebook SDK's FacebookCallback: hears the outcome of a Facebook operation (login).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
