/*
 * Shows one of three panels for the premium family-member feature and refreshes the choice on
 * every resume. Subscription type 4 shows the family-member panel directly. Any other type
 * refreshes the Facebook access token, then shows the permission-granted panel when the token
 * holds user_friends, or a give-permission panel whose button requests that permission.
 */
package com.zalrodor.zalrodor.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.zalrodor.R;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PremiumSubscriptionFamilyMemberActivity extends BaseActivity {

    private static final Logger logger = LoggerFactory.getLogger(PremiumSubscriptionFamilyMemberActivity.class.getSimpleName());

    private AQuery aq;

    private View view;

    private void manageUI(){
        // Runs from onResume, so the panels are re-evaluated each time the screen returns to the
        // foreground, for instance after the login flow started by requestFacebookPermissions.
        if (Managers.getPreferencesManager().getSubscriptionType() == 4){
            aq.id(R.id.llyFamilyMember).visibility(View.VISIBLE);
            aq.id(R.id.llyPermissionGranted).visibility(View.GONE);
            aq.id(R.id.llyGivePermission).visibility(View.GONE);
        }else{
            // refresh token to check if permissions are removed
            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                @Override
                public void OnTokenRefreshed(AccessToken accessToken) {
                    // Reads the current token rather than the callback argument; each branch
                    // leaves exactly one of the three panels visible.
                    if (AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends")) {
                        aq.id(R.id.llyFamilyMember).visibility(View.GONE);
                        aq.id(R.id.llyPermissionGranted).visibility(View.VISIBLE);
                        aq.id(R.id.llyGivePermission).visibility(View.GONE);
                    } else {
                        aq.id(R.id.llyFamilyMember).visibility(View.GONE);
                        aq.id(R.id.llyPermissionGranted).visibility(View.GONE);
                        aq.id(R.id.llyGivePermission).visibility(View.VISIBLE);
                        aq.id(R.id.txtGivePermissionButton).getView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestFacebookPermissions();
                            }
                        });
                    }
                }

                @Override
                public void OnTokenRefreshFailed(FacebookException e) {
                    // On failure only a toast is shown, and the panels keep whatever visibility
                    // they had.
                    Toast.makeText(PremiumSubscriptionFamilyMemberActivity.this, getString(R.string.an_unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Asks Facebook's LoginManager, from this activity, for the user_friends read permission
     * alone.
     */
    private void requestFacebookPermissions() {
        ArrayList<String> permissionNeeds = new ArrayList<>();
        permissionNeeds.add("user_friends");
        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
    }

    public void onBackClicked(View view) {
        // Closes the screen outright, with no check.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.trace("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_subscription_family_member);
        aq = new AQuery(this);
        aq.hardwareAccelerated11();
    }

    @Override
    public void onResume() {
        super.onResume();
        manageUI();
    }
}
