/*
 * Dialog-styled screen that shows prize-claim instructions and an amount, both formatted from
 * string resources and rendered as HTML, and closes when the claim button is tapped or the user
 * touches outside.
 */
package com.syvotec.linxgames.ui.activities.dialogs;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvotec.linxgames.R;

public class ClaimPrizeDialogActivity extends BaseDialogActivity {

    @Bind(R.id.tvClaimPrizeHeader)
    TextView tvClaimPrizeHeader;
    @Bind(R.id.tvPrizeAmount)
    TextView tvPrizeAmount;
    @Bind(R.id.tvClaimPrizeInstructions)
    TextView tvClaimInstructions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_prize_dialog);
        setFinishOnTouchOutside(true);
        ButterKnife.bind(this);

        // The instructions resource is formatted with a fixed string argument before HTML parsing.
        tvClaimInstructions.setText(Html.fromHtml(getString(R.string.bitcoin_claim_instructions, "email@yahoo.com")));
        String prizeClaimAmount = getString(R.string.bitcoin_claim_amount);
        // The amount resource is used as a String.format pattern with two integer arguments,
        // formatted in the default locale.
        tvPrizeAmount.setText(Html.fromHtml(String.format(prizeClaimAmount, 1980, 100)));
    }

    @OnClick(R.id.btnClaimPrize)
    void onClick(View btnView) {

        // The claim button only finishes the activity; no other action is taken.
        switch (btnView.getId()) {
            case R.id.btnClaimPrize:
                finish();
                break;
            default:
                break;
        }

    }
}
