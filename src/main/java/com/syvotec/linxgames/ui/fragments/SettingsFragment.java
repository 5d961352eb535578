/*
 * Shows the settings options as a list and acts on a tapped row. Tapping help, terms of service,
 * privacy policy or licenses opens a URL from string resources. Tapping logout asks for
 * confirmation; on confirm it logs out of Facebook, clears stored profile preferences, closes the
 * game server connection, starts the intro screen in a fresh task and finishes the host activity.
 * The host activity must implement OnFragmentInteractionListener, which onAttach checks, and it is
 * notified after every click.
 */
package com.syvotec.linxgames.ui.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.facebook.login.LoginManager;
import com.syvotec.linxgames.R;
import com.syvotec.linxgames.services.socket.GameConnectionManager;
import com.syvotec.linxgames.ui.activities.IntroScreenActivity1;
import com.syvotec.linxgames.utilities.DialogUtil;
import com.syvotec.linxgames.utilities.FileUtils;
import com.syvotec.linxgames.utilities.Logger;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends ListFragment {
    /**
     * Labels in enum declaration order, so a list position maps back to the same SETTINGS constant
     * in onListItemClick.
     */
    private ArrayList<String> options;

    /**
     * Declaration order sets the row order, and each name is both the shown label and the lookup
     * key for a click, so names must stay unique.
     */
    enum SETTINGS{
        Help("help"),
        TOS("terms of service"),
        PrivacyPolicy("privacy policy"),
        Licenses("licenses"),
        Logout("logout");

        private String name;
        SETTINGS(String name){
            this.name = name;
        }

        String getName() {
            return this.name;
        }
    }

    private OnFragmentInteractionListener mListener;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        options = new ArrayList<>();
        // Rebuilt on each onCreate, so the list always mirrors the current enum constants.
        for(SETTINGS setting : SETTINGS.values()){
            options.add(setting.getName());
        }

        // Each label is bound into the text1 view of the custom row layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getActivity(),
                R.layout.layout_custom_textview,
                R.id.text1, options);
        setListAdapter(adapter);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails at attach time with a message
            // naming the activity, not later at click time.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops callbacks into an activity the fragment no longer belongs
        // to.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Logger.f("IS","<pos> "+position+" <id> "+id + " <getListAdapter().getItemId()> "+getListAdapter().getItemId(position));

        // The position goes to its label and then to the constant with the same name; for example
        // position 4 gives "logout" and so Logout.
        String title = options.get(position);
        SETTINGS selectedSetting = null;
        for(SETTINGS set: SETTINGS.values()){
            if(set.getName().equals(title)) selectedSetting = set;
        }

        switch (selectedSetting){
            case TOS:{
                // Each link case opens its URL with ACTION_VIEW, so whatever app handles that URL
                // shows the page.
                Uri uri = Uri.parse(getString(R.string.url_tos));
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            }
            case PrivacyPolicy:{
                Uri uri = Uri.parse(getString(R.string.url_privacy));
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            }
            case Licenses:{
                Uri uri = Uri.parse(getString(R.string.url_licenses));
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            }
            case Help:{
                Uri uri = Uri.parse(getString(R.string.url_help));
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            }
            case Logout:{
                // Only the positive action carries work; the dialog runs its runnable when the
                // user confirms.
                List<DialogUtil.DialogAction> actions = new ArrayList<>();
                actions.add(new DialogUtil.DialogAction(DialogUtil.DialogActions.POSITIVE, "Logout",
                        new Runnable() {
                            @Override
                            public void run() {
                                // clear stored access key details
                                LoginManager.getInstance().logOut();
                                // Removes the stored login and profile keys listed in
                                // FileUtils.clearSharedPref.
                                FileUtils.clearSharedPref(getActivity());

                                // Close connection
                                GameConnectionManager.getInstance(getActivity()).closeConnection(GameConnectionManager.ConnectionModes.GAME_SERVER);

                                // go to login screen
                                Intent intent = new Intent(getActivity(), IntroScreenActivity1.class);

                                // NEW_TASK with CLEAR_TASK makes the intro screen the root of a
                                // new task and removes the existing activities, so Back cannot
                                // return to a logged-in screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);

                                // Finish current activity as user cant go back anymore
                                getActivity().finish();
                            }
                        }));
                // Cancel has no runnable, so it only closes the dialog.
                actions.add(new DialogUtil.DialogAction(DialogUtil.DialogActions.NEGATIVE, "Cancel", null));

                DialogUtil.showSimpleDialogWithOptions(getActivity(), getString(R.string.app_name),
                        "Are you sure you want to log out?", actions);
                break;
            }
        }

        // Runs for every click, including logout before the user has answered the dialog, and
        // always passes the fixed string "id".
        if (mListener != null) {
            mListener.onFragmentInteraction("id");
        }
    }
}
