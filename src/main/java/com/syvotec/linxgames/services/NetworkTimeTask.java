/*
 * Fetches the current time from an NTP server on a background thread, works out how far the device
 * clock is from it, stores that offset, and then re-sends a request on the UI thread.
 * doInBackground tries the primary host and then a fallback for up to three rounds. On success it
 * saves the offset, and the device time it was measured at, to preferences and calls
 * publishProgress, which makes onProgressUpdate pass the stored requestMap and activity to
 * RestUtil.processRequest. A return value of -1 means no server answered, and onPostExecute then
 * shows an error dialog on the activity.
 */
package com.syvotec.linxgames.services;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.R;
import com.syvotec.linxgames.constants.Constants;
import com.syvotec.linxgames.rest.RestUtil;
import com.syvotec.linxgames.utilities.DialogUtil;
import com.syvotec.linxgames.utilities.Logger;
import com.syvotec.linxgames.utilities.SntpClient;
import com.syvotec.linxgames.utilities.StringUtil;

import java.util.Map;

public class NetworkTimeTask extends AsyncTask<Object, Long, Long>
{
    /**
     * The linx.ntp.host system property can override the host; without it the pool host is used.
     */
    static final String HOST = System.getProperty("linx.ntp.host", "asia.pool.ntp.org");
    static final String FALLBACK_HOST = "time-a.nist.gov";
    
    /**
     * Applies to each single request, so a run in which every request fails can wait up to 3
     * rounds × 2 hosts × 20 s = 120 s.
     */
    static final int TIMEOUT = 20000;   // 20 secs
    final int RETRY = 3;
    
    static final String TAG = "NetworkTimeTask";
    
    Activity activity;
    Map<String, Object> requestMap;
    
    public NetworkTimeTask(Activity activity, Map<String, Object> requestMap)
    {
        Logger.f(TAG, "initialize network time task...");

        this.activity = activity;
        this.requestMap = requestMap;
    }

    @Override
    protected Long doInBackground(Object... params)
    {
        // get network time
        final SntpClient sntpClient;
        boolean ok = false;
        
        long requestTicks = 0;  // time request send out as per device
        long responseTicks = 0; // device uptime / elapsedRealtime
        long responseDelay = 0; // device time taken
        long nowAsPerSntpClient = -1;
        long nowAsPerDevice = 0;
        long offset = 0;
        
        try
        {
            sntpClient = new SntpClient();
            Logger.f(TAG, "requesting time (SntpClient != null) ? " + (sntpClient != null));
            
            /*
             * if asia.pool... cannot be contacted
             */
            int count = 0;
            // Each round asks HOST and, only if that fails, FALLBACK_HOST. count rises only when
            // the primary fails, and success sets ok, which ends the loop. Example: HOST fails and
            // the fallback answers in round one, so the loop stops after two requests.
            do
            {
                ok = sntpClient.requestTime(HOST, TIMEOUT);
                Logger.f(TAG, count + " requesting time from " + HOST);
                
                if(!ok)
                {
                    ok = sntpClient.requestTime(FALLBACK_HOST, TIMEOUT);
                    Logger.f(TAG, ++count + "requesting time from " + FALLBACK_HOST);
                }
                if(ok)
                {
                    count = RETRY;
                    
                    // consider NTP time reference and NTP time
                    requestTicks = sntpClient.getNtpTimeReference();
                    responseTicks = SystemClock.elapsedRealtime();
                    // Device time passed since the NTP reading, taken on the elapsedRealtime
                    // clock; adding it brings the NTP time up to now. Example: NTP time 1,000,000
                    // read at tick 5,000 and now at tick 5,040 gives a network time of 1,000,040;
                    // a device reading of 999,000 then gives an offset of +1,040, meaning the
                    // device is behind.
                    responseDelay = responseTicks - requestTicks;
                    nowAsPerSntpClient = sntpClient.getNtpTime() + responseDelay;
                    nowAsPerDevice = StringUtil.getCurrentDeviceDateUTC();
                    
                    offset = nowAsPerSntpClient - nowAsPerDevice;
                    
                    Logger.f(TAG, "Requested time ok");                    
                }
                
            } while ((count < RETRY) && !ok);
            
            // nowAsPerSntpClient stays -1 unless a request succeeded, so this test separates
            // success from failure; the same value is returned to onPostExecute.
            if (nowAsPerSntpClient != -1)
            {
                Logger.f(TAG, "<getCurrentDeviceDateUTC()> " 
                                + nowAsPerDevice + "<getNetworkTime>" + nowAsPerSntpClient);

                Logger.f(TAG, "<getCurrentDeviceDateUTC()> " 
                        + StringUtil.getDateStringRFC2822(nowAsPerDevice) 
                        + " <getNetworkTime> " 
                        + StringUtil.getDateStringRFC2822(nowAsPerSntpClient)
                        + " <OFFSET> " + offset);
                
                // Saved before publishProgress, so the offset and the device time it was taken at
                // are already in preferences when the request is re-sent.
                CoreApplication.putPrefsValue(Constants.KEY_OFFSET, offset);
                CoreApplication.putPrefsValue(Constants.KEY_OFFSET_DATE, nowAsPerDevice);                
                publishProgress(offset);                
            }
            else
            {
                Logger.f(TAG, "Unable to get network time");
            }
        }
        catch (Exception e)
        {
            Logger.e(TAG, "NetworkTimeTask-Exception: ", e);
        }
            
        return nowAsPerSntpClient;
    }

    @Override
    protected void onProgressUpdate(Long... values) 
    {
        super.onProgressUpdate(values);
        Logger.f(TAG, "Re-process request");
        // Runs on the UI thread before onPostExecute, and once per task, since publishProgress is
        // called at most once.
        RestUtil.processRequest(this.requestMap, "NetworkTimeTask", this.activity);
    }

    @Override
    protected void onPostExecute(Long aLong)
    {
        super.onPostExecute(aLong);
        // The Long is unboxed for this comparison; it is never null because doInBackground returns
        // a primitive value in every path.
        if(aLong == -1)
            DialogUtil.showSimpleErrorDialog(this.activity, this.activity.getString(R.string.app_name), "Unable to process request. Please check your Date & Time settings and try again.");
    }

}
