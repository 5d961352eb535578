/*
 * Displays a dialog laid out for the user's current and next level with a progress bar. onCreate
 * only inflates the layout and binds the widgets, and sets none of their contents. Its two buttons
 * share one click handler, which either opens the full level list or closes the dialog.
 */
package com.syvotec.linxgames.ui.activities.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvotec.linxgames.R;
import com.syvotec.linxgames.ui.activities.UserLevelListActivity;

public class ViewCurrentUserLevelDialogActivity extends BaseDialogActivity {

    @Bind(R.id.tvProgressLabel)
    TextView tvProgressLabel;

    @Bind(R.id.tvHeader)
    TextView tvHeader;

    @Bind(R.id.ivCurrentLevelIcon)
    ImageView ivCurrentLevelIcon;

    @Bind(R.id.ivNextLevelIcon)
    ImageView ivNextLevelIcon;

    @Bind(R.id.pbUntilNextLevel)
    ProgressBar pbUntilNextLevel;

    @Bind(R.id.btnClose)
    ImageButton btnClose;

    @Bind(R.id.tvCurrentLevelName)
    TextView tvCurrentLevelName;

    @Bind(R.id.tvNextLevelName)
    TextView tvNextLevelName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_current_userlevel_dialog);
        // A touch outside the dialog finishes it.
        setFinishOnTouchOutside(true);
        ButterKnife.bind(this);

    }

    /**
     * Both button ids arrive here through the binder and are told apart by view id; any other id
     * does nothing.
     */
    @OnClick({R.id.btnViewAllGrades, R.id.btnClose})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnViewAllGrades:
                Intent viewAllGradesIntent = new Intent(this, UserLevelListActivity.class);
                startActivity(viewAllGradesIntent);
                // falls through: the dialog closes after opening the list
            case R.id.btnClose:
                finish();
                break;
        }
    }
}
