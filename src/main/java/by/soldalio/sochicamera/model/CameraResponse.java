/*
 * Carries one server reply (about text, banners, cameras, tags and a token), which
 * ModelCache.setModels copies into its cache.
 */
package by.soldalio.sochicamera.model;

import java.util.List;

public class CameraResponse {

    private String about;
    private List<Banner> banners;
    /**
     * setModels iterates this list without a null check, so a reply must include it, even if
     * empty; the same holds for tags_array.
     */
    private List<Camera> cams;
    private List<Tag> tags_array;
    private String token;

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    public List<Camera> getCams() {
        return cams;
    }

    public void setCams(List<Camera> cams) {
        this.cams = cams;
    }

    public List<Tag> getTagsArray() {
        return tags_array;
    }

    public void setTagsArray(List<Tag> tags_array) {
        this.tags_array = tags_array;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
