package by.soldalio.sochicamera.model;

/**
 * One entry of the reply's banners array. Field names are the ones sent, so Gson fills them.
 */
public class Banner {

    /**
     * Full image URL; BannerViewHolder loads it as a server URL.
     */
    private String url;
    /**
     * Link opened by a tap on the banner.
     */
    private String href;
    /**
     * Seconds to show the banner; BannerService rotates at the average of all timeouts.
     */
    private int timeout;

    public String getUrl() {
        return url;
    }

    public String getHref() {
        return href;
    }

    public int getTimeout() {
        return timeout;
    }
}
