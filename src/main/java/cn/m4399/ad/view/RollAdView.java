package cn.m4399.ad.view;

import android.content.Context;

public class RollAdView extends BannerAdView {
    public RollAdView(Context context) {
        super(context);
    }
}
