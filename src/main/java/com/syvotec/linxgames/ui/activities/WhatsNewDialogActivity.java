/*
 * Shows a dialog-styled screen describing what changed in the installed version. The header is
 * filled from the package's version name, then WhatsNewUtil parses the release notes, and its game
 * and changelog item lists are inflated into row views that are added to two containers. onCreate
 * must set the layout and bind views before any bound field is touched, and the inflater is
 * created before the two row builders run because they receive it as an argument. A section whose
 * list yields no rows is hidden.
 */
package com.syvotec.linxgames.ui.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.syvotec.linxgames.R;
import com.syvotec.linxgames.ui.activities.dialogs.BaseDialogActivity;
import com.syvotec.linxgames.utilities.Utils;
import com.syvotec.linxgames.utilities.WhatsNewUtil;

import java.util.ArrayList;

public class WhatsNewDialogActivity extends BaseDialogActivity {

    @Bind(R.id.container)
    ViewGroup container;
    @Bind(R.id.tvWhatsNewInVersion)
    TextView tvWhatsNewInVersion;
    @Bind(R.id.newGamesContainer)
    ViewGroup newGamesContainer;
    @Bind(R.id.tvWhatsNewNewGamesLabel)
    TextView tvWhatsNewNewGamesLabel;
    @Bind(R.id.newGameItemsContainer)
    ViewGroup newGameItemsContainer;
    @Bind(R.id.changelogItemsContainer)
    ViewGroup changelogItemsContainer;
    /**
     * Created in onCreate from the activity context and passed into both row builders.
     */
    private LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_new_dialog);
        // Tapping outside the dialog window finishes the activity.
        setFinishOnTouchOutside(true);
        // Must follow setContentView, since binding looks the ids up in the layout that was just
        // set.
        ButterKnife.bind(this);

        // Reads this app's own package info; if the lookup throws, the stack trace is printed and
        // the header keeps whatever text the layout gives it.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The version name is inserted into a format string resource and the result is parsed
            // as HTML, so the resource may contain markup.
            String whatsNewInVersionLabel = getString(R.string.whats_new_version_text, pInfo.versionName);
            tvWhatsNewInVersion.setText(Html.fromHtml(whatsNewInVersionLabel));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        inflater = LayoutInflater.from(context);

        //Parse whats new file and get views accordingly
        WhatsNewUtil whatsNewUtil = new WhatsNewUtil(context);
        // Must run before the two list getters below, which read what parse produced.
        whatsNewUtil.parse();

        ArrayList<View> newGameViews =
                generateWhatsNewGameItemViews(inflater, whatsNewUtil.getGameItemList());
        ArrayList<View> changelogViews = generateWhatsNewChangeLogItemViews(inflater,
            whatsNewUtil.getChangelogItemList());

        if (newGameViews != null) {
            int newGameViewsSize = newGameViews.size();

            // GONE removes the section from layout entirely, so an empty section takes no space.
            if (newGameViewsSize == 0) {
                newGamesContainer.setVisibility(View.GONE);
            } else {
                newGamesContainer.setVisibility(View.VISIBLE);
            }

            // Chooses the plural form for the row count and also passes the count as the format
            // argument; in English, 1 row selects the resource's "one" form and 3 rows select
            // "other", each formatted with its count.
            String newGamePluralLabel = getResources().getQuantityString(
                R.plurals.whats_new_game_text, newGameViewsSize,
                newGameViewsSize
            );

            tvWhatsNewNewGamesLabel.setText(newGamePluralLabel);
            // Existing children are removed first so the container holds only the rows built here.
            newGameItemsContainer.removeAllViews();
            //display inside container
            for (View view : newGameViews) {
                newGameItemsContainer.addView(view);
            }
        }


        if (changelogViews != null) {

            int changelogViewsSize = changelogViews.size();

            if (changelogViewsSize == 0) {
                changelogItemsContainer.setVisibility(View.GONE);
            } else {
                changelogItemsContainer.setVisibility(View.VISIBLE);
            }

            // Cleared for the same reason as the game rows, so only this pass's changelog rows are
            // shown.
            changelogItemsContainer.removeAllViews();

            //display inside container
            for (View view : changelogViews) {
                changelogItemsContainer.addView(view);
            }
        }

    }

    /**
     * Builds one row per game item in list order, each with an icon and an HTML-formatted name; an
     * empty list gives an empty result.
     */
    private ArrayList<View> generateWhatsNewGameItemViews(LayoutInflater inflater,
                                                          ArrayList<WhatsNewUtil.GameItem> gameItemList) {
        ArrayList<View> views = new ArrayList<>();

        for (WhatsNewUtil.GameItem gameItem : gameItemList) {
            // Inflated with no parent, so the row is not attached yet and layout params on its
            // root are not applied; onCreate adds it to newGameItemsContainer.
            View view = inflater.inflate(R.layout.layout_whats_new_game_item, null);

            ImageView ivGameicon = (ImageView) view.findViewById(R.id.ivGameIcon);
            TextView tvGameName = (TextView) view.findViewById(R.id.tvGameName);
            // -1 means no drawable; the icon is set only when the lookup returns a value above -1,
            // otherwise the image view keeps its layout default.
            int resourceId = -1;

            // Any exception from the lookup is printed and the row is still built, keeping the
            // default icon.
            try {
                resourceId = Utils.getDrawableResourceId(gameItem.getIconName(), Drawable.class);
                if (resourceId > -1) {
                    ivGameicon.setImageResource(resourceId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The game name is inserted into a format resource and rendered as HTML.
            String gameNameLabel = getString(R.string.whats_new_new_game_name_text, gameItem.getName());
            tvGameName.setText(Html.fromHtml(gameNameLabel));

            views.add(view);
        }
        return views;
    }

    /**
     * Same pattern as the game rows, without an icon: one row per changelog item, its description
     * inserted into a format resource and rendered as HTML.
     */
    private ArrayList<View> generateWhatsNewChangeLogItemViews(LayoutInflater inflater,
                                                               ArrayList<WhatsNewUtil.ChangeLogItem> changelogItemList) {
        ArrayList<View> views = new ArrayList<>();

        for (WhatsNewUtil.ChangeLogItem changeLogItem : changelogItemList) {
            View view = inflater.inflate(R.layout.layout_whats_new_changelogs_item, null);

            TextView tvChangelogItemLabel = (TextView) view.findViewById(R.id.tvChangelogItemLabel);
            String changeLogLabel =
                getString(R.string.whats_new_changelog_item_text, changeLogItem.getDescription());
            tvChangelogItemLabel.setText(Html.fromHtml(changeLogLabel));

            views.add(view);
        }
        return views;
    }

}
