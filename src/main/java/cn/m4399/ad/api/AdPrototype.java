package cn.m4399.ad.api;

public interface AdPrototype {
    AdPrototype withRequest(AdRequest request);

    AdPrototype withUnitId(String id);

    /**
     * Asks the ad server for this unit's ad; the listener gets the Advert or the error.
     */
    void load(AdListener listener);
}
