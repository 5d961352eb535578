/*
 * Registration screen that collects a name, username, email address, password and an optional
 * profile picture. onCreate binds the views, resets field styling, restores any pending camera
 * Uri, sets up the toolbar, restricts what the username field accepts and shows a default picture.
 * A picture comes from showProfilePicOptions through a gallery pick or a camera capture, then
 * through onActivityResult to a square crop, and finally to loadProfilePicture, which displays it
 * and stores its Uri. The create-account button validates the fields and runs
 * SubmitRegistrationTask, which after a pause saves the fields to preferences.
 */
package com.syvotec.linxgames.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.R;
import com.syvotec.linxgames.constants.Constants;
import com.syvotec.linxgames.models.RegistrationData;
import com.syvotec.linxgames.utilities.AsyncTaskExecutionHelper;
import com.syvotec.linxgames.utilities.DialogUtil;
import com.syvotec.linxgames.utilities.ImageUtil;
import com.syvotec.linxgames.utilities.Logger;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class RegistrationActivity extends BaseActivity {

    private static final String TAG = "RegistrationActivity";
    @Bind(R.id.statsBadgeLeft)
    ImageView ivUserProfilePic;
    @Bind(R.id.etFirstName)
    EditText etFirstName;
    @Bind((R.id.etLastName))
    EditText etLastName;
    @Bind(R.id.etUsername)
    EditText etUsername;
    @Bind(R.id.etEmailAddress)
    EditText etEmailAddress;
    @Bind(R.id.etPassword)
    EditText etPassword;
    @Bind(R.id.tvFirstNameError)
    TextView tvFirstNameError;
    @Bind(R.id.tvLastNameError)
    TextView tvLastNameError;
    @Bind(R.id.tvUsernameError)
    TextView tvUsernameError;
    @Bind(R.id.tvEmailAddressError)
    TextView tvEmailAddressError;
    @Bind(R.id.tvPasswordError)
    TextView tvPasswordError;
    /**
     * The toolbar is looked up directly with findViewById rather than through Butter Knife.
     */
    private Toolbar toolbar;
    /**
     * Holds the Uri returned when the camera intent is dispatched. It is saved in the instance
     * state because the activity can be recreated while the camera app is in front, and
     * handleCameraImage reads it after the result returns.
     */
    private Uri cameraCapturedUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Binding has to run before normalizeRegFields and secureUsernameField, because both
        // dereference the bound fields.
        ButterKnife.bind(this);
        normalizeRegFields();
        if (savedInstanceState != null) {
            cameraCapturedUri = savedInstanceState.getParcelable("camera_captured_uri");
        }

        // Any exception from toolbar setup is only printed, so the screen still opens, just
        // without up navigation.
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        secureUsernameField();

        // A null Uri selects the default drawable, so the picture is never left empty at start.
        loadProfilePicture(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("camera_captured_uri", cameraCapturedUri);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The home arrow is treated as back. The call still falls through to super, and its return
     * value is what gets returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                Logger.e(TAG, "OnOptionItemSelected Undefined ItemId");
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onInternetDisconnected() {

    }

    @Override
    public void onInternetConnected() {

    }

    /**
     * A RESULT_OK with data gives the cropped Uri through Crop.getOutput, and that Uri is
     * displayed. Crop.RESULT_ERROR shows a toast. Any other result, such as a cancel, is ignored
     * without a message.
     */
    private void handleCropImage(int resultCode, Intent data) {
        Logger.d(TAG, "Data: " + data);
        if (resultCode == RESULT_OK && data != null) {
            Uri resultUri = Crop.getOutput(data);
            Logger.d(TAG, "Crop Result: " + resultUri);

            loadProfilePicture(resultUri);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Logger.e(TAG, getString(R.string.image_unable_to_process));
            CoreApplication.showCustomToast(getString(R.string.image_generic_error), Toast.LENGTH_LONG);
        }
    }

    /**
     * When shouldCrop is true, the picked Uri is cropped square into a new destination, and the
     * crop result comes back later under Crop.REQUEST_CROP. When it is false, the picked image is
     * shown directly. Any result other than RESULT_OK, including a cancel, shows the
     * unable-to-select toast.
     */
    private void handlePickImage(int resultCode, Intent data, boolean shouldCrop) {
        if (resultCode == RESULT_OK) {
            if (shouldCrop) {

                Uri sourceUri = data.getData();
                Uri outputUri = ImageUtil.createProfilePicCropDestinationUri();
                Logger.d(TAG, "SourceUri: " + sourceUri + " OutputUri: " + outputUri);

                Crop.of(sourceUri, outputUri).asSquare().start(this);

            } else {
                final Uri resultUri = data.getData();
                loadProfilePicture(resultUri);
            }
        } else {
            CoreApplication.showCustomToast(getString(R.string.image_unable_to_select), Toast.LENGTH_LONG);
        }
    }

    /**
     * A camera photo is always sent to the square crop instead of being shown directly, just as a
     * gallery pick is.
     */
    private void handleCameraImage() {
        // cameraCapturedUri is set when the camera intent is dispatched
        Uri sourceUri = cameraCapturedUri;
        Uri outputUri = ImageUtil.createProfilePicCropDestinationUri();

        // Crop and use resulting
        Crop.of(sourceUri, outputUri).asSquare().start(this);
    }

    /**
     * A non-null Uri is decoded, its string is stored under key_user_profile_pic_path, and the
     * circle transformation is applied on the calling thread. The null case loads ic_owl through
     * Picasso with the same circle transformation and leaves the stored path untouched.
     */
    private void loadProfilePicture(Uri resultUri) {
        if (resultUri != null) {
            Bitmap src = ImageUtil.decodeBitmapFromUri(resultUri);

            CoreApplication.putPrefsValue("key_user_profile_pic_path", resultUri.toString());

            ivUserProfilePic.setImageBitmap(ImageUtil.getCropCircleTransformation().transform(src));
        } else {

            // Default picture with circle crop
            Picasso.with(this)
                    .load(R.drawable.ic_owl)
                    .transform(ImageUtil.getCropCircleTransformation())
                    .into(ivUserProfilePic);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "onActivityResult.. RequestCode: " + requestCode + " ResultCode: " + resultCode);

        // Gallery flow: REQUEST_PICK starts a crop, and that crop returns as REQUEST_CROP, which
        // displays the result. Camera flow: REQUEST_IMAGE_CAPTURE with RESULT_OK starts a crop. A
        // camera result other than OK is ignored.
        switch (requestCode) {
            case Crop.REQUEST_PICK:
                handlePickImage(resultCode, data, true);
                break;
            case Crop.REQUEST_CROP:
                handleCropImage(resultCode, data);
                break;
            case ImageUtil.REQUEST_IMAGE_CAPTURE:
                if (resultCode == RESULT_OK) {
                    handleCameraImage();
                }
                break;
            case Crop.RESULT_ERROR:
                CoreApplication.showCustomToast(getString(R.string.image_generic_error), Toast.LENGTH_LONG);
                break;
        }
    }

    /**
     * The pattern is compiled once and shared by every watcher, and it ignores case. matches()
     * requires the whole username to fit it, not just a part.
     */
    static Pattern sPattern = Pattern.compile(Constants.USERNAME_REGEX, Pattern.CASE_INSENSITIVE);

    /**
     * Any edit that leaves the username not matching sPattern is undone. For example, if the text
     * is "bob" and a typed character makes it fail, the text is set back to "bob" and the cursor
     * moves to position 3. setText fires this watcher again, but the restored text passes the
     * check.
     */
    private void secureUsernameField() {
        etUsername.addTextChangedListener(new TextWatcher() {

            String prevValue = null;

            private boolean isValid(CharSequence charSequence) {
                return sPattern.matcher(charSequence).matches();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // The text is captured before every change, so the last accepted value is always
                // what gets restored.
                prevValue = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if(!isValid(editable)) {
                    etUsername.setText(prevValue);
                    // The cursor is moved to the end only when there is text to place it after.
                    if (prevValue.length() > 0) {
                        etUsername.setSelection(prevValue.length());
                    }
                }

                prevValue = editable.toString();
            }
        });

    }

    /**
     * Gives every input the platform edit_text background and hides all five error labels, so the
     * form starts without errors until validation runs.
     */
    private void normalizeRegFields() {
        etFirstName.setBackgroundResource(android.R.drawable.edit_text);
        etLastName.setBackgroundResource(android.R.drawable.edit_text);
        etUsername.setBackgroundResource(android.R.drawable.edit_text);
        etEmailAddress.setBackgroundResource(android.R.drawable.edit_text);
        etPassword.setBackgroundResource(android.R.drawable.edit_text);
        tvFirstNameError.setVisibility(View.GONE);
        tvLastNameError.setVisibility(View.GONE);
        tvUsernameError.setVisibility(View.GONE);
        tvEmailAddressError.setVisibility(View.GONE);
        tvPasswordError.setVisibility(View.GONE);
    }

    /**
     * Create-account submits the form. Cancel closes the screen without saving anything.
     */
    @OnClick({R.id.btnCreateAcct, R.id.btnCancel})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCreateAcct:
                Logger.f(TAG, "button create click");
                submitRegistration();
                break;
            case R.id.btnCancel:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Reads the raw text of all five fields. Only a form that passes validation starts
     * SubmitRegistrationTask.
     */
    void submitRegistration() {
        String firstName = etFirstName.getText().toString();
        String lastName = etLastName.getText().toString();
        String userName = etUsername.getText().toString();
        String emailAddress = etEmailAddress.getText().toString();
        String password = etPassword.getText().toString();

        RegistrationData registrationData = new RegistrationData(firstName, lastName, userName, emailAddress, password);

        // Validation runs here as well as in the if statement, so the error labels are updated
        // twice on each click.
        Logger.f(TAG, "(isRegistrationFormValid(registrationData)) ? " + isRegistrationFormValid(registrationData));
        if (isRegistrationFormValid(registrationData)) {
            AsyncTaskExecutionHelper.executeSerial(new SubmitRegistrationTask(), registrationData);
        }

    }

    @NonNull
    private boolean isRegistrationFormValid(RegistrationData registrationData) {
        boolean isValid = true;
        if (registrationData != null) {
            if (TextUtils.isEmpty(registrationData.getFirstName())) {
                tvFirstNameError.setVisibility(View.VISIBLE);
                tvFirstNameError.requestFocus();
                isValid = false;
            } else {
                tvFirstNameError.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(registrationData.getLastName())) {
                tvLastNameError.setVisibility(View.VISIBLE);
                tvLastNameError.requestFocus();
                isValid = false;
            } else {
                tvLastNameError.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(registrationData.getUserName())) {
                tvUsernameError.setVisibility(View.VISIBLE);
                tvUsernameError.requestFocus();
                isValid = false;
            } else {
                tvUsernameError.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(registrationData.getEmailAddress())) {
                tvEmailAddressError.setVisibility(View.VISIBLE);
                tvEmailAddressError.requestFocus();
                isValid = false;
            } else {
                tvEmailAddressError.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(registrationData.getPassword())) {
                tvPasswordError.setVisibility(View.VISIBLE);
                tvPasswordError.requestFocus();
                isValid = false;
            } else {
                tvPasswordError.setVisibility(View.GONE);
            }

        } else {
            // A null RegistrationData is treated as invalid, and no error labels are changed.
            isValid = false;
        }

        return isValid;
    }

    /**
     * The first option opens the gallery through Crop.pickImage, which returns under
     * Crop.REQUEST_PICK. The second dispatches the camera and stores the returned Uri for
     * handleCameraImage.
     */
    @OnClick(R.id.statsBadgeLeft)
    void showProfilePicOptions() {

        DialogUtil.showProfilePicOptionsDialog(this, getString(R.string.profile_picture),
                getString(R.string.select_source),
                new Runnable() {
                    @Override
                    public void run() {
                        Crop.pickImage(RegistrationActivity.this);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        cameraCapturedUri = ImageUtil.dispatchTakePictureIntent(RegistrationActivity.this);
                    }
                });
    }


    /**
     * onPreExecute shows a loading dialog, doInBackground returns the same RegistrationData after
     * a pause, and onPostExecute saves it on the UI thread.
     */
    private class SubmitRegistrationTask extends AsyncTask<Object, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            DialogUtil.showLoadingProgressDialog(activity, "Registration in Progress...");

        }

        @Override
        protected Object doInBackground(Object... params) {

            RegistrationData registrationData = null;
            // With no params the result stays null, so onPostExecute skips the saving step.
            if (params != null && params.length > 0) {
                registrationData = (RegistrationData) params[0];
                // simulated submission delay
                try {
                    Thread.sleep(2500);
                } catch (Exception ex) {

                }

            }

            return registrationData;
        }


        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (result != null && result instanceof RegistrationData) {
                RegistrationData regData = (RegistrationData) result;

                // The map gets first name, last name, username and email address, but not the
                // password.
                Map<String, String> registrationMap = new HashMap<>();
                registrationMap.put("firstName", regData.getFirstName());
                registrationMap.put("lastName", regData.getLastName());
                registrationMap.put("userName", regData.getUserName());
                registrationMap.put("emailAddress", regData.getEmailAddress());

                CoreApplication.putStringMapPrefsValue(registrationMap);

                // serialize registrationData object
                Gson gson = new Gson();
                // The whole RegistrationData object is also stored as JSON under
                // key_user_registration.
                CoreApplication.putPrefsValue("key_user_registration", gson.toJson(regData));

                Logger.d(TAG, "Submission Registration Data Finished: " + registrationMap);

                DialogUtil.dismissDialog();
            }
        }
    }
}
