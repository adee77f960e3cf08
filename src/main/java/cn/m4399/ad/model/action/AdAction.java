/*
 * Models what a click on an ad does, built from the ad's "action" JSON. parse picks the subclass
 * by the "type" field. getActionText and the click handling both branch on that subclass, through
 * isApkType or the overridden execute. Because the action is Serializable and its arrays are
 * SerializableJSONArray, a parsed action can travel inside intents with its material.
 */
package cn.m4399.ad.model.action;

import android.app.Activity;
import android.content.Intent;

import cn.m4399.ad.control.ui.TargetBrowseActivity;
import cn.m4399.ad.layout.AdManager;
import cn.m4399.support.ResourceHelper;
import cn.m4399.support.serialize.SerializableJSONArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * What a click on an ad does: download an app (TargetApk) or open a web page (TargetPage).
 */
public abstract class AdAction implements Serializable {
    /**
     * Holds an empty string when the JSON has no "url", because optString never returns null.
     */
    final String mUrl;

    AdAction(JSONObject json) {
        mUrl = json.optString("url");
    }

    public static AdAction parse(JSONObject json) {
        // Only the exact value "apk" yields a download action. Any other type, including a missing
        // one, becomes a page action.
        return "apk".equals(json.optString("type")) ? new TargetApk(json) : new TargetPage(json);
    }

    public boolean isApkType() {
        return this instanceof TargetApk;
    }

    public String getActionText() {
        // The string resource is looked up by name, so both names must exist in the app's
        // resources.
        return ResourceHelper.getString(isApkType() ? "m4399ad_action_download" : "m4399ad_action_browse");
    }

    public abstract void execute(Activity activity);

    public static class TargetApk extends AdAction {
        private final String mIconUrl, mAppName, mLongDesc;
        private final long mSizeInByte, mAmountDownload;
        private final SerializableJSONArray mLabels, mScreenShots;

        /**
         * Each missing field falls back to a default: an empty string for text, 0 for size and
         * downloads. A missing array becomes an empty SerializableJSONArray, because its copy
         * skips a null source.
         */
        TargetApk(JSONObject json) {
            super(json);
            mIconUrl = json.optString("icon");
            mAppName = json.optString("name");
            mLongDesc = json.optString("desc");
            mSizeInByte = json.optLong("size");
            mAmountDownload = json.optLong("downloads");
            mLabels = new SerializableJSONArray(json.optJSONArray("labels"));
            mScreenShots = new SerializableJSONArray(json.optJSONArray("screenshots"));
        }

        public String getIconUrl() {
            return mIconUrl;
        }

        public String getAppName() {
            return mAppName;
        }

        public String getLongDesc() {
            return mLongDesc;
        }

        public long getSizeInByte() {
            return mSizeInByte;
        }

        public long getAmountDownload() {
            return mAmountDownload;
        }

        public JSONArray getLabels() {
            return mLabels;
        }

        public SerializableJSONArray getScreenShots() {
            return mScreenShots;
        }

        @Override
        public void execute(Activity activity) {
            // Delegates to whatever Downloader the manager holds, passing the action's url and app
            // name.
            AdManager.getInstance().getDownloader().download(activity, mUrl, mAppName);
        }
    }

    public static class TargetPage extends AdAction {
        TargetPage(JSONObject json) {
            super(json);
        }

        @Override
        public void execute(Activity activity) {
            // Opens the url in the SDK's own browse activity, not in an external browser. The
            // activity reads it from the extra keyed here.
            activity.startActivity(new Intent(activity, TargetBrowseActivity.class)
                    .putExtra("cn.m4399.ad.KEY_TARGET_URL", mUrl));
        }
    }
}
