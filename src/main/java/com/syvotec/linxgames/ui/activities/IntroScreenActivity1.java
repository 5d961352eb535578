/*
 * Signs a user in with Facebook, trades the Facebook token for the app's own access key, and then
 * opens Main2Activity. onCreate renders the terms link and, when online, runs setupFacebookLogin.
 * If a stored token has not yet expired, the button is skipped and startMainActivity runs at once.
 * Otherwise the button's callback fetches the user's Graph profile, then sendFbAccessToken posts
 * the token through RestUtil and, on success, calls startMainActivity. That method fetches the
 * friends list before starting Main2Activity in a fresh task. Errors from either Graph request or
 * from the access-key call log out of Facebook, show an error dialog and make the button visible
 * again.
 */
package com.syvotec.linxgames.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;
import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.R;
import com.syvotec.linxgames.constants.Constants;
import com.syvotec.linxgames.rest.RestUtil;
import com.syvotec.linxgames.rest.api.VolleyApiError;
import com.syvotec.linxgames.utilities.ConnectivityUtil;
import com.syvotec.linxgames.utilities.DialogUtil;
import com.syvotec.linxgames.utilities.FileUtils;
import com.syvotec.linxgames.utilities.Logger;
import com.syvotec.linxgames.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroScreenActivity1 extends BaseActivity implements View.OnClickListener
{
  public static final String TAG = "IntroScreenActivity1";

  /**
   * These fields are filled by the generated ViewBinder during ButterKnife.bind in onCreate and
   * stay null until then.
   */
  @Bind(R.id.btnFacebookLogin) LoginButton btnFacebookLogin;
  @Bind(R.id.tvTermsOfService) TextView tvTermsOfService;
  @Bind(R.id.tvLoadingText)    TextView tvLoadingText;

  /**
   * Both are created in setupFacebookLogin, so they stay null when onCreate found no connection;
   * onActivityResult and onDestroy check for that.
   */
  private   CallbackManager      fbCallbackManager;
  private   AccessTokenTracker accessTokenTracker;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_intro);
    ButterKnife.bind(this);

    // Builds an anchor whose target is url_tos and whose text is tos, then substitutes it into
    // signing_in_tos. LinkMovementMethod is what makes the link tappable inside the TextView.
    final String termsOfServiceStr = "<a href='" + getString(R.string.url_tos) + "'>" + getString(R.string.tos) + "</a>";
          tvTermsOfService.setText(Html.fromHtml(getString(R.string.signing_in_tos, termsOfServiceStr)));
          tvTermsOfService.setMovementMethod(LinkMovementMethod.getInstance());

    // When offline, no Facebook setup happens at all, and the dialog's OK button closes the
    // activity.
    if(!ConnectivityUtil.isConnected(this)){ showNoConnection(); }
    else{ setupFacebookLogin(); }
  }

  /**
   * Shows an error dialog with a single neutral OK button, which dismisses the dialog and then
   * finishes the activity.
   */
  private void showNoConnection()
  {
    final ArrayList<DialogUtil.DialogAction> dialogActions = new ArrayList<>();
    dialogActions.add(new DialogUtil.DialogAction(DialogUtil.DialogActions.NEUTRAL,
      getString(R.string.btn_ok), new Runnable()
    {
      @Override public void run()
      {
        DialogUtil.dismissDialog();
        finish();
      }
    }));

    DialogUtil.showErrorDialog(this,
      getString(R.string.app_name),
      getString(R.string.err_inet),
      dialogActions);
  }

  @Override public void onClick(final View view)
  {
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // The Facebook login screen returns its result here. Forwarding it to the callback manager is
    // what triggers the onSuccess, onCancel or onError registered on the button.
    if(fbCallbackManager != null){ fbCallbackManager.onActivityResult(requestCode, resultCode, data); }
  }

  private void setupFacebookLogin()
  {
    // sdkInitialize runs before the CallbackManager, AccessToken and LoginButton calls below,
    // which depend on the SDK.
    FacebookSdk.sdkInitialize(getApplicationContext());

    // Create a CallbackManager to handle the login responses.
    fbCallbackManager = CallbackManager.Factory.create();

    accessTokenTracker = new AccessTokenTracker()
    {
      @Override
      protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                                 AccessToken currentAccessToken)
      {
        // Set the access token using
        // currentAccessToken when it's loaded or set.
        AccessToken.setCurrentAccessToken(currentAccessToken);
      }
    };


    // This is a token kept from an earlier session; it is null on a first launch or after logOut.
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    if(accessToken != null)
    {
      final long now = StringUtil.getCurrentDeviceDateUTC();
      final long fbExp = accessToken.getExpires().getTime();
      Logger.f(TAG, "<getUserId> " + accessToken.getUserId() + " <getApplicationId> " + accessToken.getApplicationId() +
                                       " <Expiration> " + fbExp + " = " + StringUtil.getDateAndTimeString(fbExp) +
                                       " <Date Now> " + now + " = " + StringUtil.getDateAndTimeString(now));

      // A token whose expiry time is later than, or equal to, the value from StringUtil counts as
      // valid and takes the automatic path. An expired token falls through with the button still
      // visible, ready for a fresh login.
      if(accessToken.getExpires().getTime() >= now)
      {
        // GONE removes the button from the layout, and the blinking loading text takes its place.
        btnFacebookLogin.setVisibility(View.GONE);

        tvLoadingText.setVisibility(View.VISIBLE);
        tvLoadingText.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.blink_progress));

        startMainActivity();
        // The button stays hidden, but gets its permissions and callback below, so that it signs
        // in again if startMainActivity has to show it.
      }
    }

    // The permissions are set on the button before any tap, because they are requested when the
    // login starts.
    btnFacebookLogin.setReadPermissions(Arrays.asList(Constants.FACEBOOK_READ_PERMISSIONS));
    btnFacebookLogin.registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>()
    {
      @Override public void onSuccess(final LoginResult loginResult)
      {
        // INVISIBLE keeps the button's space in the layout, unlike the GONE used on the automatic
        // path.
        btnFacebookLogin.setVisibility(View.INVISIBLE);
        DialogUtil.showSimpleLoadingProgressDialog(IntroScreenActivity1.this);

        Logger.f(TAG, "FB Login Success..");
        final GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
          new GraphRequest.GraphJSONObjectCallback()
        {
          @Override
          public void onCompleted(JSONObject me, GraphResponse response)
          {
            // sendFbAccessToken reads the current token rather than the one in loginResult, so a
            // missing current token is treated the same as a Graph error.
            if(response.getError() != null || AccessToken.getCurrentAccessToken() == null)
            {
              DialogUtil.dismissLoadingDialog(null);
              DialogUtil.showSimpleErrorDialog(IntroScreenActivity1.this,
                getString(R.string.app_name), "FB Request Error");

              LoginManager.getInstance().logOut();
              btnFacebookLogin.setVisibility(View.VISIBLE);
            }
            else
            {
              try
              {
                // get Email of the user
                final String email = me.getString("email");
                // getString throws JSONException when the response has no email field, and the
                // catch then removes any stored fb_email. An empty email leaves the stored value
                // unchanged.
                Logger.f(TAG, "FB Login: <email> " + email);
                if(!TextUtils.isEmpty(email)){ CoreApplication.putPrefsValue("fb_email", email); }
              }
              catch(JSONException e)
              {
                Logger.e(TAG, "newMeRequest-JSONException: ", e);
                CoreApplication.removePrefsValue("fb_email");
              }

              Logger.f(TAG, "FB Login Success: <response> " + response.toString() + " <ME> " + me.toString());
              // This is reached even when reading the email failed, so a missing email does not
              // block sign-in.
              sendFbAccessToken();
            }
          }
        });
        final Bundle parameters = new Bundle();
        // The me request returns only these fields.
        parameters.putString("fields", "id,name,link,gender,birthday,email");
        request.setParameters(parameters);
        request.executeAsync();
      }

      @Override
      public void onCancel()
      {
        // Cancelling only logs and leaves the button untouched, so the user can tap it again.
        Logger.f(TAG, "FB Login Cancelled");
      }

      @Override
      public void onError(FacebookException exception)
      {
        // Unlike the Graph error paths, this one neither logs out nor changes the button's
        // visibility.
        Logger.e(TAG, "FB Error", exception);
        DialogUtil.showSimpleErrorDialog(IntroScreenActivity1.this,
          getString(R.string.app_name), "FB Login Error");
      }
    });
  }

  private void sendFbAccessToken()
  {
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    if(accessToken != null)
    {
      Logger.f(TAG, "<getUserId> " + accessToken.getUserId() + " <getApplicationId> " + accessToken.getApplicationId());
      RestUtil.getAccessKey(this,
        accessToken.getToken(),
        new Response.Listener<String>()
        {
          @Override public void onResponse(final String response)
          {
            Logger.f(TAG, "StringRequest:RESP - " + response);

            // The response is stored first, and startMainActivity runs only once the loading
            // dialog has been dismissed, through the Runnable.
            RestUtil.saveAccountAuthResponse(response);
            Logger.f(TAG, "Should DismissDialog");
            DialogUtil.dismissLoadingDialog(new Runnable()
            {
              @Override public void run(){ startMainActivity(); }
            });
          }
        },
        new Response.ErrorListener()
        {
          @Override public void onErrorResponse(final VolleyError error)
          {
            // err_login is the default message. If the VolleyError's localized message is JSON
            // that Gson maps to a VolleyApiError with a non-empty desc, that desc replaces it. A
            // message that is not JSON throws inside the try, the exception is printed, and
            // err_login is kept.
            String err = getString(R.string.err_login);
            final VolleyError volleyError = Logger.logVolleyError(TAG, "getAccessKey", error);
            if(volleyError != null && !TextUtils.isEmpty(volleyError.getLocalizedMessage()))
            {
              try
              {
                final Gson gson = new Gson();
                final VolleyApiError apiError = gson.fromJson(volleyError.getLocalizedMessage(), VolleyApiError.class);
                if(apiError != null && !TextUtils.isEmpty(apiError.getDesc())){ err = apiError.getDesc(); }
              }
              catch(Exception e){ e.printStackTrace(); }
            }

            // dismiss loading
            DialogUtil.dismissLoadingDialog(null);

            DialogUtil.showSimpleErrorDialog(IntroScreenActivity1.this,
              getString(R.string.app_name), err);

            // Ends the Facebook session and clears the shared preferences, so the next tap on the
            // button starts a new login from scratch.
            LoginManager.getInstance().logOut();
            FileUtils.clearSharedPref(IntroScreenActivity1.this);
            btnFacebookLogin.setVisibility(View.VISIBLE);
          }
        });
    }
    else{ Logger.e(TAG, "<AccessToken> is NULL"); }
  }

  private void startMainActivity()
  {
    // When there is no current profile, the "id" preference is left as it was.
    Profile fbProf = Profile.getCurrentProfile();
    if(fbProf != null)
    {
      Logger.f(TAG, "<name> " + fbProf.getName() + " <getId> " + fbProf.getId());
      CoreApplication.putPrefsValue("id", fbProf.getId());
    }

      Logger.f(TAG, "fBProfile: " + fbProf);
      AccessToken accessToken = AccessToken.getCurrentAccessToken();
      Logger.f(TAG, "accessToken: " + accessToken);
      // With no token this branch only logs, and the screen stays as it is.
      if (accessToken != null){
        if (ConnectivityUtil.isConnected(this)){
          GraphRequest friend_request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback()
          {
            @Override
            public void onCompleted(JSONArray objects, GraphResponse response) {
              Logger.f(TAG, "NewMyFriendsRequest OnCompleted");
              if (response.getError() != null) {
                // showLoginBtn runs before the dialog appears, so the button is ready for a retry
                // once the dialog is closed.
                showLoginBtn();

                DialogUtil.showSimpleErrorDialog(IntroScreenActivity1.this,
                  getString(R.string.app_name),
                  getString(R.string.err_fb_failed_login));
              } else {
                try {
                  Logger.f(TAG, "<objects> " + objects.length());

                  JSONObject jsonObject = response.getJSONObject();
                  Logger.f(TAG, "getFriendsData onCompleted : jsonObject " + jsonObject);
                  // A response without summary, total_count or data throws JSONException. The
                  // catch below only logs it, so Main2Activity is not started in that case.
                  JSONObject summary_result = jsonObject.getJSONObject("summary");
                  String total_cnt_str = summary_result.getString("total_count");
                  Logger.f(TAG, "getFriendsData onCompleted : summary total_count - " + total_cnt_str);
                  if (TextUtils.isDigitsOnly(total_cnt_str)) {
                    Integer.parseInt(total_cnt_str);
                  }

                  // Each friend entry is only logged; nothing from the list is kept.
                  JSONArray friendsList = jsonObject.getJSONArray("data");
                  JSONObject user;
                  for (int i = 0; i < friendsList.length(); i++) {
                    user = friendsList.getJSONObject(i);
                    if (user != null) {
                      Logger.f(TAG, "friendsData :" + user.getString("name") + " - " + user.getString("id"));
                    }
                  }

                  Logger.f(TAG, "Should Start MainActivity");
                  Intent intent = new Intent(IntroScreenActivity1.this, Main2Activity.class);
                  intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  // CLEAR_TASK together with NEW_TASK clears the current task before Main2Activity
                  // starts, so pressing back there cannot return to this screen.
                  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                  startActivity(intent);
                } catch (JSONException e) {
                  Logger.e(TAG, e.getMessage());
                  e.printStackTrace();
                }
              }
            }
          });
          friend_request.executeAsync();
        }else{
          // The dialog's OK finishes the activity, while showLoginBtn has already logged out and
          // cleared the preferences behind it.
          showNoConnection();
          showLoginBtn();
        }
      }
      else { Logger.e(TAG, "CurrentAccessToken is NULL"); }
  }

  /**
   * Returns the screen to a signed-out state: it logs out of Facebook, clears the shared
   * preferences through FileUtils, and swaps the loading text for the login button.
   */
  private void showLoginBtn()
  {
    LoginManager.getInstance().logOut();
    FileUtils.clearSharedPref(this);
    tvLoadingText.setVisibility(View.GONE);
    btnFacebookLogin.setVisibility(View.VISIBLE);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // stopTracking ends the tracker's token-change callbacks once the activity is gone. The null
    // check covers the offline case, where setupFacebookLogin never ran.
    if(accessTokenTracker != null){ accessTokenTracker.stopTracking(); }
  }

  @Override
  public void onInternetConnected(){ /* do nothing */ }

  @Override
  public void onInternetDisconnected()
  {
    final ArrayList<DialogUtil.DialogAction> dialogActions = new ArrayList<>();
    dialogActions.add(new DialogUtil.DialogAction(DialogUtil.DialogActions.NEUTRAL,
      getString(R.string.btn_ok), new Runnable()
    {
      @Override public void run()
      {
        DialogUtil.dismissDialog();
        finish();
      }
    }));

    DialogUtil.showErrorDialog(this,
      getString(R.string.app_name),
      getString(R.string.err_inet),
      dialogActions);
  }
}//class
