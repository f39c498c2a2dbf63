/*
 * Shows a memory-boost screen that lists running apps, lets the user check which to stop, then
 * plays a fly-in animation and opens a result screen. onStart repeatedly starts LocalService on a
 * worker thread and posts RefreshRequest until a ServiceReadyEvent arrives, then posts one
 * ScanRequest. Replies arrive through the EventBus handlers, which gather rows into
 * cachedProcessList and copy them into processList in batches, and once more when ResponseCode 2
 * ends the scan. processList is the same list instance ProcessListAdapter holds, so it is changed
 * in place. Checking a row posts PackageInfo2, unchecking posts WhiteListAddEvent, stopping posts
 * TaskInfo, and onBoost posts one TaskInfo with all checked rows.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.service.LocalService;
import com.fentedex.battery.util.fontutil.FontIconDrawable;
import com.fentedex.battery.view.JunkProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.greenrobot.event.EventBus;
import com.androidquery.AQuery;
import unnamed.AppStats;
import unnamed.JunkListModel;
import unnamed.ProcessInfo2;
import unnamed.ProgressEvent;
import unnamed.WhiteListAddEvent;
import unnamed.TaskInfo;
import unnamed.TextWrapper;
import unnamed.ServiceReadyEvent;
import unnamed.RefreshRequest;
import unnamed.PackageInfo2;
import unnamed.MessageHolder;
import unnamed.ResponseCode;
import unnamed.ScanRequest;
import unnamed.ContentHolder;
import unnamed.IconInfo;
import unnamed.FlipAnimationUtil;
import unnamed.TaskManager;
import unnamed.ImageLoader2;
import unnamed.AppConfig;
import unnamed.Analytics;
import unnamed.MemoryUtils;
import unnamed.ListViewUtil;
import unnamed.PriorityListManager;
import unnamed.SharedPrefsProvider;
import unnamed.BatteryUtils;
import unnamed.PopupMenu;
import unnamed.AutoStartItemDialog;
import unnamed.ClipboardCleanDialog;

/**
 * Activity holding the scan flags, several dialogs built once in onCreate and refilled per row,
 * and three Handlers for the scanning text, the autostart dialog and the boost animation. The
 * Handlers use the no-argument constructor during field initialization, so they run on the main
 * looper that creates the activity.
 */
public class MemoryBoostActivity extends BaseActivity {
    private AQuery viewQuery;
    Dialog createWidgetDialog;
    ImageView longClickIcon;
    private PackageRemovedReceiver removeReciever;
    private float memoryScale = 0.0F;
    private Button boostButton;
    Button longClickOkButton;
    TextView longClickTitle;
    public int screenWidth;
    LayoutInflater layoutInflater;
    /**
     * Rows currently shown. onCreate hands this exact list to ProcessListAdapter, so it must only
     * be changed with clear, add and remove; assigning a new list would leave the adapter showing
     * the old one.
     */
    private List<ProcessInfo2> processList = null;
    /**
     * Each accepted scan row is appended here unless mergeProcessMemory folds it into an earlier
     * entry with the same package. processList is refilled from this list every batch and when the
     * scan ends.
     */
    private List<ProcessInfo2> cachedProcessList = null;
    /**
     * Rows added since the last copy into processList; compared with batchSize in
     * onEventMainThread(MessageHolder) to decide when to refresh the list on screen.
     */
    private int pendingUpdateCount = 0;
    private int batchSize = 7;
    ListView processListView;
    int layoutHeight = 470;
    int pendingCount = 0;
    /**
     * Set in onDestroy and cleared in onStart; the service-start loop in onStart stops when it
     * sees this set.
     */
    boolean destroyed = false;
    /**
     * Set once a ScanRequest has been posted, so each run of onStart posts at most one ScanRequest
     * while it stays true. It is also set when ResponseCode 2 arrives.
     */
    boolean scanFinished = false;
    /**
     * True after ResponseCode 2. Until then the boost button shows the animated scanning text and
     * onBoost ignores clicks.
     */
    boolean scanCompleted = false;
    /**
     * Written by onEventAsync on an EventBus background thread and polled by the worker thread
     * started in onStart to end its loop.
     */
    boolean serviceReady = false;
    private ObjectAnimator rotationAnimator;
    private Animation rotation;
    private ProcessListAdapter processAdapter;
    Dialog longClickDialog;
    /**
     * Set by dialogHandler from the autostart result; picks the enable or stop-protect button
     * label and the blocked or situation text in the details dialog.
     */
    boolean autostartDisabled = false;
    /**
     * Sum of getMem() over checked rows as computed by updateSelectedMemory. The long total is
     * passed to the result screen, and the int copy drives the size labels.
     */
    int selectedMemory = 0;
    long selectedMemBytes = 0;
    TaskManager mTaskManager;
    private AppStats latestMessage = null;
    private int eventType = 0;
    PackageManager packageManager;
    Drawable defaultAppIcon;
    Intent pendingIntent = null;
    Intent restartIntent = null;
    ViewGroup contentRoot = null;
    Boolean eventReceived = false;
    AutoStartItemDialog autostartDlg;
    Intent serviceIntent = null;
    /**
     * True only while the process dialog holds a non-null autostart result; the autostart row's
     * click handler acts only then and clears it again.
     */
    boolean autostartLoaded = false;
    /**
     * This flag and restartNotifyPending gate removeStoppedProcesses; both are cleared in
     * onCreate.
     */
    boolean pendingRemoval = false;
    boolean restartNotifyPending = false;
    private int memoryPercentage = 0;
    /**
     * Set by dialogHandler messages 0 and 2; the details dialog's done button closes the dialog
     * only once this is true.
     */
    boolean loadingDone = false;
    /**
     * Ad source order read in onCreate. onBoost consults only its first entry, and onCreate falls
     * back to a single "huawei" entry when the list is null or empty.
     */
    private List<String> priorityList;
    Map<String, List<String>> appInfoMap;
    private PopupMenu menuPopup;
    private View autostartButtonLayout;
    private View forceStopLayout;

    private boolean boostDone = false;

    private PBApplication app = null;

    // two days in milliseconds
    private long intervalMillis = 172800000L;

    /**
     * Maps the RAM percentage animation to an RGB triple. Below 40 the colour is fixed; otherwise
     * the current value is scaled onto a row of AppConfig.coefficientTable, stretching 0..total
     * onto 0..60, 0..90 or 0..120 by band. Example: total 50, percent 25 gives round(60/50*25) =
     * row 30, and percent 50 gives row 60. loadRam animates percent from 0 to total, so the row
     * index stays in 0..120.
     */
    public static int[] getGradientColor(int total, int percent) {

        int red = 0;
        int green = 0;
        int blue = 0;

        if (total < 40) {
            red = 60;
            green = 130;
            blue = 220;
        } else if (total < 60) {
            red = AppConfig.coefficientTable[Math.round((60f / total) * percent)][0];
            green = AppConfig.coefficientTable[Math.round((60f / total) * percent)][1];
            blue = AppConfig.coefficientTable[Math.round((60f / total) * percent)][2];

        } else if (total < 90) {
            red = AppConfig.coefficientTable[Math.round((90f / total) * percent)][0];
            green = AppConfig.coefficientTable[Math.round((90f / total) * percent)][1];
            blue = AppConfig.coefficientTable[Math.round((90f / total) * percent)][2];
        } else {
            red = AppConfig.coefficientTable[Math.round((120f / total) * percent)][0];
            green = AppConfig.coefficientTable[Math.round((120f / total) * percent)][1];
            blue = AppConfig.coefficientTable[Math.round((120f / total) * percent)][2];
        }
        return (new int[] { red, green, blue });
    }

    /**
     * Loads the package icon at 36dp through ImageLoader2 with gallery_default as placeholder;
     * used by the list rows and by every dialog that shows an app.
     */
    protected void setAppIcon(String packageName, ImageView icon) {

        ImageLoader2.getInstance().loadAppIcon(this, packageName, BatteryUtils.dpToPx(this, 36),
                R.drawable.gallery_default, icon);
    }

    /**
     * Opens the row dialog with the default confirm message; ProcessListAdapter.remove(int) calls
     * the two-argument form with a different message for unchecked rows.
     */
    protected void showProcessDialog(int position) {
        showProcessDialog(position, getResources().getString(R.string.bt_dialog_confirm_msg_for_onclick));
    }

    /**
     * Fills and shows the shared process dialog for one row, or the clipboard dialog for the
     * pinned clipboard row. All listeners capture position, so they act on whatever row sits at
     * that index when clicked.
     */
    protected void showProcessDialog(final int position, String processMsg) {
        // Out-of-range positions do nothing; the check guards the getItem and get calls that
        // follow.
        if (position < 0 || position >= processList.size()) {
            return;
        }

        final ProcessInfo2 tempPrcInfo = processAdapter.getItem(position);
        // The pinned clipboard row gets its own dialog whose listener clears the clipboard and
        // removes the row; process rows use processDialog below.
        if (tempPrcInfo.pinned) {
            ClipboardCleanDialog dg = new ClipboardCleanDialog(this, position, tempPrcInfo);
            dg.setListener(clipboardCleanListener);

            if (!this.isFinishing()) {
                dg.show();
            }
        } else {
            processDialogMessage.setText(processMsg);
            setAppIcon(processList.get(position).pkgName, processDialogIcon);
            processDialogTitle.setText(processList.get(position).getName());
            processDialogRamValue.setText(processList.get(position).getMemString());

            // The dialog views are reused, and a previous system row may have hidden
            // forceStopLayout, so the force-stop controls are made visible again on each open.
            forceStopLayout.setVisibility(View.VISIBLE);
            forceStopText.setVisibility(View.VISIBLE);
            forceStopIcon.setVisibility(View.VISIBLE);

            // autostartDlg is built here and replaced by dialogHandler case 1 once the lookup
            // answers.
            autostartDlg = new AutoStartItemDialog(this, tempPrcInfo);
            autostartSettingsView.setVisibility(View.VISIBLE);
            autostartTextView.setText(R.string.process_checking_autostart);
            autostartTextView.setTextColor(getResources().getColor(R.color.theme_color));

            // The lookup runs off the main thread and answers only through dialogHandler message
            // 1: the row when its package is a key of appInfoMap, otherwise null via
            // notifyNoAutostart. dialogHandler ignores the answer if processDialog has closed by
            // then.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // reports the autostart state of the package back to the dialog
                    if (appInfoMap != null && appInfoMap.containsKey(tempPrcInfo.pkgName)) {
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = tempPrcInfo;
                        dialogHandler.sendMessage(message);
                    } else {
                        notifyNoAutostart();
                    }
                }
            }).start();

            setAppIcon(processList.get(position).pkgName, autostartAppIcon);
            autostartAppTitle.setText(processList.get(position).getName());
            // Closes the details dialog, shows autostartDlg, then starts two threads whose
            // messages 0 and 2 each set loadingDone and dismiss autostartDlg.
            autostartBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    autostartDetailsDialog.dismiss();
                    showAutostartDialog();
                    startAutostartTasks();
                }
            });
            autostartDetailsView.findViewById(R.id.btn_autostart_cancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    autostartDetailsDialog.dismiss();
                }
            });
            // onEventMainThread(MessageHolder) gives uid DESCENDING to rows whose message was
            // flagged isSystem, so those rows lose the force-stop block.
            if (tempPrcInfo.uid == ProcessInfo2.SortOrder.DESCENDING) {
                forceStopLayout.setVisibility(View.GONE);
            }

            // The label follows the row's checked state. Both the icon and the text toggle it
            // through addWhiteList, which also moves checked rows to the top.
            if (tempPrcInfo.checked) {
                addWhiteText.setText(getResources().getString(R.string.tv_dialog_add_white));
            } else {
                addWhiteText.setText(getResources().getString(R.string.tv_dialog_remove_white));
            }

            // Do not kill the input method service
            if (isInputMethodPackage(processList.get(position).getPkgName(), getApplicationContext())) {
                // For an input-method package both force-stop views are made unclickable and the
                // text dimmed to text_level20; other packages get text_level50 and
                // forceStopListener on both views.
                forceStopText.setClickable(false);
                forceStopIcon.setClickable(false);
                forceStopText.setTextColor(getResources().getColor(R.color.text_level20));
            } else {
                forceStopText.setTextColor(getResources().getColor(R.color.text_level50));
                forceStopText.setOnClickListener(forceStopListener);
                forceStopIcon.setOnClickListener(forceStopListener);
            }

            addWhiteIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // addWhiteList flips the checked flag, posts the matching bus event and
                    // reorders processList; the dialog is dismissed right after.
                    processAdapter.addWhiteList(position);
                    processAdapter.notifyDataSetChanged();
                    processDialog.dismiss();
                }
            });

            addWhiteText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    processAdapter.addWhiteList(position);
                    processAdapter.notifyDataSetChanged();
                    processDialog.dismiss();
                }
            });

            processDialogOkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Bounds are checked again because the list can change between opening the
                    // dialog and the click, for example through the package-removed receiver.
                    if (position >= 0 && position < processList.size()) {
                        // remove(ProcessInfo2) posts TaskInfo(id, 0) for a process row or clears
                        // the clipboard for the pinned row. The list height, selected memory,
                        // button label and app count are then refreshed, in that order, from the
                        // shortened list.
                        processAdapter.remove(processList.get(position));
                        processAdapter.notifyDataSetChanged();
                        new ListViewUtil().setListViewHeightBasedOnChildren(processListView);

                        processDialog.dismiss();
                        updateSelectedMemory();
                        updateBoostButton();
                        updateProcessCount();
                    }
                }
            });

            processDialogCancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    processDialog.dismiss();
                }
            });

            // show is skipped while finishing and wrapped in try, since showing a dialog for a
            // window that is going away can throw.
            if (!this.isFinishing()) {
                try {
                    processDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Acts only once dialogHandler has stored a result. It closes the process dialog,
            // switches the details dialog to its single done button, and picks the blocked or
            // situation text from autostartDisabled.
            autostartSettingsView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (autostartLoaded) {
                        autostartLoaded = false;

                        processDialog.dismiss();

                        autostartButtonLayout.setVisibility(View.GONE);
                        autostartDone.setVisibility(View.VISIBLE);
                        autostartSituationText.setVisibility(View.GONE);
                        if (autostartDisabled) {
                            autostartCountText.setText(R.string.process_autostart_blocked);
                        } else {
                            autostartCountText.setText(R.string.process_autostart_situation);

                        }
                        if (!isFinishing()) {
                            autostartDetailsDialog.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Collects the package names of all installed input methods into a set and checks pkgName
     * against it. With no InputMethodManager, or an empty method list, the result is false.
     */
    private static boolean isInputMethodPackage(String pkgName, Context context) {
        boolean bRet = false;
        InputMethodManager im =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            List<InputMethodInfo> list = im.getInputMethodList();
            Set<String> packageList = new HashSet<String>();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    packageList.add(list.get(i).getPackageName());
                }
            }
            if (packageList.contains(pkgName)) {
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Force-stop reuses the OK button's click path, so stopping a process also removes its row and
     * refreshes the totals and count.
     */
    private View.OnClickListener forceStopListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // stops the process shown in the dialog
            processDialogOkButton.performClick();
        }
    };

    /**
     * Adds process2's memory onto the first cached entry with the same package name and rebuilds
     * that entry's label. It returns true so the caller drops the duplicate, and false when no
     * entry matches so the caller appends it. Example: two entries of 614400 bytes make 1228800;
     * that is above the MB threshold, 1228800/1048576 = 1.171875, which rounds to 117 hundredths
     * and gives "1.17MB".
     */
    private boolean mergeProcessMemory(ProcessInfo2 process2) {
        for (final ProcessInfo2 temp : cachedProcessList) {
            if (temp.pkgName.equals(process2.pkgName)) {
                temp.setMem(temp.getMem() + process2.getMem());

                double mem = (float) temp.getMem();
                // Values above about one MiB are labelled in MB, the rest in KB, each rounded to
                // two decimals by dividing by 0.01, rounding and multiplying back; e.g. 512000
                // bytes gives "500.0KB".
                if (mem > 1.0485E06) {
                    temp.setMemString((float) (((float) Math.round(mem / 1.048576E06 / 0.01)) * 0.01)
                            + "MB");
                } else {
                    temp.setMemString((float) (((float) Math.round(mem / (1024) / 0.01)) * 0.01) + "KB");
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Stable partition of processList into checked rows first, then unchecked, keeping order
     * inside each group: [A, B*, C, D*] with * checked becomes [B, D, A, C]. The result is copied
     * back into the same list instance the adapter reads.
     */
    private void moveWhitelistedToTop() {
        List<ProcessInfo2> newListSorted = new ArrayList<>();
        for (ProcessInfo2 item : processList) {
            if (item.checked) {
                newListSorted.add(item);
            }
        }
        for (ProcessInfo2 item : processList) {
            if (!item.checked) {
                newListSorted.add(item);
            }
        }
        processList.clear();
        processList.addAll(newListSorted);

        processAdapter.notifyDataSetChanged();
    }

    /**
     * The long-press dialog only toggles the row's checked state through addWhiteList; its button
     * label follows the current state.
     */
    protected void showProcessLongDialog(final int position) {
        if (position < 0 || position >= processList.size()) {
            return;
        }

        setAppIcon(processList.get(position).pkgName, longClickIcon);
        longClickTitle.setText(processList.get(position).getName());

        if (processList.get(position).checked) {
            longClickOkButton.setText(getResources().getString(R.string.tv_dialog_add_white));
        } else {
            longClickOkButton.setText(getResources().getString(R.string.tv_dialog_remove_white));
        }
        longClickOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                processAdapter.addWhiteList(position);
                processAdapter.notifyDataSetChanged();
                longClickDialog.dismiss();
            }
        });
        if (!isFinishing()) {
            try {
                longClickDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The count includes the clipboard row whenever one is in processList.
     */
    private void updateProcessCount() {
        if (processList != null) {
            runningCountText.setText(processList.size() + " Apps");
        }
    }

    /**
     * Rebuilds both totals from scratch over checked rows, so callers need not track changes, then
     * updates the size and unit texts through createBitmapByLayout. Example: checked rows of 300
     * and 200 give 500. A checked clipboard row contributes its text length, set as its mem in
     * onEventMainThread(ResponseCode).
     */
    private void updateSelectedMemory() {

        selectedMemory = 0;
        selectedMemBytes = 0;

        for (ProcessInfo2 item : processList) {
            if (!item.checked) {
                continue;
            }

            selectedMemBytes += item.getMem();
        }
        selectedMemory = Math.round(selectedMemBytes);
        createBitmapByLayout(selectedMemory);
    }

    /**
     * Before the scan ends it shows the scanning text and queues one scanAnimHandler tick per
     * call. Afterwards it shows the boost label, adding the formatted size and unit when something
     * is selected.
     */
    private void updateBoostButton() {

        if (scanCompleted) {
            if (selectedMemory > 0) {
                boostButton.setText(getResources().getString(R.string.bt_task_boost) + " " + BatteryUtils.formatSize(selectedMemory)
                        + BatteryUtils.getUnitString(selectedMemory));
            } else {
                boostButton.setText(getResources().getString(R.string.bt_task_boost));
            }
        } else {
            boostButton.setText(getResources().getString(R.string.scanning));
            scanAnimHandler.sendEmptyMessageDelayed(scanMessageWhat, scanAnimDelay);
        }
    }

    /**
     * Removes a process that is no longer running from the process list
     */
    private synchronized void removeStoppedProcesses() {
        // Does nothing unless processList exists and one of the two flags is set.
        if (processList == null || (!pendingRemoval && !restartNotifyPending)) {
            return;
        }

        // remove the first process that is no longer running
        Iterator<ProcessInfo2> iter = processList.iterator();
        while (iter.hasNext()) {
            ProcessInfo2 prc = iter.next();
            // A row counts as stopped when TaskManager finds its package neither among running
            // processes nor among running services. Only that first match is removed before the
            // loop breaks.
            if (!mTaskManager.isInRunningProcessList(prc.pkgName) && !mTaskManager.isInRunningService(prc.pkgName)) {
                // removed from UI list
                iter.remove();
                processAdapter.notifyDataSetChanged();

                try {
                    // When the screen was opened from the restart notification and the removed
                    // package matches the "auto_pkg" extra, the restart banner is hidden. The flag
                    // is cleared for any removal on that path, and exceptions are ignored.
                    if (getIntent().hasExtra("fromRestartServiceNotify")) {
                        String autoPkg = getIntent().getStringExtra("auto_pkg");
                        if (!TextUtils.isEmpty(autoPkg)) {
                            if (autoPkg.equals(prc.pkgName)) {
                                findViewById(R.id.ll_restartPro).setVisibility(View.GONE);
                            }
                        }
                        restartNotifyPending = false;
                    }
                } catch (Exception e) {

                }
                break;
            }
        }

        new ListViewUtil().setListViewHeightBasedOnChildren(processListView);
        pendingRemoval = false;
    }

    /**
     * Message code, step counter and 500 ms delay for the scanning dots. The step cycles the
     * suffix by step % 3: steps 0, 1, 2, 3 show one, two, three, then one dot again.
     */
    private int scanMessageWhat = 12;
    private int scanAnimStep = 0;
    private int scanAnimDelay = 500;
    private Handler scanAnimHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ticks arriving after finish are dropped, which ends the loop.
            if (isFinishing()) {
                return;
            }
            if (msg.what == scanMessageWhat) {
                if (!scanCompleted) {
                    if (scanAnimStep % 3 == 0) {
                        boostButton.setText(getResources().getString(R.string.scanning) + ".");
                    } else if (scanAnimStep % 3 == 1) {
                        boostButton.setText(getResources().getString(R.string.scanning) + "..");
                    } else if (scanAnimStep % 3 == 2) {
                        boostButton.setText(getResources().getString(R.string.scanning) + "...");
                    }
                } else {
                    // Once the scan has completed the chain stops rescheduling and resets the step
                    // for the next run.
                    scanAnimStep = 0;
                    return;
                }
                scanAnimStep++;
                scanAnimHandler.sendEmptyMessageDelayed(scanMessageWhat, scanAnimDelay);
            }
        }
    };

    /**
     * For a process row the clipboard is cleared, then remove(position) removes the row; because
     * that row is pinned, remove also clears the clipboard again before deleting it from
     * processList. The ContentHolder overload does nothing here.
     */
    ClipboardCleanDialog.ClipboardCleanListener clipboardCleanListener =
            new ClipboardCleanDialog.ClipboardCleanListener() {

                @Override
                public void onClipboardClean(int position, ProcessInfo2 appInfo) {

                    clearclip();

                    processAdapter.remove(position);
                    processAdapter.notifyDataSetChanged();
                    new ListViewUtil().setListViewHeightBasedOnChildren(processListView);
                }

                @Override
                public void onClipboardClean(int position, ContentHolder<JunkListModel> appInfo) {

                }
            };

    /**
     * Main-thread receiver for the autostart work: messages 0 and 2 set loadingDone and dismiss
     * autostartDlg, and message 1 carries the lookup result. Exceptions inside are swallowed.
     */
    Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            try {

                switch (msg.what) {

                    case 0:
                        loadingDone = true;
                        if (!isFinishing()) {
                            autostartDlg.dismiss();
                        }
                        break;
                    case 1:

                        // The result is applied only while processDialog is still showing. A null
                        // result shows the no-autostart text and leaves autostartLoaded false, so
                        // the autostart row stays inert.
                        if (processDialog.isShowing()) {

                            ProcessInfo2 prc = (ProcessInfo2) msg.obj;
                            autostartLoaded = true;
                            if (prc == null) {
                                autostartTextView.setText(R.string.no_autostart_process);
                                autostartTextView.setTextColor(getResources().getColor(R.color.gray));
                                autostartLoaded = false;
                            } else {
                                // prc.system picks the labels: true gives the autostart text and
                                // the stop-protect button, false sets autostartDisabled and gives
                                // the enable button.
                                if (prc.system) {
                                    autostartDisabled = false;
                                    autostartTextView.setText(R.string.process_autostart);
                                } else {
                                    autostartDisabled = true;
                                    autostartTextView.setText(R.string.process_not_autostart);
                                }
                                autostartTextView.setTextColor(getResources().getColor(R.color.theme_color));
                                autostartCountText.setText(R.string.process_autostart_situation);
                                try {
                                    autostartDlg = new AutoStartItemDialog(MemoryBoostActivity.this, prc);

                                    if (autostartDisabled) {
                                        autostartBtn.setText(getResources().getString(R.string.enable));
                                    } else {
                                        autostartBtn.setText(getResources().getString(R.string.stop_protect));
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        break;
                    case 2:
                        loadingDone = true;
                        if (!isFinishing()) {
                            autostartDlg.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Tells the process dialog that the package has no autostart entry.
     */
    private void notifyNoAutostart() {
        // Message code 1 with a null object takes the null branch of dialogHandler case 1.
        Message message = Message.obtain();
        message.what = 1;
        message.obj = null;
        dialogHandler.sendMessage(message);
    }

    private void startAutostartTasks() {
        // both tasks report back through dialogHandler
        new Thread(new Runnable() {

            @Override
            public void run() {
                dialogHandler.sendEmptyMessage(0);
            }
        }).start();
        // Each thread only posts its message, so 0 and 2 can arrive in either order; both set
        // loadingDone and dismiss autostartDlg.
        new Thread(new Runnable() {

            @Override
            public void run() {
                dialogHandler.sendEmptyMessage(2);
            }
        }).start();
    }

    /**
     * Shows autostartDlg unless the activity is finishing, ignoring any exception from the window.
     */
    private void showAutostartDialog() {
        if (!isFinishing()) {
            try {
                autostartDlg.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    List<Drawable> drawableList;

    private ImageView rotationInnerIcon;

    private ImageView rotationOuterIcon;

    private RelativeLayout rotationBgLayout;

    /**
     * Hides the scroll view, shows the rotation background, spins the inner icon two full turns
     * per 3000 ms with 20 repeats, and starts the outer animation. It then collects the package
     * names of checked rows into boostPackages and schedules the first icon through
     * boostAnimHandler.
     */
    private void startBoostAnimation() {

        drawableList = new ArrayList<Drawable>();
        Drawable d = null;
        d = getResources().getDrawable(R.drawable.settings_app_screentimeout_1min);

        drawableList.add(d);

        rotationInnerIcon = (ImageView) findViewById(R.id.rotation_inner_iv);
        rotationOuterIcon = (ImageView) findViewById(R.id.rotation_outer_iv);
        rotationBgLayout = (RelativeLayout) findViewById(R.id.rotation_bg_r1);
        findViewById(R.id.rotation_bg_r0).setVisibility(View.VISIBLE);

        findViewById(R.id.sv_scroll).setVisibility(View.GONE);

        rotationAnimator = ObjectAnimator.ofFloat(rotationInnerIcon, "rotation", 0.0F, 360 * 2.0F);

        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setDuration(3000);
        rotationAnimator.setRepeatCount(20);
        rotationAnimator.setRepeatMode(-1);
        rotationAnimator.start();
        rotation = AnimationUtils.loadAnimation(this, R.anim.shortcut_quicksaving_outer_img);
        LinearInterpolator lin = new LinearInterpolator();
        rotation.setInterpolator(lin);
        rotationOuterIcon.setAnimation(rotation);

        boostPackages = new ArrayList<String>();
        for (ProcessInfo2 p2 : processList) {
            if (p2.checked) {
                boostPackages.add(p2.pkgName);
            }
        }

        long delaytime = 1000;

        // fewer icons get a longer start delay, many icons a faster animation
        if (boostPackages.size() < 8) {
            // The start delay grows as fewer packages are checked: 3 packages give 1000 + 5 * 500
            // = 3500 ms, 8 to 20 give 1000 ms. More than 20 also keep 1000 ms but shorten each
            // icon to 350 ms.
            delaytime = delaytime + (8 - boostPackages.size()) * 500;
        } else if (boostPackages.size() > 20) {
            boostAnimDuration = 350;
        }

        boostAnimHandler.sendEmptyMessageDelayed(1, delaytime);
    }

    /**
     * Length of one icon's flight; the next icon starts 100 ms before it ends, and the finish
     * message waits three of them.
     */
    private long boostAnimDuration = 500;
    private int boostIconIndex = 0;
    private ArrayList<String> boostPackages = null;
    /**
     * Message 1 adds one icon and reschedules itself until every package has been shown. Message
     * 999 ends the animation and moves to the result screen. Messages arriving after finish are
     * ignored.
     */
    private Handler boostAnimHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            try {
                switch (msg.what) {
                    case 1:

                        // Returns without rescheduling once boostIconIndex has passed the last
                        // package.
                        if (boostIconIndex >= boostPackages.size()) {

                            return;
                        }
                        if (boostIconIndex < boostPackages.size()) {

                            Drawable drawable =
                                    BatteryUtils.getPackageIcon(MemoryBoostActivity.this, boostPackages.get(boostIconIndex));

                            ImageView ima = new ImageView(MemoryBoostActivity.this);

                            // Each icon is 40dp square and is added to rotationBgLayout before it
                            // is animated.
                            int pharWith = BatteryUtils.dpToPx(MemoryBoostActivity.this, 40);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pharWith, pharWith);
                            ima.setLayoutParams(params);
                            ima.setImageDrawable(drawable);

                            rotationBgLayout.addView(ima);

                            // Half of 160dp in pixels; the circle's centre sits at (radius,
                            // radius) in the layout.
                            float radius = BatteryUtils.dpToPx(MemoryBoostActivity.this, 160) / 2.0F;

                            // icons fly in from a random point on the circle towards its center
                            double sin = Math.random();
                            // Math.random() picks a fraction of a full turn for the start point.
                            // 0.25 gives angle pi/2 and start (0, radius); 0.5 gives (radius, 2 *
                            // radius). Each icon then moves to (radius, radius) while fading from
                            // alpha 1 to 0.
                            float fx = radius - (float) (radius * Math.sin(sin * (2 * Math.PI)));
                            float fy = radius - (float) (radius * Math.cos(sin * (2 * Math.PI)));

                            ObjectAnimator oaImaX =
                                    ObjectAnimator.ofFloat(ima, "translationX", fx, radius);

                            ObjectAnimator oaImaY =
                                    ObjectAnimator.ofFloat(ima, "translationY", fy, radius);

                            ObjectAnimator oALayout =
                                    ObjectAnimator.ofFloat(ima, "alpha", 1, 0);

                            AnimatorSet bouncerAnimatoset = new AnimatorSet();

                            bouncerAnimatoset.play(oaImaX).with(oaImaY).with(oALayout);

                            bouncerAnimatoset.setDuration(boostAnimDuration);
                            // When an icon's animation ends the child at index 1 of
                            // rotationBgLayout is removed; exceptions are ignored.
                            bouncerAnimatoset.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    try {
                                        rotationBgLayout.removeView(rotationBgLayout.getChildAt(1));

                                    } catch (Exception e) {
                                    }
                                }
                            });
                            bouncerAnimatoset.start();
                            boostIconIndex++;
                            // After the last icon the finish message waits three icon durations,
                            // 1500 ms by default. Otherwise the next icon follows after the
                            // duration minus 100 ms: 400 ms, or 250 ms with more than 20 packages.
                            if (boostIconIndex == boostPackages.size()) {
                                boostAnimHandler.sendEmptyMessageDelayed(999, boostAnimDuration * 3);

                            } else {
                                boostAnimHandler.sendEmptyMessageDelayed(1, boostAnimDuration - 100);
                            }
                        }

                        break;
                    case 999:
                        // Stops both rotations, opens MemoryBoostResultActivity with
                        // selectedMemBytes as "boostResult" and CLEAR_TOP, then finishes this
                        // screen.
                        rotationAnimator.cancel();
                        rotation.cancel();
                        Intent actIntent =
                                new Intent(MemoryBoostActivity.this,
                                        MemoryBoostResultActivity.class);
                        actIntent.putExtra("boostResult", selectedMemBytes);
                        actIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(actIntent);

                        finish();
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    NativeAdLoader nativeAdLoader;
    NativeAd nativeAd;

    /**
     * Builds an HMS NativeAdLoader and requests one ad. On load, if the activity is not finishing,
     * it keeps the ad in nativeAd and hands it to PBApplication through setHuaweiNativeAd; this
     * screen does not display it.
     */
    private void loadHuaweiAd() {
        nativeAdLoader = new NativeAdLoader.Builder(this, "YOUR_AD_SLOT_ID")

                .setNativeAdLoadedListener(new NativeAd.NativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {

                        Log.d("HUAWEI_AD", "onNativeAdLoaded: ");
                        if (!isFinishing()) {
                            MemoryBoostActivity.this.nativeAd = nativeAd;

                            PBApplication app = (PBApplication) getApplication();

                            app.setHuaweiNativeAd(nativeAd);
                        }
                    }

                }).build();

        nativeAdLoader.loadAd(new AdParam.Builder().build());

    }

    /**
     * Computes used RAM as (total - available) / total, sets the "used / total" hint and the bar's
     * total, then animates the percentage. Example: 4 GiB total and 1 GiB available give 0.75, so
     * memoryPercentage is 75.
     */
    public void loadRam() {
        double usedRatio = (float) (MemoryUtils.getTotalMemory(app) - MemoryUtils.getAvailMemory(this))
                / MemoryUtils.getTotalMemory(app);
        memoryPercentage = (int) Math.round(usedRatio * 1.0 * 100.0);
        String total = BatteryUtils.valueToDiskSize(MemoryUtils.getTotalMemory(app));
        String used = BatteryUtils.valueToDiskSize(MemoryUtils.getTotalMemory(app) - MemoryUtils.getAvailMemory(this));
        memoryHintText.setText(used + " / " + total);
        memoryProgressBar.setTotalProgress(memoryPercentage);
        // Posted to the main looper. Over 2000 ms, linear, each frame updates the percent text,
        // its colour from getGradientColor(memoryPercentage, value), the memory size text colour
        // and the progress bar colour.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                ValueAnimator animator = ValueAnimator.ofInt(0, memoryPercentage);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        ramPercentText.setText(String.format(getString(R.string.percent_s), String.valueOf(value)));
                        int[] gradientColor = getGradientColor(memoryPercentage, value);
                        ramPercentText.setTextColor(Color.rgb(gradientColor[0], gradientColor[1], gradientColor[2]));
                        ((TextView) ramToBeCleanView.findViewById(R.id.memory_size_text))
                                .setTextColor(Color.rgb(gradientColor[0], gradientColor[1], gradientColor[2]));
                        memoryProgressBar.setProgressColor(gradientColor);
                    }
                });
                // All four listener callbacks are empty.
                animator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                });
                animator.setDuration(2000);
                animator.setInterpolator(new LinearInterpolator());
                animator.start();
            }
        });
    }

    /**
     * Bound to the boost button and ignored until the scan completes. It refuses an empty
     * selection, may start an ad load, collects the rows to stop, writes usage stats, starts the
     * animation and posts the stop request.
     */
    public void onBoost(View v) {
        if (scanCompleted) {
            try {
                // With no checked memory a short toast asks the user to select something and
                // nothing else happens.
                if (selectedMemBytes == 0) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.select_one), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
            } catch (Exception e) {

            }

            // Only the first priorityList entry is read. Any value other than "none"
            // (case-insensitive) loads an ad, including the "huawei" fallback used when reading
            // the entry throws.
            priorityIndex = 0;
            int i = priorityIndex;

            try {
                if (i < priorityList.size()) {
                    String type;
                    try {
                        type = priorityList.get(i);

                    } catch (Exception e) {
                        type = "huawei";
                    }
                    if ("huawei".equalsIgnoreCase(type)) {
                        loadHuaweiAd();
                    } else {
                        if (!"none".equalsIgnoreCase(type)) {
                            loadHuaweiAd();
                        }
                    }
                }
            } catch (Exception e) {

            }

            // Checked process rows go into the TaskInfo list; a checked clipboard row clears the
            // clipboard instead and is left out.
            List<ProcessInfo2> checkedList = new ArrayList<ProcessInfo2>();

            for (int i2 = 0; i2 < processList.size(); i2++) {
                if (processList.get(i2).checked) {

                    if (!processList.get(i2).pinned) {
                        checkedList.add(processList.get(i2));
                    } else {
                        clearclip();
                    }
                }
            }

            // Three timestamps and the show_dialog_number counter are written to the local stats
            // preferences with commit, which writes synchronously.
            SharedPreferences.Editor edit = SharedPrefsProvider.getLocalStatShared(this).edit();
            edit.putLong("lasttime_mem_boost", System.currentTimeMillis());
            edit.commit();
            localStatPrefs.edit()
                    .putInt("show_dialog_number", localStatPrefs.getInt("show_dialog_number", 0) + 1)
                    .commit();

            startBoostAnimation();
            SharedPrefsProvider.getLocalStatShared(this).edit()
                    .putLong("memory_boost_quit_result_time", System.currentTimeMillis()).commit();

            SharedPrefsProvider.getLocalStatShared(this).edit()
                    .putLong("action_memory_boost_time", System.currentTimeMillis()).commit();

            // Type 1 carries the whole checked list; single-row stops elsewhere post TaskInfo with
            // an id and type 0.
            EventBus.getDefault().post(new TaskInfo(checkedList, 1));

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the layout, the process, autostart-details, long-click and create-widget dialogs, and
     * the adapter, all once. It registers the package-removed receiver and EventBus, starts the
     * RAM animation and scanning text, sets up the restart banner and loads the ad priority list.
     * processList must exist before the adapter is created, since the adapter keeps that
     * reference.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records an analytics event tagged with the "click_from" extra, which may be null.
        String click_from = getIntent().getStringExtra("click_from");
        Analytics.flurryFunction("内存清理", click_from);
        app = (PBApplication) getApplication();

        setContentView(R.layout.activity_memboost);

        processList = new ArrayList<ProcessInfo2>();
        cachedProcessList = new ArrayList<ProcessInfo2>();

        localStatPrefs = SharedPrefsProvider.getLocalStatShared(this);
        // Marks in the local stats preferences that a memory boost screen has been opened.
        localStatPrefs.edit().putBoolean("alreadyMemBoost", true).apply();
        long actionMemoryBoostTime =
                SharedPrefsProvider.getLocalStatShared(this).getLong("action_memory_boost_time", 0);
        long current = System.currentTimeMillis();

        viewQuery = new AQuery(this);
        // AQuery binds clicks by method name, so onReturn, onBoost and onShowMenu must stay public
        // with a single View parameter.
        viewQuery.id(R.id.imgReturn).clicked(this, "onReturn")
                .image(FontIconDrawable.inflate(this, R.xml.back_icon));
        viewQuery.id(R.id.bt_boost).clicked(this, "onBoost");
        viewQuery.id(R.id.imgMenu).clicked(this, "onShowMenu");

        BatteryUtils.setSvg((ImageView) findViewById(R.id.font_icon_more),
                this, R.xml.more_icon, 24.0F);
        FontIconDrawable batteryLevelTipDrawable =
                FontIconDrawable.inflate(this, R.xml.apk_icon);
        viewQuery.id(R.id.font_common_icon).image(batteryLevelTipDrawable);

        pendingRemoval = false;
        restartNotifyPending = false;

        memoryProgressBar = (JunkProgressBar) findViewById(R.id.memory_used_progress);
        memoryHintText = (TextView) findViewById(R.id.memory_progress_hint);

        List<IconInfo> list0 = new ArrayList<IconInfo>();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        IconInfo info0 = new IconInfo();
        info0.setName(getString(R.string.task));
        list0.add(info0);
        IconInfo info1 = new IconInfo();
        info1.setName(getString(R.string.create_widget_title));
        list0.add(info1);
        IconInfo info2 = new IconInfo();
        info2.setName(getString(R.string.card_shortcut_title));
        list0.add(info2);

        // A three-item popup menu; only index 1 does anything, showing createWidgetDialog with its
        // title set.
        menuPopup = new PopupMenu(this, list0);
        menuPopup.setOnItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public void onItemClick(int index) {
                switch (index) {
                    case 0:
                        break;

                    case 1:// widget
                        createWidgetTitle.setText(getResources().getString(R.string.create_widget_title));
                        StringBuilder builder = new StringBuilder();

                        if (!isFinishing()) {

                            createWidgetDialog.show();
                        }
                        break;

                    case 2:// shortcut

                        break;

                    default:
                        break;
                }

            }
        });

        defaultAppIcon = this.getResources().getDrawable(android.R.drawable.sym_def_app_icon);

        contentRoot =
                (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        boostButton = (Button) findViewById(R.id.bt_boost);
        // Kept disabled until ResponseCode 2 enables it.
        boostButton.setEnabled(false);

        mTaskManager = new TaskManager(this);
        runningCountText = (TextView) findViewById(R.id.tv_runningProcessCount);
        loadingProcessText = (TextView) findViewById(R.id.tv_loadingProcessView);
        viewFlipper =
                (ViewFlipper) ((RelativeLayout) findViewById(R.id.rv_viewFlipper))
                        .findViewById(R.id.viewFlipper);
        ramToBeCleanView = findViewById(R.id.iv_ramToBeClean);
        ramPercentText = (TextView) findViewById(R.id.iv_ramPercentage);
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Runs on the still-empty list so the size label starts at zero.
        updateSelectedMemory();

        /* Process dialog button */
        View dialogView = layoutInflater.inflate(R.layout.process_dialog, null);
        // processDialog is built once here; showProcessDialog fills its views and rebinds its
        // buttons for each row.
        processDialog = new Dialog(this, R.style.ProcessCleanDialog);

        processDialog.setContentView(dialogView);
        processDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        processDialogOkButton =
                (Button) dialogView.findViewById(R.id.bt_process_dg_ok);
        processDialogCancelButton =
                (Button) dialogView.findViewById(R.id.bt_process_dg_cancel);
        processDialogIcon =
                (ImageView) dialogView.findViewById(R.id.iv_process_dg_icon);
        processDialogTitle =
                (TextView) dialogView.findViewById(R.id.tv_process_dg_title);
        processDialogMessage =
                (TextView) dialogView.findViewById(R.id.tv_process_dg_message);
        processDialogRamValue =
                (TextView) dialogView.findViewById(R.id.tv_process_dg_ram_value);
        uninstallIcon = (ImageView) dialogView.findViewById(R.id.iv_process_uninstall_icon);
        addWhiteIcon = (ImageView) dialogView.findViewById(R.id.iv_process_add_white_icon);
        try {
            addWhiteIcon.setBackgroundDrawable(FontIconDrawable.inflate(this,
                    R.xml.add_icon));
        } catch (Exception e) {

        }

        forceStopIcon = (ImageView) dialogView.findViewById(R.id.iv_process_force_stop_icon);
        try {
            forceStopIcon.setBackgroundDrawable(FontIconDrawable.inflate(this,
                    R.xml.force_stop_icon));
        } catch (Exception e) {

        }
        forceStopLayout = dialogView.findViewById(R.id.force_stop_layout);
        addWhiteText = (TextView) dialogView.findViewById(R.id.tv_process_dg_add_white);

        forceStopText = (TextView) dialogView.findViewById(R.id.tv_process_dg_force_stop);

        autostartSettingsView = dialogView.findViewById(R.id.autostartsettings);
        autostartIconView = (ImageView) dialogView.findViewById(R.id.autoImg);

        try {
            autostartIconView.setBackgroundDrawable(FontIconDrawable.inflate(this,
                    R.xml.charging_battery_icon));
        } catch (Exception e) {

        }
        autostartTextView = (TextView) dialogView.findViewById(R.id.autoTxt);

        uninstallIcon.setImageDrawable(FontIconDrawable.inflate(this, R.xml.uninstall_icon));
        autostartDetailsView =
                View.inflate(this, R.layout.dialog_process_autostarts_details, null);

        autostartDetailsDialog = new Dialog(this, R.style.ProcessCleanDialog);
        autostartDetailsDialog.setContentView(autostartDetailsView);
        autostartDetailsDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        autostartAppIcon =
                (ImageView) autostartDetailsView.findViewById(R.id.img_process_dg_icon);

        autostartAppTitle =
                (TextView) autostartDetailsView.findViewById(R.id.txt_process_dg_title);
        autostartCountText = (TextView) autostartDetailsView.findViewById(R.id.txt_countAutoStart);

        autostartSituationText = (TextView) autostartDetailsView.findViewById(R.id.txt_autostart_situation);
        autostartBtn = (Button) autostartDetailsView.findViewById(R.id.btn_autostart_disable);

        autostartDone = (Button) autostartDetailsView.findViewById(R.id.btn_confirm_autostart);
        autostartButtonLayout =
                autostartDetailsView.findViewById(R.id.btn_bottom_layout);

        // autostartDisabled is still false here, so this sets the stop-protect label and the
        // situation text.
        if (autostartDisabled) {
            autostartBtn.setText(getResources().getString(R.string.enable));
        } else {
            autostartBtn.setText(getResources().getString(R.string.stop_protect));
            autostartCountText.setText(R.string.process_autostart_situation);
        }

        // The done button restores the two-button layout and the situation text, and closes the
        // dialog only once loadingDone is set.
        autostartDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                autostartButtonLayout.setVisibility(View.VISIBLE);
                autostartDone.setVisibility(View.GONE);
                autostartSituationText.setVisibility(View.VISIBLE);
                if (loadingDone) {
                    autostartDetailsDialog.dismiss();
                }
            }
        });

        /* Process long click dialog */
        View longClickView =
                View.inflate(this, R.layout.process_longclick_dialog, null);
        longClickDialog = new Dialog(this, R.style.ProcessCleanDialog);
        longClickDialog.setContentView(longClickView);
        longClickDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        longClickOkButton = (Button) longClickView.findViewById(R.id.bt_process_long_dg_ok);
        longClickIcon = (ImageView) longClickView.findViewById(R.id.iv_process_dg_long_icon);
        longClickTitle = (TextView) longClickView.findViewById(R.id.tv_process_dg_long_title);

        View createWidgetView =
                layoutInflater.inflate(R.layout.dialog_create_widget, null);
        createWidgetDialog = new Dialog(this, R.style.ProcessCleanDialog);

        createWidgetDialog.setContentView(createWidgetView);
        createWidgetDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        createWidgetCancelButton =
                (Button) createWidgetView.findViewById(R.id.btnCancelCreateWidget);
        createWidgetButton = (Button) createWidgetView.findViewById(R.id.btnCreateWidget);
        createWidgetButtonLayout = (LinearLayout) createWidgetView.findViewById(R.id.btnLayout1);
        createWidgetTitle = (TextView) createWidgetView.findViewById(R.id.txtShortCutTitle);
        boostIntroText = (TextView) createWidgetView.findViewById(R.id.txtBoostIntro);

        // The create button's listener is empty; only cancel closes the dialog.
        createWidgetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        createWidgetCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                createWidgetDialog.dismiss();
            }
        });

        processListView = (ListView) findViewById(R.id.swipProcessList);

        // The adapter shares processList with the activity, so both see the same rows.
        processAdapter = new ProcessListAdapter(this, processList);
        processListView.setAdapter(processAdapter);
        processListView.setOnItemClickListener(itemClickListener);
        processListView.setOnItemLongClickListener(itemLongClickListener);

        screenWidth = getResources().getDisplayMetrics().widthPixels;

        // PACKAGE_REMOVED broadcasts carry a "package:" data URI, so the filter needs the
        // "package" scheme to receive them.
        removeReciever = new PackageRemovedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addDataScheme("package");
        registerReceiver(removeReciever, intentFilter);

        // onStart registers again only when not already registered, avoiding a duplicate
        // registration error.
        EventBus.getDefault().register(this);

        packageManager = this.getPackageManager();
        eventReceived = false;

        serviceIntent = new Intent(this, LocalService.class);
        // loadRam starts the RAM animation; updateBoostButton then shows the scanning text and
        // starts the dots.
        loadRam();

        updateBoostButton();
        try {

            // When opened from the restart notification, the banner shows the restart count and
            // app icon. Missing extras fall back to "notify_auto_count" and "notify_auto_pkg" in
            // local stats, and the banner stays hidden with a zero count or empty package. Its
            // click handler is empty, and exceptions are ignored.
            final String NOTIFY = "fromRestartServiceNotify";

            if (getIntent().hasExtra(NOTIFY)) {

                int autoCount = getIntent().getIntExtra("auto_count", 0);
                String autoPkg = getIntent().getStringExtra("auto_pkg");

                if (autoCount == 0 || TextUtils.isEmpty(autoPkg)) {
                    autoCount = SharedPrefsProvider.getLocalStatShared(this).getInt("notify_auto_count", 0);
                    autoPkg =
                            SharedPrefsProvider.getLocalStatShared(this).getString("notify_auto_pkg", "");
                }
                if (autoCount != 0 && !TextUtils.isEmpty(autoPkg)) {
                    final TextView txtClick = (TextView) findViewById(R.id.btn_fixautorestart);

                    findViewById(R.id.ll_restartPro).setVisibility(View.VISIBLE);
                    ImageView ico = (ImageView) findViewById(R.id.iv_restarticon);

                    ((TextView) findViewById(R.id.tv_restartpro)).setText(Html.fromHtml(getString(
                            R.string.tv_restartedtimes, String.valueOf(autoCount))));
                    setAppIcon(autoPkg, ico);

                    txtClick.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }

                    });
                }
            }

        } catch (Exception e) {
        }

        // Reads the ad order for target "SAVE_RESULT"; a failure leaves priorityList null and the
        // fallback below applies.
        try {
            PriorityListManager priorityManager = PriorityListManager.initInstance(this.getApplicationContext(), (PBApplication) getApplication());

            String target = "SAVE_RESULT";
            this.priorityList = priorityManager.getPriorityList(this.getApplicationContext(), target);

        } catch (Exception e) {

            e.printStackTrace();
        }


        if (this.priorityList == null || this.priorityList.size() == 0) {
            priorityList = new ArrayList<String>();

            priorityList.add("huawei");
        }
    }

    /**
     * destroyed is set first so the onStart worker loop stops. The receiver and EventBus are
     * unregistered, and both row lists are cleared after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        destroyed = true;
        if (removeReciever != null) {
            unregisterReceiver(removeReciever);
        }

        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        super.onDestroy();
        if (processList != null) {
            processList.clear();
        }
        if (cachedProcessList != null) {
            cachedProcessList.clear();
        }

    }

    /**
     * Runs on an EventBus background thread; only sets the flag the onStart worker polls.
     */
    public void onEventAsync(ServiceReadyEvent event) {
        serviceReady = true;
    }

    /**
     * Integer percentage of scanned items, applied only before the scan completes: 3 of 12 gives
     * 25.
     */
    public void onEventMainThread(ProgressEvent event) {
        if (!scanCompleted) {
            int finished = event.current;
            int total = event.total;
            memoryProgressBar.setProgress(finished * 100 / total);
        }
    }

    /**
     * Appends a checked, pinned row directly to processList, bypassing cachedProcessList, without
     * notifying the adapter.
     */
    public void onEventMainThread(TextWrapper event) {
        String text = event.getText();
        ProcessInfo2 info2 = new ProcessInfo2();
        info2.pinned = true;
        info2.summary = text;
        info2.checked = true;
        info2.uid = ProcessInfo2.SortOrder.ASCENDING;
        processList.add(info2);

    }

    /**
     * Turns one scan result into a row. Entries with a null message, or a package in
     * AppConfig.getFentedexList(), are dropped; duplicates by package are merged. Other rows are
     * cached and shown in batches.
     */
    public void onEventMainThread(MessageHolder event) {
        eventReceived = true;
        latestMessage = event.getMessage();

        if (latestMessage != null) {

            // Labels found in AppConfig.getFentedexList() are never listed.
            if (AppConfig.getFentedexList().contains(latestMessage.packageName)) {
                return;
            }

            ProcessInfo2 info = new ProcessInfo2();

            // Enabled entries start unchecked and grey; others start checked and are counted
            // toward the boost.
            if (latestMessage.isEnabled) {
                info.checked = false;
                info.setTextColor(getResources().getColor(R.color.gray));
            } else {
                info.checked = true;
                info.setTextColor(getResources().getColor(R.color.text_level20));
            }
            // The isSystem flag maps to uid DESCENDING, which later hides force-stop in the row
            // dialog.
            info.uid =
                    latestMessage.isSystem ? ProcessInfo2.SortOrder.DESCENDING
                            : ProcessInfo2.SortOrder.ASCENDING;
            info.processId = latestMessage.pid;
            info.pkgName = latestMessage.packageName;
            // CPU usage is rounded to two decimals: 12.345 becomes 1234.5 hundredths, rounds to
            // 1235, and gives about 12.35.
            info.setCpuUsage((float) (Math.round(latestMessage.percent / 0.01) * 0.01));
            // The row's memory is taken from the message's timeMs field, and its label uses the
            // same MB/KB rounding as mergeProcessMemory.
            info.setMem(latestMessage.timeMs);
            double mem = (float) latestMessage.timeMs;
            if (mem > 1.0485E06) {
                info.setMemString((float) (((float) Math.round(mem / 1.048576E06 / 0.01)) * 0.01)
                        + "MB");
            } else {
                info.setMemString((float) (((float) Math.round(mem / (1024) / 0.01)) * 0.01) + "KB");
            }

            info.name = latestMessage.label;

            // A merged duplicate returns before batch counting, so only new packages advance
            // pendingUpdateCount.
            if (this.mergeProcessMemory(info)) {
                return;
            }

            cachedProcessList.add(info);

            // processlist 更新
            if (pendingUpdateCount == this.batchSize) {
                // Trace from zero: messages 1 to 7 raise the counter to 7, message 8 sees 7,
                // copies the cache into processList, resets and ends at 1. Later refreshes happen
                // every 7 new rows. pendingUpdateCount is incremented after the check.
                pendingUpdateCount = 0;
                processList.clear();
                processList.addAll(cachedProcessList);

                processAdapter.notifyDataSetChanged();
                new ListViewUtil().setListViewHeightBasedOnChildren(processListView);
            }
            pendingUpdateCount++;
            // The count refresh is posted rather than run inline; updateCountTask hides the
            // loading text and updates the app count.
            mainHandler.post(updateCountTask);
        }
    }

    /**
     * Code 1 clears the shown list. Code 2 ends the scan by copying the cache, sorting, updating
     * labels, enabling the button, flipping the view and adding the clipboard row.
     */
    public void onEventMainThread(ResponseCode msg) {

        eventType = msg.getMessage();
        if (eventType == 1) {
            processList.clear();

        }

        if (eventType == 2) {
            // 扫描完毕
            processList.clear();
            processList.addAll(cachedProcessList);

            // Rows are sorted by memory, largest first, then checked rows are moved ahead while
            // that order is kept inside each group.
            Collections.sort(processList, new ProcessMemoryComparator());

            this.moveWhitelistedToTop();
            scanFinished = true;
            scanCompleted = true;

            String used =
                    BatteryUtils.valueToDiskSize(MemoryUtils.getTotalMemory(app)
                            - MemoryUtils.getAvailMemory(this));
            String total =
                    BatteryUtils.valueToDiskSize(MemoryUtils.getTotalMemory(app));

            memoryHintText.setText(used + " / " + total);
            updateSelectedMemory();
            updateProcessCount();
            updateBoostButton();

            boostButton.setEnabled(true);

            FlipAnimationUtil.flipTransition(viewFlipper, FlipAnimationUtil.FlipDirection.LEFT_RIGHT, 400);
            // A non-empty clipboard adds a checked, pinned row at index 0, above the checked
            // process rows, with its text length as mem: "hello" counts as 5. It is added after
            // updateSelectedMemory has already run.
            String clipboardData = readClipboardText();

            if (!TextUtils.isEmpty(clipboardData)) {
                ProcessInfo2 info2 = new ProcessInfo2();
                info2.pinned = true;
                info2.summary = clipboardData;
                info2.checked = true;
                info2.uid = ProcessInfo2.SortOrder.ASCENDING;
                info2.setTextColor(getResources().getColor(R.color.text_level20));
                info2.setMem(clipboardData.length());
                processList.add(0, info2);

            }

            processAdapter.notifyDataSetChanged();
            // The progress bar is forced to 100 because ProgressEvent updates stop once
            // scanCompleted is set.
            memoryProgressBar.setProgress(100);
            new ListViewUtil().setListViewHeightBasedOnChildren(processListView);

        }

    }

    /**
     * Opens the popup through onShowMenu when it is not already showing, and returns false so the
     * system menu panel does not open.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menuPopup != null && !menuPopup.getShowing()) {
            onShowMenu(null);
        }
        return false;
    }

    /**
     * The popup is dismissed when the screen pauses, unless the activity is already finishing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (menuPopup != null) {
            if (menuPopup.getShowing() && !isFinishing())
                menuPopup.dismiss();
        }
    }

    /**
     * Each resume tries removeStoppedProcesses, which acts only when one of its flags is set.
     */
    @Override
    protected void onResume() {
        super.onResume();

        removeStoppedProcesses();

    }

    /**
     * Unregisters from EventBus first so no further scan events reach this screen, then returns to
     * Main2Activity with CLEAR_TOP and finishes.
     */
    public void onReturn(View v) {

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        Intent i = new Intent(this, Main2Activity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

        finish();
    }

    /**
     * Called by the menu binding and by onMenuOpened; it has no body.
     */
    public void onShowMenu(View v) {
    }

    /**
     * Returns the trimmed clipboard text, using the content ClipboardManager from API 11 and the
     * text one before that. No manager, no text, or any exception gives an empty string.
     */
    @SuppressLint("NewApi")
    private String readClipboardText() {
        String clipboardText = "";
        try {
            if (Build.VERSION.SDK_INT >= 11) {
                ClipboardManager clipboard =
                        (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard == null) {
                    return "";
                }
                if (clipboard.hasText()) {
                    clipboardText = String.valueOf(clipboard.getText());
                } else {
                    return "";
                }

                if (clipboardText == null) {
                    clipboardText = "";
                }
            } else {
                android.text.ClipboardManager clipboard =
                        (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                if (clipboard == null) {
                    return "";
                }
                if (clipboard.hasText()) {
                    clipboardText = String.valueOf(clipboard.getText());
                } else {
                    return "";
                }
                if (clipboardText == null) {
                    clipboardText = "";
                }
            }
        } catch (Exception e) {

        }

        return clipboardText.trim();
    }

    Button autostartBtn;
    TextView autostartSituationText;
    private Button autostartDone;

    /**
     * Replaces the clipboard content with an empty clip, using the API level to pick the manager
     * class. Returns true on success and false if anything throws.
     */
    @SuppressLint("NewApi")
    public boolean clearclip() {
        // Clear old
        try {

            if (Build.VERSION.SDK_INT < 11) {
                android.text.ClipboardManager clipboard =
                        (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText("");

            } else {
                ClipboardManager clipboard =
                        (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                ClipData clip = ClipData.newPlainText("", "");

                clipboard.setPrimaryClip(clip);

            }

            return true;
        } catch (Exception ex) {

            return false;
        }

    }

    /**
     * After the default back handling, onReturn also opens Main2Activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onReturn(null);
    }

    /**
     * Sets the unit text from BatteryUtils.getUnit, where 2 means MB, 3 means GB and any other
     * value KB, and the number from BatteryUtils.formatSize, both inside ramToBeCleanView.
     */
    protected void createBitmapByLayout(int memory) {
        String unitString = null;
        TextView unit = (TextView) ramToBeCleanView.findViewById(R.id.unit);
        switch (BatteryUtils.getUnit(memory)) {
            case 2:
                unitString = "MB";
                break;
            case 3:
                unitString = "GB";
                break;
            default:
                unitString = "KB";
        }
        unit.setText(unitString);
        String memoryText = BatteryUtils.formatSize(memory);
        TextView memorySizeText = (TextView) ramToBeCleanView.findViewById(R.id.memory_size_text);
        memorySizeText.setText(memoryText);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Receives package removals while the activity is alive and drops the matching row, which also
     * posts TaskInfo(id, 0).
     */
    final class PackageRemovedReceiver extends BroadcastReceiver {
        public PackageRemovedReceiver() {
            super();
        }


        @Override
        public void onReceive(Context context, Intent intent) {
           // The data string has the form "package:com.example.app"; the adapter matches on the
           // part after the colon.
           if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
               String dataString = intent.getDataString();
               ProcessInfo2 info=processAdapter.removeItemByPkgName(dataString);
               if(info != null){
                   processAdapter.notifyDataSetChanged();
               }

           }
        }
    }

    /**
     * Resets the flags and ensures EventBus registration, then starts a worker thread that drives
     * the service start-up and the first scan request.
     */
    @Override
    protected void onStart() {
        super.onStart();
        destroyed = false;
        serviceReady = false;

        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // keep starting the service until it reports ready
                while (true) {
                    // The loop ends when the service reports ready or the activity is destroyed.
                    // Each pass sleeps 200 ms, starts LocalService (as a foreground service from
                    // API 26) and posts RefreshRequest.
                    if (serviceReady || destroyed)
                        break;
                    SystemClock.sleep(200);

                    Intent intent = new Intent(MemoryBoostActivity.this, LocalService.class);
                    if (Build.VERSION.SDK_INT >= 26){
                        startForegroundService(intent);
                    }else {
                        startService(intent);
                    }
                    EventBus.getDefault().post(new RefreshRequest());
                }

                // The ScanRequest is posted once, and only when no scan has been requested or
                // finished and the activity is still alive.
                if (!scanFinished && !destroyed) {
                    scanFinished = true;
                    EventBus.getDefault().post(new ScanRequest());
                }
            }
        }).start();
    }

    TextView memoryHintText;
    JunkProgressBar memoryProgressBar;
    ImageView uninstallIcon;
    ImageView addWhiteIcon;
    ImageView forceStopIcon;
    TextView addWhiteText;
    TextView forceStopText;
    View autostartSettingsView;
    ImageView autostartIconView;
    TextView autostartTextView;
    View autostartDetailsView;
    Dialog autostartDetailsDialog;
    ImageView autostartAppIcon;
    TextView autostartAppTitle;
    TextView autostartCountText;

    Button createWidgetCancelButton;
    Button createWidgetButton;

    TextView loadingProcessText;

    TextView ramPercentText;

    TextView createWidgetTitle;
    TextView boostIntroText;
    LinearLayout createWidgetButtonLayout;

    TextView runningCountText;
    View ramToBeCleanView;
    ViewFlipper viewFlipper;
    TextView processDialogRamValue;
    TextView processDialogMessage;
    Button processDialogCancelButton;
    Dialog processDialog;
    Button processDialogOkButton;
    ImageView processDialogIcon;

    TextView processDialogTitle;

    private SharedPreferences localStatPrefs;
    /**
     * Main-thread handler used to post updateCountTask after each new scan row.
     */
    Handler mainHandler = new Handler();

    /**
     * Hides the loading text and refreshes the app count; exceptions are printed and swallowed.
     */
    Runnable updateCountTask = new Runnable() {

        @Override
        public void run() {
            try {
                loadingProcessText.setVisibility(View.GONE);
                updateProcessCount();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    };
    /**
     * Reset to 0 on each onBoost, so only the first priority entry is used.
     */
    private int priorityIndex = 0;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            showProcessDialog(position);
        }
    };

    /**
     * Returning true consumes the long press, so the short-click dialog does not open as well.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            showProcessLongDialog(position);
            return true;
        }
    };

    /**
     * Adapter over the activity's processList. Row clicks toggle the checked state in place;
     * removals post TaskInfo for processes or clear the clipboard for the pinned row.
     */
    final class ProcessListAdapter extends BaseAdapter {
        private final Context context;
        private List<ProcessInfo2> processList;

        public ProcessListAdapter(Context context, List<ProcessInfo2> processList) {
            this.context = context;
            this.processList = processList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // Inflated rows keep a ViewHolder in their tag so recycled rows skip the findViewById
            // calls.
            if (convertView == null) {
                LayoutInflater inflater =
                        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view =
                        inflater.inflate(R.layout.memory_list_item_layout, parent, false);
                holder = new ViewHolder();
                holder.iconView = (ImageView) view.findViewById(R.id.process_icon);
                holder.checkBox = (TextView) view.findViewById(R.id.item_cb);
                holder.nameView = (TextView) view.findViewById(R.id.tv_processname);
                holder.memView = (TextView) view.findViewById(R.id.tv_mem);
                holder.frontView = view.findViewById(R.id.front);
                holder.checkLayout = view.findViewById(R.id.check_layout);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            ProcessInfo2 process = getItem(position);

            // The check area carries the current row in its tag, so the shared click listener acts
            // on the row the recycled view shows now.
            holder.checkLayout.setTag(process);
            holder.checkLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ProcessInfo2 prc = (ProcessInfo2) v.getTag();
                    // Toggles checked and posts PackageInfo2 when a row becomes checked or
                    // WhiteListAddEvent when it becomes unchecked. Unlike addWhiteList it does not
                    // reorder the list; totals and the button label are recomputed.
                    prc.checked = !prc.checked;

                    if (prc.checked) {
                        EventBus.getDefault().post(new PackageInfo2(prc.getPkgName()));
                    } else {
                        EventBus.getDefault().post(new WhiteListAddEvent(prc.getPkgName()));
                    }

                    notifyDataSetChanged();
                    updateSelectedMemory();
                    updateBoostButton();
                }
            });

            holder.checkBox.setBackgroundResource(process.checked ? R.drawable.selected
                    : R.drawable.un_selected);
            if (process.checked) {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.text_level20));
            } else {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.text_level50));
            }
            holder.memView.setTextColor(context.getResources().getColor(R.color.text_level50));

            // The pinned row shows the clipboard label and icon, with its text length formatted as
            // a size; other rows show the name and memory label.
            if (process.pinned) {
                holder.nameView.setText(R.string.clipboard);
                holder.memView.setText(BatteryUtils.valueToDiskSize(process.summary.length()));
            } else {
                holder.nameView.setText(process.getName());
                holder.memView.setText(process.getMemString());
            }
            if (process.pinned) {
                holder.iconView.setImageResource(R.drawable.clipboard);
            } else {

                setAppIcon(process.pkgName, holder.iconView);
            }
            return view;
        }

        /**
         * Flips the row's checked flag, posting WhiteListAddEvent when it was checked and
         * PackageInfo2 when it was not. It then moves checked rows to the top, which can shift
         * positions held by open dialogs.
         */
        public final void addWhiteList(int position) {
            ProcessInfo2 prc = getItem(position);
            boolean checked;
            if (prc.checked) {
                EventBus.getDefault().post(new WhiteListAddEvent(prc.getPkgName()));
                checked = false;
            } else {
                EventBus.getDefault().post(new PackageInfo2(prc.getPkgName()));
                checked = true;
            }
            prc.setChecked(checked);

            moveWhitelistedToTop();
        }

        /**
         * An invalid position makes getItem throw; the exception is printed and the call returns.
         */
        public final void remove(int position) {
            ProcessInfo2 info = null;
            try {
                info = getItem(position);
            } catch (Exception e) {

                e.printStackTrace();
            }

            if (info == null) {
                return;
            }

            // Checked rows and the clipboard row are removed directly, with a bus event for the
            // task or a clipboard clear for the clipboard row. Other unchecked rows get the
            // confirmation dialog instead.
            if (info.checked || info.pinned) {

                // The pinned row clears the clipboard; a checked process row posts TaskInfo with
                // its id and type 0. Either way the row leaves processList.
                if (info.pinned) {
                    clearclip();

                } else {
                    EventBus.getDefault().post(new TaskInfo(info.getId(), 0));
                }
                processList.remove(position);
            } else {

                // Unchecked rows are not removed here; the row dialog opens with the alternate
                // confirm message.
                showProcessDialog(position,
                        getResources().getString(R.string.bt_dialog_confirm_msg_for_while));
            }
        }

        /**
         * Removes by identity: posts TaskInfo(id, 0) for a process row or clears the clipboard for
         * the pinned row, then deletes it from processList.
         */
        public final void remove(ProcessInfo2 info) {
            if (info.pinned) {
                clearclip();
            } else {
                TaskInfo event = new TaskInfo(info.getId(), 0);
                EventBus.getDefault().post(event);
            }
            processList.remove(info);
        }


        public final  ProcessInfo2 removeItemByPkgName(String dataStr){
            ProcessInfo2 info=null;
            // data string has the form "package:<name>"
            String[] datas = dataStr.split(":");
            // Removes the first row whose package equals the text after the colon, posts
            // TaskInfo(id, 0) and returns it. With no match the result is null and nothing is
            // posted.
            for (Iterator<ProcessInfo2> iterator = processList.iterator(); iterator.hasNext();) {
                info = iterator.next();
                if(info.getPkgName().equals(datas[1])){

                    iterator.remove();
                    EventBus.getDefault().post(new TaskInfo(info.getId(), 0));
                    return info;
                }

            }

            return null;
        }

        /**
         * Reports zero rows when no list was supplied.
         */
        @Override
        public final int getCount() {
            if (processList == null) {
                return 0;
            }
            return processList.size();
        }

        /**
         * Returns null when no list was supplied; an out-of-range index throws from List.get.
         */
        @Override
        public final ProcessInfo2 getItem(int arg0) {
            if (processList == null) {
                return null;
            }
            return processList.get(arg0);
        }

        /**
         * The row id is just the position.
         */
        @Override
        public final long getItemId(int arg0) {
            return arg0;
        }

        final class ViewHolder {
            TextView nameView;
            ImageView iconView;
            TextView checkBox;
            TextView memView;
            View frontView;
            View checkLayout;

        }
    }

    /**
     * 按Memory排序
     */
    final class ProcessMemoryComparator implements Comparator<ProcessInfo2> {

        /**
         * Orders rows by getMem(), largest first: 5 MB against 2 MB returns -1, so the 5 MB row
         * comes first. Equal sizes return 0, and Collections.sort is stable, so they keep their
         * order.
         */
        @Override
        public int compare(ProcessInfo2 prc1, ProcessInfo2 prc2) {
            if (prc1.getMem() > prc2.getMem()) {
                return -1;
            } else if (prc1.getMem() < prc2.getMem()) {
                return 1;
            } else {
                return 0;
            }
        }

    }
}
