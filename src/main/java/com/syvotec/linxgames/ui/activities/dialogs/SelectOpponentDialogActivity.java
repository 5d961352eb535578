/*
 * Shows a dialog listing buddies to pick as an opponent, each as an inflated row with a circular
 * icon and a name. onCreate binds the views, loads the bot image, builds the buddy list from
 * generateLinxBuddyList, and then renders it with updateLinxBuddiesContainer. That render step
 * must run after inflater and linxBuddyList are set. Tapping a row only shows a toast with the
 * buddy's name and jid.
 */
package com.syvotec.linxgames.ui.activities.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

public class SelectOpponentDialogActivity extends BaseDialogActivity {

    private static final String TAG = "SelectOpponentDialogActivity";

    @Bind(R.id.container)
    ViewGroup container;

    @Bind(R.id.linxBuddiesContainer)
    ViewGroup linxBuddiesContainer;

    @Bind(R.id.ivLinxGamesBot)
    ImageView ivLinxGamesBot;

    private LayoutInflater inflater;

    private List<LinxBuddy> linxBuddyList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_opponent_dialog);
        ButterKnife.bind(this);
        // A touch outside the dialog finishes it.
        setFinishOnTouchOutside(true);

        Picasso.with(context)
                .load(R.drawable.ic_owl)
                .transform(new CropCircleTransformation())
                .into(ivLinxGamesBot);

        inflater = LayoutInflater.from(this);
        linxBuddyList = generateLinxBuddyList();

        updateLinxBuddiesContainer();
    }

    @OnClick(R.id.btnClose)
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnClose:
                finish();
                break;

        }
    }

    private void updateLinxBuddiesContainer() {
        // Clearing first lets the method be called again without duplicating rows.
        linxBuddiesContainer.removeAllViews();

        for (final LinxBuddy linxBuddy : linxBuddyList) {
            // Rows are inflated against container for their layout parameters but are not attached
            // to it. Each one is added to linxBuddiesContainer at the end of its pass.
            View itemView = inflater.inflate(R.layout.layout_linx_buddy_item, container, false);
            ImageView ivLinxBuddyIcon = (ImageView) itemView.findViewById(R.id.ivLinxBuddyIcon);
            TextView tvLinxBuddyName = (TextView) itemView.findViewById(R.id.tvLinxBuddyName);
            tvLinxBuddyName.setText(linxBuddy.getName());
            // An empty or null icon path falls back to the owl drawable, so every generated buddy,
            // whose path is empty, shows the owl.
            if (TextUtils.isEmpty(linxBuddy.iconPath)) {
                Picasso.with(this)
                        .load(R.drawable.ic_owl)
                        .transform(new CropCircleTransformation())
                        .into(ivLinxBuddyIcon);
            } else {
                Picasso.with(this)
                        .load(linxBuddy.iconPath)
                        .transform(new CropCircleTransformation())
                        .into(ivLinxBuddyIcon);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For the buddy at index 3, the toast reads name-3, then its jid in
                    // parentheses, then the word selected.
                    CoreApplication.showCustomToast(linxBuddy.getName() + "(" + linxBuddy.getJid() + ") selected.", Toast.LENGTH_LONG);
                    //TODO: listener
                }
            });
            
            linxBuddiesContainer.addView(itemView);
        }

    }

    private ArrayList<LinxBuddy> generateLinxBuddyList() {
        ArrayList<LinxBuddy> linxBuddyArrayList = new ArrayList<>();
        // Builds ten buddies with indices 0 to 9. Each gets a jid made of the index and a fixed
        // domain, a name of the form name-N, and an empty icon path.
        for (int i = 0; i < 10; i++) {
            linxBuddyArrayList.add(new LinxBuddy("jid" + i + "@chat.example", "name-" + i, ""));
        }

        return linxBuddyArrayList;
    }

    /**
     * Holds one buddy's jid, display name and icon path. The fields are filled only by the
     * three-argument constructor.
     */
    private class LinxBuddy {
        private String jid;
        private String name;
        private String iconPath;

        private LinxBuddy() {
        }

        public LinxBuddy(String jid, String name, String iconPath) {
            this.jid = jid;
            this.name = name;
            this.iconPath = iconPath;
        }

        public String getIconPath() {
            return iconPath;
        }

        public String getName() {
            return name;
        }

        public String getJid() {
            return jid;
        }
    }
}
