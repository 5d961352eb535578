// Stands in for the store's billing service, which apps bind with the action
// "com.android.vending.billing.InAppBillingService.BIND". Its binder answers unpaid (StoreBillingBinder).
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class StoreBillingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new StoreBillingBinder(this);
    }
}
