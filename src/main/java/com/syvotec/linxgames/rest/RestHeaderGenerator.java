package com.syvotec.linxgames.rest;

import android.text.TextUtils;
import android.util.Base64;

import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.constants.Constants;
import com.syvotec.linxgames.utilities.Logger;
import com.syvotec.linxgames.utilities.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the signed headers of RestUtil's requests from a request map (keys url, method,
 * contentType, body). The signature is composeSignature over
 * "METHOD\nCONTENT-MD5\nCONTENT-TYPE\nDATE\nPATH[?QUERY]" with the stored access key, sent as
 * "Authorization: STUDIO userid:signature" next to the Date, Content-Type and Content-MD5 it covers.
 */
public class RestHeaderGenerator {
    final static String TAG = "RestHeaderGenerator";

    public static Map<String, String> getHeader(Map<String, Object> requestMap) {
        Map<String, String> headers = new HashMap<String, String>();
        String url = (String) requestMap.get(Constants.PARAM_URL);
        RestUtil.ReqMethod method = (RestUtil.ReqMethod) requestMap.get(Constants.PARAM_METHOD);
        String contentType = (String) requestMap.get(Constants.PARAM_TYPE);
        String body = (String) requestMap.get(Constants.PARAM_BODY);
        String userid = CoreApplication.getPrefsValue("userid");
        String accessKey = CoreApplication.getPrefsValue("access_key");

        // The date comes from the computed clock, so a "stale" error is cleared by a time sync.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = dateFormat.format(new Date(CoreApplication.getComputedCurrentTime(null, TAG)));
        headers.put("Date", date);

        if (TextUtils.isEmpty(contentType))
            contentType = "";
        else
            headers.put("Content-Type", contentType);

        String contentMd5 = "";
        try {
            if (!TextUtils.isEmpty(body)) {
                contentMd5 = StringUtil.generateMd5(body);
                headers.put("Content-MD5", contentMd5);
            }

            if (!TextUtils.isEmpty(accessKey)) {
                String data = method + "\n" + contentMd5 + "\n" + contentType + "\n" + date + "\n" + new URL(url).getFile();
                String signature = composeSignature(data.getBytes("UTF-8"), accessKey.getBytes());
                headers.put("Authorization", Constants.APP_AUTH_SIGN + " " + userid + ":" + signature);
            }
        } catch (MalformedURLException e) {
            Logger.e(TAG, "getHeader-MalformedURLException: ", e);
        } catch (Exception e) {
            Logger.e(TAG, "getHeader-Exception: ", e);
        }
        Logger.f(TAG, "<headers> " + headers);
        return headers;
    }

    /**
     * The Base64 (no wrap) HMAC of data under key, with the algorithm Constants.MAC_ALGONAME.
     */
    public static String composeSignature(byte[] data, byte[] key) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance(Constants.MAC_ALGONAME);
        mac.init(new SecretKeySpec(key, Constants.MAC_ALGONAME));
        return Base64.encodeToString(mac.doFinal(data), Base64.NO_WRAP);
    }
}
