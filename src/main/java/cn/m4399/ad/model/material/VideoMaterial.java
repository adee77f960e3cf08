/*
 * Describes a video ad from its JSON and builds its view. inflate creates the layout, lets the
 * decorator size it, then lets the binder fill it and attach click handling.
 */
package cn.m4399.ad.model.material;

import android.support.v4.app.Fragment;
import android.view.View;

import cn.m4399.ad.advert.AdArchetype;
import cn.m4399.ad.layout.binder.VideoBinder;
import cn.m4399.ad.layout.decorator.VideoDecorator;
import cn.m4399.support.LayoutInflators;
import cn.m4399.support.Logger;
import cn.m4399.support.ResourceHelper;

import org.json.JSONObject;

public class VideoMaterial extends AdMaterial {
    private final String mVideoUrl;
    /**
     * Each of these is 0 when its field is missing, because optInt defaults to 0.
     */
    private final int mDuration, mWidth, mHeight;
    private final boolean mClosable, mImpressDetail;

    VideoMaterial(JSONObject json) {
        super(json);
        mVideoUrl = json.optString("url");
        mDuration = json.optInt("duration");
        mWidth = json.optInt("width");
        mHeight = json.optInt("height");
        // closable defaults to true when absent. "detail" defaults to false, like any optBoolean
        // without a fallback.
        mClosable = json.optBoolean("closable", true);
        mImpressDetail = json.optBoolean("detail");
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    /**
     * In milliseconds.
     */
    public int getDuration() {
        return mDuration;
    }

    public int getVideoWidth() {
        return mWidth;
    }

    public int getVideoHeight() {
        return mHeight;
    }

    public boolean isClosable() {
        return mClosable;
    }

    public boolean isImpressDetail() {
        return mImpressDetail;
    }

    /**
     * The video ad view, sized by the decorator and bound to the host, which takes its clicks.
     */
    public View inflate(Fragment host, VideoBinder binder, VideoDecorator decorator, AdArchetype archetype) {
        Logger.v("Inflate video ad: %s", archetype);
        // The layout is inflated without a parent, so its root keeps no layout params until the
        // caller adds it to a container.
        View root = LayoutInflators.getInflator().inflate(ResourceHelper.getLayout("m4399ad_view_video_ad"), null);
        // Sizing runs before binding. The binder only fills views and sets listeners, so the order
        // keeps the layout fixed before handlers are attached.
        decorator.decorate(root, this);
        // The host fragment must implement View.OnClickListener, or this cast throws
        // ClassCastException.
        binder.bind(root, this, (View.OnClickListener) host);
        return root;
    }
}
