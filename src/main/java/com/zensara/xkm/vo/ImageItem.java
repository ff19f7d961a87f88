/*
 * Serializable holder for three URLs of one image, which toJsonObject turns into an org.json
 * object keyed by origin, 750 and 360.
 */
package com.zensara.xkm.vo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageItem implements Serializable {

    private static final long serialVersionUID = 1L;
    public String thumbnail; // 缩略图
    public String middleImageUrl;
    public String originImageUrl;

    public ImageItem() {
        super();
    }

    /**
     * Argument order is thumbnail, middle, origin, the reverse of the key order toJsonObject
     * writes.
     */
    public ImageItem(String thumbnail, String middleImageUrl, String originImageUrl) {
        super();
        this.thumbnail = thumbnail;
        this.middleImageUrl = middleImageUrl;
        this.originImageUrl = originImageUrl;
    }

    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            // org.json's put removes the key when the value is null, so an unset URL leaves its
            // key out rather than writing null.
            object.put("origin", originImageUrl);
            object.put("750", middleImageUrl);
            object.put("360", thumbnail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getMiddleImageUrl() {
        return middleImageUrl;
    }

    public void setMiddleImageUrl(String middleImageUrl) {
        this.middleImageUrl = middleImageUrl;
    }

    public String getOriginImageUrl() {
        return originImageUrl;
    }

    public void setOriginImageUrl(String originImageUrl) {
        this.originImageUrl = originImageUrl;
    }


}
