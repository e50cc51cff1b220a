/*
 * Runs a free-text search as a GET to the v3 search endpoint and turns the JSON reply into a
 * SearchResultsModel. The model holds one top result plus optional lists for songs, albums,
 * performers and bands. search URL-encodes the term and starts _search at attempt 0; _search
 * builds the request, parses the reply through parseSearchResultsResponse and reports to a
 * SearchResultsRequestListener. A missing connection is retried while attemptNumber is below 2. A
 * 401 other than an expired sneak peek triggers a token exchange before retrying.
 */
package com.zalrodor.components.managers;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessToken;
import com.zalrodor.components.models.AuthenticationModel;
import com.zalrodor.components.models.SearchResultModel;
import com.zalrodor.components.models.SearchResultsModel;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchManager {

    private static final Logger logger = LoggerFactory.getLogger(SearchManager.class);
    /**
     * Created eagerly at class load; the lock in getInstance only guards returning it.
     */
    private static volatile SearchManager _srm = new SearchManager();

    public static SearchManager getInstance() {
        synchronized (_srm) {
            return _srm;
        }
    }

    /**
     * Returns null on any JSONException, and onResponse then passes that null to
     * onSearchResultsRequestSuccess. top_result and its hit, with photo, name, name_ar and guid,
     * are required, while "categories" is optional.
     */
    private SearchResultsModel parseSearchResultsResponse(JSONObject jsonObject) {

        try {
            SearchResultsModel results = new SearchResultsModel();
            JSONObject searchObject = jsonObject.getJSONObject("search_results");
            JSONObject topResultObject = searchObject.getJSONObject("top_result");
            String category = topResultObject.getString("category");
            JSONObject topResultItem = topResultObject.getJSONObject("hit");
            JSONArray topPhotoArray = topResultItem.getJSONArray("photo");
            String topPhotoURL = "";
            // Only the first photo URL is kept; an empty array gives an empty string.
            if (topPhotoArray.length() > 0) {
                topPhotoURL = topResultItem.getJSONArray("photo").getString(0);
            }
            // For the top result, the fifth constructor argument is the category name, while for
            // category hits it carries the details text.
            SearchResultModel topResult = new SearchResultModel(topPhotoURL,
                    topResultItem.getString("name"),
                    topResultItem.getString("name_ar"),
                    topResultItem.getString("guid"),
                    category);
            results.setTopResult(topResult);
            if (searchObject.has("categories")) {

                JSONArray categories = searchObject.getJSONArray("categories");
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject itemCategory = categories.getJSONObject(i);
                    String itemCategoryName = itemCategory.getString("category");
                    JSONArray items = itemCategory.getJSONArray("hits");
                    ArrayList<SearchResultModel> itemsArray = new ArrayList<>();
                    for (int j = 0; j < items.length(); j++) {
                        JSONObject currentItem = items.getJSONObject(j);
                        JSONArray photoArray = currentItem.getJSONArray("photo");
                        String photoURL = "";
                        if (photoArray.length() > 0) {
                            photoURL = currentItem.getJSONArray("photo").getString(0);
                        }


                        SearchResultModel result;
                        // Hits without "details" get an empty string. Every other hit field is
                        // required, and one missing field fails the whole parse.
                        if (currentItem.has("details")) {
                            result = new SearchResultModel(photoURL,
                                    currentItem.getString("name"),
                                    currentItem.getString("name_ar"),
                                    currentItem.getString("guid"),
                                    currentItem.getString("details"));
                        } else {
                            result = new SearchResultModel(photoURL,
                                    currentItem.getString("name"),
                                    currentItem.getString("name_ar"),
                                    currentItem.getString("guid"),
                                    "");
                        }
                        itemsArray.add(result);

                    }
                    // Category names other than these four are parsed and then discarded. Sections
                    // that never arrive leave the matching list unset.
                    if (itemCategoryName.equals("songs")) {
                        results.setSongs(itemsArray);
                    } else if (itemCategoryName.equals("albums")) {
                        results.setAlbums(itemsArray);
                    } else if (itemCategoryName.equals("performers_singers")) {
                        results.setPerformers(itemsArray);
                    } else if (itemCategoryName.equals("bands")) {
                        results.setBands(itemsArray);
                    }
                }
            }

            return results;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public interface SearchResultsRequestListener {
        void onSearchResultsRequestSuccess(SearchResultsModel response);

        void onSearchResultsRequestFailure(String errorMessage);

        void onSneakPeekExpired();

        void networkUnavailable();
    }

    /**
     * searchTerm must already be URL-encoded, since it is appended to the query string as is.
     */
    private synchronized void _search(final String searchTerm, final SearchResultsRequestListener listener, final int attemptNumber) {

        RequestQueue mRequestQueue = RequestManager.getInstance().getRequestQueue();
        String searchUrl;
        searchUrl = PartnerConfig.getInstance().getBaseURLv3() + "/search" + "/v2/?query=" + searchTerm;
        JsonObjectRequest searchRequest = new JsonObjectRequest(Request.Method.GET, searchUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The try also wraps the success callback, so an exception thrown by the
                        // listener is reported again as a failure carrying its message.
                        try {
                            SearchResultsModel result = parseSearchResultsResponse(response);
                            if (listener != null)
                                listener.onSearchResultsRequestSuccess(result);
                        } catch (Exception e) {
                            if (listener != null)
                                listener.onSearchResultsRequestFailure(e.getMessage());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A missing connection both notifies the listener and retries. Starting at
                        // 0, networkUnavailable can fire three times, for attempts 0, 1 and 2,
                        // with new requests issued from attempts 0 and 1.
                        if (error instanceof NoConnectionError) {
                            if (listener != null)
                                listener.networkUnavailable();
                            if (attemptNumber < 2)
                                _search(searchTerm, listener, attemptNumber + 1);
                            return;
                        }
                        String errorMessage = error.toString();
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {
                            // A 401 whose body contains the sneak-peek text stops here. Any other
                            // 401 is treated as an expired token and, while attemptNumber is below
                            // 2, is exchanged via the Facebook access token before retrying.
                            if (networkResponse.statusCode == 401) {
                                String errorCode = new String(networkResponse.data);
                                if (errorCode.contains("Your sneak peek period has expired.")) {
                                    if (listener != null) {
                                        listener.onSneakPeekExpired();
                                        return;
                                    }
                                } else {
                                    if (attemptNumber < 2) {
                                        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                            Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(),

                                                    new AuthenticationManager.AuthenticationCallback() {
                                                        @Override
                                                        public void OnAuthenticationSuccess(AuthenticationModel authModel) {
                                                            _search(searchTerm, listener, attemptNumber + 1);
                                                        }

                                                        @Override
                                                        public void OnAuthenticationFailure(String error) {
                                                            logger.error("refreshToken: failed to refresh - " + error);
                                                            if (listener != null)
                                                                listener.onSearchResultsRequestFailure(error);
                                                        }
                                                    });
                                            return;
                                        } else {
                                            logger.error("refreshToken: Access token is empty");
                                        }
                                    }
                                }
                            }
                            // Logged for each HTTP error response that the branches above did not
                            // resolve, just before the generic failure callback.
                            logger.error("Error code for search : " + networkResponse.statusCode);

                        }
                        if (listener != null)
                            listener.onSearchResultsRequestFailure(errorMessage);
                    }

                }
        ) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            /** Passing some request headers
             * */
            public Map<String, String> getHeaders() {
                // Read each time headers are built, so a retry after the token exchange sends the
                // refreshed token.
                String auth = Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken();
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);
                return headers;
            }
        };
        searchRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        // Add the request to the RequestQueue.
        mRequestQueue.add(searchRequest);
    }


    /**
     * The term is encoded as UTF-8 form data, so "rock & roll" becomes "rock+%26+roll". If
     * encoding throws, the raw term is sent instead. Each call starts a fresh attempt count at 0.
     */
    public void search(final String searchTerm, final SearchResultsRequestListener listener) {
        String encodedSearchTerm = searchTerm;
        try {
            encodedSearchTerm = URLEncoder.encode(searchTerm, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        _search(encodedSearchTerm, listener, 0);
    }

}
