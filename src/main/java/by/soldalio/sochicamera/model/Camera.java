/*
 * Holds one camera entry from the server response: stream links, thumbnails, descriptive text, tag
 * ids and flags. The fields keep underscore names such as stream_id and created_at, while the
 * accessors use camel case, so any mapper that works on field names sees the underscore form.
 */
package by.soldalio.sochicamera.model;

import java.util.List;

public class Camera {

    private String thumbnail;
    private String hd;
    private String sd;
    private boolean alive;
    /**
     * ModelCache stores the camera under this key, and CameraComparator turns this string into a
     * sort number.
     */
    private String stream_id;
    private String text;
    /**
     * These tag ids are matched exactly against the current tag when ModelCache filters by tag.
     */
    private List<String> tags;
    private String search;
    private String name;
    private String created_at;
    private String thumbnail_large;
    /**
     * ModelCache sets this true when a stored favorite row has this stream id, and its toggle
     * flips it.
     */
    private boolean is_favorite;

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getHd() {
        return hd;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    public String getSd() {
        return sd;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    public boolean isAlive() {
        return alive;
    }

    public void setAlive(boolean alive) {
        this.alive = alive;
    }

    public String getStreamId() {
        return stream_id;
    }

    public void setStreamId(String streamId) {
        this.stream_id = streamId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(String createdAt) {
        this.created_at = createdAt;
    }

    public String getThumbnailLarge() {
        return thumbnail_large;
    }

    public void setThumbnailLarge(String thumbnailLarge) {
        this.thumbnail_large = thumbnailLarge;
    }

    public boolean isFavorite() {
        return is_favorite;
    }

    public void setFavorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }
}
