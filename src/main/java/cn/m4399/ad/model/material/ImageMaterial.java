/*
 * Describes an image ad by its image url and holds the downloaded bitmap once the loader sets it.
 */
package cn.m4399.ad.model.material;

import android.graphics.Bitmap;

import org.json.JSONObject;

public class ImageMaterial extends AdMaterial {
    private final String mImageUrl;
    /**
     * The bitmap is transient, so a deserialized copy returns null from getImage until setImage is
     * called again.
     */
    private transient Bitmap mImage;

    ImageMaterial(JSONObject json) {
        super(json);
        mImageUrl = json.optString("url");
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public Bitmap getImage() {
        return mImage;
    }

    public void setImage(Bitmap image) {
        mImage = image;
    }
}
