// Stand-in for the Facebook SDK's LoginButton: a Button for layouts that, when pressed, signs the local
// Facebook user in through LoginManager and hands the result to the registered callback through its
// CallbackManager, as the login screen's activity result would.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
    private List<String> readPermissions = new ArrayList<>();
    private CallbackManager callbackManager;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (TextUtils.isEmpty(getText()))
            setText("Continue with Facebook");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getContext();
                LoginManager.getInstance().logInWithReadPermissions(
                        context instanceof Activity ? (Activity) context : null, readPermissions);
                if (callbackManager != null)
                    callbackManager.onActivityResult(LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, null);
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }
}
