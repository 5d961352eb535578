/*
 * Dialog-style screen that shows the grade grid. It reads the user's level once from UserManager
 * and passes it, with the context it inherits, to UserLevelListGridViewAdapter. The adapter
 * decides how each grade cell looks. The close button only finishes the activity.
 */
package com.syvotec.linxgames.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.syvotec.linxgames.R;
import com.syvotec.linxgames.ui.activities.dialogs.BaseDialogActivity;
import com.syvotec.linxgames.ui.adapters.UserLevelListGridViewAdapter;
import com.syvotec.linxgames.utilities.UserManager;

/**
 * Grid of all grades, locked from the user's current level on. The close button finishes it.
 */
public class UserLevelListActivity extends BaseDialogActivity {

    GridView gvUserLevelList;
    TextView tvHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userlevel_list);

        gvUserLevelList = (GridView) findViewById(R.id.gvUserLevelList);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvHeader.setText(R.string.userlevel_list_header);

        // The level is read only once here. The grid keeps this value even if the level changes
        // while the dialog is open.
        int userLevel = UserManager.getInstance(this).getUserData().getUserLevel();
        gvUserLevelList.setAdapter(new UserLevelListGridViewAdapter(context, userLevel));

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
