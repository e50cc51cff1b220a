/*
 * Builds HTTP header maps for Volley requests. One map carries the current session id from the
 * authentication manager, and the other carries a Basic Authorization value made from a user name
 * and password.
 */
package com.zalrodor.components.util;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.zalrodor.components.managers.AuthenticationManager;
import com.zalrodor.components.models.AuthenticationModel;

import java.util.HashMap;
import java.util.Map;

public class AuthUtils {
	/**
	 * Throws AuthFailureError when there is no authentication model or the user is not logged in,
	 * rather than returning a map without a session.
	 */
	public static Map<String, String> createAuthHeader() throws AuthFailureError{
	    final AuthenticationModel authModel = AuthenticationManager.getInstance().getAuthenticationModel();
	    
	    String SSTag; 
		String SSValue; 
		
		if(authModel != null){
			if(!authModel.isLoggedIn()){
				throw new AuthFailureError("User is not authenticated. SessionID is no present.");
			}
		}else{
			throw new AuthFailureError("Authentication model is null!");
		}
		
		SSTag         = "ss-id";
		SSValue       = authModel.getSessionId();
		
	    final Map<String, String> mHeaders = new HashMap <String, String> ();
	    
	    mHeaders.put(SSTag, SSValue);
	    return mHeaders;
	}
	
	public static Map<String, String> createBasicAuthHeader(String user,String password){
		Map<String, String>  headerMap = new HashMap<String, String>();
		String      base64EncodedCredentials;
		// Joined as user:password and then Base64 encoded with NO_WRAP, which keeps the header
		// value on one line. getBytes uses the platform default charset.
		String      login = user + ":" + password;
		// create Base64 encoded string
        base64EncodedCredentials = "Basic " + Base64.encodeToString(login.getBytes(), Base64.NO_WRAP);
        headerMap.put("Authorization", base64EncodedCredentials);
        return headerMap;
	}
}
