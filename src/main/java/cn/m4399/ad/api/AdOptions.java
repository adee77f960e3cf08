package cn.m4399.ad.api;

/**
 * The SDK's settings: the ad server's base URL, and whether ads show their "ad" label.
 */
public class AdOptions {
    private String mServer;
    private boolean mAdLabel = true;

    public AdOptions withServer(String baseUrl) {
        mServer = baseUrl;
        return this;
    }

    public AdOptions withAdLabel(boolean shown) {
        mAdLabel = shown;
        return this;
    }

    public String getServer() {
        return mServer;
    }

    public boolean isAdLabelShown() {
        return mAdLabel;
    }
}
