/*
 * Wraps the Facebook SDK's current sign-in for the community screens. Permission checks and
 * requests go through AccessToken and LoginManager. The profile read is an asynchronous Graph "me"
 * request whose result reaches a FacebookUserInfoCallback. Static helpers turn a profile's friends
 * into an id list, join ids with commas and load a profile picture into a view. getFBIDList
 * expects a profile read with "friends" among the fields given to getFBUserInfo, and no state is
 * kept between calls: each one reads the SDK's current token.
 */
package com.fentedex.battery.sns.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.login.LoginManager;
import com.fentedex.battery.util.ImageCache;
import com.fentedex.battery.util.OriginalNetworkImageView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The signed-in Facebook user of the community screens: the permissions granted, a permission
 * request through login, the user's profile (with the friends who use the app) and the ids read
 * from it.
 */
public class FacebookHelper {

    /**
     * Receives the result of getFBUserInfo; onfail only ever gets the fixed text "no user".
     */
    public interface FacebookUserInfoCallback {
        void onSuccess(JSONObject jsonObject);

        void onfail(String msg);
    }

    /**
     * The context is not kept, so instances hold no state and any number of them behave alike.
     */
    public FacebookHelper(Context context) {
    }

    /** Whether the current sign-in granted the permission; false while nobody is signed in. */
    public boolean isExistFBPermission(String permission) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && token.getPermissions().contains(permission);
    }

    /** Signs in again asking for the permission. */
    public void requestFBPermission(Activity activity, String permission) {
        // Returns before the user answers; a granted permission shows up in isExistFBPermission
        // only once the new token is current.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(permission));
    }

    /** Reads the signed-in user's profile with the given fields ("id" always comes). */
    public void getFBUserInfo(final FacebookUserInfoCallback callback, String... fields) {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // The GraphResponse error is not passed on, so any response without an
                        // object is reported as "no user".
                        if (object == null) {
                            callback.onfail("no user");
                        } else {
                            callback.onSuccess(object);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // "id" always leads, so fields "name" and "friends" give "id,name,friends"; passing "id"
        // again would repeat it.
        StringBuilder joined = new StringBuilder("id");
        for (String field : fields) {
            joined.append(",").append(field);
        }
        parameters.putString("fields", joined.toString());
        request.setParameters(parameters);
        // Returns at once; the callback runs later, when the request completes.
        request.executeAsync();
    }

    /** The ids of the friends in a profile read with the "friends" field. */
    public static List<String> getFBIDList(JSONObject user) {
        List<String> ids = new ArrayList<String>();
        // The opt calls make a profile without "friends" or "data" give an empty list instead of
        // throwing; a friend without an id adds "".
        JSONObject friends = user.optJSONObject("friends");
        JSONArray data = friends == null ? null : friends.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            ids.add(data.optJSONObject(i).optString("id"));
        }
        return ids;
    }

    /** The ids joined by commas, as the community server takes them. */
    public static String getFidString(List<String> ids) {
        // Commas go only between ids, so ["1","2","3"] gives "1,2,3" and an empty list gives "".
        StringBuilder joined = new StringBuilder();
        for (String id : ids) {
            if (joined.length() > 0) {
                joined.append(",");
            }
            joined.append(id);
        }
        return joined.toString();
    }

    /** Shows the user's large Facebook profile picture. */
    public static void setFBBigPic(String fbId, RequestQueue queue, OriginalNetworkImageView view, ImageCache cache) {
        // A new ImageLoader is built on every call, sharing the queue and cache it is given.
        view.setImageUrl("https://graph.facebook.com/" + fbId + "/picture?type=large", new ImageLoader(queue, cache));
    }
}
