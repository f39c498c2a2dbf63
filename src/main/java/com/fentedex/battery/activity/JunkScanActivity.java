/*
 * Drives the junk scan screen and its clean-up animation. The scan and clean work runs elsewhere:
 * this activity posts StartScanEvent and StartCleanEvent on EventBus, receives size, status and
 * finish events on background threads, and forwards each one to UiHandler so fields and views
 * change only on the main thread. Three fixed groups in junkGroups (index 0 cache, 1 ad cache, 2
 * residual) back the list adapter, and their sizes are summed into the header figure. The result
 * list opens only when the progress bar, a minimum wait of about eleven seconds and a
 * scan-finished flag all agree. The clean button then runs a bubble-and-icon animation in
 * animHandler before opening CleanResultActivity.
 */
package com.fentedex.battery.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.bean.JunkSizeBean;
import com.fentedex.battery.view.CustomizeProgressBar;
import com.fentedex.battery.view.LoadingView;
import com.fentedex.battery.view.SubPinnedHeaderListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import unnamed.ADCacheSizeEvent;
import unnamed.Analytics;
import unnamed.BatteryUtils;
import unnamed.CacheDetailDialog;
import unnamed.CacheInfo;
import unnamed.CacheSizeEvent;
import unnamed.CleanJunkEvent;
import unnamed.CleanJunksEvent;
import unnamed.DeviceUtils2;
import unnamed.EmptyFolderDialog;
import de.greenrobot.event.EventBus;
import unnamed.FinishAdCacheEvent;
import unnamed.FinishCacheEvent;
import unnamed.FinishResidualEvent;
import unnamed.JunkAdapter;
import unnamed.JunkCacheDetailDialog;
import unnamed.JunkFileStore;
import unnamed.JunkItemNode;
import unnamed.JunkScanItem;
import unnamed.JunkScanResultEvent;
import unnamed.JunkSectionItemNode;
import unnamed.LogFileDialog;
import android.support.v4.util.LruCache;
import unnamed.OtherFolderDialog;
import unnamed.PriorityListManager;
import unnamed.ProgressEvent;
import unnamed.ResidualDialog;
import unnamed.ResidualSizeEvent;
import unnamed.SharedPrefsProvider;
import unnamed.StartCleanEvent;
import unnamed.StartScanEvent;
import unnamed.StatusEvent;
import unnamed.TempFileDialog;
import unnamed.ThumbnailDialog;

public class JunkScanActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private static final String logTag = "JunkScanActivity";
    /**
     * Holds the three section nodes created in onCreate, at fixed positions: 0 cache, 1 ad cache,
     * 2 residual. UiHandler, handleJumpClean and the clean animation address groups by these
     * indices, and the scan-file loader refills them by array position, so the order must not
     * change.
     */
    ArrayList<JunkSectionItemNode> junkGroups = null;
    /**
     * Looked up only when the clean button is pressed. animHandler adds flying views to this
     * container and removes them again, so its messages must not be handled before that lookup.
     */
    RelativeLayout cleanAnimaContainer;
    TextView cleanAnimaTotalText;
    /**
     * bubbleDrawable, junkIcons and the four bubble and icon sizes below are filled when the clean
     * overlay finishes fading in, just before the first animHandler messages are sent.
     */
    Drawable bubbleDrawable;
    List<Drawable> junkIcons;
    int bubbleWidth;
    int bubbleHeight;
    int flyIconWidth;
    int flyIconHeight;
    /**
     * Selected junk size shown in the header. It is recomputed from every group's
     * getSelectedJunkSize after a check change or a single clean, set to the scan total by the
     * size messages, and overwritten on each progress frame while sizeLoaded is set. The clean
     * overlay counts down from this value.
     */
    long totalJunkSize;
    /**
     * Created only once storage permission is held, in onCreate or onPermissionsGranted. Every
     * event forwarder and the timeout task post through it.
     */
    UiHandler uiHandler;
    private View loadingLayout;
    private TextView cleanText;
    private View backButtonLayout;
    private ImageView backIcon;
    private View headerView;
    private View cleanButton;
    private SubPinnedHeaderListView junkListView;
    private CustomizeProgressBar progressBar;
    private ValueAnimator progressAnimator;
    private JunkAdapter junkAdapter;
    /**
     * Filled by onEventAsync(StatusEvent) on an EventBus background thread and drained on the main
     * thread by PROGRESS_PRINT_FILE, which is why a concurrent queue is used.
     */
    private ConcurrentLinkedQueue<String> scanTextQueue;
    /**
     * Maps a package name to its icon. PackageIconLoader fills it on iconExecutor, and its
     * putCount tells PROGRESS_PRINT_ICON when the list needs a refresh.
     */
    private LruCache<String, Drawable> iconCache;
    private ExecutorService iconExecutor;
    private TextView pathText;
    private TextView junkSizeText;
    private TextView junkUnitText;
    /**
     * Per-group sizes reported during the scan. The size messages keep cleanJunkSize equal to
     * their sum; for example 150 MB + 20 MB + 30 MB gives 200 MB. handleJumpClean reads them in
     * order to decide which group to open.
     */
    private long cacheJunkSize = 0;
    private long adJunkSize = 0;
    private long residualJunkSize = 0;
    /**
     * Holds the scan total first. The clean thread later replaces it with the selected total, and
     * the exit animation passes it to CleanResultActivity as clean_junk_size. While it is still
     * zero, SCAN_TIMEOUT treats the scan as empty.
     */
    long cleanJunkSize = 0;
    private View spaceView;
    /**
     * Number of dots (0 to 3) shown after the scanning label; updateProgress cycles it.
     */
    private int dotCount = 0;
    /**
     * Ticks counted by SCAN_TIME_LOOP, one per second. Reaching 10 sets timeoutReached.
     */
    private int waitTicks = 0;
    /**
     * Initial values only. onCreate replaces them with the screen metrics, and every animation
     * position is computed from these two fields.
     */
    private int screenWidth = 2000;
    private int screenHeight = 1920;
    private View cleanAnimaLayout;
    private Timer timeoutTimer;
    /**
     * timeoutReached (the minimum wait has passed) and scanDone (the scan file has been loaded)
     * must both be true before executeLastAnimator runs. Progress reaching 100 calls scanFinish
     * only under the same condition. Whichever flag is set second triggers the last step.
     */
    private boolean timeoutReached = false;
    private boolean scanDone = false;
    private boolean cleanStarted = false;
    /**
     * Set by UPDATE_JUNK_SIZE only when the first nonzero total arrives. From then on, each
     * progress frame shows cleanJunkSize scaled by the progress percentage.
     */
    private boolean sizeLoaded;
    /**
     * Value of iconCache.putCount() at the last icon-driven list refresh.
     */
    private int lastPutCount = 0;
    /**
     * Animates the ratio from 1 down to 0 while the header shrinks for the result list. It is kept
     * as a field so onDestroy can cancel it.
     */
    private ValueAnimator jumpCleanAnimator = ValueAnimator.ofFloat(1f, 0f);
    /**
     * Ad source names read in onCreate. If the lookup fails or returns nothing, a single "huawei"
     * entry is used, so the list is never empty once onCreate has run.
     */
    private List<String> priorityList;
    /**
     * Routes list taps. Section headers toggle their open state, cache sub-items open a detail
     * dialog, and items open the dialog that matches their junkType and systemType. Each dialog
     * gets the listener that removes whatever it cleaned from junkGroups.
     */
    private SubPinnedHeaderListView.OnItemClickListener itemClickListener = new SubPinnedHeaderListView.OnItemClickListener() {
        @Override
        public void onSectionClick(AdapterView<?> adapter, View view, int groupPosition,
                                   long id) {
            // getItem with child and sub positions of -1 returns the section node itself. A failed
            // cast or any other exception is swallowed, so a tap on an unexpected row does
            // nothing.
            try {
                JunkSectionItemNode node = (JunkSectionItemNode) junkAdapter.getItem(groupPosition, -1, -1);
                if (node != null) {
                    if (node.isOpenStatus()) {
                        node.close();
                    } else {
                        node.open();
                    }
                    junkAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onSubItemClick(AdapterView<?> adapter, View view, int groupPosition,
                                   int childPosition, int subPosition, long id) {
            try {
                JunkItemNode item = (JunkItemNode) junkAdapter.getItem(groupPosition,
                        childPosition, -1);
                CacheInfo subItem = (CacheInfo) junkAdapter.getItem(groupPosition,
                        childPosition, subPosition);
                // Expandable sub-items open CacheDetailDialog and all others open
                // JunkCacheDetailDialog. Both report back with the group, child and sub positions,
                // so the listener can post a CleanJunkEvent that points at exactly this sub-item.
                if (subItem.expandable) {
                    CacheDetailDialog dialog = new CacheDetailDialog(JunkScanActivity.this, item,
                            subItem, groupPosition, childPosition, subPosition);
                    dialog.setListener(cacheSubItemCleanListener);
                    // A dialog is shown only while the activity is not finishing. show() is also
                    // wrapped, because adding a window for an activity that is going away can
                    // throw.
                    if (!isFinishing()) {
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    JunkCacheDetailDialog dialog = new JunkCacheDetailDialog(JunkScanActivity.this, item,
                            subItem, groupPosition, childPosition, subPosition);
                    dialog.setListener(cacheItemCleanListener);
                    // Plain sub-items whose parent item has junkType 1 get no dialog.
                    if (!isFinishing() && item.getContent().junkType != 1
                            ) {
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int groupPosition,
                                int childPosition, long id) {
            try {

                JunkItemNode item = (JunkItemNode) junkAdapter.getItem(groupPosition,
                        childPosition, -1);
                if (item != null) {
                    // Items with displayMode 1 only expand or collapse in place. Every other item
                    // opens a clean dialog chosen by junkType: types 1 and 2 are split further by
                    // systemType, and type 3 opens the residual dialog. Combinations not listed
                    // here open nothing but still refresh the list below.
                    if (item.content.displayMode == 1) {
                        if (item.isExpandableStatus()) {
                            item.setExpandableStatus(false);
                        } else {
                            item.setExpandableStatus(true);
                        }
                    } else {
                        if (item.getContent().junkType == 1
                                || item.getContent().junkType == 2) {
                            // Each systemType has its own dialog and listener. Types 4 and 41
                            // share OtherFolderDialog and otherFolderCleanListener.
                            if (item.getContent().systemType == 2) {
                                EmptyFolderDialog dialog = new EmptyFolderDialog(JunkScanActivity.this, item, groupPosition, childPosition);
                                dialog.setListener(emptyFolderCleanListener);
                                if (!isFinishing()) {
                                    try {
                                        dialog.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            } else if (item.getContent().systemType == 3) {
                                ThumbnailDialog dialog = new ThumbnailDialog(JunkScanActivity.this, item, groupPosition, childPosition);
                                dialog.setListener(thumbnailCleanListener);
                                if (!isFinishing()) {
                                    try {
                                        dialog.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            } else if (item.getContent().systemType == 4) {
                                Set<String> selectPaths = new HashSet<String>();
                                for (String path : item.getContent().otherCacheFolderSet) {
                                    File file = new File(path);
                                    if (file.exists() && file.isFile()) {
                                        selectPaths.add(path);
                                    }
                                }
                                OtherFolderDialog otherFolderDialog = new OtherFolderDialog(JunkScanActivity.this, item, groupPosition, childPosition);
                                otherFolderDialog.setListener(otherFolderCleanListener);
                                if (!isFinishing()) {
                                    try {
                                        otherFolderDialog.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            } else if (item.getContent().systemType == 41) {
                                Set<String> selectPaths = new HashSet<String>();
                                for (String path : item.getContent().otherCacheFolderSet) {
                                    File file = new File(path);
                                    if (file.exists() ) {
                                        selectPaths.add(path);
                                    }
                                }
                                OtherFolderDialog otherFolderDialog = new OtherFolderDialog(JunkScanActivity.this, item, groupPosition, childPosition);
                                otherFolderDialog.setListener(otherFolderCleanListener);
                                if (!isFinishing()) {
                                    try {
                                        otherFolderDialog.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            } else if (item.getContent().systemType == 5) {
                                LogFileDialog logFileDialog = new LogFileDialog(JunkScanActivity.this, item, groupPosition, childPosition);
                                logFileDialog.setListener(logCleanListener);
                                if (!isFinishing()) {
                                    try {
                                        logFileDialog.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            } else if (item.getContent().systemType == 6) {
                                TempFileDialog tempFileDialog = new TempFileDialog(JunkScanActivity.this, item, groupPosition, childPosition);
                                tempFileDialog.setListener(tempCleanListener);
                                if (!isFinishing()) {
                                    try {
                                        tempFileDialog.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        } else if (item.getContent().junkType == 3) {
                            ResidualDialog residualDialog = new ResidualDialog(JunkScanActivity.this, item, groupPosition, childPosition);
                            residualDialog.setListener(residualCleanListener);
                            if (!isFinishing()) {
                                try {
                                    residualDialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                    // Refreshes after every branch, so expand changes and taps that open no dialog
                    // are redrawn too.
                    junkAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Cleans one whole item. It records the item in the single-clean file, posts CleanJunkEvent
     * with sub position -1 to mean the whole item, removes the item from its group, and recomputes
     * the header from every group's selected size. The log, temp, empty-folder, other-folder and
     * residual listeners below follow the same steps.
     */
    ThumbnailDialog.ThumbnailListener thumbnailCleanListener = new ThumbnailDialog.ThumbnailListener() {
        @Override
        public void onCleanThumbnail(JunkItemNode item, int groupPosition, int childPosition) {
            JunkFileStore.writeSingleCleanJunkFile(JunkScanActivity.this, item.toJson());
            // The event is posted before the item is removed from junkGroups because its group and
            // child positions were taken from the list as it stood when the dialog opened.
            CleanJunkEvent event = new CleanJunkEvent(groupPosition, childPosition, -1);
            EventBus.getDefault().post(event);
            JunkSectionItemNode group = junkGroups.get(groupPosition);
            group.remove(item);
            // Summing getSelectedJunkSize over all groups, instead of subtracting the item's size,
            // keeps the header equal to what is still checked after the removal.
            long totalJunkSize = 0l;
            if (junkGroups != null) {
                for (JunkSectionItemNode junkSectionNode : junkGroups) {
                    totalJunkSize += junkSectionNode.getSelectedJunkSize();
                }
            }
            JunkScanActivity.this.totalJunkSize = totalJunkSize;
            if (headerView != null) {
                // The header size views are looked up lazily from headerView because onCreate does
                // not fetch them. The same guard appears everywhere the header figure is written.
                if (junkSizeText == null) {
                    junkSizeText = (TextView) headerView.findViewById(R.id.tv_junk_size);
                }
                if (junkUnitText == null) {
                    junkUnitText = (TextView) headerView.findViewById(R.id.tv_junk_unit);
                }
                if (junkSizeText != null) {
                    junkSizeText.setText(BatteryUtils.formatSize(totalJunkSize));
                }
                if (junkUnitText != null) {
                    junkUnitText.setText(BatteryUtils.getUnitString(totalJunkSize));
                }
            }
            junkAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Whole-item clean for log-file items, with the same steps and order as
     * thumbnailCleanListener.
     */
    LogFileDialog.LogFileListener logCleanListener = new LogFileDialog.LogFileListener() {
        @Override
        public void onCleanLogFile(JunkItemNode item, int groupPosition, int childPosition) {
            JunkFileStore.writeSingleCleanJunkFile(JunkScanActivity.this, item.toJson());
            CleanJunkEvent event = new CleanJunkEvent(groupPosition, childPosition, -1);
            EventBus.getDefault().post(event);
            JunkSectionItemNode group = junkGroups.get(groupPosition);
            group.remove(item);
            long totalJunkSize = 0l;
            if (junkGroups != null) {
                for (JunkSectionItemNode junkSectionNode : junkGroups) {
                    totalJunkSize += junkSectionNode.getSelectedJunkSize();
                }
            }
            JunkScanActivity.this.totalJunkSize = totalJunkSize;
            if (headerView != null) {
                if (junkSizeText == null) {
                    junkSizeText = (TextView) headerView.findViewById(R.id.tv_junk_size);
                }
                if (junkUnitText == null) {
                    junkUnitText = (TextView) headerView.findViewById(R.id.tv_junk_unit);
                }
                if (junkSizeText != null) {
                    junkSizeText.setText(BatteryUtils.formatSize(totalJunkSize));
                }
                if (junkUnitText != null) {
                    junkUnitText.setText(BatteryUtils.getUnitString(totalJunkSize));
                }
            }
            junkAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Whole-item clean for temporary-file items, with the same steps as thumbnailCleanListener.
     */
    TempFileDialog.TempFileListener tempCleanListener = new TempFileDialog.TempFileListener() {
        @Override
        public void onCleanTempFile(JunkItemNode item, int groupPosition, int childPosition) {
            JunkFileStore.writeSingleCleanJunkFile(JunkScanActivity.this, item.toJson());
            CleanJunkEvent event = new CleanJunkEvent(groupPosition, childPosition, -1);
            EventBus.getDefault().post(event);
            JunkSectionItemNode group = junkGroups.get(groupPosition);
            group.remove(item);
            long totalJunkSize = 0l;
            if (junkGroups != null) {
                for (JunkSectionItemNode junkSectionNode : junkGroups) {
                    totalJunkSize += junkSectionNode.getSelectedJunkSize();
                }
            }
            JunkScanActivity.this.totalJunkSize = totalJunkSize;
            if (headerView != null) {
                if (junkSizeText == null) {
                    junkSizeText = (TextView) headerView.findViewById(R.id.tv_junk_size);
                }
                if (junkUnitText == null) {
                    junkUnitText = (TextView) headerView.findViewById(R.id.tv_junk_unit);
                }
                if (junkSizeText != null) {
                    junkSizeText.setText(BatteryUtils.formatSize(totalJunkSize));
                }
                if (junkUnitText != null) {
                    junkUnitText.setText(BatteryUtils.getUnitString(totalJunkSize));
                }
            }
            junkAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Whole-item clean for empty-folder items. The item's JSON goes to the single-clean file
     * before the event is posted and the item is removed.
     */
    EmptyFolderDialog.EmptyFolderListener emptyFolderCleanListener = new EmptyFolderDialog.EmptyFolderListener() {
        @Override
        public void onCleanEmptyFolder(JunkItemNode item, int groupPosition, int childPosition) {
            JunkFileStore.writeSingleCleanJunkFile(JunkScanActivity.this, item.toJson());
            CleanJunkEvent event = new CleanJunkEvent(groupPosition, childPosition, -1);
            EventBus.getDefault().post(event);
            JunkSectionItemNode group = junkGroups.get(groupPosition);
            group.remove(item);
            long totalJunkSize = 0l;
            if (junkGroups != null) {
                for (JunkSectionItemNode junkSectionNode : junkGroups) {
                    totalJunkSize += junkSectionNode.getSelectedJunkSize();
                }
            }
            JunkScanActivity.this.totalJunkSize = totalJunkSize;
            if (headerView != null) {
                if (junkSizeText == null) {
                    junkSizeText = (TextView) headerView.findViewById(R.id.tv_junk_size);
                }
                if (junkUnitText == null) {
                    junkUnitText = (TextView) headerView.findViewById(R.id.tv_junk_unit);
                }
                if (junkSizeText != null) {
                    junkSizeText.setText(BatteryUtils.formatSize(totalJunkSize));
                }
                if (junkUnitText != null) {
                    junkUnitText.setText(BatteryUtils.getUnitString(totalJunkSize));
                }
            }
            junkAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Whole-item clean shared by systemType 4 and 41 items through OtherFolderDialog.
     */
    OtherFolderDialog.OtherFolderListener otherFolderCleanListener = new OtherFolderDialog.OtherFolderListener() {
        @Override
        public void onCleanOtherFolder(JunkItemNode item, int groupPosition, int childPosition) {
            JunkFileStore.writeSingleCleanJunkFile(JunkScanActivity.this, item.toJson());
            CleanJunkEvent event = new CleanJunkEvent(groupPosition, childPosition, -1);
            EventBus.getDefault().post(event);
            JunkSectionItemNode group = junkGroups.get(groupPosition);
            group.remove(item);
            long totalJunkSize = 0l;
            if (junkGroups != null) {
                for (JunkSectionItemNode junkSectionNode : junkGroups) {
                    totalJunkSize += junkSectionNode.getSelectedJunkSize();
                }
            }
            JunkScanActivity.this.totalJunkSize = totalJunkSize;

            if (headerView != null) {
                if (junkSizeText == null) {
                    junkSizeText = (TextView) headerView.findViewById(R.id.tv_junk_size);
                }
                if (junkUnitText == null) {
                    junkUnitText = (TextView) headerView.findViewById(R.id.tv_junk_unit);
                }
                if (junkSizeText != null) {
                    junkSizeText.setText(BatteryUtils.formatSize(totalJunkSize));
                }
                if (junkUnitText != null) {
                    junkUnitText.setText(BatteryUtils.getUnitString(totalJunkSize));
                }
            }
            junkAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Cleans one sub-item of a cache entry. A temporary JunkItemNode(1) carries the parent's
     * content with only this sub-item, so the single-clean file records just that sub-item and not
     * the whole parent.
     */
    JunkCacheDetailDialog.CacheCleanListener cacheItemCleanListener = new JunkCacheDetailDialog.CacheCleanListener() {

        @Override
        public void onCleanCacheDetail(JunkItemNode parentItem, CacheInfo subItem, int groupPosition,
                                       int childPosition, int subItemPosition) {
            JunkItemNode cleanItem = new JunkItemNode(1);
            cleanItem.setContent(parentItem.getContent());
            cleanItem.add(subItem);
            JunkFileStore.writeSingleCleanJunkFile(JunkScanActivity.this, cleanItem.toJson());

            // Carries the real subItemPosition, unlike the -1 that whole-item listeners post.
            CleanJunkEvent event = new CleanJunkEvent(groupPosition, childPosition, subItemPosition);
            EventBus.getDefault().post(event);

            parentItem.remove(subItem);// remove in all data
            JunkSectionItemNode group = junkGroups.get(groupPosition);
            // If the parent has no sub-items left, it is dropped from its group. Otherwise the
            // sub-item's size is subtracted from both the group and the parent. For example, a
            // group of 500 MB and a parent of 120 MB, after cleaning a 30 MB sub-item, become 470
            // MB and 90 MB.
            if (parentItem.getExpandableContent().isEmpty()) {
                group.remove(parentItem);
            } else {
                group.getContent().size -= subItem.size;
                if (parentItem.getContent() != null) {
                    parentItem.getContent().size -= subItem.size;
                }
            }
            long totalJunkSize = 0l;
            if (junkGroups != null) {
                for (JunkSectionItemNode junkSectionNode : junkGroups) {
                    totalJunkSize += junkSectionNode.getSelectedJunkSize();
                }
            }
            JunkScanActivity.this.totalJunkSize = totalJunkSize;
            if (headerView != null) {
                if (junkSizeText == null) {
                    junkSizeText = (TextView) headerView.findViewById(R.id.tv_junk_size);
                }
                if (junkUnitText == null) {
                    junkUnitText = (TextView) headerView.findViewById(R.id.tv_junk_unit);
                }
                if (junkSizeText != null) {
                    junkSizeText.setText(BatteryUtils.formatSize(totalJunkSize));
                }
                if (junkUnitText != null) {
                    junkUnitText.setText(BatteryUtils.getUnitString(totalJunkSize));
                }
            }
            junkAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Same steps as cacheItemCleanListener, reached from CacheDetailDialog for expandable
     * sub-items.
     */
    CacheDetailDialog.CacheDetailListener cacheSubItemCleanListener = new CacheDetailDialog.CacheDetailListener() {

        @Override
        public void onCleanCacheDetail(JunkItemNode parentItem, CacheInfo subItem, int groupPosition,
                                       int childPosition, int subItemPosition) {
            JunkItemNode cleanItem = new JunkItemNode(1);
            cleanItem.setContent(parentItem.getContent());
            cleanItem.add(subItem);
            JunkFileStore.writeSingleCleanJunkFile(JunkScanActivity.this, cleanItem.toJson());

            CleanJunkEvent event = new CleanJunkEvent(groupPosition, childPosition, subItemPosition);
            EventBus.getDefault().post(event);

            parentItem.remove(subItem);// remove in all data
            JunkSectionItemNode group = junkGroups.get(groupPosition);
            if (parentItem.getExpandableContent().isEmpty()) {
                group.remove(parentItem);
            } else {
                group.getContent().size -= subItem.size;
                if (parentItem.getContent() != null) {
                    parentItem.getContent().size -= subItem.size;
                }
            }
            long totalJunkSize = 0l;
            if (junkGroups != null) {
                for (JunkSectionItemNode junkSectionNode : junkGroups) {
                    totalJunkSize += junkSectionNode.getSelectedJunkSize();
                }
            }
            JunkScanActivity.this.totalJunkSize = totalJunkSize;
            if (headerView != null) {
                if (junkSizeText == null) {
                    junkSizeText = (TextView) headerView.findViewById(R.id.tv_junk_size);
                }
                if (junkUnitText == null) {
                    junkUnitText = (TextView) headerView.findViewById(R.id.tv_junk_unit);
                }
                if (junkSizeText != null) {
                    junkSizeText.setText(BatteryUtils.formatSize(totalJunkSize));
                }
                if (junkUnitText != null) {
                    junkUnitText.setText(BatteryUtils.getUnitString(totalJunkSize));
                }
            }
            junkAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Whole-item clean for residual files (junkType 3), with the same steps as the other
     * whole-item listeners.
     */
    ResidualDialog.ResidualListener residualCleanListener = new ResidualDialog.ResidualListener() {
        @Override
        public void onCleanResidual(JunkItemNode item, int groupPosition, int childPosition) {
            JunkFileStore.writeSingleCleanJunkFile(JunkScanActivity.this, item.toJson());
            CleanJunkEvent event = new CleanJunkEvent(groupPosition, childPosition, -1);
            EventBus.getDefault().post(event);
            JunkSectionItemNode group = junkGroups.get(groupPosition);
            group.remove(item);
            long totalJunkSize = 0l;
            if (junkGroups != null) {
                for (JunkSectionItemNode junkSectionNode : junkGroups) {
                    totalJunkSize += junkSectionNode.getSelectedJunkSize();
                }
            }
            JunkScanActivity.this.totalJunkSize = totalJunkSize;
            if (headerView != null) {
                if (junkSizeText == null) {
                    junkSizeText = (TextView) headerView.findViewById(R.id.tv_junk_size);
                }
                if (junkUnitText == null) {
                    junkUnitText = (TextView) headerView.findViewById(R.id.tv_junk_unit);
                }
                if (junkSizeText != null) {
                    junkSizeText.setText(BatteryUtils.formatSize(totalJunkSize));
                }
                if (junkUnitText != null) {
                    junkUnitText.setText(BatteryUtils.getUnitString(totalJunkSize));
                }
            }
            junkAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Index into priorityList of the ad source to try. onClick resets it to 0 on each clean press.
     */
    private int adLoadIndex = 0;
    /**
     * Handles the check box in a section header. A checkType of 0 or 1 checks the whole section,
     * and any other value (2 in a freshly created group) unchecks it, so tapping a fully checked
     * section clears it. The header then shows the new selected total across all groups.
     */
    SubPinnedHeaderListView.OnSubViewClickListener subViewClickListener = new SubPinnedHeaderListView.OnSubViewClickListener() {
        @Override
        public void onSubViewClicked(View view, SubPinnedHeaderListView.SubViewHost adapter, int position) {
            JunkAdapter junkAdapter = (JunkAdapter) adapter;
            JunkSectionItemNode originItem = (JunkSectionItemNode) junkAdapter.getItem(position, -1, -1);
            if (originItem.checkType == 0 || originItem.checkType == 1) {
                junkAdapter.check(position, -1);
            } else {
                junkAdapter.uncheck(position, -1);
            }
            JunkScanActivity.this.junkAdapter.notifyDataSetChanged();
            long totalJunkSize = 0l;
            if (junkGroups != null) {
                for (JunkSectionItemNode junkSectionNode : junkGroups) {
                    totalJunkSize += junkSectionNode.getSelectedJunkSize();
                }
            }
            JunkScanActivity.this.totalJunkSize = totalJunkSize;

            if (headerView != null) {
                if (junkSizeText == null) {
                    junkSizeText = (TextView) headerView.findViewById(R.id.tv_junk_size);
                }
                if (junkUnitText == null) {
                    junkUnitText = (TextView) headerView.findViewById(R.id.tv_junk_unit);
                }
                if (junkSizeText != null) {
                    junkSizeText.setText(BatteryUtils.formatSize(totalJunkSize));
                }
                if (junkUnitText != null) {
                    junkUnitText.setText(BatteryUtils.getUnitString(totalJunkSize));
                }
            }
        }
    };
    /**
     * onCheckChanged follows the box state for one child. onCheckTitleChanged applies the same
     * section rule as subViewClickListener: it reads checkType through the activity's adapter but
     * changes the adapter it was given. Both then recompute the header total from all groups.
     */
    JunkAdapter.CheckChangedListener checkChangedListener = new JunkAdapter.CheckChangedListener() {
        @Override
        public void onCheckChanged(View currentView, JunkAdapter adapter, int groupPosition,
                                   int childPosition, boolean isChecked) {
            if (isChecked) {
                adapter.check(groupPosition, childPosition);
            } else {
                adapter.uncheck(groupPosition, childPosition);
            }
            adapter.notifyDataSetChanged();
            long totalJunkSize = 0l;
            if (junkGroups != null) {
                for (JunkSectionItemNode junkSectionNode : junkGroups) {
                    totalJunkSize += junkSectionNode.getSelectedJunkSize();
                }
            }
            JunkScanActivity.this.totalJunkSize = totalJunkSize;

            if (headerView != null) {
                if (junkSizeText == null) {
                    junkSizeText = (TextView) headerView.findViewById(R.id.tv_junk_size);
                }
                if (junkUnitText == null) {
                    junkUnitText = (TextView) headerView.findViewById(R.id.tv_junk_unit);
                }
                if (junkSizeText != null) {
                    junkSizeText.setText(BatteryUtils.formatSize(totalJunkSize));
                }
                if (junkUnitText != null) {
                    junkUnitText.setText(BatteryUtils.getUnitString(totalJunkSize));
                }
            }

        }

        @Override
        public void onCheckTitleChanged(View currentView, JunkAdapter adapter, int groupPosition,
                                        int childPosition) {
            JunkSectionItemNode originItem = (JunkSectionItemNode) junkAdapter.getItem(groupPosition, -1, -1);
            int checkType = originItem.checkType;
            if (checkType == 0 || checkType == 1) {
                adapter.check(groupPosition, childPosition);
            } else {
                adapter.uncheck(groupPosition, childPosition);
            }
            adapter.notifyDataSetChanged();
            long totalJunkSize = 0l;
            if (junkGroups != null) {
                for (JunkSectionItemNode junkSectionNode : junkGroups) {
                    totalJunkSize += junkSectionNode.getSelectedJunkSize();
                }
            }
            JunkScanActivity.this.totalJunkSize = totalJunkSize;

            if (headerView != null) {
                if (junkSizeText == null) {
                    junkSizeText = (TextView) headerView.findViewById(R.id.tv_junk_size);
                }
                if (junkUnitText == null) {
                    junkUnitText = (TextView) headerView.findViewById(R.id.tv_junk_unit);
                }
                if (junkSizeText != null) {
                    junkSizeText.setText(BatteryUtils.formatSize(totalJunkSize));
                }
                if (junkUnitText != null) {
                    junkUnitText.setText(BatteryUtils.getUnitString(totalJunkSize));
                }
            }
        }
    };
    /**
     * onPause sets pausedWhileVisible only while activityVisible is true.
     */
    private boolean activityVisible = false;
    private boolean pausedWhileVisible = false;
    /**
     * Durations in milliseconds of one bubble flight and one icon flight in the clean animation.
     */
    private int bubbleAnimDuration = 1100;
    private int iconAnimDuration = 1800;
    /**
     * iconIndex counts the icon flights launched so far. iconOnLeft flips after each flight so
     * icons alternate sides.
     */
    private int iconIndex = 0;
    private boolean iconOnLeft = true;
    /**
     * Set by animHandler messages 3 and 2 respectively. The exit animation runs in whichever of
     * the two messages arrives second.
     */
    private boolean dataReady = false;
    private boolean animationDone = false;
    /**
     * Number of message-0 deliveries handled so far. The first 49 each launch a bubble.
     */
    private int flyCount = 0;
    NativeAdLoader nativeAdLoader;
    NativeAd nativeAd;

    // 0: bubble loop, 1: icon loop, 2: icons finished, 3: bubbles finished
    Handler animHandler = new Handler() {
        // Runs the clean animation. Message 0 launches a bubble every 150 ms and message 1
        // launches an icon every 300 ms. When the bubble count is reached, a 3 follows after 300
        // ms; when the icons run out, a 2 follows after 1500 ms. Returning early while the
        // activity is finishing ends every loop, because nothing is rescheduled.
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }

            switch (msg.what) {
                case 0:
                    // flyCount is incremented before the test, so counts 1 to 49 launch bubbles
                    // and the 50th message moves on. The first message comes 300 ms after the
                    // fade-in, so the 50th arrives at about 300 + 49 × 150 = 7650 ms, and message
                    // 3 about 300 ms after that.
                    flyCount++;
                    if (flyCount < 50) {
                        View flyView = new View(JunkScanActivity.this);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bubbleWidth, bubbleHeight);
                        flyView.setLayoutParams(params);
                        flyView.setBackground(bubbleDrawable);
                        cleanAnimaContainer.addView(flyView);
                        int endX = screenWidth / 2;
                        int endY = BatteryUtils.dpToPx(JunkScanActivity.this, 148);
                        int startYOff = (int) ((screenHeight) * 3.1f / 4);
                        // A bubble starts at a random x between one fifth and four fifths of the
                        // width and ends at the centre; for a width of 1080 the start is 216 to
                        // 863 px. Its y goes from 148 dp to 3.1/4 of the height (1488 px for a
                        // height of 1920), while it shrinks to 40% and fades out.
                        int startXOff = (int) (Math.random() * (screenWidth * 3 / 5)) + screenWidth / 5;
                        ObjectAnimator flyXAnim = ObjectAnimator.ofFloat(flyView, "translationX", new float[]{startXOff, endX});
                        ObjectAnimator flyYAnim = ObjectAnimator.ofFloat(flyView, "translationY", new float[]{endY, startYOff});
                        ObjectAnimator flyAlphaAnim = ObjectAnimator.ofFloat(flyView, "alpha", new float[]{1, 0});
                        ObjectAnimator flyScaleXAnim = ObjectAnimator.ofFloat(flyView, "scaleX", new float[]{1f, 0.4f});
                        ObjectAnimator flyScaleYAnim = ObjectAnimator.ofFloat(flyView, "scaleY", new float[]{1f, 0.4f});
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.play(flyXAnim).with(flyYAnim).with(flyAlphaAnim).with(flyScaleXAnim).with(flyScaleYAnim);
                        animatorSet.setDuration(bubbleAnimDuration);
                        animatorSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Each flying view removes itself when its flight ends, so the
                                // container does not keep growing during the loop.
                                cleanAnimaContainer.removeView(flyView);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                            }
                        });
                        animatorSet.start();
                        animHandler.sendEmptyMessageDelayed(0, 150);
                    } else {
                        // Once the bubble count is reached, message 3 is sent. It marks the data
                        // as ready and starts the exit if the icons are already done.
                        if (!dataReady || animationDone) {
                            animHandler.sendEmptyMessageDelayed(3, 300);
                        } else {
                            View flyView = new View(JunkScanActivity.this);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bubbleWidth, bubbleHeight);
                            flyView.setLayoutParams(params);
                            flyView.setBackground(bubbleDrawable);
                            cleanAnimaContainer.addView(flyView);
                            int endX = screenWidth / 2;
                            int endY = BatteryUtils.dpToPx(JunkScanActivity.this, 148);
                            int startYOff = (int) ((screenHeight) * 3.1f / 4);
                            int startXOff = (int) (Math.random() * (screenWidth * 3 / 5)) + screenWidth / 5;
                            ObjectAnimator flyXAnim = ObjectAnimator.ofFloat(flyView, "translationX", new float[]{startXOff, endX});
                            ObjectAnimator flyYAnim = ObjectAnimator.ofFloat(flyView, "translationY", new float[]{endY, startYOff});
                            ObjectAnimator flyAlphaAnim = ObjectAnimator.ofFloat(flyView, "alpha", new float[]{1, 0});
                            ObjectAnimator flyScaleXAnim = ObjectAnimator.ofFloat(flyView, "scaleX", new float[]{1f, 0.4f});
                            ObjectAnimator flyScaleYAnim = ObjectAnimator.ofFloat(flyView, "scaleY", new float[]{1f, 0.4f});
                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.play(flyXAnim).with(flyYAnim).with(flyAlphaAnim).with(flyScaleXAnim).with(flyScaleYAnim);
                            animatorSet.setDuration(bubbleAnimDuration);
                            animatorSet.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    cleanAnimaContainer.removeView(flyView);
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }

                                @Override
                                public void onAnimationStart(Animator animation) {
                                }
                            });
                            animatorSet.start();
                            animHandler.sendEmptyMessageDelayed(0, 150);
                        }
                    }
                    break;

                case 1:
                    // Makes one flight per entry in junkIcons. The image shown is the icon of the
                    // item at position iconIndex in the first group's item list.
                    if (iconIndex < junkIcons.size()) {
                        ImageView flyIcon = new ImageView(JunkScanActivity.this);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(flyIconWidth, flyIconHeight);
                        flyIcon.setLayoutParams(params);
                        flyIcon.setBackground(bubbleDrawable);
                        JunkSectionItemNode junkGroup = junkGroups.get(0);
                        JunkItemNode junkItemNode = junkGroup.getItems().get(iconIndex);
                        flyIcon.setImageDrawable(junkItemNode.getContent().iconDrawable);
                        cleanAnimaContainer.addView(flyIcon);
                        int startXOff, endX, endY, startY;
                        float rotation;
                        // Icons alternate sides. For a width of 1080 and a 120 px icon (40 dp at
                        // density 3), a left flight runs from x 248 to 420 rotated -15 degrees,
                        // and a right flight from x 711 to 600 rotated 15 degrees. Both move from
                        // 148 dp to 3.1/4 of the height while shrinking to 20% and fading.
                        if (iconOnLeft) {
                            endX = (screenWidth * 2 / 7) - flyIconWidth / 2;
                            startXOff = screenWidth / 2 - flyIconWidth;
                            rotation = -15;
                        } else {
                            endX = (screenWidth * 5 / 7) - flyIconWidth / 2;
                            startXOff = screenWidth / 2 + flyIconWidth / 2;
                            rotation = 15;
                        }
                        flyIcon.setRotation(rotation);
                        iconOnLeft ^= true;
                        endY = BatteryUtils.dpToPx(JunkScanActivity.this, 148);
                        startY = (int) ((screenHeight) * 3.1f / 4);
                        ObjectAnimator flyXAnim = ObjectAnimator.ofFloat(flyIcon, "translationX", new float[]{endX, startXOff});
                        ObjectAnimator flyYAnim = ObjectAnimator.ofFloat(flyIcon, "translationY", new float[]{endY, startY});
                        ObjectAnimator flyScaleXAnim = ObjectAnimator.ofFloat(flyIcon, "scaleX", new float[]{1f, 0.2f});
                        ObjectAnimator flyScaleYAnim = ObjectAnimator.ofFloat(flyIcon, "scaleY", new float[]{1f, 0.2f});
                        ObjectAnimator flyAlphaAnim = ObjectAnimator.ofFloat(flyIcon, "alpha", new float[]{1, 0});
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.play(flyXAnim).with(flyYAnim).with(flyAlphaAnim).with(flyScaleXAnim).with(flyScaleYAnim);
                        animatorSet.setDuration(iconAnimDuration);
                        animatorSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                cleanAnimaContainer.removeView(flyIcon);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                            }
                        });
                        animatorSet.start();
                        iconIndex++;
                        animHandler.sendEmptyMessageDelayed(1, 300);
                        break;
                    } else {
                        // The last icon launches at about N × 300 ms after the fade-in, and one
                        // more 300 ms tick sends message 2, which lands 1500 ms later. With 16
                        // icons that is about 6600 ms, before message 3 at about 7950 ms, so
                        // message 3 would start the exit.
                        animHandler.sendEmptyMessageDelayed(2, 1500);
                    }
                    break;
                case 2:
                    // Icons are finished. If the data is also ready, img_xichenqi slides back down
                    // to a quarter of (height - 24 dp) over one second while the overlay fades
                    // out. The result screen then opens with cleanJunkSize.
                    animationDone = true;
                    if (animationDone && dataReady) {
                        ImageView xichenqi = (ImageView) findViewById(R.id.img_xichenqi);
                        ObjectAnimator xicheqiYAnim = ObjectAnimator.ofFloat(xichenqi, "translationY", new float[]{0, (screenHeight - BatteryUtils.dpToPx(JunkScanActivity.this, 24)) / 4});
                        xicheqiYAnim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                xichenqi.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        xicheqiYAnim.setDuration(1000);

                        ValueAnimator alphaAnim = ValueAnimator.ofFloat(1, 0);
                        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float fraction = (Float) animation.getAnimatedValue();
                                cleanAnimaContainer.setAlpha(fraction);
                            }
                        });
                        alphaAnim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The overlay is hidden once it has faded out, and finish()
                                // removes this screen from the back stack so the result screen
                                // does not return here.
                                cleanAnimaContainer.setVisibility(View.INVISIBLE);
                                Intent intent = new Intent(JunkScanActivity.this, CleanResultActivity.class);
                                intent.putExtra("clean_junk_size", cleanJunkSize);

                                startActivity(intent);
                                finish();

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        alphaAnim.setDuration(1000);
                        xicheqiYAnim.start();
                        alphaAnim.start();

                    }
                    break;

                case 3:
                    // The bubble loop is finished. The exit is the same as for message 2 and runs
                    // only if the icons are also done.
                    dataReady = true;
                    if (animationDone && dataReady) {
                        ImageView xichenqi = (ImageView) findViewById(R.id.img_xichenqi);
                        ObjectAnimator xicheqiYAnim = ObjectAnimator.ofFloat(xichenqi, "translationY", new float[]{0, (screenHeight - BatteryUtils.dpToPx(JunkScanActivity.this, 24)) / 4});
                        xicheqiYAnim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                xichenqi.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        xicheqiYAnim.setDuration(1000);

                        ValueAnimator alphaAnim = ValueAnimator.ofFloat(1, 0);
                        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float fraction = (Float) animation.getAnimatedValue();
                                cleanAnimaContainer.setAlpha(fraction);
                            }
                        });
                        alphaAnim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                cleanAnimaContainer.setVisibility(View.INVISIBLE);
                                Intent intent = new Intent(JunkScanActivity.this, CleanResultActivity.class);
                                intent.putExtra("clean_junk_size", cleanJunkSize);


                                startActivity(intent);
                                finish();

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        alphaAnim.setDuration(1000);
                        xicheqiYAnim.start();
                        alphaAnim.start();
                    }
                    break;
            }
        }
    };

    /**
     * Requests one native ad with default parameters. The loaded ad is kept on the activity and
     * handed to the application object, but only if the activity is not finishing when the
     * callback runs.
     */
    private void loadNativeAd() {
        // Build an AdLoader object.
        nativeAdLoader = new NativeAdLoader.Builder(this, "YOUR_AD_SLOT_ID")
                .setNativeAdLoadedListener(new NativeAd.NativeAdLoadedListener() {

                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {
                        Log.d("HUAWEI_AD", "onNativeAdLoaded: ");
                        if (!isFinishing()) {
                            nativeAd = ad;
                            ((PBApplication) getApplication()).setHuaweiNativeAd(ad);
                        }

                    }
                }).build();
        // Call the loadAd API to load ads.
        nativeAdLoader.loadAd(new AdParam.Builder().build());
    }

    /**
     * Slides a list row off the left edge. A single-value ofFloat animates from the row's current
     * translation to -(screenWidth + 100), for example -1180 on a 1080 px screen, over one second.
     */
    private void hideItemView(View view) {
        ObjectAnimator hideAnim = ObjectAnimator.ofFloat(view, "translationX", new float[]{-screenWidth - 100});
        hideAnim.setDuration(1000);
        hideAnim.start();
    }

    /**
     * Extends the progress bar by 18 points, capped at 100, and makes each stage 1.5 times longer
     * than the last. Starting from onCreate's 10→60 over 5000 ms, the chain runs 60→78 over 7500
     * ms, 78→96 over 11250 ms, then 96→100 over 16875 ms. At 100 the update listener stops
     * chaining.
     */
    public void executeContinueAnimator(int duration) {
        float curProgress = (Float) progressAnimator.getAnimatedValue();
        int step = 18;
        float endProgress = (curProgress + step) >= 100f ? 100 : (curProgress + step);
        // The running animator is cancelled first, so its listener cannot chain a second
        // continuation from the same end frame.
        progressAnimator.cancel();
        setProgressAnimator(curProgress, endProgress, (int) ((double) duration * 3.0 / 2.0));
    }

    /**
     * Jumps the bar from its current value to 100 in 500 ms once both the wait and the scan are
     * done. If the bar already sits at 100, scanFinish is called directly instead of starting a
     * new animation.
     */
    public void executeLastAnimator() {
        float curProgress = (Float) progressAnimator.getAnimatedValue();
        progressAnimator.cancel();
        if (curProgress == 100f) {
            scanFinish();
            return;
        }
        setProgressAnimator(curProgress, 100f, 500);
    }

    /**
     * Reads the icon of an APK file at the given path. Pointing sourceDir and publicSourceDir at
     * the file lets loadIcon resolve resources from an archive that is not installed. Any failure
     * or missing icon falls back to the platform's default app icon; only an empty path returns
     * null.
     */
    protected Drawable getApkIcon(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Drawable drawable = null;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(path,
                    PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                if (Build.VERSION.SDK_INT >= 8) {
                    appInfo.sourceDir = path;
                    appInfo.publicSourceDir = path;
                }
                drawable = appInfo.loadIcon(getPackageManager());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (drawable == null)
            drawable = getResources()
                    .getDrawable(android.R.drawable.sym_def_app_icon);
        return drawable;
    }

    /**
     * A lookup that never blocks: it returns the cached icon or null, and on a miss it queues a
     * PackageIconLoader on the three-thread pool. A later PROGRESS_PRINT_ICON tick sees the new
     * put and refreshes the list, so the adapter can ask again and get the icon.
     */
    public Drawable getAppDrawable(String packageName) {
        Drawable drawable = iconCache.get(packageName);
        if (drawable == null) {
            iconExecutor.execute(new PackageIconLoader(packageName));
        }
        return drawable;
    }

    /**
     * Switches from scanning to the result list. If every group is empty, it records a zero clean
     * size and the current time, opens CleanResultActivity and finishes. Otherwise it copies the
     * items of open groups into their display lists and runs jumpCleanAnimator, which collapses
     * the header, opens the first group with a nonzero size, and finally enables the list and the
     * clean button.
     */
    public void handleJumpClean() {
        try {
            boolean hasJunks = false;
            if (junkGroups != null) {
                for (JunkSectionItemNode junkGroup : junkGroups) {
                    // A group counts as having junk if it holds at least one item, whether or not
                    // that item is checked.
                    if (junkGroup.getItems().size() > 0) {
                        hasJunks = true;
                        break;
                    }
                }
            }
            if (!hasJunks) {
                // no junks, just to the result page
                SharedPrefsProvider.getLocalStatShared(JunkScanActivity.this).edit().putLong("junk_clean_size", 0L).apply();
                SharedPrefsProvider.getLocalStatShared(JunkScanActivity.this).edit().putLong("junk_clean_quit_result_time", System.currentTimeMillis()).apply();
                Intent intent = new Intent(JunkScanActivity.this, CleanResultActivity.class);
                startActivity(intent);
                finish();
                return;
            }
            for (int index = 0; index < junkGroups.size(); index++) {
                if (junkGroups.get(index).isOpenStatus()) {
                    List<JunkItemNode> items = junkGroups.get(index).getItems();
                    if (items != null && items.size() > 0) {
                        junkGroups.get(index).getDisplayItems().addAll(items);
                    }
                }
            }
            jumpCleanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        float ratio = (Float) animation.getAnimatedValue();
                        // Each frame multiplies the height left by earlier frames by the current
                        // ratio, so the spacer shrinks faster than the ratio itself and reaches 0
                        // at ratio 0. The size text goes from 96 dip down to 64 dip.
                        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) spaceView.getLayoutParams();
                        int orgHeight = spaceView.getLayoutParams().height;
                        p.height = (int) (orgHeight * ratio);
                        spaceView.setLayoutParams(p);
                        //resize junk size
                        junkSizeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 64f + 32f * ratio);
                    } catch (Exception e) {

                    }
                }
            });
            jumpCleanAnimator.setDuration(800);
            jumpCleanAnimator.setRepeatCount(0);
            jumpCleanAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    try {
                        // Hiding the path text also ends the PROGRESS_PRINT_FILE loop, which
                        // reschedules itself only while this view is not GONE.
                        pathText.setVisibility(View.GONE);
                        JunkSectionItemNode junkGroup = null;
                        // open the first not empty group
                        if (cacheJunkSize != 0) {
                            // Groups are tested in the order cache, ad cache, residual, and only
                            // the first one whose size field is nonzero is opened.
                            if (junkGroups.size() >= 0) {
                                junkGroup = junkGroups.get(0);
                                junkGroup.open();
                            }
                        } else if (adJunkSize != 0) {
                            if (junkGroups.size() > 0) {
                                junkGroup = junkGroups.get(1);
                                junkGroup.open();
                            }
                        } else if (residualJunkSize != 0 && junkGroups.size() >= 2) {
                            junkGroup = junkGroups.get(2);
                            junkGroup.open();
                        }
                        junkAdapter.notifyDataSetChanged();
                        junkAdapter.setScanStatus(3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        // The list and the clean button have stayed disabled since onCreate; they
                        // become usable only here.
                        junkListView.setEnabled(true);
                        cleanButton.setEnabled(true);
                        cleanText.setText(R.string.Clean_Up_Now);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            jumpCleanAnimator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns to Main2Activity. FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
     * instance of it, and this screen finishes.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(JunkScanActivity.this, Main2Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow, the return layout and the home button all leave the same way,
            // through onBackPressed.
            case R.id.ll_back:
            case R.id.return_layout:
                onBackPressed();
                break;

            case R.id.back_to_home_btn:
                onBackPressed();
                break;
            case R.id.rl_clean:
                // Made unclickable at once, so a second tap cannot start another clean.
                cleanButton.setClickable(false);
                //clean anim
                JunkSectionItemNode junkSectionNode = junkGroups.get(0);
                List<JunkItemNode> allJunksList = junkSectionNode.getItems();
                if (allJunksList != null) {
                    // Shows the clean overlay. img_xichenqi slides up from a quarter of (height -
                    // 24 dp) to 0 while the background and the container fade in, both over 1500
                    // ms.
                    cleanAnimaLayout = findViewById(R.id.rl_clean_);
                    cleanAnimaLayout.setVisibility(View.VISIBLE);
                    cleanAnimaContainer = (RelativeLayout) findViewById(R.id.rl_clean_anima);
                    cleanAnimaTotalText = (TextView) findViewById(R.id.tv_clean_total_for_anima);
                    cleanAnimaTotalText.setText(BatteryUtils.formatSize(totalJunkSize) + BatteryUtils.getUnitString(totalJunkSize));
                    BatteryUtils.dpToPx(this, 24);
                    BatteryUtils.dpToPx(this, 16);

                    // animation for xichenqi
                    ImageView xichenqi = (ImageView) findViewById(R.id.img_xichenqi);
                    ObjectAnimator xicheqiYAnim = ObjectAnimator.ofFloat(xichenqi, "translationY", new float[]{(screenHeight - BatteryUtils.dpToPx(this, 24)) / 4, 0});
                    xicheqiYAnim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            xichenqi.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    xicheqiYAnim.setDuration(1500);

                    final View cleanAnimaBg = findViewById(R.id.v_clean_anima_bg);
                    ValueAnimator alphaAnim = ValueAnimator.ofFloat(0, 1);
                    alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float fraction = (Float) animation.getAnimatedValue();
                            cleanAnimaBg.setAlpha(fraction);
                            cleanAnimaContainer.setAlpha(fraction);
                        }
                    });
                    alphaAnim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            cleanAnimaBg.setVisibility(View.VISIBLE);
                            cleanAnimaContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // collect the icons of the fully checked cache items
                            junkIcons = new ArrayList<Drawable>();
                            // After the fade-in, this collects the icons of first-group items with
                            // checkType 2, loading APK icons where none is set. It sizes bubbles
                            // at 8 dp and icons at 40 dp, then starts both animHandler loops after
                            // 300 ms.
                            if (junkGroups.get(0) != null) {
                                List<JunkItemNode> items = junkGroups.get(0).getItems();
                                for (int i = 0; i < items.size(); i++) {
                                    if (items.get(i).checkType == 2) {
                                        if (items.get(i).getContent().iconDrawable == null) {
                                            items.get(i).getContent().iconDrawable = getApkIcon(items.get(i).getContent().path);
                                        }
                                        junkIcons.add(items.get(i).getContent().iconDrawable);
                                    }
                                }
                            }
                            bubbleWidth = bubbleHeight = BatteryUtils.dpToPx(JunkScanActivity.this, 8);
                            flyIconWidth = flyIconHeight = BatteryUtils.dpToPx(JunkScanActivity.this, 40);
                            bubbleDrawable = getResources().getDrawable(R.drawable.circle_bg_white);
                            animHandler.sendEmptyMessageDelayed(0, 300);
                            animHandler.sendEmptyMessageDelayed(1, 300);
                            //decreasing total junk data in fly animation
                            ValueAnimator totalAnim = ValueAnimator.ofFloat(totalJunkSize, 0);
                            totalAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float totalVal = (Float) (animation.getAnimatedValue());
                                    cleanAnimaTotalText.setText(BatteryUtils.formatSize3((long) totalVal) + BatteryUtils.getUnitString((long) totalVal));
                                }
                            });
                            // The countdown from totalJunkSize to 0 lasts 8000 ms for up to 16
                            // icons and N × 275 + 3600 ms above that. The two formulas meet at 16
                            // (16 × 275 + 3600 = 8000); 20 icons give 9100 ms.
                            int animTime = 8000;
                            if (junkIcons.size() > 16) {
                                animTime = junkIcons.size() * 275 + 3600;
                            }
                            totalAnim.setDuration(animTime);
                            totalAnim.start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    alphaAnim.setDuration(1500);
                    xicheqiYAnim.start();
                    alphaAnim.start();

                }
                try {
                    // The clean is announced and the list disabled even when the first group had
                    // no item list and the overlay was skipped.
                    EventBus.getDefault().post(new StartCleanEvent());
                    cleanStarted = true;
                    junkListView.setEnabled(false);
                    this.adLoadIndex = 0;
                    try {
                        // Only the first ad source is tried. "none" skips loading, any other value
                        // loads the native ad, and a failed read of the entry falls back to
                        // "huawei".
                        if (adLoadIndex < priorityList.size()) {
                            String adType;
                            try {
                                adType = priorityList.get(adLoadIndex);
                            } catch (Exception e) {
                                adType = "huawei";
                            }
                            if ("huawei".equalsIgnoreCase(adType)) {
                                loadNativeAd();
                            } else if ("none".equalsIgnoreCase(adType)) {

                            } else {
                                loadNativeAd();
                            }

                        }
                    } catch (Exception e) {

                    }
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs off the main thread. All three groups are serialized into the
                            // clean file, the selected total is summed, CleanJunksEvent is posted,
                            // and cleanJunkSize is set to that total for the result screen.
                            JSONArray cleanedJunksJsonArray = new JSONArray();
                            for (JunkSectionItemNode junkSectionNode : junkGroups) {
                                String jo = junkSectionNode.toJson();
                                cleanedJunksJsonArray.put(jo);
                            }
                            JunkFileStore.writeCleanJunkFile(JunkScanActivity.this, cleanedJunksJsonArray.toString());

                            long totalJunkSize = 0L;
                            for (JunkSectionItemNode junkSectionNode : junkGroups) {
                                totalJunkSize += junkSectionNode.getSelectedJunkSize();
                            }

                            CleanJunksEvent event = new CleanJunksEvent();
                            EventBus.getDefault().post(event);

                            // Set last, after the event is posted. The exit animation that reads
                            // it starts several seconds later.
                            cleanJunkSize = totalJunkSize;
                        }
                    })).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_scan);

        // Reports the screen opening with the click_from extra. A second report with the from
        // extra follows once the scan setup is done.
        Analytics.flurryFunction("垃圾清理界面界面", getIntent().getStringExtra("click_from"));
        SharedPrefsProvider.getLocalStatShared(JunkScanActivity.this).edit().putBoolean("guide_type_battery_clean", true).commit();
        // junk_clean_quit_result_time is stamped here and again on each path that leaves for the
        // result screen.
        SharedPrefsProvider.getLocalStatShared(JunkScanActivity.this).edit().putLong("junk_clean_quit_result_time", System.currentTimeMillis()).apply();

        scanTextQueue = new ConcurrentLinkedQueue<String>();
        loadingLayout = findViewById(R.id.ll_loading);
        cleanText = (TextView) findViewById(R.id.tv_clean);
        backButtonLayout = findViewById(R.id.ll_back);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        junkListView = (SubPinnedHeaderListView) findViewById(R.id.sh_list);
        progressBar = (CustomizeProgressBar) findViewById(R.id.pb_junk_clean);
        cleanButton = findViewById(R.id.rl_clean);
        // The clean button stays disabled until handleJumpClean's animation ends, and SCAN_CHECK
        // keeps animating the dots until then.
        cleanButton.setEnabled(false);
        cleanButton.setOnClickListener(this);
        backButtonLayout.setOnClickListener(this);
        BatteryUtils.setSvg(backIcon, this, R.xml.back_icon, 24F);

        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated without a parent and added as the list's header view. Its size
        // views are looked up lazily wherever the header figure is written.
        headerView = inflater.inflate(R.layout.header_junk_scan, null);
        spaceView = headerView.findViewById(R.id.v_space);
        pathText = (TextView) headerView.findViewById(R.id.tv_path);
        headerView.setEnabled(false);
        junkListView.addHeaderView(headerView);
        junkGroups = new ArrayList<JunkSectionItemNode>();

        // The three groups start empty, checked, closed and with checkType 2. The adapter,
        // UiHandler and the scan-file loader all depend on this order.
        JunkSectionItemNode junkSectionNode = new JunkSectionItemNode();
        JunkScanItem junkScanItem = new JunkScanItem();
        junkScanItem.nameResId = R.string.cache_junk;
        junkScanItem.size = 0;
        junkSectionNode.setContent(junkScanItem);
        junkSectionNode.setCheckStatus(true);
        junkSectionNode.close();
        junkSectionNode.checkType = 2;
        junkGroups.add(0, junkSectionNode);

        junkSectionNode = new JunkSectionItemNode();
        junkScanItem = new JunkScanItem();
        junkScanItem.nameResId = R.string.ad_cache;
        junkScanItem.size = 0;
        junkSectionNode.setContent(junkScanItem);
        junkSectionNode.setCheckStatus(true);
        junkSectionNode.close();
        junkSectionNode.checkType = 2;
        junkGroups.add(1, junkSectionNode);

        junkSectionNode = new JunkSectionItemNode();
        junkScanItem = new JunkScanItem();
        junkScanItem.nameResId = R.string.redisual_junk_files;
        junkScanItem.size = 0;
        junkSectionNode.setContent(junkScanItem);
        junkSectionNode.setCheckStatus(true);
        junkSectionNode.close();
        junkSectionNode.checkType = 2;
        junkGroups.add(2, junkSectionNode);

        junkAdapter = new JunkAdapter(JunkScanActivity.this, junkGroups);
        junkAdapter.setOnSubViewClickListener(subViewClickListener);
        junkAdapter.setOnCheckChangedListener(checkChangedListener);
        junkAdapter.setListView(junkListView);
        junkListView.setAdapter(junkAdapter);
        junkListView.setOnItemClickListener(itemClickListener);

        cleanText.setText(R.string.junk_scan);
        junkListView.setEnabled(false);
        loadingLayout.setVisibility(View.GONE);

        // The real screen size replaces the field defaults before any animation reads it.
        DisplayMetrics dm = DeviceUtils2.getScreenMetrics(this);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // maxMemory is capped at Integer.MAX_VALUE so the int cast cannot wrap. A 256 MB heap
        // gives 268,435,456 / 8 = 33,554,432.
        final int maxMemory = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
        final int cacheSize = maxMemory / 8;
        iconCache = new LruCache<String, Drawable>(cacheSize);
        iconExecutor = Executors.newFixedThreadPool(3);

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(668);

        try {
            // Registration enables the onEventAsync handlers below; any failure is ignored.
            EventBus.getDefault().register(this);
        } catch (Exception e) {

        }

        String perms[] = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Without storage permission the scan is deferred, and onPermissionsGranted repeats this
        // setup. With permission, the scan starts now with a 40 s timeout, the dot and wait loops,
        // the first 10→60 progress stage, and the icon and path loops.
        if (!EasyPermissions.hasPermissions(JunkScanActivity.this, perms)) {
            EasyPermissions.requestPermissions(JunkScanActivity.this, getString(R.string.file_access_permission1), 10086, perms);
        } else {
            EventBus.getDefault().post(new StartScanEvent());
            uiHandler = new UiHandler(JunkScanActivity.this);
            timeoutTimer = new Timer();
            TimerTask timeoutTask = new TimerTask() {
                @Override
                public void run() {
                    uiHandler.sendEmptyMessage(UiHandler.SCAN_TIMEOUT);
                }
            };
            // After 40 s, SCAN_TIMEOUT leaves for the result screen if no junk total has been
            // seen. scanFinish cancels this timer.
            timeoutTimer.schedule(timeoutTask, 40000);

            uiHandler.sendEmptyMessageDelayed(UiHandler.SCAN_CHECK, 500);
            uiHandler.sendEmptyMessageDelayed(UiHandler.SCAN_TIME_LOOP, 1000);
            setProgressAnimator(10, 60f, 5000 /* ms */);
            uiHandler.sendEmptyMessageDelayed(UiHandler.PROGRESS_PRINT_ICON, 800);
            uiHandler.sendEmptyMessage(UiHandler.PROGRESS_PRINT_FILE);
        }

        Analytics.flurryFunction("垃圾清理", getIntent().getStringExtra("from"));
        // ad priority list
        try {
            PriorityListManager priorityListManager = PriorityListManager.initInstance(getApplicationContext(), (PBApplication) getApplication());
            priorityList = priorityListManager.getPriorityList(getApplicationContext(), "CLEAN_RESULT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fallback guarantees onClick at least one ad source to read.
        if (priorityList == null || priorityList.size() == 0) {
            priorityList = new ArrayList<String>();
            priorityList.add("huawei");
        }
    }

    /**
     * Stops event delivery and the running animators. UiHandler loops stop on their own, because
     * the handler returns without rescheduling once the activity is finishing or gone.
     */
    @Override
    protected void onDestroy() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        if (jumpCleanAnimator != null && jumpCleanAnimator.isRunning()) {
            jumpCleanAnimator.cancel();
        }
        super.onDestroy();
    }

    /**
     * EventBus calls onEventAsync methods on a background thread. Each one here only builds a
     * Message for UiHandler, which applies it on the main thread.
     */
    public void onEventAsync(FinishAdCacheEvent event) {
        Message msg = new Message();
        msg.what = UiHandler.FINISH_AD_CACHE;
        uiHandler.sendMessage(msg);
    }

    /**
     * The size travels as a Long in msg.obj, and AD_CACHE_SIZE casts it back. The cache and
     * residual forwarders below work the same way.
     */
    public void onEventAsync(ADCacheSizeEvent event) {
        Message msg = new Message();
        msg.what = UiHandler.AD_CACHE_SIZE;
        msg.obj = event.size;
        uiHandler.sendMessage(msg);
    }

    /**
     * ProgressEvent is received but not used.
     */
    public void onEventAsync(ProgressEvent event) {
    }

    public void onEventAsync(FinishCacheEvent event) {
        Message msg = new Message();
        msg.what = UiHandler.FINISH_CACHE;
        uiHandler.sendMessage(msg);
    }

    public void onEventAsync(CacheSizeEvent event) {
        Message msg = new Message();
        msg.what = UiHandler.CACHE_SIZE;
        msg.obj = event.size;
        uiHandler.sendMessage(msg);
    }

    /**
     * The preference is written on the event thread before the size record is handed to
     * UPDATE_JUNK_SIZE.
     */
    public void onEventAsync(JunkScanResultEvent event) {
        SharedPrefsProvider.getLocalStatShared(JunkScanActivity.this).edit().putLong("junk_clean_size", event.info.junkSize).apply();
        Message msg = new Message();
        msg.what = UiHandler.UPDATE_JUNK_SIZE;
        msg.obj = event.info;
        uiHandler.sendMessage(msg);
    }

    /**
     * Empty status texts are dropped; the others wait in the queue until PROGRESS_PRINT_FILE shows
     * them.
     */
    public void onEventAsync(StatusEvent event) {
        if (!TextUtils.isEmpty(event.text)) {
            scanTextQueue.offer(event.text);
        }
    }

    public void onEventAsync(FinishResidualEvent event) {
        Message msg = new Message();
        msg.what = UiHandler.FINISH_RESIDUAL;
        uiHandler.sendMessage(msg);
    }

    public void onEventAsync(ResidualSizeEvent event) {
        Message msg = new Message();
        msg.what = UiHandler.RESIDUAL_SIZE;
        msg.obj = event.size;
        uiHandler.sendMessage(msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (activityVisible) {
            pausedWhileVisible = true;
        }
    }

    @Override
    public void onPermissionsDenied(int perm, List<String> perms) {
        Toast.makeText(JunkScanActivity.this, R.string.file_access_permission, Toast.LENGTH_LONG).show();
        onBackPressed();
    }

    @Override
    public void onPermissionsGranted(int perm, List<String> perms) {
        // Scanning starts only when read access is among the granted permissions. StartScanEvent
        // is posted last, after uiHandler exists, so the event forwarders have a handler to post
        // to.
        if (perms != null && perms.size() > 0 && perms.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            uiHandler = new UiHandler(JunkScanActivity.this);
            timeoutTimer = new Timer();
            TimerTask timeoutTask = new TimerTask() {
                @Override
                public void run() {
                    uiHandler.sendEmptyMessage(UiHandler.SCAN_TIMEOUT);
                }
            };
            timeoutTimer.schedule(timeoutTask, 40000);

            uiHandler.sendEmptyMessageDelayed(UiHandler.SCAN_CHECK, 500);
            uiHandler.sendEmptyMessageDelayed(UiHandler.SCAN_TIME_LOOP, 1000);
            setProgressAnimator(10, 60f, 5000 /* ms */);
            uiHandler.sendEmptyMessageDelayed(UiHandler.PROGRESS_PRINT_ICON, 800);
            uiHandler.sendEmptyMessage(UiHandler.PROGRESS_PRINT_FILE);
            EventBus.getDefault().post(new StartScanEvent());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, JunkScanActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Cancels the 40 s timeout so it cannot fire after the list has opened, then switches to the
     * result list.
     */
    public void scanFinish() {
        timeoutTimer.cancel();
        handleJumpClean();
    }

    /**
     * Replaces any running progress animation with one from start to end. Each frame sets the bar
     * and, once sizeLoaded is set, shows cleanJunkSize scaled by the value: 200 MB at 60 shows 120
     * MB. On the frame equal to end, an end of 100 finishes the scan only if scanDone and
     * timeoutReached are both set; any other end chains executeContinueAnimator.
     */
    public void setProgressAnimator(float start, float end, int duration) {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofFloat(start, end);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    float value = (Float) animation.getAnimatedValue();
                    if (progressBar != null) {
                        progressBar.setProgress(value);
                    }
                    if (sizeLoaded) {
                        long junkSize = Float.valueOf(cleanJunkSize * value / 100f).longValue();
                        totalJunkSize = junkSize;

                        if (headerView != null) {
                            if (junkSizeText == null) {
                                junkSizeText = (TextView) headerView.findViewById(R.id.tv_junk_size);
                            }
                            if (junkUnitText == null) {
                                junkUnitText = (TextView) headerView.findViewById(R.id.tv_junk_unit);
                            }
                            if (junkSizeText != null) {
                                junkSizeText.setText(BatteryUtils.formatSize(junkSize));
                            }
                            if (junkUnitText != null) {
                                junkUnitText.setText(BatteryUtils.getUnitString(junkSize));
                            }
                        }
                    }
                    // ValueAnimator delivers its end value exactly on the last frame, so this
                    // equality test fires once per stage.
                    if (value == end) {
                        if (end == 100f) {
                            if (scanDone && timeoutReached) {
                                scanFinish();
                            }
                        } else {
                            executeContinueAnimator(duration);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
        progressAnimator.setDuration(duration);
        progressAnimator.start(); // progress animation
    }

    /**
     * Cycles the label through one, two, three and no dots. dotCount is incremented before the
     * wrap test, so the first call already shows one dot.
     */
    public void updateProgress() {
        dotCount++;
        if (dotCount > 3) {
            dotCount = 0;
        }
        String statusText = getString(R.string.junk_scan);
        for (int i = 0; i < dotCount; i++) {
            statusText += ".";
        }
        cleanText.setText(statusText);
    }

    /**
     * Main-thread handler for the scan messages. It holds the activity through a WeakReference so
     * pending delayed messages do not keep it alive. It ignores every message once the activity is
     * gone or finishing, which ends each self-rescheduling loop.
     */
    public static final class UiHandler extends Handler {

        private static final int CACHE_SIZE = 1;
        private static final int AD_CACHE_SIZE = 2;
        private static final int RESIDUAL_SIZE = 3;
        private static final int FINISH_CACHE = 4;
        private static final int FINISH_AD_CACHE = 5;
        private static final int FINISH_RESIDUAL = 6;
        private static final int PROGRESS_PRINT_FILE = 7;
        private static final int PROGRESS_PRINT_ICON = 8;
        private static final int SCAN_FINISH = 10;
        private static final int JUMP_HIDE_PROGRESS = 11;
        private static final int JUMP_HIDE_ITEM = 12;
        private static final int JUMP_CLEAN = 13;
        private static final int SCAN_CHECK = 14;
        private static final int SCAN_TIME_LOOP = 15;
        private static final int UPDATE_JUNK_SIZE = 16;
        private static final int SCAN_TIMEOUT = 18;
        private WeakReference<JunkScanActivity> activityRef = null;

        public UiHandler(JunkScanActivity activity) {
            activityRef = new WeakReference<JunkScanActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            JunkScanActivity theActivity = activityRef.get();
            if (theActivity == null || theActivity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case SCAN_CHECK:
                    // Animates the dots once a second until handleJumpClean enables the clean
                    // button.
                    if (theActivity.cleanButton.isEnabled()) {
                    } else {
                        theActivity.updateProgress();
                        sendEmptyMessageDelayed(SCAN_CHECK, 1000);
                    }
                    break;
                case SCAN_TIME_LOOP:
                    // The first tick arrives at 1 s. Ticks 0 to 9 reschedule, so timeoutReached is
                    // set about 11 s after the start. If the scan data is already loaded, the bar
                    // then jumps to 100.
                    if (theActivity.waitTicks < 10) {
                        theActivity.waitTicks++;
                        sendEmptyMessageDelayed(SCAN_TIME_LOOP, 1000);
                    } else {
                        theActivity.timeoutReached = true;
                        if (theActivity.scanDone) {
                            theActivity.executeLastAnimator();
                        }
                    }
                    break;
                case CACHE_SIZE:
                    // Each size message stores its part, recomputes the total as the sum of all
                    // three parts, shows the total in the header, and writes the part into its
                    // group at index 0, 1 or 2.
                    theActivity.cacheJunkSize = (Long) msg.obj;
                    theActivity.cleanJunkSize = theActivity.cacheJunkSize + theActivity.adJunkSize + theActivity.residualJunkSize;
                    long totalJunkSize = theActivity.cleanJunkSize;

                    theActivity.totalJunkSize = totalJunkSize;
                    if (theActivity.headerView != null) {
                        if (theActivity.junkSizeText == null) {
                            theActivity.junkSizeText = (TextView) theActivity.headerView.findViewById(R.id.tv_junk_size);
                        }
                        if (theActivity.junkUnitText == null) {
                            theActivity.junkUnitText = (TextView) theActivity.headerView.findViewById(R.id.tv_junk_unit);
                        }
                        if (theActivity.junkSizeText != null) {
                            theActivity.junkSizeText.setText(BatteryUtils.formatSize(totalJunkSize));
                        }
                        if (theActivity.junkUnitText != null) {
                            theActivity.junkUnitText.setText(BatteryUtils.getUnitString(totalJunkSize));
                        }
                    }
                    JunkSectionItemNode junkSectionNode = theActivity.junkGroups.get(0);
                    JunkScanItem scanItem = junkSectionNode.getContent();
                    scanItem.size = theActivity.cacheJunkSize;

                    break;
                case AD_CACHE_SIZE:
                    theActivity.adJunkSize = (Long) msg.obj;
                    theActivity.cleanJunkSize = theActivity.cacheJunkSize + theActivity.adJunkSize + theActivity.residualJunkSize;
                    totalJunkSize = theActivity.cleanJunkSize;

                    theActivity.totalJunkSize = totalJunkSize;
                    if (theActivity.headerView != null) {
                        if (theActivity.junkSizeText == null) {
                            theActivity.junkSizeText = (TextView) theActivity.headerView.findViewById(R.id.tv_junk_size);
                        }
                        if (theActivity.junkUnitText == null) {
                            theActivity.junkUnitText = (TextView) theActivity.headerView.findViewById(R.id.tv_junk_unit);
                        }
                        if (theActivity.junkSizeText != null) {
                            theActivity.junkSizeText.setText(BatteryUtils.formatSize(totalJunkSize));
                        }
                        if (theActivity.junkUnitText != null) {
                            theActivity.junkUnitText.setText(BatteryUtils.getUnitString(totalJunkSize));
                        }
                    }
                    junkSectionNode = theActivity.junkGroups.get(1);
                    scanItem = junkSectionNode.getContent();
                    scanItem.size = theActivity.adJunkSize;

                    break;
                case RESIDUAL_SIZE:
                    theActivity.residualJunkSize = (Long) msg.obj;
                    theActivity.cleanJunkSize = theActivity.cacheJunkSize + theActivity.adJunkSize + theActivity.residualJunkSize;
                    totalJunkSize = theActivity.cleanJunkSize;

                    theActivity.totalJunkSize = totalJunkSize;
                    if (theActivity.headerView != null) {
                        if (theActivity.junkSizeText == null) {
                            theActivity.junkSizeText = (TextView) theActivity.headerView.findViewById(R.id.tv_junk_size);
                        }
                        if (theActivity.junkUnitText == null) {
                            theActivity.junkUnitText = (TextView) theActivity.headerView.findViewById(R.id.tv_junk_unit);
                        }
                        if (theActivity.junkSizeText != null) {
                            theActivity.junkSizeText.setText(BatteryUtils.formatSize(totalJunkSize));
                        }
                        if (theActivity.junkUnitText != null) {
                            theActivity.junkUnitText.setText(BatteryUtils.getUnitString(totalJunkSize));
                        }
                    }
                    junkSectionNode = theActivity.junkGroups.get(2);
                    scanItem = junkSectionNode.getContent();
                    scanItem.size = theActivity.residualJunkSize;

                    break;
                case FINISH_CACHE:
                    // The FINISH_* messages mark one group's scan as complete in the adapter, by
                    // fixed index.
                    theActivity.junkAdapter.setJunkStatus(0, JunkAdapter.ScanStatus.COMPLETE);
                    theActivity.junkAdapter.notifyDataSetChanged();
                    break;
                case FINISH_AD_CACHE:
                    theActivity.junkAdapter.setJunkStatus(1, JunkAdapter.ScanStatus.COMPLETE);
                    theActivity.junkAdapter.notifyDataSetChanged();
                    break;
                case FINISH_RESIDUAL:
                    theActivity.junkAdapter.setJunkStatus(2, JunkAdapter.ScanStatus.COMPLETE);
                    theActivity.junkAdapter.notifyDataSetChanged();
                    break;
                case PROGRESS_PRINT_FILE:
                    try {
                        // Shows the oldest queued path, if there is one, and polls again in 50 ms
                        // until pathText is GONE.
                        String file = theActivity.scanTextQueue.poll();
                        if (!TextUtils.isEmpty(file) && theActivity.pathText != null) {
                            theActivity.pathText.setText(file);
                        }
                        if (theActivity.pathText.getVisibility() != View.GONE) {
                            theActivity.uiHandler.sendEmptyMessageDelayed(PROGRESS_PRINT_FILE, 50);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case PROGRESS_PRINT_ICON:
                    // refresh the list when new app icons have been cached
                    if (theActivity.iconCache.putCount() > theActivity.lastPutCount) {
                        theActivity.junkAdapter.notifyDataSetChanged();
                        theActivity.lastPutCount = theActivity.iconCache.putCount();
                    }
                    // Reschedules unconditionally; only the handler's finishing check stops this
                    // loop.
                    theActivity.uiHandler.sendEmptyMessageDelayed(PROGRESS_PRINT_ICON, 800);
                    break;
                case SCAN_FINISH:
                    // The scan data is loaded. The bar jumps to 100 now only if the minimum wait
                    // has passed; otherwise SCAN_TIME_LOOP does it later.
                    theActivity.scanDone = true;
                    if (theActivity.timeoutReached) {
                        theActivity.executeLastAnimator();
                    }
                    break;
                case JUMP_HIDE_PROGRESS:
                    // Starts hiding list rows from child 0, or from child 1 when the first visible
                    // child is the junk_header_ly view. With five children and that header first,
                    // rows 1 to 4 start sliding out at 0, 360, 720 and 1080 ms.
                    Message hideMsg = new Message();
                    hideMsg.what = JUMP_HIDE_ITEM;
                    hideMsg.arg1 = theActivity.junkListView.getChildCount();
                    try {
                        hideMsg.arg2 = R.id.junk_header_ly != theActivity.junkListView.getChildAt(0).getId() ? 0 : 1;
                        theActivity.uiHandler.sendMessage(hideMsg);
                    } catch (Exception e) {
                    }
                    break;
                case JUMP_HIDE_ITEM:
                    int childCount = msg.arg1;
                    int childIndex = msg.arg2;
                    try {
                        theActivity.hideItemView(theActivity.junkListView.getChildAt(childIndex));
                        int nextIndex = childIndex + 1;
                        if (nextIndex < childCount) {
                            Message nextMsg = new Message();
                            nextMsg.what = JUMP_HIDE_ITEM;
                            nextMsg.arg1 = childCount;
                            nextMsg.arg2 = nextIndex;
                            theActivity.uiHandler.sendMessageDelayed(nextMsg, 360);
                            break;
                        }
                        // Reached after the last row has started sliding, and shows the loading
                        // layout. Errors such as a missing child end the chain silently.
                        theActivity.loadingLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                    break;
                case JUMP_CLEAN:
                    // Stops the loading animation, records a zero clean size and the time, and
                    // opens the result screen with the size carried in msg.obj.
                    try {
                        ((LoadingView) theActivity.loadingLayout.findViewById(R.id.loading).findViewById(R.id.lv)).stopAnimation();
                    } catch (Exception e) {
                    }
                    SharedPrefsProvider.getLocalStatShared(theActivity).edit().putLong("junk_clean_size", 0L).apply();
                    SharedPrefsProvider.getLocalStatShared(theActivity).edit().putLong("junk_clean_quit_result_time", System.currentTimeMillis()).apply();
                    Long cleanSize = (Long) msg.obj;
                    Intent intent = new Intent(theActivity, CleanResultActivity.class);
                    intent.putExtra("clean_junk_size", cleanSize);
                    theActivity.startActivity(intent);
                    theActivity.finish();
                    break;
                case UPDATE_JUNK_SIZE:
                    JunkSizeBean sizeBean = (JunkSizeBean) msg.obj;
                    // Takes the three parts and the total from the scan result. The first nonzero
                    // total sets sizeLoaded, so the progress frames count up to it; a later total
                    // is written to the header directly.
                    theActivity.residualJunkSize = sizeBean.residualSize;
                    theActivity.cacheJunkSize = sizeBean.cacheSize;
                    theActivity.adJunkSize = sizeBean.adSize;
                    if (theActivity.cleanJunkSize == 0L) {
                        theActivity.cleanJunkSize = sizeBean.junkSize;
                        if (theActivity.cleanJunkSize != 0L) {
                            theActivity.sizeLoaded = true;
                        }
                    } else {
                        theActivity.cleanJunkSize = sizeBean.junkSize;
                        totalJunkSize = theActivity.cleanJunkSize;

                        theActivity.totalJunkSize = totalJunkSize;
                        if (theActivity.headerView != null) {
                            if (theActivity.junkSizeText == null) {
                                theActivity.junkSizeText = (TextView) theActivity.headerView.findViewById(R.id.tv_junk_size);
                            }
                            if (theActivity.junkUnitText == null) {
                                theActivity.junkUnitText = (TextView) theActivity.headerView.findViewById(R.id.tv_junk_unit);
                            }
                            if (theActivity.junkSizeText != null) {
                                theActivity.junkSizeText.setText(BatteryUtils.formatSize(totalJunkSize));
                            }
                            if (theActivity.junkUnitText != null) {
                                theActivity.junkUnitText.setText(BatteryUtils.getUnitString(totalJunkSize));
                            }
                        }
                    }
                    // load the scanned junk groups from the scan file
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs off the main thread. Entry i of the scan file's JSON array, an
                            // object in string form, refills junkGroups.get(i) with checkType,
                            // content, checkStatus and items. A JSON error inside an entry leaves
                            // the rest of that group as it was. Any wider failure, including a
                            // fourth entry, stops the loop. SCAN_FINISH is sent in every case.
                            String jsonString = JunkFileStore.readScanJunkFile(theActivity);
                            try {
                                JSONArray ja = new JSONArray(jsonString);
                                for (int i = 0; i < ja.length(); i++) {
                                    JunkSectionItemNode jsin = theActivity.junkGroups.get(i);
                                    jsin.close();
                                    try {
                                        JSONObject jo = new JSONObject(ja.getString(i));
                                        if (jo.has("checkType")) {
                                            jsin.checkType = jo.getInt("checkType");
                                        }
                                        if (jo.has("content")) {
                                            jsin.setContent(new JunkScanItem(jo.getString("content")));
                                            // Group sizes come from the part sizes set above,
                                            // chosen by fixed index, rather than from the file.
                                            if (i == 1) {
                                                jsin.getContent().size = theActivity.adJunkSize;
                                            } else if (i == 0) {
                                                jsin.getContent().size = theActivity.cacheJunkSize;
                                            } else if (i == 2) {
                                                jsin.getContent().size = theActivity.residualJunkSize;
                                            }
                                        }
                                        if (jo.has("checkStatus")) {
                                            jsin.checkStatus = jo.getBoolean("checkStatus");
                                        }
                                        ArrayList<JunkItemNode> items = new ArrayList<>();
                                        if (jo.has("items")) {
                                            JSONArray itemarr = jo.getJSONArray("items");
                                            for (int j = 0; j < itemarr.length(); j++) {
                                                items.add(new JunkItemNode(itemarr.getString(j)));
                                            }
                                        }
                                        // The items are replaced as a whole, so the items parsed
                                        // before this point are all the group holds afterwards.
                                        jsin.setItems(items);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                            }
                            UiHandler.this.sendEmptyMessage(SCAN_FINISH);
                        }
                    }).start();
                    break;
                case SCAN_TIMEOUT:
                    // Fires 40 s after the scan starts unless scanFinish cancelled the timer. It
                    // leaves for the result screen only when no junk total has been seen.
                    if (activityRef.get().cleanJunkSize == 0) {
                        SharedPrefsProvider.getLocalStatShared(activityRef.get()).edit().putLong("junk_clean_quit_result_time", System.currentTimeMillis()).apply();
                        activityRef.get().startActivity(new Intent(activityRef.get(), CleanResultActivity.class));
                        activityRef.get().finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads one package icon on iconExecutor. It does nothing for an empty name or a finishing
     * activity and caches only non-null icons, so a package without an icon is looked up again on
     * the next getAppDrawable call.
     */
    final class PackageIconLoader implements Runnable {

        private String packageName;

        public PackageIconLoader(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public final void run() {
            if (isFinishing() || TextUtils.isEmpty(this.packageName))
                return;
            Drawable icon = BatteryUtils.getPackageIcon(
                    JunkScanActivity.this, this.packageName);
            if (icon != null) {
                iconCache.put(this.packageName, icon);
            }
        }
    }
}
