/*
 * Describes a camera category; ModelCache keys tags by id, orders them by sort ascending, and
 * builds a synthetic favorites tag from these same fields.
 */
package by.soldalio.sochicamera.model;

public class Tag {

    private String _id;
    private String hash;
    private String name;
    private String ico;
    /**
     * Set only for the synthetic favorites tag, whose display name comes from this string resource
     * instead of name.
     */
    private int nameResId;
    private int sort;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNameResId() {
        return nameResId;
    }

    public void setNameResId(int id) {
        this.nameResId = id;
    }

    public String getIco() {
        return ico;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public String getId() {
        return _id;
    }

    public void setId(String _id) {
        this._id = _id;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
