/*
 * Fills a video ad view from its material's action and sends clicks on its interactive parts to
 * one host listener. The action button always gets the action's text, and only an app-download
 * action also fills the target's icon and name.
 */
package cn.m4399.ad.layout.binder;

import android.view.View;
import android.widget.TextView;

import cn.m4399.ad.model.action.AdAction;
import cn.m4399.ad.model.material.VideoMaterial;
import cn.m4399.support.AppContext;
import cn.m4399.support.ResourceHelper;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Binds a video material's action to the video ad view and its clickable parts to the host.
 */
public class VideoBinder {
    public void bind(View root, VideoMaterial material, View.OnClickListener host) {
        AdAction action = material.getAdAction();
        ((TextView) root.findViewById(ResourceHelper.getId("m4399ad_id_btn_ad_action"))).setText(action.getActionText());
        // The type check makes the cast below hold. For a page action, the icon and name views
        // keep whatever the layout gives them.
        if (action.isApkType()) {
            AdAction.TargetApk apk = (AdAction.TargetApk) action;
            ((NetworkImageView) root.findViewById(ResourceHelper.getId("m4399ad_id_iv_target_icon")))
                    .setImageUrl(apk.getIconUrl(), AppContext.getImageLoader());
            ((TextView) root.findViewById(ResourceHelper.getId("m4399ad_id_tv_target_name"))).setText(apk.getAppName());
        }
        // The host gets clicks from all four views, so it must tell them apart by view id. Each id
        // must exist in the layout, because the found view is used without a null check.
        for (String id : new String[]{"m4399ad_id_view_close_ad", "m4399ad_id_btn_ad_action",
                "m4399ad_id_ad_action_container_shared", "m4399ad_id_fl_sound_control_container"}) {
            root.findViewById(ResourceHelper.getId(id)).setOnClickListener(host);
        }
    }
}
