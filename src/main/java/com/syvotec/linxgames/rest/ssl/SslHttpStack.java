package com.syvotec.linxgames.rest.ssl;

import com.android.volley.toolbox.HurlStack;

/**
 * The HurlStack VolleySingleton hands Volley. HTTPS uses the platform's default SSL socket factory
 * and host name check. trustAll is only kept: VolleySingleton passes false, and no stack that
 * trusts every certificate is built.
 */
public class SslHttpStack extends HurlStack {
    private final boolean trustAll;

    public SslHttpStack(boolean trustAll) {
        super();
        this.trustAll = trustAll;
    }
}
