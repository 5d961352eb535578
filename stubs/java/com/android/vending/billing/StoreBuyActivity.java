// Stands in for the store's purchase screen, which the store's buy intent opens. No payment can be
// made here: it ends the flow at once as cancelled by the user, with no purchase data.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StoreBuyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("RESPONSE_CODE", StoreBillingBinder.RESULT_USER_CANCELED);
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
