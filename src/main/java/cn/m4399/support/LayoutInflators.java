/*
 * Returns an inflater from AppContext's context, which works before init through its fallback.
 */
package cn.m4399.support;

import android.view.LayoutInflater;

public final class LayoutInflators {
    public static LayoutInflater getInflator() {
        return LayoutInflater.from(AppContext.getAppContext());
    }
}
