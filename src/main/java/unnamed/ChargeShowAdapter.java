/*
 * Drives a RecyclerView of charge-show theme cards. An item whose styleName is "ad" gets view type
 * 2 and an AdViewHolder, and every other item gets view type 1 and a ThemeViewHolder. Each theme
 * card is drawn locked or unlocked by checking its priority against unlockedIds, which
 * notifyLockData loads from shared preferences; the same check decides whether a click opens the
 * downloading screen or the preview screen. Covers are cached in memory under the item's first
 * includedApps entry. Binding a card that needs an uncached cover queues CoverLoadTask to read the
 * cover file from disk, and doDownloadCover queues CoverDownloadTask to fetch, save and cache it.
 * On success, both tasks post notifyItemChanged on the UI thread so the row is bound again with
 * the cached bitmap.
 */
package unnamed;

import android.support.v4.util.LruCache;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.ChargeShowDownloadingActivity;
import com.fentedex.battery.activity.ChargeShowPreviewActivity;
import com.fentedex.battery.bean.LockShowBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public final class ChargeShowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private boolean initialized;
    private Context context;
    private ArrayList<LockShowBean> items;
    private ExecutorService singleExecutor;
    private ExecutorService fixedExecutor;
    /**
     * Priorities of unlocked themes, filled by notifyLockData. A theme whose priority is absent is
     * drawn locked and opens the downloading screen when clicked.
     */
    private List<Integer> unlockedIds;
    /**
     * Covers keyed by the item's first includedApps entry; both cover tasks fill it and
     * onBindViewHolder reads it.
     */
    private LruCache<String, Bitmap> bitmapCache;
    /**
     * Keys whose download is queued but not finished, mapped to the adapter position.
     * doDownloadCover skips a key that is already present, and CoverDownloadTask removes the key
     * after its attempt.
     */
    private HashMap<String, Integer> pendingCovers;

    public ChargeShowAdapter(Context context, ArrayList<LockShowBean> arrayList) {
        this.pendingCovers = new HashMap<>();
        this.initialized = false;
        this.items = arrayList;
        this.context = context;
        // The cache budget is an eighth of the max heap, so a heap of 256 MiB gives 32 MiB. The
        // division comes before the cast, so a heap of 2 GiB or more does not overflow the int.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
        // Entries are weighed by their byte count, so the budget above is in bytes, and the least
        // recently used covers are evicted once it is exceeded.
        this.bitmapCache = new LruCache<String, Bitmap>(maxMemory) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        // Downloads run one at a time on this thread, in the order doDownloadCover queues them.
        this.singleExecutor = Executors.newSingleThreadExecutor();
        // Disk reads of covers, up to three at once.
        this.fixedExecutor = Executors.newFixedThreadPool(3);
        this.unlockedIds = new ArrayList<>();
    }

    /**
     * Queues a download of the cover for the item at position i, except when a cover can already
     * be read from disk, when the item has no includedApps entry, or when a download for the same
     * first entry is already pending. The directories are created first so the task can write to
     * root/lockShow/<priority>/cover.
     */
    public final void doDownloadCover(int i) {
        LockShowBean lockShowBean = this.items.get(i);
        String lockShowPath = LockShowUtils.getRootPath(this.context) + File.separator + "lockShow";
        File subFile = new File(lockShowPath);
        if (!subFile.exists()) {
            // mkdir makes only one level, so the parent lockShow directory has to exist before the
            // per-priority directory is created.
            subFile.mkdir();
        }
        String dirPath = lockShowPath + File.separator + lockShowBean.priority;
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        String coverPath = dirPath + File.separator + "cover";
        if (LockShowUtils.getBitmap(coverPath) == null && lockShowBean.includedApps != null && lockShowBean.includedApps.size() > 0) {
            // The first includedApps entry is the dedupe key, so two items that share it get only
            // one queued download.
            if (this.pendingCovers.containsKey(lockShowBean.includedApps.get(0))) {
                return;
            }
            this.pendingCovers.put(lockShowBean.includedApps.get(0), i);
            this.singleExecutor.execute(new CoverDownloadTask(i));
        }
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int i) {
        LockShowBean lockShowBean = this.items.get(i);
        // Only the "ad" style gets type 2; the four listed styles and any unknown style all get
        // type 1.
        if ("default".equals(lockShowBean.styleName) || "gif".equals(lockShowBean.styleName) || "gyro".equals(lockShowBean.styleName) || "gif_bg_color".equals(lockShowBean.styleName)) {
            return 1;
        }
        if ("ad".equals(lockShowBean.styleName)) {
            int itemViewType = 2;
            return itemViewType;
        }
        int itemViewType = 1;
        return itemViewType;
    }

    /**
     * The list is walked from the end and each entry with styleName "ad" is removed, so earlier
     * removals do not shift the indices still to be checked.
     */
    public final void hideAdmobAd() {
        for (int position = this.items.size() - 1; position >= 0; position--) {
            LockShowBean lockShowBean = this.items.get(position);
            if ("ad".equals(lockShowBean.styleName)) {
                this.items.remove(position);
                // Each removal is announced on its own, so the list and the adapter agree on
                // positions after every step.
                notifyItemRemoved(position);
            }
        }
    }

    /**
     * Rebuilds unlockedIds from the JSON array stored under charge_show_unlock_ids; for example,
     * "[3,8,-100]" yields 3, 8 and -100. A missing or empty value leaves the list empty, so every
     * theme is drawn locked. Observers are not notified here, so rows on screen keep their old
     * lock state until they are bound again.
     */
    public final void notifyLockData() {
        this.unlockedIds.clear();
        String string = SharedPrefsProvider.getLocalStatShared(this.context).getString("charge_show_unlock_ids", "");
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONArray jSONArray = new JSONArray(string);
                for (int i = 0; i < jSONArray.length(); i++) {
                    this.unlockedIds.add(Integer.valueOf(jSONArray.getInt(i)));
                }
            } catch (Exception e) {
                // On a parse error, the ids read before the bad entry stay in the list.
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        LockShowBean lockShowBean = items.get(i);
        int lockId = lockShowBean.priority;
        // Only type 1 rows are bound; ad rows keep whatever their inflated layout shows.
        switch (getItemViewType(i)) {
            case 1:
                // Unlocked card: the lock overlay is hidden, and the content shown depends on the
                // priority, used here as lockId.
                if (this.unlockedIds.contains(lockId)) {
                    ThemeViewHolder themeViewHolder = (ThemeViewHolder) viewHolder;
                    themeViewHolder.lockedText.setVisibility(View.GONE);
                    themeViewHolder.lockedLayout.setVisibility(View.GONE);
                    themeViewHolder.otherView.setBackground(this.context.getResources().getDrawable(R.drawable.item_bg_charge_show_card_black));
                    switch (lockId) {
                        // Priority -100 shows only the battery layout.
                        case -100:
                            themeViewHolder.neonView.setVisibility(View.GONE);
                            themeViewHolder.otherView.setVisibility(View.GONE);
                            themeViewHolder.batteryLayout.setVisibility(View.VISIBLE);
                            break;
                        // Priorities 8 to 10 show the neon view together with the battery layout.
                        case 8:
                        case 9:
                        case 10:
                            themeViewHolder.neonView.setVisibility(View.VISIBLE);
                            themeViewHolder.batteryLayout.setVisibility(View.VISIBLE);
                            themeViewHolder.otherView.setVisibility(View.GONE);
                            break;
                        // Priorities 20 to 23 use a drawable whose resource id is stored in
                        // sortOrder, so no cover is loaded for them.
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                            themeViewHolder.neonView.setVisibility(View.GONE);
                            themeViewHolder.batteryLayout.setVisibility(View.GONE);
                            themeViewHolder.otherView.setVisibility(View.VISIBLE);
                            themeViewHolder.otherPicImage.setVisibility(View.VISIBLE);
                            themeViewHolder.otherPicImage.setImageDrawable(this.context.getResources().getDrawable(lockShowBean.sortOrder));
                            break;
                        // Any other priority shows its cover from bitmapCache. Without a cached
                        // cover it shows the placeholder background and queues a CoverLoadTask,
                        // which re-binds this row once a cover file has been read and cached. This
                        // branch reads includedApps.get(0), so such items need at least one entry.
                        default:
                            themeViewHolder.neonView.setVisibility(View.GONE);
                            themeViewHolder.batteryLayout.setVisibility(View.GONE);
                            themeViewHolder.otherView.setVisibility(View.VISIBLE);
                            Bitmap bitmap = this.bitmapCache.get(lockShowBean.includedApps.get(0));
                            if (bitmap != null) {
                                themeViewHolder.otherPicImage.setVisibility(View.VISIBLE);
                                themeViewHolder.otherPicImage.setImageBitmap(bitmap);
                            } else {
                                themeViewHolder.otherPicImage.setVisibility(View.GONE);
                                themeViewHolder.otherView.setBackground(this.context.getResources().getDrawable(R.drawable.ic_charge_show_placeholder));
                                this.fixedExecutor.execute(new CoverLoadTask(i));
                            }
                            // If checkZip fails, the theme is taken off the unlocked list, the
                            // list is written back to preferences as a JSON array, and the row is
                            // re-bound, which then draws it locked.
                            if (!LockShowUtils.checkZip(context, lockShowBean)) {
                                // Integer.valueOf makes this call List.remove(Object), so it
                                // removes the value lockId rather than the element at that index.
                                unlockedIds.remove(Integer.valueOf(lockId));
                                JSONArray jSONArray = new JSONArray(this.unlockedIds);
                                SharedPrefsProvider.getLocalStatShared(this.context).edit().putString("charge_show_unlock_ids", jSONArray.toString()).apply();
                                try {
                                    // RecyclerView throws IllegalStateException when it is
                                    // notified while computing a layout, which can be the case
                                    // during binding. That exception is swallowed here, and the
                                    // row is then not re-bound by this call.
                                    notifyItemChanged(i);
                                } catch (Exception e) {
                                }
                            }
                            break;
                    }
                } else {
                    // Locked card: the overlay and its text are shown over otherView, and the neon
                    // and battery layouts are hidden.
                    ThemeViewHolder themeViewHolder2 = (ThemeViewHolder) viewHolder;
                    themeViewHolder2.lockedText.setVisibility(View.VISIBLE);
                    themeViewHolder2.neonView.setVisibility(View.GONE);
                    themeViewHolder2.batteryLayout.setVisibility(View.GONE);
                    themeViewHolder2.otherView.setVisibility(View.VISIBLE);
                    themeViewHolder2.lockedLayout.setVisibility(View.VISIBLE);
                    themeViewHolder2.otherView.setBackground(this.context.getResources().getDrawable(R.drawable.item_bg_charge_show_card_black));
                    themeViewHolder2.otherPicImage.setVisibility(View.VISIBLE);
                    switch (lockId) {
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                            themeViewHolder2.otherPicImage.setImageDrawable(this.context.getResources().getDrawable(lockShowBean.sortOrder));
                            break;
                        default:
                            // Same cover lookup as in the unlocked case, but without the checkZip
                            // check.
                            Bitmap bitmap2 = this.bitmapCache.get(lockShowBean.includedApps.get(0));
                            if (bitmap2 != null) {
                                themeViewHolder2.otherPicImage.setImageBitmap(bitmap2);
                                break;
                            } else {
                                themeViewHolder2.otherPicImage.setVisibility(View.GONE);
                                themeViewHolder2.otherView.setBackground(this.context.getResources().getDrawable(R.drawable.ic_charge_show_placeholder));
                                this.fixedExecutor.execute(new CoverLoadTask(i));
                                break;
                            }
                    }
                }
                // Runs for both lock states. It sets the mode name and shows the check mark only
                // on the theme whose priority equals the stored charge_show_id_version_1 value;
                // with nothing stored, the default -100 is compared, so the priority -100 theme
                // shows as selected.
                ThemeViewHolder themeViewHolder3 = (ThemeViewHolder) viewHolder;
                themeViewHolder3.modeNameText.setText(LockShowUtils.getLockShowModeName(this.context, lockShowBean));
                if (lockShowBean.priority == SharedPrefsProvider.getLocalStatShared(context).getInt("charge_show_id_version_1", -100)) {
                    themeViewHolder3.selectedImage.setVisibility(View.VISIBLE);
                    return;
                } else {
                    themeViewHolder3.selectedImage.setVisibility(View.GONE);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate;
        RecyclerView.ViewHolder themeViewHolder;
        // View type 2 inflates the ad layout; every other type gets the theme card.
        if (i == 2) {
            inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_charge_show_ad, viewGroup, false);
            themeViewHolder = new AdViewHolder(inflate);
            return themeViewHolder;
        }
        inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_charge_show, viewGroup, false);
        themeViewHolder = new ThemeViewHolder(inflate);
        return themeViewHolder;
    }

    /**
     * Opens the screen for the theme at position i. A value of -1 is ignored; that is what
     * getAdapterPosition returns for a holder no longer tied to a position. If the app version is
     * lower than the item's versionCode, VersionLowDialog is shown instead. Otherwise a locked
     * theme opens ChargeShowDownloadingActivity with its priority as "id" plus the isServerSource
     * flag, and an unlocked theme opens ChargeShowPreviewActivity with only the id.
     */
    public final void onThemeClick(int i) {
        if (i == -1) {
            return;
        }
        LockShowBean lockShowBean = this.items.get(i);
        if (AppInfo.getApkVersion(this.context) < lockShowBean.versionCode) {
            new VersionLowDialog(this.context).show();
        } else {
            Intent intent = new Intent();
            if (!this.unlockedIds.contains(lockShowBean.priority)) {
                intent.setClass(this.context, ChargeShowDownloadingActivity.class);
                intent.putExtra("id", lockShowBean.priority);
                intent.putExtra("isServerSource", LockShowUtils.isSourceNeedRequestServer(this.context, lockShowBean));
            } else {
                intent.setClass(this.context, ChargeShowPreviewActivity.class);
                intent.putExtra("id", lockShowBean.priority);
            }
            this.context.startActivity(intent);
        }
    }

    /**
     * Fetches one cover on singleExecutor. The bean is captured when the task is built, so the
     * fetch targets that item even if the list changes later; position is used only for the row
     * refresh.
     */
    final class CoverDownloadTask implements Runnable {
        int position;
        private LockShowBean bean;

        public CoverDownloadTask(int i) {
            this.position = i;
            this.bean = (LockShowBean) items.get(i);
        }

        @Override
        public final void run() {
            // The work runs only while fixedExecutor has not been shut down; otherwise the pending
            // key is also left in place.
            if (!fixedExecutor.isShutdown()) {
                // A null result skips saving and caching, but the pending key is still cleared
                // below, so a later doDownloadCover call can queue the item again.
                Bitmap requestImageBitmap = LockShowUtils.requestImageBitmap(this.bean.includedApps.get(0));
                if (requestImageBitmap != null) {
                    String lockShowPath = LockShowUtils.getRootPath(context) + File.separator + "lockShow";
                    File subFile = new File(lockShowPath);
                    if (!subFile.exists()) {
                        subFile.mkdir();
                    }
                    String dirPath = lockShowPath + File.separator + bean.priority;
                    File dirFile = new File(dirPath);
                    if (!dirFile.exists()) {
                        dirFile.mkdir();
                    }
                    String coverPath = dirPath + File.separator + "cover";
                    File coverFile = new File(coverPath);
                    // Any older cover file is deleted before the new bitmap is written to the same
                    // path.
                    if (coverFile.exists()) {
                        coverFile.delete();
                    }
                    LockShowUtils.saveBitmap(coverPath, requestImageBitmap);
                    // The bitmap is cached under the same key onBindViewHolder looks up, so the
                    // refreshed row finds it without another disk read. The context is then cast
                    // to Activity to post the refresh on the UI thread, so it must be an Activity.
                    bitmapCache.put(this.bean.includedApps.get(0), requestImageBitmap);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            ChargeShowAdapter.this.notifyItemChanged(position);
                        }
                    });
                }
                if (pendingCovers.containsKey(this.bean.includedApps.get(0))) {
                    pendingCovers.remove(this.bean.includedApps.get(0));
                }
            }
        }
    }

    /**
     * Reads an already saved cover from root/lockShow/<priority>/cover on fixedExecutor. If the
     * file decodes, the task caches the bitmap and re-binds the row; if no cover is readable,
     * nothing changes and the placeholder stays.
     */
    final class CoverLoadTask implements Runnable {
        int position;
        private LockShowBean bean;

        public CoverLoadTask(int i) {
            this.position = i;
            this.bean = (LockShowBean) items.get(i);
        }

        @Override
        public final void run() {
            // Runs only while singleExecutor has not been shut down.
            if (!singleExecutor.isShutdown()) {
                String lockShowPath = LockShowUtils.getRootPath(context) + File.separator + "lockShow";
                File subFile = new File(lockShowPath);
                if (!subFile.exists()) {
                    subFile.mkdir();
                }
                String dirPath = lockShowPath + File.separator + bean.priority;
                File dirFile = new File(dirPath);
                if (!dirFile.exists()) {
                    dirFile.mkdir();
                }
                Bitmap bitmap = LockShowUtils.getBitmap(dirPath + File.separator + "cover");
                if (bitmap != null) {
                    bitmapCache.put(bean.includedApps.get(0), bitmap);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            ChargeShowAdapter.this.notifyItemChanged(position);
                        }
                    });
                }
            }
        }
    }

    public final class AdViewHolder extends RecyclerView.ViewHolder {
        public View adLayout;
        public View totalView;

        public AdViewHolder(View view) {
            super(view);
            totalView = view.findViewById(R.id.rl_total);
            this.adLayout = view.findViewById(R.id.ad_layout);
        }
    }

    /**
     * Holds the card's views. The whole card (rl_total) is the click target, and a click hands the
     * holder's current adapter position to onThemeClick.
     */
    public final class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView bgNeonImage;
        public View batteryLayout;
        public View lockedLayout;
        public TextView lockedText;
        public View neonView;
        public ImageView otherPicImage;
        public View otherView;
        public TextView modeNameText;
        public ImageView selectedImage;
        public View totalView;

        public ThemeViewHolder(View view) {
            super(view);
            totalView = view.findViewById(R.id.rl_total);
            neonView = view.findViewById(R.id.rl_neon);
            otherView = view.findViewById(R.id.rl_other);
            bgNeonImage = (ImageView) view.findViewById(R.id.iv_bg_neon);
            otherPicImage = (ImageView) view.findViewById(R.id.iv_other_pic);
            lockedLayout = view.findViewById(R.id.ll_locked);
            batteryLayout = view.findViewById(R.id.rl_battery);
            modeNameText = (TextView) view.findViewById(R.id.tv_mode_name);
            selectedImage = (ImageView) view.findViewById(R.id.iv_selected);
            lockedText = (TextView) view.findViewById(R.id.tv_locked);
            totalView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            switch (view.getId()) {
                case R.id.rl_total:
                    onThemeClick(getAdapterPosition());
                    return;
                default:
                    return;
            }
        }
    }
}
