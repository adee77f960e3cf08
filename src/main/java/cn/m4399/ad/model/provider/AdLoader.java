/*
 * Loads one ad for an archetype. It builds the request url from the server, unit, SDK version,
 * media params and the archetype's own params, then sends a JSON request through the shared Volley
 * queue. A video material is handed on at once, with optional preloading. An image material first
 * has its bitmap fetched. Either way the archetype turns the material into an Advert, with the
 * caller's listener set as the manager's current listener. Failures at any stage reach the
 * listener's onAdError.
 */
package cn.m4399.ad.model.provider;

import android.graphics.Bitmap;
import android.net.Uri;

import cn.m4399.ad.advert.AdArchetype;
import cn.m4399.ad.api.AdListener;
import cn.m4399.ad.api.Advert;
import cn.m4399.ad.layout.AdManager;
import cn.m4399.ad.model.material.AdMaterial;
import cn.m4399.ad.model.material.ImageMaterial;
import cn.m4399.ad.model.material.VideoMaterial;
import cn.m4399.ad.model.material.VideoPreloader;
import cn.m4399.support.AppContext;
import cn.m4399.support.Logger;
import cn.m4399.support.ResourceHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Asks the ad server for a unit's ad with the media and request params, parses the material,
 * readies its media and hands the archetype's Advert to the listener.
 */
public final class AdLoader {
    public static void load(final AdArchetype archetype, final AdListener listener) {
        AdManager manager = AdManager.getInstance();
        // Without init there is no server or media to ask, so the listener gets an error at once
        // and no request is sent.
        if (!manager.isInited()) {
            listener.onAdError(ResourceHelper.getString("m4399ad_error_context_not_inited"));
            return;
        }

        // For unit U, the query starts "unit=U&version=…". The media and archetype then append
        // their own params after these two.
        Uri.Builder builder = Uri.parse(manager.getOptions().getServer() + "/ad").buildUpon()
                .appendQueryParameter("unit", archetype.getAdUnitId())
                .appendQueryParameter("version", AdManager.getVersion());
        manager.getMedia().appendTo(builder);
        archetype.transform().appendTo(builder);
        // This one error handler is shared by the JSON request and the image request, so both
        // failures log and report the same "load ad" message.
        final Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Load ad failed: %s", error);
                listener.onAdError(ResourceHelper.getString("m4399ad_error_load_ad"));
            }
        };
        // Caching is off, so each load asks the server afresh instead of reusing an earlier
        // response. Volley delivers both callbacks on the main thread.
        AppContext.getRequestQueue().add(new JsonObjectRequest(builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject ad = response.optJSONObject("ad");
                        // A response without an "ad" object is a refusal. The server's "error"
                        // text, or an empty string if it has none, goes to the listener.
                        if (ad == null) {
                            listener.onAdError(response.optString("error"));
                            return;
                        }
                        AdMaterial material = AdMaterial.parse(ad);
                        if (material instanceof VideoMaterial) {
                            // The video is handed on without waiting for preloading. Preloading
                            // only prepares the player and frame for later.
                            if (archetype.preloadable()) VideoPreloader.preload((VideoMaterial) material);
                            listener.onAdLoaded(incubate(archetype, material, listener));
                        } else {
                            // AdMaterial.parse yields either a video or an image material, so this
                            // branch always holds an ImageMaterial.
                            loadImage(archetype, (ImageMaterial) material, listener, onError);
                        }
                    }
                }, onError).setShouldCache(false));
    }

    private static void loadImage(final AdArchetype archetype, final ImageMaterial material,
                                  final AdListener listener, Response.ErrorListener onError) {
        // Width and height of 0 tell Volley not to scale, so the bitmap is decoded at full size in
        // ARGB_8888.
        AppContext.getRequestQueue().add(new ImageRequest(material.getImageUrl(),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        // The bitmap is stored before incubation, so the Advert built next can
                        // read it from the material.
                        material.setImage(bitmap);
                        listener.onAdLoaded(incubate(archetype, material, listener));
                    }
                }, 0, 0, Bitmap.Config.ARGB_8888, onError));
    }

    /**
     * The archetype takes this load's listener as the current one while it incubates; the
     * listener current before, such as a playing video's, is current again afterwards.
     */
    private static Advert incubate(AdArchetype archetype, AdMaterial material, AdListener listener) {
        AdManager manager = AdManager.getInstance();
        // Saves the current listener so it can be put back once this advert is built. A load that
        // finishes while another ad plays then does not take over that ad's listener.
        AdListener current = manager.getAdListener();
        manager.setAdListener(listener);
        Advert advert = archetype.incubate(material);
        manager.setAdListener(current);
        return advert;
    }
}
