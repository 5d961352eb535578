/*
 * Shows and dismisses the app's modal dialogs through static helpers, keeping at most one general
 * dialog and one loading dialog in two shared static slots. The gated show methods first ask
 * canShowDialog or canShowLoadingDialog. Those checks need the slot free, the app reported visible
 * by CoreApplication and a live activity; several callers dismiss both slots on a failed check and
 * then ask again. Alert-style dialogs are built from DialogAction lists whose runnables run after
 * the chosen button closes the dialog, while the custom-layout dialogs wire their own buttons to
 * dismissDialog. The preference dialog is the exception: it neither checks nor fills either slot.
 */
package com.syvotec.linxgames.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.R;
import com.syvotec.linxgames.services.socket.TCPError;
import com.syvotec.linxgames.ui.activities.Main2Activity;
import com.syvotec.linxgames.ui.activities.dialogs.AccountDialogActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso.LoadedFrom;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Has only static members; the private constructor is called only from initialize.
 */
public class DialogUtil {

	private static final String TAG = "DialogUtil";
	private static DialogUtil instance;

	/**
	 * Slot for the current general dialog. Each show method overwrites it and nothing here resets
	 * it to null, so checks rely on isShowing rather than on null alone.
	 */
	private static Dialog dialog;
	/**
	 * Slot for the current loading spinner, filled only by the three-argument
	 * showLoadingProgressDialog and tested by canShowLoadingDialog.
	 */
	private static Dialog loadingDialog;

	/**
	 * Which of the three AlertDialog button positions an action takes.
	 */
	public static enum DialogActions {
		POSITIVE, NEGATIVE, NEUTRAL
	}

	/**
	 * One button for showDialogWithOptions: its position, its label and an optional runnable that
	 * runs after the dialog is dismissed. A null runnable makes the button only close the dialog.
	 */
	public static class DialogAction {

		private DialogActions action;
		private String title;
		private Runnable postAction;

		private DialogAction() {
		}

		public DialogAction(DialogActions action, String title,
				Runnable postAction) {
			this.action = action;
			this.title = title;
			this.postAction = postAction;
		}

		public DialogActions getAction() {
			return action;
		}

		public String getTitle() {
			return title;
		}

		public Runnable getPostAction() {
			return postAction;
		}
	}

	private DialogUtil() {
	}

	/**
	 * True only when the general slot is empty or not showing, CoreApplication reports an activity
	 * visible, and the given activity is non-null and not finishing. The log line records each
	 * input before the decision.
	 */
	private static boolean canShowDialog(Activity activity) {

		Logger.d(TAG,
				"Dialog: "
						+ dialog
						+ " IsActivityVisible: "
						+ CoreApplication.isActivityVisible()
						+ " DialogShowing? : "
						+ (dialog != null ? dialog.isShowing() : "false"));
		return (dialog == null || !dialog.isShowing())
				&& CoreApplication.isActivityVisible() && activity != null
				&& !activity.isFinishing();
	}

	/**
	 * Same test as canShowDialog but against the loading slot, so a general dialog that is showing
	 * does not block it here.
	 */
	private static boolean canShowLoadingDialog(Activity activity) {
		Logger.d(TAG,
				"LoadingDialog: "
						+ loadingDialog
						+ " IsActivityVisible: "
						+ CoreApplication.isActivityVisible()
						+ " LoadingDialogShowing? : "
						+ (loadingDialog != null ? loadingDialog.isShowing()
								: "false"));
		return (loadingDialog == null || !loadingDialog.isShowing())
				&& CoreApplication.isActivityVisible() && activity != null
				&& !activity.isFinishing();
	}

	/**
	 * Creates the single instance once; later calls leave it as is.
	 */
	public final static void initialize() {
		if (instance == null)
			instance = new DialogUtil();
	}

	/**
	 * Offers gallery as the positive button, camera as the neutral one and cancel as the negative
	 * one. A picked source runs its runnable, if any, then shows a toast naming the choice; cancel
	 * has no runnable and only closes.
	 */
	public final static void showProfilePicOptionsDialog(Activity activity,
			String title, String message, final Runnable galleryOption,
			final Runnable cameraOption) {

		// A blocked slot is cleared here, and showDialogWithOptions repeats the same check and
		// clear before it builds anything.
		if (!canShowDialog(activity)) {
			dismissDialog();
			dismissLoadingDialog(null);
		}

		ArrayList<DialogAction> dialogActions = new ArrayList<DialogUtil.DialogAction>();
		final String cameraStr = activity.getString(R.string.camera);
		final String galleryStr = activity.getString(R.string.gallery);

		dialogActions.add(new DialogAction(DialogActions.POSITIVE, galleryStr,
				new Runnable() {

					@Override
					public void run() {
						if (galleryOption != null)
							galleryOption.run();

						// The toast comes after the caller's runnable, so it shows even when that
						// runnable is null.
						CoreApplication.showCustomToast(galleryStr
								+ " selected.", Toast.LENGTH_LONG);
					}
				}));

        dialogActions.add(new DialogAction(DialogActions.NEUTRAL, cameraStr,
                new Runnable() {

                    @Override
                    public void run() {
                        if (cameraOption != null)
                            cameraOption.run();

                        CoreApplication.showCustomToast(cameraStr + " Selected.", Toast.LENGTH_LONG);
                    }
                }));

		dialogActions.add(new DialogAction(DialogActions.NEGATIVE, activity
				.getString(R.string.btn_cancel), null));

		showSimpleDialogWithOptions(activity, title, message, dialogActions);

	}

	/**
	 * Passes no actions, so showDialogWithOptions falls back to a single Ok button.
	 */
	public final static void showSimpleErrorDialog(Activity activity,
			String title, String message) {
		showErrorDialog(activity, title, message, null);
	}

	public final static void showErrorDialog(Activity activity, String title,
			String message, Collection<DialogAction> actions) {

		showSimpleDialogWithOptions(activity, title, message, actions);
	}

	public final static void showSimpleDialogWithOptions(Activity activity,
			String title, String message, Collection<DialogAction> actions) {
		// Passes 0 as the icon resource.
		showDialogWithOptions(activity, 0, title, message, actions);
	}

	/**
	 * Returns the shown AlertDialog, or null when the check still fails after clearing, for
	 * example with a null or finishing activity or while no activity is visible.
	 */
	public final static AlertDialog showDialogWithOptions(Activity activity,
			int iconResId, String title, String message,
			Collection<DialogAction> actions) {
		AlertDialog aDialog = null;

		// On a failed check both slots are dismissed and the check runs again, so only the
		// visibility and activity conditions, or a dismiss that threw, can stop the dialog.
		if (!canShowDialog(activity)) {
			dismissDialog();
			dismissLoadingDialog(null);
		}

		if (canShowDialog(activity)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			builder.setIcon(iconResId);
			builder.setTitle(title);
			builder.setMessage(message);

			if (actions != null && !actions.isEmpty()) {
				// Each position holds one button, so a later action of the same kind replaces the
				// earlier label and listener on the builder.
				for (DialogAction action : actions) {
					switch (action.getAction()) {

					case POSITIVE:
						builder.setPositiveButton(action.getTitle(),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The dialog closes before the runnable runs, so a
										// runnable that opens another dialog finds this slot no
										// longer showing.
										dialog.dismiss();

										if (action.getPostAction() != null)
											action.getPostAction().run();
									}
								});
						break;

					case NEGATIVE:
						builder.setNegativeButton(action.getTitle(),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

										if (action.getPostAction() != null)
											action.getPostAction().run();
									}
								});

						break;

					case NEUTRAL:
						builder.setNeutralButton(action.getTitle(),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

										if (action.getPostAction() != null)
											action.getPostAction().run();
									}
								});
						break;

					default:
						break;
					}
				}
			} else {
				// With no actions a lone Ok button is added, so the non-cancelable dialog can
				// still be closed.
				builder.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
			}

			// Back presses and outside touches do not close it; only a button or the close icon
			// does.
			builder.setCancelable(false);

			aDialog = builder.create();
			// The title feature is requested before show, because window features have to be
			// requested before the dialog's content is installed.
			aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			// The dialog is stored and shown before getButton is called further down, since the
			// stock buttons are read from the shown dialog.
			dialog = aDialog;
			dialog.show();

			LayoutInflater inflater = LayoutInflater.from(activity);
			// This layout later replaces the whole content of the shown dialog, so its header,
			// message and three choice buttons are what the user sees.
			View contentView = inflater.inflate(
					R.layout.custom_alert_dialog_contentview, null);

			final ImageButton btnClose = (ImageButton) contentView
					.findViewById(R.id.btnClose);
			// Captured so the close icon cancels this exact dialog even if the slot has since
			// moved on to another one.
			final AlertDialog dialog = aDialog;
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (dialog != null) {
						dialog.cancel();
					}
					// The no-argument dismissDialog also closes the loading slot.
					DialogUtil.dismissDialog();
				}
			});

			TextView tvAlertTitle = (TextView) contentView
					.findViewById(R.id.tvHeader);
			final TextView tvAlertMessage = (TextView) contentView
					.findViewById(R.id.tvAlertMessage);

			if (TextUtils.isEmpty(title)) {
				tvAlertTitle.setVisibility(View.GONE);
			} else {
				tvAlertTitle.setVisibility(View.VISIBLE);
				tvAlertTitle.setText(title);
			}

			if (TextUtils.isEmpty(message)) {
				tvAlertMessage.setVisibility(View.GONE);
			} else {
				tvAlertMessage.setVisibility(View.VISIBLE);
				tvAlertMessage.setText(message);

				// With a message but no title, the message moves into the header and the message
				// view hides. For example, showNoInternetConnectionDialog passes an empty title,
				// so its text appears as the header.
				if (TextUtils.isEmpty(title)) {
					tvAlertMessage.setVisibility(View.GONE);
					tvAlertTitle.setVisibility(View.VISIBLE);
					tvAlertTitle.setText(message);
				}
			}

			// The stock buttons leave the screen once setContentView swaps in the custom layout,
			// but they keep their listeners. Each custom choice button copies a stock label and
			// forwards its click through performClick.
			final Button btnNegative = aDialog
					.getButton(DialogInterface.BUTTON_NEGATIVE);
			final Button btnNeutral = aDialog
					.getButton(DialogInterface.BUTTON_NEUTRAL);
			final Button btnPositive = aDialog
					.getButton(DialogInterface.BUTTON_POSITIVE);

			final Button btnAlertChoiceNegative = (Button) contentView
					.findViewById(R.id.btnAlertChoiceNegative);
			final Button btnAlertChoiceNeutral = (Button) contentView
					.findViewById(R.id.btnAlertChoiceNeutral);
			final Button btnAlertChoicePositive = (Button) contentView
					.findViewById(R.id.btnAlertChoicePositive);

			// A custom button shows only when its stock twin exists and is visible; otherwise it
			// is hidden.
			if (btnNegative != null && btnNegative.getVisibility() == View.VISIBLE) {
				btnAlertChoiceNegative.setVisibility(View.VISIBLE);
				btnAlertChoiceNegative.setText(btnNegative.getText());
				btnAlertChoiceNegative.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						btnNegative.performClick();
					}
				});
			} else {
				btnAlertChoiceNegative.setVisibility(View.GONE);
			}

			if (btnNeutral != null && btnNeutral.getVisibility() == View.VISIBLE) {
				btnAlertChoiceNeutral.setVisibility(View.VISIBLE);
				btnAlertChoiceNeutral.setText(btnNeutral.getText());
				btnAlertChoiceNeutral.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						btnNeutral.performClick();
					}
				});
			} else {
				btnAlertChoiceNeutral.setVisibility(View.GONE);
			}

			if (btnPositive != null && btnPositive.getVisibility() == View.VISIBLE) {
				btnAlertChoicePositive.setVisibility(View.VISIBLE);
				btnAlertChoicePositive.setText(btnPositive.getText());
				btnAlertChoicePositive.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						btnPositive.performClick();
					}
				});
			} else {
				btnAlertChoicePositive.setVisibility(View.GONE);
			}

			// Replaces the dialog's content with the custom layout only after the stock buttons
			// have been read and forwarded.
			aDialog.setContentView(contentView);
		}

		return aDialog;
	}

	/**
	 * Fills the general slot with a non-cancelable ProgressDialog. Unlike the alert path it does
	 * not clear a blocked slot first, so it does nothing while a dialog is showing.
	 */
	public final static void showSimpleProgressDialog(Activity activity,
			String title, String message) {

		if (canShowDialog(activity)) {
			dialog = ProgressDialog.show(activity, title, message);
			dialog.setCancelable(false);
		}
	}

	/**
	 * Checks only the activity here; the visibility and slot checks happen in
	 * showLoadingProgressDialog.
	 */
	public final static void showSimpleLoadingProgressDialog(Activity activity) {
		if (activity != null && !activity.isFinishing()) {
			showLoadingProgressDialog(activity,
					activity.getString(R.string.loading_please_wait));
		}
	}

	public final static void showLoadingProgressDialog(Activity activity,
			String message) {
		// Clears a blocked loading slot, asks again, and then shows a cancelable spinner.
		if (!canShowLoadingDialog(activity))
			dismissLoadingDialog(null);

		if (canShowLoadingDialog(activity))
			showLoadingProgressDialog(activity, message, true);
	}

	public final static void showLoadingProgressDialog(Activity activity,
			String message, boolean cancelable) {
		// Gated by the general slot, not the loading one, so no spinner appears while a general
		// dialog is showing.
		if (canShowDialog(activity)) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			View contentView = inflater.inflate(
					R.layout.custom_progress_dialog_contentview, null);

			// A plain Dialog with a transparent window background, so only the custom layout's own
			// drawing shows.
			loadingDialog = new Dialog(activity);
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));

			loadingDialog.setCancelable(cancelable);
			// Shown before its content is set, in the same order the other custom dialogs here
			// use.
			loadingDialog.show();

			loadingDialog.setContentView(contentView);

			final TextSwitcher tsProgressMessage = (TextSwitcher) contentView
					.findViewById(R.id.tsProgressMessage);

			// Set the ViewFactory of the TextSwitcher that will create TextView
			// object when asked
			tsProgressMessage.setFactory(new ViewSwitcher.ViewFactory() {

				@Override
				public View makeView() {
					// Uses the captured inflater; the TextSwitcher calls this factory for each of
					// its two text views.
					return inflater.inflate(
							R.layout.textview_progress_bar_loading_item, null);
				}
			});

			tsProgressMessage.setText(message);

			// Load the blink animation for the progress message
			Animation blinkAnimation = AnimationUtils.loadAnimation(activity,
					R.anim.blink_progress);

			// start blinking the textSwitcher
			tsProgressMessage.startAnimation(blinkAnimation);

		}
	}

	/**
	 * Clears both slots first, so only the activity and visibility can still block it. The empty
	 * title puts the message in the header, and OK runs the given action after closing.
	 */
	public static final void showNoInternetConnectionDialog(Activity activity,
			Runnable action) {
		DialogUtil.dismissDialog();

		List<DialogAction> actions = new ArrayList<DialogUtil.DialogAction>();
		actions.add(new DialogAction(DialogActions.NEUTRAL, "OK", action));
		showSimpleDialogWithOptions(activity, "", "No Internet Connection",
				actions);
	}

	public static final void showGameDisconnectedDialog(Activity activity,
			Runnable action) {
		// Clears both slots the same way as the no-connection dialog; OK runs the given action
		// after closing.
		DialogUtil.dismissDialog();

		List<DialogAction> actions = new ArrayList<DialogUtil.DialogAction>();
		actions.add(new DialogAction(DialogActions.NEUTRAL, "OK", action));

		showSimpleDialogWithOptions(activity, "No Internet Connection",
				"Sorry, you have been disconnected from the game.", actions);
	}

	/**
	 * Closes both the general and the loading dialog.
	 */
	public final static void dismissDialog() {
		dismissDialog(null);
		dismissLoadingDialog(null);
	}

	/**
	 * Runs the runnable once, whether the dialog was showing, already closed or threw while
	 * dismissing. Errors from dismiss are swallowed, and an error from the runnable itself is
	 * printed by the outer catch.
	 */
	public final static void dismissDialog(Runnable runnable) {

		try {
			if (dialog != null && dialog.isShowing()) {

				try {
					dialog.dismiss();
				} catch (Exception e) {

				} finally {
					if (runnable != null)
						runnable.run();
				}
			} else {
				if (runnable != null)
					runnable.run();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same contract as dismissDialog(Runnable), applied to the loading slot.
	 */
	public final static void dismissLoadingDialog(Runnable runnable) {
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				try {
					loadingDialog.dismiss();
				} catch (Exception e) {

				} finally {
					if (runnable != null)
						runnable.run();
				}
			} else {
				if (runnable != null)
					runnable.run();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a non-cancelable message with a do-not-show-again box that starts checked. However the
	 * dialog goes away, the box state picks which runnable runs; for example, closing with OK
	 * while still checked runs onPreferenceChecked. Any error while building is logged instead of
	 * thrown.
	 */
	public static void showDialogWithPreference(Context context, String title,
			String message, final Runnable onPreferenceChecked,
			final Runnable onPreferenceUnchecked, ViewGroup parent) {

		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			if (!TextUtils.isEmpty(title))
				builder.setTitle(title);

			// Inflated against the parent to get layout params, without attaching the view to it.
			LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(
					context).inflate(
					R.layout.custom_alert_dialog_preference_contentview,
					parent, false);

			TextView customDialogTextView = (TextView) contentLayout
					.findViewById(R.id.customDialogTextView);
			customDialogTextView.setText(message);
			customDialogTextView.setVerticalScrollBarEnabled(true);
			// Lets a long message scroll inside its text view.
			customDialogTextView.setMovementMethod(new ScrollingMovementMethod());

			final CheckBox checkBox = (CheckBox) contentLayout
					.findViewById(R.id.customDialogCheckBox);
			checkBox.setText("Do not show this dialog again.");
			checkBox.setChecked(true);

			builder.setView(contentLayout);
			builder.setCancelable(false);

			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Returns true, consuming the key, only for the first press of MENU or SEARCH.
					// Every other key, repeats included, goes on to the dialog's own handling.
					return keyCode == KeyEvent.KEYCODE_MENU
							&& event.getRepeatCount() == 0
							|| keyCode == KeyEvent.KEYCODE_SEARCH
							&& event.getRepeatCount() == 0;
				}
			});

			builder.setNeutralButton("OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			final AlertDialog dialog = builder.create();

			// The listener sits on the created dialog, so the OK button and any other dismissal
			// both report the checkbox state.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (checkBox.isChecked()) {
						if (onPreferenceChecked != null)
							onPreferenceChecked.run();
					} else {
						if (onPreferenceUnchecked != null)
							onPreferenceUnchecked.run();
					}
				}
			});

			dialog.show();

		} catch (Exception e) {
			Logger.e("Exception:", e);
		}
	}

	/**
	 * Custom dialog in the general slot offering a rewarded video. The message is a plural string
	 * for videosAvailable, and the picture loads from a resource through Picasso with rounded
	 * corners. Play closes both slots before calling playClickListener.
	 */
	public static void showRecoverHeartsDialog(final Activity activity,
			int videosAvailable, final int imageResId, View.OnClickListener playClickListener) {

		if (canShowDialog(activity)) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			View contentView = inflater.inflate(
					R.layout.custom_alert_dialog_recover_hearts, null);

			dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));

			// A back press or an outside touch cancels it, and the cancel listener then dismisses
			// it.
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});

			dialog.show();

			dialog.setContentView(contentView);

			TextView tvAlertMessage = (TextView) contentView
					.findViewById(R.id.tvAlertMessage);
			final ImageView ivAlertPicture = (ImageView) contentView
					.findViewById(R.id.ivAlertPicture);
			Button btnPlayVideo = (Button) contentView
					.findViewById(R.id.btnPlayVideo);
			ImageButton btnClose = (ImageButton) contentView
					.findViewById(R.id.btnClose);

			// videosAvailable serves both as the plural quantity and as the format argument; 3,
			// for example, selects the plural form for 3 and fills it with 3.
			String vidsCountAvailableText = activity.getResources()
					.getQuantityString(R.plurals.num_video_ads_available,
							videosAvailable, videosAvailable);

			tvAlertMessage.setText(vidsCountAvailableText);

			// The picture can come after this dialog was closed or another one took the slot: it
			// shows only this dialog, and only while it is still open.
			final Dialog dialog = DialogUtil.dialog;
			Target ivAlertPictureTarget = new Target() {

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {

				}

				@Override
				public void onBitmapLoaded(Bitmap bitmap, LoadedFrom from) {
					ivAlertPicture.setImageBitmap(bitmap);
					if (dialog.isShowing())
						dialog.show();
				}

				@Override
				public void onBitmapFailed(Drawable errorDrawable) {
					// A failed load hides the picture instead of leaving an empty frame.
					ivAlertPicture.setVisibility(View.GONE);
					if (dialog.isShowing())
						dialog.show();
				}
			};
			// Picasso holds a target only weakly, so the picture view keeps it until the load ends.
			ivAlertPicture.setTag(ivAlertPictureTarget);

			ivAlertPicture.setVisibility(View.VISIBLE);
			// The load is asynchronous; the target above updates the view when it finishes.
			Picasso.with(activity)
					.load(imageResId)
					.transform(ImageUtil.getRoundedCornerTransformation())
					.into(ivAlertPictureTarget);

			OnClickListener closeClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogUtil.dismissDialog();
				}
			};

			btnPlayVideo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog closes first, so the listener can open another dialog into the
					// freed slot.
					DialogUtil.dismissDialog();
					if (playClickListener != null)
						playClickListener.onClick(v);
				}
			});

			btnClose.setOnClickListener(closeClickListener);

		}
	}

	/**
	 * Forwards with -1 as the image resource.
	 */
	public static void showAchievementsNotificationDialog(Activity activity,
			String title, String message, String imageUrl) {
		showAchievementsNotificationDialog(activity, title, message, imageUrl,
				-1);
	}

    public static void showAchievementsNotificationDialog(Activity activity,
                                                          String title, String message, String imageUrl, boolean playBgMusic) {
        showAchievementsNotificationDialog(activity, title, message, imageUrl,
                -1, playBgMusic);
    }

	public static void showAchievementsNotificationDialog(Activity activity,
			String headerTitle, String subheaderTitle, String message,
			int imageResId) {
		// Forwards with no image URL and false for the music flag.
		showAchievementsNotificationDialog(activity, headerTitle,
				subheaderTitle, message, null, imageResId, false);
	}

    public static void showAchievementsNotificationDialog(Activity activity,
                                                          String headerTitle, String subheaderTitle, String message, int imageResId, boolean playBgMusic) {
        showAchievementsNotificationDialog(activity, headerTitle,
                subheaderTitle, message, null, imageResId, playBgMusic);
    }

    private static void showAchievementsNotificationDialog(Activity activity,
                                                           String headerTitle, String subheaderTitle, String message, String imageUrl,
                                                           int imageResId, boolean playBackgroundMusic) {

		// Header, subheader and message each hide when empty. A given URL loads through Picasso;
		// otherwise a resource id above -1 is set directly and -1 hides the picture. Done stays
		// hidden, so the close icon, back and outside touches are the ways to close it.
		if (canShowDialog(activity)) {

            LayoutInflater inflater = LayoutInflater.from(activity);
            View contentView = inflater.inflate(
                    R.layout.custom_alert_dialog_achievement_notification, null);

            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setCancelable(true);
            dialog.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });

            dialog.show();

            dialog.setContentView(contentView);

            TextView tvHeaderTitle = (TextView) contentView
                    .findViewById(R.id.tvHeader);
            TextView tvSubHeaderTitle = (TextView) contentView
                    .findViewById(R.id.tvSubHeader);
            TextView tvAlertMessage = (TextView) contentView
                    .findViewById(R.id.tvAlertMessage);
            final ImageView ivAlertPicture = (ImageView) contentView
                    .findViewById(R.id.ivAlertPicture);
            Button btnAlertDone = (Button) contentView
                    .findViewById(R.id.btnAlertDone);
            ImageButton btnClose = (ImageButton) contentView
                    .findViewById(R.id.btnClose);

            btnAlertDone.setVisibility(View.GONE);

            tvHeaderTitle.setText(headerTitle);
            tvSubHeaderTitle.setText(subheaderTitle);
            tvAlertMessage.setText(message);

            if (TextUtils.isEmpty(headerTitle))
                tvHeaderTitle.setVisibility(View.GONE);
            else
                tvHeaderTitle.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(subheaderTitle))
                tvSubHeaderTitle.setVisibility(View.GONE);
            else
                tvSubHeaderTitle.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(message))
                tvAlertMessage.setVisibility(View.GONE);
            else
                tvAlertMessage.setVisibility(View.VISIBLE);

            // The picture can come after this dialog was closed or another one took the slot: it
            // shows only this dialog, and only while it is still open.
            final Dialog dialog = DialogUtil.dialog;
            Target ivAlertPictureTarget = new Target() {

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, LoadedFrom from) {
                    ivAlertPicture.setImageBitmap(bitmap);
                    if (dialog.isShowing())
                        dialog.show();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    ivAlertPicture.setVisibility(View.GONE);
                    if (dialog.isShowing())
                        dialog.show();
                }
            };
            // Picasso holds a target only weakly, so the picture view keeps it until the load ends.
            ivAlertPicture.setTag(ivAlertPictureTarget);

            if (TextUtils.isEmpty(imageUrl)) {
                // Resource images skip Picasso, so the target above serves only URL loads.
                if (imageResId > -1) {
                    ivAlertPicture.setVisibility(View.VISIBLE);
                    ivAlertPicture.setImageResource(imageResId);
                } else {
                    ivAlertPicture.setVisibility(View.GONE);
                }
            } else {
                ivAlertPicture.setVisibility(View.VISIBLE);
                Picasso.with(activity)
                        .load(imageUrl)
                        .transform(ImageUtil.getRoundedCornerTransformation())
                        .into(ivAlertPictureTarget);
            }

            OnClickListener closeClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogUtil.dismissDialog();
                }
            };

            btnAlertDone.setVisibility(View.GONE);
            btnAlertDone.setOnClickListener(closeClickListener);

            btnClose.setOnClickListener(closeClickListener);
        }
	}

	public static void showLevelDetailDialog(Activity activity, String title,
			int numberOfWins, String imageUrl) {
		// Forwards with -1, meaning no image resource.
		showLevelDetailDialog(activity, title, numberOfWins, imageUrl, -1);
	}

	public static void showLevelDetailDialog(Activity activity, String title,
			int numberOfWins, int imageResId) {
		// Forwards with no URL, so the resource id decides the icon.
		showLevelDetailDialog(activity, title, numberOfWins, null, imageResId);
	}

	/**
	 * Custom dialog in the general slot with a level name, a wins line and an icon. Both the URL
	 * and the resource id go through Picasso with the launcher icon as placeholder, and a failed
	 * check dismisses both slots without showing anything new.
	 */
	private static void showLevelDetailDialog(Activity activity, String title,
			int numberOfWins, String imageUrl, int imageResId) {

		if (canShowDialog(activity)) {

			LayoutInflater inflater = LayoutInflater.from(activity);
			View contentView = inflater.inflate(
					R.layout.custom_alert_dialog_level_detail, null);

			dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));

			dialog.setCancelable(true);
			dialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});

			dialog.show();

			dialog.setContentView(contentView);

			TextView tvLevelName = (TextView) contentView
					.findViewById(R.id.tvHeader);
			TextView tvLevelNumberOfWins = (TextView) contentView
					.findViewById(R.id.etPrize);
			final ImageView ivLevelIcon = (ImageView) contentView
					.findViewById(R.id.ivLevelIcon);
			Button btnAlertDone = (Button) contentView
					.findViewById(R.id.btnClaim);
			ImageButton btnClose = (ImageButton) contentView
					.findViewById(R.id.btnClose);

			tvLevelName.setText(title);
			// The string resource is formatted with the win count and then parsed as HTML, so 12
			// wins fills the format argument with 12 before the markup is applied.
			tvLevelNumberOfWins
					.setText(Html.fromHtml(activity.getString(
							R.string.user_level_number_of_wins, numberOfWins)));

			// The picture can come after this dialog was closed or another one took the slot: it
			// shows only this dialog, and only while it is still open.
			final Dialog dialog = DialogUtil.dialog;
			Target ivAlertPictureTarget = new Target() {

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {

				}

				@Override
				public void onBitmapLoaded(Bitmap bitmap, LoadedFrom from) {
					ivLevelIcon.setImageBitmap(bitmap);
					if (dialog.isShowing())
						dialog.show();
				}

				@Override
				public void onBitmapFailed(Drawable errorDrawable) {
					ivLevelIcon.setVisibility(View.GONE);
					if (dialog.isShowing())
						dialog.show();
				}
			};
			// Picasso holds a target only weakly, so the picture view keeps it until the load ends.
			ivLevelIcon.setTag(ivAlertPictureTarget);

			// An empty URL falls back to the resource id, and -1 hides the icon.
			if (TextUtils.isEmpty(imageUrl)) {
				if (imageResId != -1) {
					ivLevelIcon.setVisibility(View.VISIBLE);
					Picasso.with(activity)
							.load(imageResId)
							.placeholder(R.mipmap.ic_launcher)
							.transform(ImageUtil.getRoundedCornerTransformation())
							.into(ivAlertPictureTarget);
				} else {
					ivLevelIcon.setVisibility(View.GONE);
				}
			} else {
				ivLevelIcon.setVisibility(View.VISIBLE);
				Picasso.with(activity)
						.load(imageUrl)
						.placeholder(R.mipmap.ic_launcher)
						.transform(ImageUtil.getRoundedCornerTransformation())
						.into(ivAlertPictureTarget);
			}

			OnClickListener closeClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogUtil.dismissDialog();
				}
			};

			btnAlertDone.setOnClickListener(closeClickListener);
			btnClose.setOnClickListener(closeClickListener);
		} else {
			DialogUtil.dismissDialog();
		}
	}

	/**
	 * Custom dialog showing the prize amount and the user's email, where tapping the message opens
	 * AccountDialogActivity. Claim runs the action's runnable, if any, then closes; the close icon
	 * only closes. A failed check dismisses both slots instead.
	 */
	public static void showClaimPrizeDialog(final Activity activity,
			final DialogAction dialogAction, int amt, final String email) {
		if (canShowDialog(activity)) {

			LayoutInflater inflater = LayoutInflater.from(activity);
			View contentView = inflater.inflate(
					R.layout.custom_alert_dialog_claim_prizes, null);

			dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));

			dialog.setCancelable(true);
			dialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});

			dialog.show();

			dialog.setContentView(contentView);

			EditText etPrize = (EditText) contentView
					.findViewById(R.id.etPrize);
			// Concatenating an empty string turns the int into its decimal text, so 250 shows as
			// "250".
			etPrize.setText(amt + "");
			Button btnClaim = (Button) contentView.findViewById(R.id.btnClaim);
			ImageButton btnClose = (ImageButton) contentView
					.findViewById(R.id.btnClose);
			TextView tvMessage = (TextView) contentView
					.findViewById(R.id.tvAlertMessage);

			String updateEmailLink = "<font color='#0000FF'>update email</font>";
			// The email is placed inside the fixed markup, and the whole text view, not just the
			// blue tail, reacts to taps.
			tvMessage
					.setText(Html
							.fromHtml("<font color='#000000'> You can claim your prize using your registered email address "
									+ email + ". </font>" + updateEmailLink));

			tvMessage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The email goes to the account screen under the "email" extra; this dialog is
					// not dismissed here.
					Intent addEmail = new Intent(activity,
							AccountDialogActivity.class);
					addEmail.putExtra("email", email);
					activity.startActivity(addEmail);
				}
			});

			OnClickListener closeClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// One listener serves both buttons. The view id singles out Claim, and both
					// paths end by dismissing both slots.
					switch (v.getId()) {
					case R.id.btnClaim:
						if (dialogAction != null && dialogAction.getPostAction() != null)
							dialogAction.getPostAction().run();
						break;

					default:
						break;
					}

					DialogUtil.dismissDialog();
				}
			};

			btnClaim.setOnClickListener(closeClickListener);
			btnClose.setOnClickListener(closeClickListener);
		} else {
			DialogUtil.dismissDialog();
		}
	}

	/**
	 * Maps a TCPError to a message in a dialog titled with the app name, after clearing a blocked
	 * slot. Its OK finishes the current activity unless it is a Main2Activity.
	 */
	public static void showServerErrorDialog(final Activity activity,
			TCPError tcpError) {

		if (!canShowDialog(activity)) {
			dismissDialog();
			dismissLoadingDialog(null);
		}

		if (canShowDialog(activity)) {

			TCPError.ERROR_CODE errorCode = tcpError.getErrorCode();

			ArrayList<DialogAction> actions = new ArrayList<DialogUtil.DialogAction>();

			actions.add(new DialogAction(DialogActions.NEUTRAL, activity
					.getString(R.string.btn_ok), new Runnable() {

				@Override
				public void run() {
					// A Main2Activity stays open; any other activity is finished after the dialog
					// closes.
					if (!(activity instanceof Main2Activity)) {
						activity.finish();
					}
				}
			}));

			String tcpErrorMsg = tcpError.getMessage();
			// Starts from the generic error string. ERR_DROPPED keeps it, and ERR_PINGNORESP
			// returns before any log or dialog.
			String finalErrorMsg = activity
					.getString(R.string.err_game_generic);

			switch (errorCode) {

			case ERR_UNEXPSERVRESP:
				// The raw message is appended after " :" only when it is non-empty, so "bad" gives
				// "Unexpected Server Response :bad".
				finalErrorMsg = "Unexpected Server Response"
						+ (!TextUtils.isEmpty(tcpErrorMsg) ? " :" + tcpErrorMsg
								: "");
				break;

			case ERR_SOCKTOUT:
				finalErrorMsg = "Unable to load opponent. Please try again.";
				break;

            case ERR_SOCK:
                // ERR_SOCK with message "timeout" builds "Server Socket Connection
                // Error(ERR_SOCK):  :timeout", with two spaces from "): " followed by " :". An
                // empty message leaves the text ending in "): ".
                finalErrorMsg = "Server Socket Connection Error("
                        + errorCode.name()
                        + "): "
                        + (!TextUtils.isEmpty(tcpErrorMsg) ? " :" + tcpErrorMsg
                        : "");
                break;

			case ERR_UHE:
				finalErrorMsg = "Unable to Connect to Server("
						+ errorCode.name()
						+ "): "
						+ (!TextUtils.isEmpty(tcpErrorMsg) ? " :" + tcpErrorMsg
								: "");
				break;

			case ERR_IO:
				finalErrorMsg = "Server IO Error(" + errorCode.name()
						+ "): "
						+ (!TextUtils.isEmpty(tcpErrorMsg) ? " :" + tcpErrorMsg
								: "");
				break;

			case ERR_CUST:
				// Uses the server message unchanged.
				finalErrorMsg = tcpError.getMessage();
				break;

			case ERR_DROPPED:
				break;

			case ERR_PINGNORESP:
				return;

			default:
				finalErrorMsg = "Generic Server Connection Error("
						+ errorCode.name()
						+ "): "
						+ (!TextUtils.isEmpty(tcpErrorMsg) ? " :" + tcpErrorMsg
								: "");
				break;
			}

            // Logs the mapped text before the build type decides what the user sees.
            Logger.f("TCPClient", "<Error> " + finalErrorMsg + " <ErrorCode> " + errorCode);

            //Show original error message if debuggable
            if (CoreApplication.DEBUGGABLE) {
                finalErrorMsg += " <FR-SERVER> " + tcpErrorMsg;
            } else {
                // Outside debug builds the per-code text is replaced, so users see the generic
                // string and the mapped text survives only in the log above.
                finalErrorMsg = activity
                        .getString(R.string.err_game_generic);
            }

            // Takes the same clear-and-recheck path as every alert; the OK action runs after the
            // dialog closes.
            showSimpleDialogWithOptions(activity,
                    activity.getString(R.string.app_name), finalErrorMsg,
                    actions);

		}
	}
}
