/*
 * A plain data holder for one favorite: a row id, the stream it points to, and when it was added.
 */
package by.soldalio.sochicamera.dao.model;

public class Favorites {

    /**
     * Boxed types let any field stay null, as they do after the no-argument and id-only
     * constructors.
     */
    private Long id;
    private String streamId;
    private Long dateAdded;

    public Favorites() {
    }

    public Favorites(Long id) {
        this.id = id;
    }

    public Favorites(Long id, String streamId, Long dateAdded) {
        this.id = id;
        this.streamId = streamId;
        this.dateAdded = dateAdded;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public Long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(Long dateAdded) {
        this.dateAdded = dateAdded;
    }

}
