package cn.m4399.ad.model.material;

import android.app.Activity;

import cn.m4399.ad.layout.AdManager;
import cn.m4399.ad.model.action.AdAction;
import cn.m4399.support.AppContext;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An ad as the server gave it: its id, media and action. Events are reported to the server by id.
 */
public abstract class AdMaterial implements Serializable {
    private final String mId;
    private final AdAction mAction;

    AdMaterial(JSONObject json) {
        mId = json.optString("id");
        mAction = AdAction.parse(json.optJSONObject("action"));
    }

    public static AdMaterial parse(JSONObject json) {
        return "video".equals(json.optString("type")) ? new VideoMaterial(json) : new ImageMaterial(json);
    }

    public AdAction getAdAction() {
        return mAction;
    }

    public void onAdAction(Activity activity) {
        mAction.execute(activity);
    }

    /**
     * Reports an event: 1 impression, 2 click, 20 video start, 21 video complete.
     */
    public void onAdEvent(int type) {
        String url = AdManager.getInstance().getOptions().getServer() + "/event?ad=" + mId + "&type=" + type;
        // Not cached: Volley would answer a repeated report from the one in flight.
        AppContext.getRequestQueue().add(new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, null).setShouldCache(false));
    }
}
