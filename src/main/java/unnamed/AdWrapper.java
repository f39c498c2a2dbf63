/*
 * Base for ad sources: a subclass loads an ad from adIds and shows it, reporting through the load
 * and close listeners, which stay null until a caller sets them.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public abstract class AdWrapper {

    public enum AdSourceType {
        OnlyFB,
        OnlyAdmob,
        OnlyHuawei,
        All
    }

    public List<String> adIds;
    public Context context;
    /**
     * Index into adIds of the next id to request.
     */
    public int adIndex = 0;

    public AdCloseListener closeListener = null;
    public AdLoadListener loadListener = null;

    /**
     * 加载广告
     */
    public abstract void loadAd();

    /**
     * 展示广告
     */
    public abstract boolean showAd();

    public interface AdLoadListener {
        public void loaded(AdWrapper item);

        public void loadFailed(AdWrapper item);

        public void showedAd(AdWrapper item);
    }

    public interface AdCloseListener{
        public void closedAd(AdWrapper item);
    }
}
