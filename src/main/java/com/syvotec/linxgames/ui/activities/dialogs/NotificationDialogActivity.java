/*
 * Dialog-styled screen opened for a push notification. It reads a nested "gcm_bundle" and the
 * notification id from the intent, shows the bundle's message, and loads the launcher icon into
 * two image views, one with rounded corners and one cropped to a circle. Reject cancels the
 * notification and finishes; accept cancels it and starts Main2Activity in a fresh task carrying
 * the bundle's extras. The notification is cancelled again whenever the activity is destroyed.
 */
package com.syvotec.linxgames.ui.activities.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.R;
import com.syvotec.linxgames.ui.activities.Main2Activity;
import com.syvotec.linxgames.utilities.ImageUtil;
import com.squareup.picasso.Picasso;

public class NotificationDialogActivity extends BaseDialogActivity implements View.OnClickListener {

    @Bind(R.id.btnAccept)
    Button btnAccept;

    @Bind(R.id.btnReject)
    Button btnReject;

    @Bind(R.id.statsBadgeLeft)
    ImageView ivUserProfilePic;

    @Bind(R.id.statsBadgeRight)
    ImageView ivOpponentProfilePic;

    @Bind(R.id.tvNotificationMessage)
    TextView tvNotificationMessage;
    /**
     * Nested notification bundle, kept so accept can pass it on; null if the extra is absent.
     */
    private Bundle bundle;
    /**
     * 0 when the extra is missing, since getInt defaults to 0.
     */
    private int notificationId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_dialog);
        setFinishOnTouchOutside(true);
        // Values are only stored here; the views are filled after binding below.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle tempBundle = getIntent().getExtras();
            bundle = tempBundle.getBundle("gcm_bundle");
            notificationId = tempBundle.getInt("notification_id");
        }
        ButterKnife.bind(this);
        Bundle intentExtra = getIntent().getExtras();
        if (intentExtra != null) {
            Bundle gcmBundle = intentExtra.getBundle("gcm_bundle");
            if (gcmBundle != null) {
                // Text comes from the "message" key of the same nested bundle; a missing key
                // yields null, which a TextView shows as empty.
                tvNotificationMessage.setText(gcmBundle.getString("message"));
            }
        }
        // Picasso loads asynchronously and applies the transformation before setting the image.
        Picasso.with(this).load(R.mipmap.ic_launcher)
               .transform(ImageUtil.getRoundedCornerTransformation())
               .into(ivUserProfilePic);

        Picasso.with(this).load(R.mipmap.ic_launcher)
               .transform(ImageUtil.getCropCircleTransformation())
               .into(ivOpponentProfilePic);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, so the notification is cleared even when the dialog is dismissed
        // by an outside touch or the back button.
        CoreApplication.getNotificationManager().cancel(notificationId);
    }

    @Override
    @OnClick({R.id.btnAccept, R.id.btnReject})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnReject:
                CoreApplication.getNotificationManager().cancel(notificationId);
                finish();
                break;
            case R.id.btnAccept:
                CoreApplication.getNotificationManager().cancel(notificationId);
                Intent newIntent = new Intent(this, Main2Activity.class);
                // CLEAR_TASK takes effect only together with NEW_TASK; the target task is cleared
                // first, so Main2Activity becomes its root.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The bundle's keys become top-level extras of the new intent instead of staying
                // nested under "gcm_bundle".
                if (bundle != null) {
                    newIntent.putExtras(bundle);
                }
                startActivity(newIntent);
                break;
            default:
                break;

        }

    }
}
