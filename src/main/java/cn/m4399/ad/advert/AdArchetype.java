/*
 * Abstract base for ad prototypes that keeps the ad unit id, the close mode (Manual unless
 * changed), a preload flag and an optional AdRequest. The with-setters return this so calls chain.
 * load passes the configured prototype to AdLoader, and transform supplies the request parameters
 * for it. Subclasses turn loaded material into an Advert through incubate.
 */
package cn.m4399.ad.advert;

import android.support.annotation.NonNull;

import cn.m4399.ad.api.AdCloseMode;
import cn.m4399.ad.api.AdListener;
import cn.m4399.ad.api.AdPrototype;
import cn.m4399.ad.api.AdRequest;
import cn.m4399.ad.api.Advert;
import cn.m4399.ad.layout.AdManager;
import cn.m4399.ad.model.material.AdMaterial;
import cn.m4399.ad.model.provider.AdLoader;
import cn.m4399.ad.model.provider.AdRequestParams;

import java.io.Serializable;

public abstract class AdArchetype implements Serializable, AdPrototype {
    /**
     * Transient, so it is null after deserialization. In that case transform falls back to the
     * request held by AdManager.
     */
    private transient AdRequest mAdRequest;
    private String mAdUnitId;
    protected AdCloseMode mAdCloseMode = AdCloseMode.Manual;
    private boolean mPreloadable = true;

    public AdCloseMode getAdCloseMode() {
        return mAdCloseMode;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public boolean preloadable() {
        return mPreloadable;
    }

    @Override
    @NonNull
    public String toString() {
        return "AdArchetype{" +
                ", mAdUnitId='" + mAdUnitId + "'" +
                ", mAdCloseMode=" + mAdCloseMode +
                "}";
    }

    /**
     * Each concrete prototype builds its own Advert type from the AdMaterial it is given.
     */
    public abstract Advert incubate(AdMaterial model);

    /**
     * Uses the request set by withRequest when there is one. Otherwise it fetches the global one
     * once and caches it, so later calls skip AdManager.
     */
    public AdRequestParams transform() {
        if (mAdRequest == null)
            mAdRequest = AdManager.getInstance().getAdRequest();

        return mAdRequest.transform();
    }

    @Override
    public void load(AdListener listener) {
        AdLoader.load(this, listener);
    }

    public AdPrototype withCloseMode(AdCloseMode closeMode) {
        mAdCloseMode = closeMode;
        return this;
    }

    public AdPrototype withPreloadable(boolean preloadable) {
        mPreloadable = preloadable;
        return this;
    }

    @Override
    public AdPrototype withRequest(AdRequest request) {
        mAdRequest = request;
        return this;
    }

    @Override
    public AdPrototype withUnitId(String id) {
        mAdUnitId = id;
        return this;
    }
}
