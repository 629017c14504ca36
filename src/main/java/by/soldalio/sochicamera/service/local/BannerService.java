/*
 * Rotates banners from ModelCache and pushes each one to a single listener. update sends the
 * banner at the current index right away, while startThread runs a Timer whose ticks advance the
 * index through getNextBanner and send that banner. The tick period is the average banner timeout.
 * Both paths share the index and touch it under the instance lock.
 */
package by.soldalio.sochicamera.service.local;

import android.util.Log;

import by.soldalio.sochicamera.model.Banner;
import by.soldalio.sochicamera.model.ModelCache;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BannerService {

    public interface OnBannerListener {
        void onUpdateBanner(Banner banner);
    }

    private static BannerService instance;

    private Timer mTimer;
    private OnBannerListener mOnBannerListener;

    /**
     * Index into the cached banner list; it can fall out of range when the list shrinks, which
     * both readers check.
     */
    private int mCurrentBanner = 0;

    private BannerService() {
    }

    private synchronized Banner getNextBanner() {
        List<Banner> banners = ModelCache.getInstance().getBanners();
        if (banners.isEmpty()) {
            return null;
        }
        // Advances before reading and wraps to zero past the end: with three banners, index 2
        // becomes 3, which exceeds 2, so banner 0 is returned.
        mCurrentBanner++;
        if (banners.size() - 1 < mCurrentBanner) {
            mCurrentBanner = 0;
        }
        return banners.get(mCurrentBanner);
    }

    private int getScheduleTime() {
        if (ModelCache.getInstance().getBanners().isEmpty()) {
            return 0;
        }
        // Timeouts are summed in seconds and scaled to milliseconds in long arithmetic, so the
        // product cannot overflow int: timeouts of 5, 10 and 15 give 30000 / 3 = 10000 ms.
        int timeoutSum = 0;
        for (Banner banner : ModelCache.getInstance().getBanners()) {
            timeoutSum += banner.getTimeout();
        }
        // average timeout in milliseconds
        return (int) (timeoutSum * 1000L / ModelCache.getInstance().getBanners().size());
    }

    public static BannerService getInstance() {
        if (instance == null) {
            synchronized (BannerService.class) {
                if (instance == null) {
                    instance = new BannerService();
                }
            }
        }
        return instance;
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    public void setOnBannerListener(OnBannerListener onBannerListener) {
        mOnBannerListener = onBannerListener;
        // Pushes the current banner to the new listener at once instead of waiting for the next
        // tick.
        update();
    }

    /**
     * Restarts rotation. The current banner is pushed at once, then the first tick fires with no
     * delay and advances to the next. With no banners, or no time to show them, nothing rotates,
     * so no timer starts.
     */
    public void startThread() {
        // Cancels any running timer so only one rotation drives the listener.
        stopTimer();
        update();
        int period = getScheduleTime();
        if (period <= 0) {
            return;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mOnBannerListener != null) {
                    try {
                        mOnBannerListener.onUpdateBanner(getNextBanner());
                    } catch (Exception e) {
                        // A listener failure is caught and logged, using its message as the tag,
                        // so one failing update does not end the Timer's thread.
                        Log.e(e.getMessage(), e.getMessage(), e);
                    }
                }
            }
        }, 0, period);
    }

    public synchronized void update() {
        if (mOnBannerListener != null) {
            List<Banner> banners = ModelCache.getInstance().getBanners();
            if (banners.isEmpty()) {
                mOnBannerListener.onUpdateBanner(null);
                return;
            }
            // A new reply may hold fewer banners than the index has reached; rotation then starts
            // again from the first.
            if (mCurrentBanner >= banners.size()) {
                mCurrentBanner = 0;
            }
            mOnBannerListener.onUpdateBanner(banners.get(mCurrentBanner));
        }
    }

}
