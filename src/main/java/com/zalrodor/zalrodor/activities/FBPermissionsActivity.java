/*
 * Blocks use of the app until the signed-in Facebook account has granted every permission the
 * permissions manager requires. Each time the screen resumes it re-checks: if nothing is required
 * it forwards to the splash screen, otherwise it refreshes the access token and lists the
 * permissions that are still missing. The user can ask Facebook for the permissions again, which
 * returns through onActivityResult to the shared CallbackManager, or opt out, which logs them out
 * and restarts the app.
 */
package com.zalrodor.zalrodor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.androidquery.AQuery;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.FBPermissionsModel;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.adapters.FBPermissionsAdapter;

import java.util.ArrayList;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This activity surfaces for users who login who are missing integral premissions for Facebook
 * In order to have a successful use of the application.
 */
public class FBPermissionsActivity extends BaseActivity
{

    private static final Logger logger = LoggerFactory.getLogger(FBPermissionsActivity.class.getSimpleName());
    private AQuery aq;
    private CallbackManager callbackManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login dialog reports its result through this activity, so the result must
        // be forwarded to the CallbackManager for the SDK to complete the login.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back is swallowed, so the only ways off this screen are the two buttons or a successful
     * permission check in onResume.
     */
    @Override
    public void onBackPressed()
    {
        // Do Nothing.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        aq = new AQuery(this);
        setContentView(R.layout.activity_fb_permissions);
        callbackManager = CallbackManager.Factory.create();

        AQuery aq_backToFb = aq.id(R.id.btnBackToFb);

        aq_backToFb.getView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Requests again the permissions the manager marks as viewable. The Facebook
                // dialog's outcome comes back through onActivityResult.
                LoginManager.getInstance()
                        .logInWithReadPermissions(FBPermissionsActivity.this, Managers.getFBPermissionsManager().getViewablePermissions());
            }
        });

        AQuery aq_optOut = aq.id(R.id.btnOptOut);

        aq_optOut.getView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Playback is stopped and the service reset before logout, so nothing keeps
                // playing for a signed-out user.
                Managers.getPlaybackManager().stop();
                Managers.getPlaybackManager().resetService();
                Managers.getAuthenticationManager().logout();
                Managers.getPreferencesManager().setAllowFacebookPosts(true);
                Intent intent = new Intent(FBPermissionsActivity.this, SplashActivity.class);
                // Clearing the task removes this screen and everything beneath it, so the splash
                // screen starts a fresh stack and back cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        String username = Managers.getPreferencesManager().getFacebookFirstName();
        aq.id(R.id.tvUsername).text(username);

        // Nothing required means nothing can be missing. The early return skips stopping playback
        // and the token refresh.
        if (Managers.getFBPermissionsManager().getRequiredPermissions().isEmpty())
        {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }

        Managers.getPlaybackManager().stop();
        Managers.getAnalyticsManager().trackScreen("FB Permissions Screen");

        // The token is refreshed first so that the permission set it reports includes anything
        // just granted in the login dialog.
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback()
        {
            @Override
            public void OnTokenRefreshed(AccessToken accessToken)
            {
                Set<String> permissions = AccessToken.getCurrentAccessToken().getPermissions();
                // Missing permissions are the required ones not found in the token's granted set.
                // For example, if two are required and one is granted, the list holds one entry.
                ArrayList<FBPermissionsModel> missingPermissions = Managers.getFBPermissionsManager().getMissingPermissions(permissions);

                if (missingPermissions.isEmpty())
                {
                    Intent intent = new Intent(FBPermissionsActivity.this, SplashActivity.class);
                    startActivity(intent);
                    finish();
                }

                RecyclerView rv = (RecyclerView) aq.id(R.id.fbPermissionsListView).getView();
                rv.setLayoutManager(new LinearLayoutManager(FBPermissionsActivity.this));
                rv.setAdapter(new FBPermissionsAdapter(missingPermissions));
            }

            @Override
            public void OnTokenRefreshFailed(FacebookException fe)
            {
            }
        });
    }
}
