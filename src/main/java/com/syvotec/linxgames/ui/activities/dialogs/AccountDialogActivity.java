/*
 * Dialog-styled screen for entering an email address and sending it to the server as a profile
 * update. The field is prefilled from an intent extra, falling back to a stored preference. Submit
 * shows a loading dialog and calls RestUtil.updateProfile with success and error listeners, while
 * close simply finishes. On success the address is saved to preferences and a confirmation
 * dialog's OK button sets RESULT_OK and finishes; on error the failure goes to
 * VolleySingleton.handleVolleyError together with the stored request.
 */
package com.syvotec.linxgames.ui.activities.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.R;
import com.syvotec.linxgames.constants.Constants;
import com.syvotec.linxgames.rest.RestUtil;
import com.syvotec.linxgames.rest.VolleySingleton;
import com.syvotec.linxgames.utilities.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AccountDialogActivity extends BaseDialogActivity {

    static final String TAG = "AccountDialogActivity";
    @Bind(R.id.etEmail)
    EditText etEmail;
    @Bind(R.id.btn1)
    Button btnSubmit;
    @Bind(R.id.btnClose)
    ImageButton btnClose;
    /**
     * Address passed by the caller in the "email" extra; stays null when there is none.
     */
    String recvEmail;
    /**
     * Captured at submit time so the success callback saves the address that was actually sent,
     * even if the field is edited in the meantime.
     */
    String emailAddress;
    /**
     * Holds the map returned by updateProfile so the error listener can pass it on to the error
     * handler.
     */
    Map<String, Object> request;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_alert_dialog_email);
        setFinishOnTouchOutside(true);
        ButterKnife.bind(this);

        if (getIntent() != null && getIntent().getExtras() != null) {
            recvEmail = getIntent().getExtras().getString("email");
        }
        String fbEmail = CoreApplication.getPrefsValue("fb_email");
        // The caller's extra takes precedence over the stored "fb_email" value; if both are empty,
        // the field keeps its layout text.
        if (!TextUtils.isEmpty(recvEmail)) {
            etEmail.setText(recvEmail);
        } else if (!TextUtils.isEmpty(fbEmail)) {
            etEmail.setText(fbEmail);
        }
    }

    @SuppressWarnings("WeakerAccess")
    @OnClick({R.id.btnClose, R.id.btn1})
    void onClick(View btnView) {

        switch (btnView.getId()) {
            //email submit
            case R.id.btn1:
                // An empty field shows an inline error and breaks out before any loading dialog or
                // request is started.
                if (TextUtils.isEmpty(etEmail.getText())) {
                    etEmail.setError("Email address is required!");
                    break;
                }
                DialogUtil.showLoadingProgressDialog(this, "Updating email...");
                emailAddress = etEmail.getText().toString();

                // Built before the request so it can be handed to updateProfile; it closes the
                // loading dialog, then packs the error, method name, tag, a show-dialog flag, a
                // null action and the stored request into a map for handleVolleyError.
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError volleyError) {
                        DialogUtil.dismissLoadingDialog(null);
                        // This local map shadows the field of the same name, so the field is
                        // reached explicitly through AccountDialogActivity.this.request.
                        Map<String, Object> request = new HashMap<>();
                        request.put(Constants.KEY_SHOWDIALOG, true);
                        request.put(Constants.KEY_VOLLEYERR, volleyError);
                        request.put(Constants.KEY_METHOD, "updateProfile");
                        request.put(Constants.KEY_TAG, TAG);
                        request.put(Constants.KEY_ACTION, null);
                        request.put(Constants.KEY_REQUEST, AccountDialogActivity.this.request);
                        VolleySingleton.handleVolleyError(AccountDialogActivity.this, request);
                    }
                };
                request =
                    RestUtil.updateProfile("email", emailAddress, this, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            DialogUtil.dismissLoadingDialog(null);
                            // Stored under "email", a different key from the "fb_email" preference
                            // read in onCreate.
                            CoreApplication.putPrefsValue("email", emailAddress);
                            ArrayList<DialogUtil.DialogAction> actions = new ArrayList<>();
                            actions.add(new DialogUtil.DialogAction(DialogUtil.DialogActions.NEUTRAL,
                                AccountDialogActivity.this.getString(R.string.btn_ok), new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtil.dismissDialog();
                                    // The activity ends only when the user confirms the dialog, so
                                    // the caller receives RESULT_OK after that tap.
                                    AccountDialogActivity.this.setResult(Activity.RESULT_OK);
                                    AccountDialogActivity.this.finish();
                                }
                            }));
                            DialogUtil.showSimpleDialogWithOptions(AccountDialogActivity.this,
                                "Email Setup"," A link will be sent to your email for verification.", actions);
                        }
                    }, errorListener);


                break;
            //close dialog
            case R.id.btnClose:
                // Finishes without setting a result.
                finish();
                break;
            default:
                break;
        }

    }
}
