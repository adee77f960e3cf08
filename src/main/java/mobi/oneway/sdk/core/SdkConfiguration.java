package mobi.oneway.sdk.core;

import org.json.JSONException;
import org.json.JSONObject;

import mobi.oneway.sdk.common.request.WebRequest;
import mobi.oneway.sdk.utils.AllParams;

/** The config from the ad service: where the web app page is and its hash; a new one starts from the config in use. */
public class SdkConfiguration {
    private JSONObject data;
    private String webViewUrl;
    private String webViewHash;

    public SdkConfiguration() {
        if (SdkState.webAppData != null) {
            parse(SdkState.webAppData);
        }
    }

    public String getConfigUrl() {
        return SdkProperties.getConfigUrl();
    }

    public void fetch() throws Exception {
        parse(new JSONObject(new WebRequest(getConfigUrl() + "?" + AllParams.get()).getResponse()));
        if (webViewUrl == null) {
            throw new JSONException("config has no webViewUrl");
        }
    }

    private void parse(JSONObject json) {
        data = json;
        webViewUrl = json.optString("webViewUrl", null);
        webViewHash = json.optString("webViewHash", null);
    }

    public JSONObject getData() {
        return data;
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public String getWebViewHash() {
        return webViewHash;
    }
}
