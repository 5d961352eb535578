/*
 * Builds and queues the app's Volley HTTP calls to the account, session, profile, config and
 * purchase endpoints, and keeps the login state they rely on. Login responses go through
 * saveAccountAuthResponse, which stores userid, access_key, expiration and renewal_key as
 * preferences; getAuthString, renewAccessKey, checkSessionExpiration and the user-scoped calls
 * read them back. Calls that need generated headers record their URL, ReqMethod, body and
 * listeners in a map and let RestHeaderGenerator build the headers from it. All of them but
 * getPurchases return that map, so processRequest can send the same call again. Every Volley
 * request here is tagged with the caller's activity or context and queued on VolleySingleton.
 */
package com.syvotec.linxgames.rest;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.constants.Constants;
import com.syvotec.linxgames.rest.api.Config;
import com.syvotec.linxgames.utilities.Logger;
import com.syvotec.linxgames.utilities.StringUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RestUtil {
    final static String TAG = "RestUtil";
    
    /**
     * Builds the auth token from the stored userid, the nonce and a signature joined by NUL
     * characters, then Base64-encodes it; for example userid u1, nonce n and signature s give
     * u1\0n\0s before encoding. It returns null when the nonce or the stored access_key is empty.
     */
    public static String getAuthString(String nonce) {
        String authStr = null;
        if (!TextUtils.isEmpty(nonce)) {
            String userid = CoreApplication.getPrefsValue("userid");
            String accessKey = CoreApplication.getPrefsValue("access_key");

            String signature = "";
            if (!TextUtils.isEmpty(accessKey)) {
                try {
                    byte[] data = nonce.getBytes("UTF-8");
                    // The nonce is signed with the access key; if any exception is thrown the
                    // signature stays empty and the token is still built with an empty third part.
                    signature = RestHeaderGenerator.composeSignature(data, accessKey.getBytes());
                    
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String sp = "\0";
                authStr = userid + sp + nonce + sp + signature;
                
                try {
                    // Base64.DEFAULT wraps long output into lines and ends it with a newline, so
                    // the returned string carries those line breaks.
                    authStr = Base64.encodeToString(authStr.getBytes("UTF-8"), Base64.DEFAULT);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return authStr;
    }
    
    /**
     * Posts the given token as access_token to URL_ACCOUNTS_FB; the listener receives the raw
     * response text.
     */
    public static void getAccessKey(Activity activity, final String token, final Response.Listener listener, final Response.ErrorListener errorListener) {
        StringRequest request = new StringRequest(Request.Method.POST
               , Constants.URL_ACCOUNTS_FB
               , listener
               , errorListener) {
            
           @Override
           protected Map<String, String> getParams() throws AuthFailureError {
               // Because getBody is not overridden, Volley form-encodes this map into the POST
               // body.
               Map<String, String> params = new HashMap<String, String>();
               params.put("access_token", token);
               return params;
           }
        };

        // Tagging with the activity lets Volley's cancelAll with this tag drop the activity's
        // pending requests.
        request.setTag(activity); 
        VolleySingleton.getInstance(activity).addToRequestQueue(request); 
    }

    
    /**
     * Requests new credentials from URL_SESSIONS using the stored userid and renewal_key; both are
     * read once, when the request is built, not when it is sent.
     */
    public static void renewAccessKey(Activity activity, final Response.Listener listener, final Response.ErrorListener errorListener) {
        final String userid = CoreApplication.getPrefsValue("userid");
        final String rKey = CoreApplication.getPrefsValue("renewal_key");

        StringRequest request = new StringRequest(Request.Method.POST
               , Constants.URL_SESSIONS
               , listener
               , errorListener) {
            
           @Override
           public byte[] getBody() throws AuthFailureError {         
               // The body is joined by hand, so unlike getParams the values are sent without form
               // encoding.
               String body = "userid=" + userid + "&renewal_key=" + rKey;
               return body.getBytes();
           }
        };    

      request.setTag(activity); 
      VolleySingleton.getInstance(activity).addToRequestQueue(request); 
    }

    
    /**
     * Stores the four credential fields from a JSON response; an empty response is ignored.
     */
    public static void saveAccountAuthResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                
                Map<String, String> map = new HashMap<String, String>();
                // If any of the four keys is missing, getString throws before
                // putStringMapPrefsValue runs, so nothing is written and the error is only logged.
                map.put("userid", jsonObject.getString("userid"));
                map.put("access_key", jsonObject.getString("access_key"));
                map.put("expiration", jsonObject.getString("expiration"));
                map.put("renewal_key", jsonObject.getString("renewal_key"));
                CoreApplication.putStringMapPrefsValue(map);
                
            } catch (JSONException e) {
                Logger.e(TAG, e.getMessage());
                e.printStackTrace();
            }
        }
    }
    
    public static void authenticate(String nonce, Activity activity, Response.Listener listener, Response.ErrorListener errorListener) {
        // With an empty nonce or no stored access_key, authStr is null and is still handed to
        // RestUrlGenerator.
        String authStr = getAuthString(nonce);

        String url = RestUrlGenerator.generateUrl(Constants.URL_ACCOUNTS, "auth", authStr);
        Logger.f(TAG, "<url> " + url);
        
        // The account's JSON reaches the listener as text, as from getAccessKey, for
        // saveAccountAuthResponse.
        StringRequest request = new StringRequest(Request.Method.GET
                                                  , url
                                                  , listener                                                    
                                                  , errorListener);
        request.setTag(activity); 
        VolleySingleton.getInstance(activity).addToRequestQueue(request); 
    }

    /* Register by mobile number (min) and realm */
    public static void register(Activity activity, Response.Listener listener, Response.ErrorListener errorListener) {
        // Uses a fixed min and the app's HOST as realm; RestUrlGenerator puts them into the URL
        // and the POST sets no body of its own.
        Map<String, String> params = new HashMap<String, String>();
        params.put("min", "09000000000");
        params.put("realm", Constants.HOST);
        
        String url = RestUrlGenerator.generateUrl(Constants.URL_ACCOUNTS, params);
        Logger.f(TAG, "<url> " + url);
        
        StringRequest request = new StringRequest(Request.Method.POST
                                                  , url
                                                  , listener                                                    
                                                  , errorListener);
        request.setTag(activity); 
        VolleySingleton.getInstance(activity).addToRequestQueue(request); 
    }
    
    /**
     * Reads a user resource with generated headers. An empty userid falls back to the stored one
     * and empty parts are left out, so userid 42 with subResource stats gives URL_USERS/42/stats,
     * while with no userid anywhere the URL is URL_USERS alone. A Context, not an Activity, serves
     * as the tag here.
     */
    public static Map<String, Object> getProfile(String userid, String subResource, Context activity, Response.Listener listener, Response.ErrorListener errorListener) {
        if (TextUtils.isEmpty(userid))
            userid = CoreApplication.getPrefsValue("userid");
        
        String url = Constants.URL_USERS;
        if (!TextUtils.isEmpty(userid))
            url = url + "/" + userid;
        if (!TextUtils.isEmpty(subResource))
            url = url + "/" + subResource;
        Logger.f(TAG, "<url> " + url);
        

        // The map is shared by getHeaders and the caller: headers are computed from it when Volley
        // asks for them, and the returned map can be passed to processRequest to repeat the call.
        final Map<String, Object> requestHeader = new HashMap<String, Object>();
        requestHeader.put(Constants.PARAM_URL, url);
        requestHeader.put(Constants.PARAM_METHOD, ReqMethod.GET);
        requestHeader.put(Constants.PARAM_LISTENER, listener);                                                    
        requestHeader.put(Constants.PARAM_ERRLISTENER, errorListener);
        
        // ReqMethod.GET.toInt() yields the same Volley constant that is stored in the map, keeping
        // this request and any replay alike.
        StringRequest request = new StringRequest(ReqMethod.GET.toInt()
                                               , url
                                               , listener
                                               , errorListener) {
            
           @Override
           public Map<String, String> getHeaders() throws AuthFailureError {
                return RestHeaderGenerator.getHeader(requestHeader);
           }
        };

        request.setTag(activity); 
        // Volley's DefaultRetryPolicy grows the timeout by the 1.0 multiplier after each retry, so
        // up to five attempts wait 2500, 5000, 10000, 20000 and 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                2500, 
                4, 
                1.0F)); 

        VolleySingleton.getInstance(activity).addToRequestQueue(request); 
        return requestHeader;
    }
    
    /**
     * PUTs value to the signed-in user's resource, or to a field under it when field is not empty;
     * field nickname gives URL_USERS/<userid>/nickname. The user id always comes from preferences,
     * never from the caller.
     */
    public static Map<String, Object> updateProfile(String field, final String value, Activity activity
        , Response.Listener listener, Response.ErrorListener errorListener) {
        final String myUserId = CoreApplication.getPrefsValue("userid");
        String url = Constants.URL_USERS + "/" + myUserId;
        if (!TextUtils.isEmpty(field))
            url = url + "/" + field;

        final Map<String, Object> requestHeader = new HashMap<String, Object>();
        requestHeader.put(Constants.PARAM_URL, url);
        requestHeader.put(Constants.PARAM_METHOD, ReqMethod.PUT);
        requestHeader.put(Constants.PARAM_TYPE, Constants.DEF_CONTENTTYPE);
        // The body is kept in the map, so processRequest sends the value again when replaying.
        requestHeader.put(Constants.PARAM_BODY, value);
        requestHeader.put(Constants.PARAM_LISTENER, listener);                                                    
        requestHeader.put(Constants.PARAM_ERRLISTENER, errorListener);
        
        StringRequest request = new StringRequest(ReqMethod.PUT.toInt()
                                             , url
                                             , listener
                                             , errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return RestHeaderGenerator.getHeader(requestHeader);
            }
            
           @Override
           public byte[] getBody() throws AuthFailureError {
               // An empty value sends no body at all.
               return (!TextUtils.isEmpty(value)) ? value.getBytes() : null;
           }
        };    

        request.setTag(activity); 
        VolleySingleton.getInstance(activity).addToRequestQueue(request); 
        return requestHeader;
    }

    /**
     * Fetches URL_CONFIG through GsonRequest with Config.class as the target type, without the
     * header map that the other calls build.
     */
    public static void getConfig(Activity activity, Response.Listener listener, Response.ErrorListener errorListener) {
        GsonRequest<Config> request = new GsonRequest<Config>(Request.Method.GET
                                                  , Constants.URL_CONFIG
                                                  , Config.class
                                                  , null
                                                  , listener                                                    
                                                  , errorListener);
        request.setTag(activity); 
        VolleySingleton.getInstance(activity).addToRequestQueue(request); 
    }
    
    /**
     * Lists purchases with generated headers; the map stays inside this method, so this call
     * cannot be replayed through processRequest.
     */
    public static void getPurchases(Activity activity, Response.Listener listener, Response.ErrorListener errorListener) {
        CoreApplication.getPrefsValue("userid");
        final Map<String, Object> requestHeader = new HashMap<String, Object>();
        requestHeader.put(Constants.PARAM_URL, Constants.URL_PURCHASES);
        requestHeader.put(Constants.PARAM_METHOD, ReqMethod.GET);
        requestHeader.put(Constants.PARAM_LISTENER, listener);                                                    
        requestHeader.put(Constants.PARAM_ERRLISTENER, errorListener);

        StringRequest request = new StringRequest(ReqMethod.GET.toInt()
               , Constants.URL_PURCHASES
               , listener
               , errorListener) {
           @Override
           public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = RestHeaderGenerator.getHeader(requestHeader); 
                return headers;
           }
        };

        request.setTag(activity); 
        VolleySingleton.getInstance(activity).addToRequestQueue(request); 
    }
    
    /**
     * POSTs to URL_PURCHASES/<productId> with generated headers and no body; the returned map lets
     * processRequest send it again.
     */
    public static Map<String, Object> createPurchase(String productId, Activity activity
            , Response.Listener listener, Response.ErrorListener errorListener) { 
        String url = Constants.URL_PURCHASES + "/" + productId;
        CoreApplication.getPrefsValue("userid");
        Logger.f(TAG, "<createPurchase-url> " + url);
        
        final Map<String, Object> requestHeader = new HashMap<String, Object>();
        requestHeader.put(Constants.PARAM_URL, url);
        requestHeader.put(Constants.PARAM_METHOD, ReqMethod.POST);
        requestHeader.put(Constants.PARAM_TYPE, Constants.DEF_CONTENTTYPE);
        requestHeader.put(Constants.PARAM_LISTENER, listener);                                                    
        requestHeader.put(Constants.PARAM_ERRLISTENER, errorListener);
        
        StringRequest request = new StringRequest(ReqMethod.POST.toInt()
                                             , url
                                             , listener
                                             , errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = RestHeaderGenerator.getHeader(requestHeader); 
                return headers;
            }
        };

        request.setTag(activity); 
        VolleySingleton.getInstance(activity).addToRequestQueue(request); 
        return requestHeader;
    }
    
    /**
     * PUTs token as the raw body to URL_PURCHASES/<productId>/<txnId>; product p1 and transaction
     * t9 give URL_PURCHASES/p1/t9.
     */
    public static Map<String, Object> updatePurchase(String productId, final String token, String txnId, Activity activity
                                               , Response.Listener listener, Response.ErrorListener errorListener) {
        String url = Constants.URL_PURCHASES + "/" + productId + "/" + txnId;
       
        final Map<String, Object> requestHeader = new HashMap<String, Object>();
        requestHeader.put(Constants.PARAM_URL, url);
        requestHeader.put(Constants.PARAM_METHOD, ReqMethod.PUT);
        requestHeader.put(Constants.PARAM_TYPE, Constants.DEF_CONTENTTYPE);
        requestHeader.put(Constants.PARAM_LISTENER, listener);                                                    
        requestHeader.put(Constants.PARAM_ERRLISTENER, errorListener);
        
        StringRequest request = new StringRequest(ReqMethod.PUT.toInt()
                                                 , url
                                                 , listener
                                                 , errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = RestHeaderGenerator.getHeader(requestHeader); 
                return headers;
            }
       
           @Override
           public byte[] getBody() throws AuthFailureError {
               // token must not be null, since getBytes is called on it when Volley sends the
               // request.
               return token.getBytes();
           }
        };    

        request.setTag(activity); 
        VolleySingleton.getInstance(activity).addToRequestQueue(request); 
        return requestHeader;
    }
    
    /**
     * Reads the same productId/txnId resource that updatePurchase writes, with generated headers.
     */
    public static Map<String, Object> getPurchaseTxnInfo(Activity activity, String productId, String txnId
            , Response.Listener listener, Response.ErrorListener errorListener) {
        String url = Constants.URL_PURCHASES + "/" + productId + "/" + txnId;
        
        final Map<String, Object> requestHeader = new HashMap<String, Object>();
        requestHeader.put(Constants.PARAM_URL, url);
        requestHeader.put(Constants.PARAM_METHOD, ReqMethod.GET);
        requestHeader.put(Constants.PARAM_LISTENER, listener);                                                    
        requestHeader.put(Constants.PARAM_ERRLISTENER, errorListener);
        
        StringRequest request = new StringRequest(ReqMethod.GET.toInt()
                                             , url
                                             , listener
                                             , errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return RestHeaderGenerator.getHeader(requestHeader);
            }
        };    
        request.setTag(activity); 
        VolleySingleton.getInstance(activity).addToRequestQueue(request); 
        return requestHeader;
    }
    
    /**
     * POSTs the coin count as form text, so 250 coins give the body amount=250; that body is also
     * stored in the map so processRequest resends it unchanged.
     */
    public static Map<String, Object> claimPrize(final int coins, Activity activity, Response.Listener listener, Response.ErrorListener errorListener) {
        String url = Constants.URL_CLAIM_PRIZE;
        final String amt = "amount=" + coins;
        Logger.f(TAG, " <coins> " + coins + " <url> " + url);
        
        final Map<String, Object> requestHeader = new HashMap<String, Object>();
        requestHeader.put(Constants.PARAM_URL, url);
        requestHeader.put(Constants.PARAM_METHOD, ReqMethod.POST);
        requestHeader.put(Constants.PARAM_TYPE, Constants.DEF_CONTENTTYPE);
        requestHeader.put(Constants.PARAM_BODY, amt);
        requestHeader.put(Constants.PARAM_LISTENER, listener);                                                    
        requestHeader.put(Constants.PARAM_ERRLISTENER, errorListener);

        StringRequest request = new StringRequest(ReqMethod.POST.toInt() 
                , url
                , listener
                , errorListener) {
         
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return RestHeaderGenerator.getHeader(requestHeader);
            }
           
            @Override
            public byte[] getBody() throws AuthFailureError {
                return amt.getBytes();
            }
        };
        request.setTag(activity);
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
        return requestHeader;
    }
    
    /**
     * Rebuilds and queues a request from a map returned by the calls above. The method must be
     * stored as a ReqMethod, because it is cast and turned back into Volley's int; a null map or a
     * missing method is only logged. The TAG parameter hides the class field, so log lines carry
     * the caller's tag.
     */
    public static void processRequest(final Map<String, Object> requestMap, final String TAG, Activity activity) {
        if (requestMap != null) {
            Logger.f(TAG, "Process request...");
            final ReqMethod reqMethod = (ReqMethod)requestMap.get(Constants.PARAM_METHOD);
            if (reqMethod != null) {
                int method = reqMethod.toInt();
                String url = (String)requestMap.get(Constants.PARAM_URL);
                final String body = (String)requestMap.get(Constants.PARAM_BODY);
                Logger.f(TAG, "<url> " + url + " <method> " + reqMethod.toString() + " <body> " + body);
                
                Response.Listener listener = (Response.Listener)requestMap.get(Constants.PARAM_LISTENER);
                Response.ErrorListener errorListener = (Response.ErrorListener)requestMap.get(Constants.PARAM_ERRLISTENER);

                StringRequest request = new StringRequest(method
                       , url
                       , listener
                       , errorListener) {
                    
                   @Override
                   public Map<String, String> getHeaders() throws AuthFailureError {
                        return RestHeaderGenerator.getHeader(requestMap); 
                   }
                  
                   @Override
                   public byte[] getBody() throws AuthFailureError {
                       // With no stored body this falls back to Volley's default body. claimPrize
                       // and updateProfile put their bodies into the map; updatePurchase does not,
                       // so a replayed one goes out without its token.
                       return (TextUtils.isEmpty(body)) ? super.getBody() : body.getBytes();
                   }
                };    
    
                request.setTag(activity); 
                VolleySingleton.getInstance(activity).addToRequestQueue(request);                
            } else {
                Logger.e(TAG, "No ReqMethod");
            }
        } else {
            Logger.e(TAG, "Null request");
        }
    }
    
    // NOTE: expiration & current time in millisecond
    public static void checkSessionExpiration(Activity activity, Response.Listener listener, Response.ErrorListener errorListener) {
        // Compares the stored expiration, converted to ms, with the clock from
        // getComputedCurrentTime, and renews when expiry has passed or lies within 15 minutes of
        // now. For example, now 1,000,000 and expiry 1,600,000 differ by 600,000 ms, under the
        // 900,000 limit, so renewAccessKey runs. An empty or non-digit expiration skips renewal
        // with no log.
        long now = CoreApplication.getComputedCurrentTime(activity, TAG);
        String expiryD = CoreApplication.getPrefsValue("expiration");
        if (!TextUtils.isEmpty(expiryD) && TextUtils.isDigitsOnly(expiryD)) {
            long expiryDate = StringUtil.convertToMs(Long.parseLong(expiryD));
            boolean renewSession = false;
            if (expiryDate <= now)
                renewSession = true;
            if (Math.abs(expiryDate-now) < TimeUnit.MINUTES.toMillis(15L)) {
                Logger.f(TAG, "exp - now < 15 min");
                renewSession = true;
            }
            Logger.f(TAG, renewSession + " [Expiration <= Now] " + expiryDate + " <= " + now + " - " + StringUtil.getDateAndTimeString(expiryDate) + " <= " + StringUtil.getDateAndTimeString(now));
            
            if (renewSession) {
                Logger.f(TAG, "Renew session...");
                // This only queues the renewal request; saving the new credentials is left to the
                // listener, for example through saveAccountAuthResponse.
                renewAccessKey(activity, listener, errorListener);
            }
        }
    }
    
    /**
     * Pairs each HTTP verb name with Volley's Request.Method int, so the request maps can hold a
     * typed method that processRequest turns back into the int.
     */
    public static enum ReqMethod {
        GET("GET", Request.Method.GET), POST("POST", Request.Method.POST),  PUT("PUT", Request.Method.PUT);
        
        private final String name;
        private final int method;

        private ReqMethod(String name, int method) {
            this.name = name;
            this.method = method;
        }

        public boolean equalsName(String otherName) {
             // A null name compares as false instead of throwing, and matching is case-sensitive.
             return (otherName == null) ? false : name.equals(otherName);
        }
        
        public String toString() {
           return name;
        }
        
        public int toInt() {
            return method;
        }
    }
    
    /**
     * Posts params[0] as access_token to URL_ACCOUNTS_FB on a background thread through RestClient
     * with RequestMethod.POST_FILE, logs the response and status code, and always returns null. It
     * must be executed with at least one argument, or reading params[0] throws.
     */
    static class TestTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            final RestClient restClient = new RestClient(Constants.URL_ACCOUNTS_FB); 
            restClient.AddParam("access_token", params[0]); 
            String response = restClient.executeFileUploadRequest(RestClient.RequestMethod.POST_FILE); 
            int responseCode = restClient.getResponseCode();
            Logger.f(TAG, "Response: " + response + " <responseCode> " + responseCode);
            return null;
        }
    }

}
