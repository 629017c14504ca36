/*
 * Caches the latest server data for the whole app: cameras keyed by stream id, tags keyed by id,
 * banners, about text and token, plus the current tag and search text that choose which cameras
 * are shown. setModels fills it from a CameraResponse, flags cameras that have stored favorite
 * rows, picks a first tag if none is set, starts the banner thread and posts a menu update. The
 * list getters build fresh sorted lists from the maps on each call, while favorite rows stay in
 * the database and are reread each time.
 */
package by.soldalio.sochicamera.model;

import android.content.Context;

import by.soldalio.sochicamera.R;
import by.soldalio.sochicamera.dao.model.Favorites;
import by.soldalio.sochicamera.event.DataEvent;
import by.soldalio.sochicamera.service.db.DaoServiceFactory;
import by.soldalio.sochicamera.service.db.FavoritesDBService;
import by.soldalio.sochicamera.service.local.BannerService;
import by.soldalio.sochicamera.util.Settings;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelCache {
    private static final int FAVORITE_NAME_RES_ID = R.string.favorite;
    private static final String FAVORITE_TAG_ICON = "/img/tags/Vse.png";
    public static final String TAG_ID_FAVORITE = "favorite";
    private static final int SORT_FAVORITE = 1;

    private static ModelCache instance;

    private Settings mSettings;
    private String mToken;
    private String mAbout;
    private List<Banner> mBanners;
    private Map<String, Camera> mCameraMap;
    private Map<String, Tag> mTagsMap;
    private String mCurrentTag;
    private String mSearchText;

    public static ModelCache getInstance() {
        if (instance == null) {
            synchronized (ModelCache.class) {
                if (instance == null) {
                    instance = new ModelCache();
                }
            }
        }
        return instance;
    }

    private ModelCache() {
        // clear runs first so the maps, the list and the strings start as empty objects rather
        // than null, which the isEmpty and containsKey checks elsewhere rely on.
        this.clear();
        this.mSettings = Settings.getInstance();
        this.mSettings.restore();
    }

    /**
     * Reads every favorite row from the database on each call; nothing here caches them.
     */
    private List<Favorites> getFavorites() {
        FavoritesDBService favoritesDBService = DaoServiceFactory.getInstance()
                .getService(FavoritesDBService.class);
        return favoritesDBService.readAll();
    }

    private void addFavorite(Favorites favorites) {
        FavoritesDBService favoritesDBService = DaoServiceFactory.getInstance()
                .getService(FavoritesDBService.class);
        favoritesDBService.save(favorites);
    }

    private void deleteFavorite(Favorites favorites) {
        FavoritesDBService favoritesDBService = DaoServiceFactory.getInstance().getService
                (FavoritesDBService.class);
        favoritesDBService.delete(favorites);
    }

    /**
     * A camera whose tags list holds the id twice is added twice, and every camera must have a
     * non-null tags list.
     */
    private List<Camera> getListByTag(String tag) {
        List<Camera> list = new ArrayList<>();
        for (Map.Entry<String, Camera> entry : mCameraMap.entrySet()) {
            for (String tagId : entry.getValue().getTags()) {
                if (tagId.equals(tag)) {
                    list.add(entry.getValue());
                }
            }
        }
        return list;
    }

    /**
     * Returns matches in database order and also sets the favorite flag on each matched camera;
     * rows whose stream id has no cached camera are skipped.
     */
    private List<Camera> findFavoritesCameras(Map<String, Camera> cameraMap) {
        List<Camera> list = new ArrayList<>();
        List<Favorites> favoritesList = getFavorites();
        for (Favorites fav : favoritesList) {
            Camera camera = cameraMap.get(fav.getStreamId());
            if (camera != null) {
                camera.setFavorite(true);
                list.add(camera);
            }
        }
        return list;
    }

    /**
     * The favorites tag is never put in mTagsMap; getTags inserts a fresh copy, and its display
     * name comes from a string resource.
     */
    private Tag createFavoriteTag() {
        Tag tagFavorite = new Tag();
        tagFavorite.setId(TAG_ID_FAVORITE);
        tagFavorite.setHash(TAG_ID_FAVORITE);
        tagFavorite.setNameResId(FAVORITE_NAME_RES_ID);
        tagFavorite.setSort(SORT_FAVORITE);
        tagFavorite.setIco(FAVORITE_TAG_ICON);
        return tagFavorite;
    }

    public void clear() {
        mToken = "";
        mAbout = "";
        mBanners = new ArrayList<>();
        mTagsMap = new HashMap<>();
        mCameraMap = new HashMap<>();
        clearSearchText();
        mCurrentTag = "";
    }

    /**
     * Toggles the flag: adding saves a new row without checking for an existing one, while
     * removing deletes every row with that stream id, so duplicates go too.
     */
    public void decideFavoriteStatusForCamera(Camera camera) {
        if (!camera.isFavorite()) {
            camera.setFavorite(true);
            Favorites favorites = new Favorites();
            favorites.setStreamId(camera.getStreamId());
            addFavorite(favorites);
        } else {
            camera.setFavorite(false);
            for (Favorites favorites : getFavorites()) {
                if (camera.getStreamId().equals(favorites.getStreamId())) {
                    deleteFavorite(favorites);
                }
            }
        }
    }

    public String getAbout() {
        return mAbout;
    }

    public List<Banner> getBanners() {
        return mBanners;
    }

    public Camera getCameraByStreamId(String streamId) {
        if (!mCameraMap.containsKey(streamId)) {
            return null;
        }
        return mCameraMap.get(streamId);
    }

    /**
     * Precondition: the stream id must be cached, because a missing camera comes back as null and
     * is then dereferenced.
     */
    public String getCameraNameByStreamId(String streamId) {
        Camera camera = getCameraByStreamId(streamId);
        return camera.getName();
    }

    public List<Camera> getCameras() {
        List<Camera> list = new ArrayList<>(mCameraMap.values());
        // The sort works on a copy, highest stream id number first, since the map itself is
        // unordered.
        Collections.sort(list, new CameraComparator());
        return list;
    }

    public List<Camera> getCurrentList() {
        List<Camera> list;
        // With no tag, all cameras are shown. With a tag set, non-empty search text wins over the
        // tag filter, and only without it are favorites or tagged cameras shown.
        if (mCurrentTag == null || mCurrentTag.isEmpty()) {
            list = getCameras();
        } else if (!mSearchText.isEmpty()) {
            list = search(mSearchText);
        } else {
            list = new ArrayList<>();
            if (mCurrentTag.equals(TAG_ID_FAVORITE)) {
                // Replaces the empty list just created, and this call also re-marks the matched
                // cameras as favorites.
                list = findFavoritesCameras(mCameraMap);
            } else {
                list.addAll(getListByTag(mCurrentTag));
            }
            Collections.sort(list, new CameraComparator());
        }
        return list;
    }

    public static boolean isFavoriteTag(Tag tag) {
        return TAG_ID_FAVORITE.equals(tag.getId());
    }

    public static boolean isFavoriteTag(String tag) {
        return TAG_ID_FAVORITE.equals(tag);
    }

    public String getCurrentTag() {
        return mCurrentTag;
    }

    public String getCurrentTagName(Context context) {
        // The favorites tag is not in mTagsMap, so selecting it, or having no tags loaded, yields
        // the favorite string resource.
        if (mTagsMap == null || mTagsMap.size() < 1 || !mTagsMap.containsKey(getCurrentTag())) {
            return context.getResources().getString(FAVORITE_NAME_RES_ID);
        }
        return mTagsMap.get(getCurrentTag()).getName();
    }

    /**
     * Counts stored rows, including ones whose camera is not currently cached.
     */
    public int getSizeFavorites() {
        return getFavorites().size();
    }

    public Tag getTagById(String tag) {
        if (!mTagsMap.containsKey(tag)) {
            return null;
        }
        return mTagsMap.get(tag);
    }

    public List<Tag> getTags() {
        List<Tag> list = new ArrayList<>(mTagsMap.values());
        // Sorts ascending by sort, then forces favorites into second place whatever its own sort:
        // sorts 0, 2, 5 give tag0, favorites, tag2, tag5.
        Collections.sort(list, new PositionComparator());

        if (list.isEmpty()) {
            list.add(0, createFavoriteTag());
        } else {
            list.add(1, createFavoriteTag());
        }
        return list;
    }

    public String getToken() {
        return mToken;
    }

    public List<Camera> search(String text) {
        // Stores the text, so later getCurrentList calls keep filtering by it until
        // clearSearchText.
        mSearchText = text;
        Collection<Camera> cameras = mCameraMap.values();
        List<Camera> list = new ArrayList<>();
        for (Camera camera : cameras) {
            // Case-insensitive substring match on name, then text, then search. The else-if chain
            // adds each camera at most once, and empty text matches any camera with one of these
            // fields non-null.
            if ((camera.getName() != null && camera.getName().toLowerCase().contains(mSearchText.toLowerCase()))) {
                list.add(camera);
            } else if ((camera.getText() != null) && camera.getText().toLowerCase().contains(mSearchText.toLowerCase())) {
                list.add(camera);
            } else if ((camera.getSearch() != null && camera.getSearch().toLowerCase().contains(mSearchText.toLowerCase()))) {
                list.add(camera);
            }
        }
        Collections.sort(list, new CameraComparator());
        return list;
    }

    public void clearSearchText() {
        mSearchText = "";
    }

    public void setCurrentTag(String currentTag) {
        mCurrentTag = currentTag;
    }

    public void setDefaultCurrentTag() {
        String defaultTagId = mSettings.getDefaultTagFilter();
        if (!defaultTagId.isEmpty()) {
            // A favorites default with no stored rows falls back to the first entry of getTags,
            // which is the lowest-sort loaded tag, or favorites when none are loaded. An empty
            // default leaves the current tag unchanged.
            if (ModelCache.isFavoriteTag(defaultTagId) && getSizeFavorites() < 1) {
                setCurrentTag(getTags().get(0).getId());
            } else {
                setCurrentTag(defaultTagId);
            }

        }
    }

    /**
     * Merges into the existing maps instead of replacing them, so cameras and tags from an earlier
     * call stay unless clear ran first.
     */
    public void setModels(CameraResponse cameraResponse) {
        mToken = cameraResponse.getToken();
        mAbout = cameraResponse.getAbout();
        mBanners = cameraResponse.getBanners();

        List<Camera> cameras = cameraResponse.getCams();
        for (Camera camera : cameras) {
            mCameraMap.put(camera.getStreamId(), camera);
        }

        // Called only to set the favorite flags; the returned list is dropped.
        findFavoritesCameras(mCameraMap);

        List<Tag> tags = cameraResponse.getTagsArray();
        for (Tag tag : tags) {
            mTagsMap.put(tag.getId(), tag);
        }

        // getTags always holds at least the favorites tag, so this picks the first tag only when
        // no tag is current yet.
        if (getTags() != null && !getTags().isEmpty() && mCurrentTag.isEmpty()) {
            setCurrentTag(getTags().get(0).getId());
        }
        BannerService.getInstance().startThread();
        EventBus.getDefault().post(DataEvent.UPDATE_MENU);
    }

    public class PositionComparator implements Comparator<Tag> {
        @Override
        public int compare(Tag lhs, Tag rhs) {
            return lhs.getSort() - rhs.getSort();
        }
    }
}
