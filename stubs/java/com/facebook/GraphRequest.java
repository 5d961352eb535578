// Stand-in for the Facebook SDK's GraphRequest (the sign-in service's Graph API). No network: the
// request is answered for the user of its access token ("fb-standin:<fbId>:<name>"), whose email is
// the one the setting "facebook.user" ("<fbId>:<name>:<email>") gives for that id (answered only when
// the "email" permission was granted). The user's friends are the setting "facebook.friends"
// ("<fbId>:<name>,<fbId>:<name>...", none by default). Paths answered: "me", "me/friends" and
// "<fbId>" of the user or a friend; the "fields" parameter picks among id, name, first_name and
// email (default id,name). The callback runs on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * Answers Graph requests in memory: executeAsync builds the whole response at once on the calling
 * thread from the token string, system properties and copied parameters, then posts only the
 * callback to the main looper; the me and friends factories unwrap that response into an object or
 * the "data" array.
 */
public class GraphRequest
{
    public interface Callback
    {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback
    {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback
    {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private static final String TOKEN_PREFIX = "fb-standin:";

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    /**
     * The HTTP method is ignored, so every request is answered as a read, unlike the SDK, which
     * sends it with that method.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
    {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback)
    {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback()
        {
            @Override public void onCompleted(GraphResponse response)
            {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback)
    {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, new Callback()
        {
            @Override public void onCompleted(GraphResponse response)
            {
                if (callback != null) {
                    final JSONObject object = response.getJSONObject();
                    callback.onCompleted(object != null ? object.optJSONArray("data") : null, response);
                }
            }
        });
    }

    public void setParameters(Bundle parameters)
    {
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
    }

    /**
     * Returns nothing, unlike the SDK's executeAsync, which returns a GraphRequestAsyncTask and
     * does the request off the calling thread.
     */
    public void executeAsync()
    {
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override public void run()
            {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse answer()
    {
        if (accessToken == null || accessToken.getToken() == null || !accessToken.getToken().startsWith(TOKEN_PREFIX)) {
            return new GraphResponse(null, new FacebookRequestError("An active access token must be used"));
        }
        if (accessToken.getExpires() == null || accessToken.getExpires().before(new Date())) {
            return new GraphResponse(null, new FacebookRequestError("Error validating access token: the session has expired"));
        }
        // "fb-standin:<fbId>:<name>"
        final String[] me = accessToken.getToken().substring(TOKEN_PREFIX.length()).split(":", 2);
        final String meId = me[0];
        final String meName = me.length > 1 ? me[1] : "";
        String meEmail = null;
        final String[] setting = FacebookSdk.getSettingUser();
        if (setting.length == 3 && setting[0].equals(meId) && accessToken.getPermissions().contains("email")) {
            meEmail = setting[2];
        }

        final String path = graphPath.replaceAll("^/+|/+$", "");
        try {
            if (path.equals("me") || path.equals(meId)) {
                return new GraphResponse(user(meId, meName, meEmail), null);
            }
            final JSONArray friends = new JSONArray();
            for (String friend : System.getProperty("facebook.friends", "").split(",")) {
                final String[] idName = friend.trim().split(":", 2);
                if (idName.length < 2) {
                    continue;
                }
                if (path.equals(idName[0])) {
                    return new GraphResponse(user(idName[0], idName[1], null), null);
                }
                friends.put(new JSONObject().put("id", idName[0]).put("name", idName[1]));
            }
            if (path.equals("me/friends")) {
                return new GraphResponse(new JSONObject().put("data", friends)
                        .put("summary", new JSONObject().put("total_count", friends.length())), null);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
        return new GraphResponse(null, new FacebookRequestError("Unsupported get request: " + graphPath));
    }

    // The user with only the asked fields that it has.
    private JSONObject user(String id, String name, String email) throws JSONException
    {
        final JSONObject all = new JSONObject().put("id", id).put("name", name)
                .put("first_name", name.trim().split("\\s+", 2)[0]).putOpt("email", email);
        final String fields = parameters.getString("fields");
        final JSONObject user = new JSONObject();
        for (String field : (TextUtils.isEmpty(fields) ? "id,name" : fields).split(",")) {
            final String key = field.trim();
            if (all.has(key)) {
                user.put(key, all.get(key));
            }
        }
        return user;
    }
}
