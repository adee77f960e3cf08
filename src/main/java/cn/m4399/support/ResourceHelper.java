/*
 * Resolves the SDK's resources by name against the host application's package, so the SDK needs no
 * generated R class. Every typed getter goes through id(), and the string and color getters then
 * read values from the same Resources.
 */
package cn.m4399.support;

import android.content.res.Resources;

/**
 * Looks resources up by name in the application's package.
 */
public final class ResourceHelper {
    public static Resources getResources() {
        return AppContext.getAppContext().getResources();
    }

    private static int id(String name, String type) {
        // getIdentifier returns 0 when no resource has that name and type. Callers receive 0, not
        // an exception.
        return getResources().getIdentifier(name, type, AppContext.getAppContext().getPackageName());
    }

    public static int getId(String name) {
        return id(name, "id");
    }

    public static int getLayout(String name) {
        return id(name, "layout");
    }

    /**
     * Alias of getLayout. The other "…Id" variants below likewise repeat their shorter
     * counterpart.
     */
    public static int getLayoutId(String name) {
        return getLayout(name);
    }

    public static int getStringId(String name) {
        return id(name, "string");
    }

    public static int getDimen(String name) {
        return id(name, "dimen");
    }

    public static int getDimenId(String name) {
        return getDimen(name);
    }

    public static int getStyle(String name) {
        return id(name, "style");
    }

    public static int getStyleId(String name) {
        return getStyle(name);
    }

    public static int getDrawable(String name) {
        return id(name, "drawable");
    }

    public static int getAnimId(String name) {
        return id(name, "anim");
    }

    public static String getString(String name) {
        // If the name does not resolve, the id is 0 and getString throws
        // Resources.NotFoundException.
        return getResources().getString(getStringId(name));
    }

    public static String getString(int id, Object... args) {
        // Formats the string resource with the given args in String.format style.
        return getResources().getString(id, args);
    }

    public static int getColor(int id) {
        return getResources().getColor(id);
    }
}
