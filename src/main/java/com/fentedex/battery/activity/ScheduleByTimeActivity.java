/*
 * Lists the time-based schedules held by the bound battery service and lets the user switch each
 * one on or off. Binding to PowerBatteryRemoteService in onCreate yields an IBatteryService proxy.
 * Once connected, refreshScheduleList fetches every ScheduleTimeMode, sorts them and installs a
 * fresh adapter. The same reload runs on each resume and whenever the schedule-adapter broadcast
 * arrives. A tap flips a mode's selected flag in place, pushes it to the service and redraws the
 * list; turning one on first compares it with the modes already on and may refuse. Broadcasts go
 * out when the last schedule is turned off or when one is turned on while no other is on.
 */
package com.fentedex.battery.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.R;
import com.fentedex.battery.bean.ScheduleTimeMode;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import unnamed.AppUtils2;
import unnamed.BatteryUtils;
import unnamed.IBatteryService;
import unnamed.NotificationInfoReporter;
import unnamed.ScheduleFormatter;
import unnamed.ScheduleKeys;
import unnamed.ScheduleTimeAdapter;

/**
 * Implements OnClickListener only for the add row; list taps and long presses go through the
 * listener fields below.
 */
public class ScheduleByTimeActivity extends BaseActivity implements OnClickListener
{

    private ListView                    listView;
    /**
     * Holds the same objects the adapter shows, so the click listener changes their selected flag
     * directly. Each refresh replaces the whole list with the service's copy; it starts as an
     * empty list in onCreate.
     */
    private List<ScheduleTimeMode>      scheduleModes;
    /**
     * Null until onServiceConnected runs, so refreshScheduleList does nothing before the bind
     * completes.
     */
    private IBatteryService             scheduleService = null;

    /**
     * Rebuilt on every refresh rather than updated, and given the service proxy as well as the
     * list.
     */
    private ScheduleTimeAdapter         adapter;

    /**
     * The list is loaded here because the refresh in the first onResume runs before this callback,
     * while scheduleService is still null.
     */
    public ServiceConnection            serviceConnection           = new ServiceConnection()
                                                                    {
                                                                        @Override
                                                                        public final void onServiceConnected( final ComponentName className, final IBinder service )
                                                                        {
                                                                            // asInterface wraps the raw binder so the rest of
                                                                            // the activity calls the service through
                                                                            // IBatteryService.
                                                                            scheduleService = IBatteryService.BatteryServiceStub.asInterface( service );
                                                                            refreshScheduleList();
                                                                        }

                                                                        @Override
                                                                        public final void onServiceDisconnected( final ComponentName componentName )
                                                                        {

                                                                        }
                                                                    };

    private ImageView                   backIcon;
    private TextView             addIcon;

    private LinearLayout                addLayout;

    /**
     * Toggles the tapped schedule. Turning it off needs only the permission check. Turning it on
     * also scans every schedule already on for a time clash, and a clash refuses the change.
     */
    private OnItemClickListener         itemClickListener           = new OnItemClickListener()
                                                                    {

                                                                        @Override
                                                                        public final void onItemClick( final AdapterView< ? > parent, final View view, final int pos, final long id )
                                                                        {
                                                                            // pos indexes scheduleModes directly, which matches
                                                                            // the rows because the adapter was built from this
                                                                            // same list object.
                                                                            final ScheduleTimeMode scheduleTimeMode = scheduleModes.get( pos );
                                                                            final boolean isSelected = scheduleTimeMode.isSelected();
                                                                            if ( isSelected )
                                                                            {
                                                                                if (!AppUtils2.saveModePermissionCheck(ScheduleByTimeActivity.this)) {
                                                                                    return;
                                                                                }
                                                                                // The flag changes on the shared object before the
                                                                                // service call, so the row shows off even if the
                                                                                // update below throws; the exception is only
                                                                                // printed.
                                                                                scheduleTimeMode.setSelected( false );
                                                                                try
                                                                                {
                                                                                    scheduleService.updateScheduleTimeMode( scheduleTimeMode );
                                                                                }
                                                                                catch ( final Exception e )
                                                                                {
                                                                                    e.printStackTrace();
                                                                                }

                                                                                // Runs after this mode was cleared, so it stays true
                                                                                // only when this was the last schedule still on. For
                                                                                // example, with two on, turning one off leaves the
                                                                                // other selected and no broadcast is sent.
                                                                                boolean allDisable = true;
                                                                                for ( final ScheduleTimeMode scheduleTimeModeLocal : scheduleModes )
                                                                                {
                                                                                    if ( scheduleTimeModeLocal.isSelected() )
                                                                                    {
                                                                                        allDisable = false;
                                                                                        break;
                                                                                    }
                                                                                }

                                                                                if ( allDisable )
                                                                                {
                                                                                    final Intent intent = new Intent( ScheduleKeys.scheduleTimeDisabledKey );
                                                                                    sendBroadcast( intent );
                                                                                }
                                                                            }
                                                                            else
                                                                            {
                                                                                // isType2 becomes true when some schedule that is on
                                                                                // shares no weekday with this one. conflictType2
                                                                                // stays true only while no schedule that is on
                                                                                // shares a weekday with it. beenTimeConflict marks a
                                                                                // start or end time matching exactly on a shared
                                                                                // day.
                                                                                boolean isType2 = false;
                                                                                boolean beenTimeConflict = false;
                                                                                boolean conflictType2 = true;
                                                                                // As when turning one off, the permission is checked
                                                                                // before anything changes, whether or not another
                                                                                // schedule is enabled.
                                                                                if (!AppUtils2.saveModePermissionCheck(ScheduleByTimeActivity.this)) {
                                                                                    return;
                                                                                }
                                                                                // Only schedules already on are compared; the tapped
                                                                                // one is still unselected, so it is skipped as well.
                                                                                final Iterator< ScheduleTimeMode > localIterator = scheduleModes.iterator();

                                                                                while ( localIterator.hasNext() )
                                                                                {
                                                                                    final ScheduleTimeMode localScheduleTimeMode = localIterator.next();
                                                                                    if (!localScheduleTimeMode.isSelected())
                                                                                    {
                                                                                        continue;
                                                                                    }
                                                                                    // Both schedules' weekdays become int arrays so each
                                                                                    // day of one can be looked up in the other.
                                                                                    final int[] dateTimes = BatteryUtils.getWeekdaysIntArray( localScheduleTimeMode.getWeekdays() );
                                                                                    final int[] dateTimes2 = BatteryUtils.getWeekdaysIntArray( scheduleTimeMode.getWeekdays() );
                                                                                    boolean isPlus = false;
                                                                                    final int[] beginHour = dateTimes;
                                                                                    final int endHour = beginHour.length;

                                                                                    for ( int i = 0; i < endHour; i++ )
                                                                                    {
                                                                                        final int j = beginHour[i];
                                                                                        // Arrays.binarySearch gives a reliable hit only when
                                                                                        // dateTimes2 is in ascending order; a negative
                                                                                        // result means this day is not in the tapped
                                                                                        // schedule.
                                                                                        final int k = Arrays.binarySearch( dateTimes2, j );
                                                                                        if ( k < 0 )
                                                                                        {
                                                                                            continue;
                                                                                        }

                                                                                        isPlus = true;
                                                                                        break;
                                                                                    }

                                                                                    // With no shared day the two never meet, so the mode
                                                                                    // only sets isType2 and the scan moves on.
                                                                                    if ( !isPlus )
                                                                                    {
                                                                                        isType2 = true;
                                                                                        continue;
                                                                                    }

                                                                                    final int localStartHour = localScheduleTimeMode.getStarthour();
                                                                                    final int localStartMin = localScheduleTimeMode.getStartmin();

                                                                                    // On a shared day a clash counts only when one of
                                                                                    // four endpoint pairs coincides exactly:
                                                                                    // start=start, start=end, end=start or end=end. For
                                                                                    // example, 09:00–12:00 against a tapped 12:00–14:00
                                                                                    // clashes because end meets start. 09:00–12:00
                                                                                    // against 10:00–11:00 does not clash and only clears
                                                                                    // conflictType2.
                                                                                    if ( ! ( localStartHour == scheduleTimeMode.getStarthour() && localStartMin == scheduleTimeMode.getStartmin() ) )
                                                                                    {
                                                                                        if ( ! ( localStartHour == scheduleTimeMode.getEndhour() && localStartMin == scheduleTimeMode.getEndmin() ) )
                                                                                        {
                                                                                            final int localEndHour = localScheduleTimeMode.getEndhour();
                                                                                            final int localEndMin = localScheduleTimeMode.getEndmin();
                                                                                            if ( ! ( localEndHour == scheduleTimeMode.getStarthour() && localEndMin == scheduleTimeMode.getStartmin() ) )
                                                                                            {
                                                                                                if ( ! ( localEndHour == scheduleTimeMode.getEndhour() && localEndMin == scheduleTimeMode.getEndmin() ) )
                                                                                                {
                                                                                                    conflictType2 = false;
                                                                                                    continue;
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }

                                                                                    // Reached when any of the four endpoint comparisons
                                                                                    // matched; one clash is enough, so the scan stops
                                                                                    // here.
                                                                                    beenTimeConflict = true;
                                                                                    conflictType2 = false;
                                                                                    break;
                                                                                }

                                                                                // On a clash the mode stays unselected, and the
                                                                                // redraw shows the rows from the unchanged flags
                                                                                // before returning.
                                                                                if ( beenTimeConflict )
                                                                                {
                                                                                    Toast.makeText( ScheduleByTimeActivity.this, R.string.time_conflict, Toast.LENGTH_LONG ).show();
                                                                                    adapter.notifyDataSetChanged();
                                                                                    return;
                                                                                }
                                                                                else
                                                                                {
                                                                                    // As when turning a schedule off, the flag is set
                                                                                    // before the service call and stays set even if that
                                                                                    // call throws.
                                                                                    scheduleTimeMode.setSelected( true );
                                                                                    try
                                                                                    {
                                                                                        scheduleService.updateScheduleTimeMode( scheduleTimeMode );
                                                                                    }
                                                                                    catch ( final Exception e )
                                                                                    {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                    // Both flags keep their starting values only when
                                                                                    // the scan met no schedule that was on, so the
                                                                                    // enabled broadcast fires only then. Nothing else on
                                                                                    // gives conflictType2 true and isType2 false, so the
                                                                                    // broadcast is sent. Another schedule on with
                                                                                    // different days sets isType2, and another on a
                                                                                    // shared day clears conflictType2; in both cases
                                                                                    // nothing is sent.
                                                                                    if ( conflictType2 )
                                                                                    {
                                                                                        if ( !isType2 )
                                                                                        {
                                                                                            final Intent intent = new Intent( ScheduleKeys.scheduleTimeEnabledKey );
                                                                                            sendBroadcast( intent );
                                                                                        }
                                                                                    }
                                                                                    else
                                                                                    {
                                                                                        // Ends with the same redraw as the common exit
                                                                                        // below.
                                                                                        adapter.notifyDataSetChanged();
                                                                                        return;
                                                                                    }

                                                                                }
                                                                            }
                                                                            // Redraws the rows so their state matches the
                                                                            // changed selected flag.
                                                                            adapter.notifyDataSetChanged();
                                                                        }
                                                                    };

    /**
     * Returning true marks the long press as handled, so no item click follows it; nothing else is
     * done with the mode.
     */
    private OnItemLongClickListener     itemLongClickListener       = new OnItemLongClickListener()
                                                                    {

                                                                        @Override
                                                                        public final boolean onItemLongClick( final AdapterView< ? > parent, final View view, final int pos, final long id )
                                                                        {
                                                                            final ScheduleTimeMode scheduleTimeMode = scheduleModes.get( pos );
                                                                            return true;
                                                                        }
                                                                    };

    /**
     * Reloads from the service when the schedule-adapter action arrives. It is registered in
     * onCreate and removed in onDestroy.
     */
    private BroadcastReceiver           scheduleReceiver            = new BroadcastReceiver()
                                                                    {
                                                                        @Override
                                                                        public final void onReceive( final Context context, final Intent intent )
                                                                        {
                                                                            final String action = intent.getAction();
                                                                            if ( action.equals( ScheduleKeys.scheduleTimeAdapterKey ) )
                                                                            {
                                                                                refreshScheduleList();
                                                                            }
                                                                        }
                                                                    };

    /**
     * Localised day names Monday to Friday, filled in onCreate.
     */
    private String[]                    workdayNames                = new String[5];

    /**
     * Localised day names Monday to Sunday, in the same order as workdayNames for the first five.
     */
    private String[]                    weekdayNames                = new String[7];

    /**
     * Localised Saturday and Sunday, filled in onCreate.
     */
    private String[]                    weekendNames                = new String[2];

    /**
     * Replaces scheduleModes with the service's current list, sorts it with the ScheduleFormatter
     * comparator and installs a new adapter. It does nothing while unbound. On a RemoteException
     * it returns early, leaving the old list and adapter in place.
     */
    private void refreshScheduleList()
    {
        if ( scheduleService != null )
        {
            try
            {
                scheduleModes = scheduleService.findAllScheduleTimeModes();
            }
            catch ( final RemoteException e1 )
            {
                e1.printStackTrace();
                return;
            }

            if ( scheduleModes != null )
            {
                Collections.sort( scheduleModes, ScheduleFormatter.ScheduleTimeModeCompare() );

                // A new adapter rather than notifyDataSetChanged, since scheduleModes now points
                // at a different list object than the old adapter holds.
                adapter = new ScheduleTimeAdapter( this, scheduleModes, scheduleService );

                listView.setAdapter( adapter );
            }
        }
    }

    /**
     * When the screen was opened with Scheduletype 1, the main screen is started in a new task
     * after the normal back handling. Any other value, or a missing extra (default 0), just closes
     * this screen.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        if (getIntent().getIntExtra("Scheduletype",0) == 1) {
            Intent launchIntent = new Intent(this, Main2Activity.class);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent);
        }
        finish();
    }

    @Override
    public void onClick( final View v )
    {
        // Only the add row is handled; any other id falls through the switch and does nothing.
        switch ( v.getId() )
        {
            case R.id.linear_add:
                final Intent intent = new Intent( this, AddScheduleByTimeActivity.class );
                intent.putExtra( "addindex", 123 );
                startActivity( intent );
                break;
        }
    }

    /**
     * Registers the reload receiver, fills the day-name tables, wires the views and binds the
     * service last. The list stays empty until the connection callback loads it.
     */
    @Override
    protected void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_schedulebytime );

        // Listens only for the schedule-adapter action; it is paired with unregisterReceiver in
        // onDestroy.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction( ScheduleKeys.scheduleTimeAdapterKey );
        registerReceiver( scheduleReceiver, intentFilter );

        workdayNames[0] = getResources().getString( R.string.Mon );
        workdayNames[1] = getResources().getString( R.string.Tue );
        workdayNames[2] = getResources().getString( R.string.Wed );
        workdayNames[3] = getResources().getString( R.string.Thu );
        workdayNames[4] = getResources().getString( R.string.Fri );

        weekendNames[0] = getResources().getString( R.string.Sat );
        weekendNames[1] = getResources().getString( R.string.Sun );

        weekdayNames[0] = getResources().getString( R.string.Mon );
        weekdayNames[1] = getResources().getString( R.string.Tue );
        weekdayNames[2] = getResources().getString( R.string.Wed );
        weekdayNames[3] = getResources().getString( R.string.Thu );
        weekdayNames[4] = getResources().getString( R.string.Fri );
        weekdayNames[5] = getResources().getString( R.string.Sat );
        weekdayNames[6] = getResources().getString( R.string.Sun );

        // An empty list until the service delivers one, so anything reading scheduleModes before
        // the first load sees no items.
        scheduleModes = new ArrayList< ScheduleTimeMode >();

        // The same Scheduletype 1 check drives onBackPressed; here it reports the entry through
        // NotificationInfoReporter.
        if (getIntent().getIntExtra("Scheduletype",0) == 1) {
            new NotificationInfoReporter(this).sendNotificationInfoToServer("notification_monitor_change","2");
        }
        backIcon = (ImageView) findViewById(R.id.img_back_icon);
        // Both icons are drawn from XML vector resources at size 24 through BatteryUtils.setSvg.
        BatteryUtils.setSvg(backIcon,ScheduleByTimeActivity.this,R.xml.back_icon,24);
        addIcon = (TextView) findViewById(R.id.schedulrbytime_add_img);

        BatteryUtils.setSvg(addIcon,ScheduleByTimeActivity.this,R.xml.add_icon,24);

        listView = (ListView) findViewById( R.id.list );
        listView.setOnItemClickListener( itemClickListener );
        listView.setOnItemLongClickListener( itemLongClickListener );

        addLayout = (LinearLayout) findViewById(R.id.linear_add);
        addLayout.setOnClickListener(this);
        // The title's back control calls onBackPressed so it gets the same Scheduletype handling
        // as the system back key.
        findViewById( R.id.time_title_back ).setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( final View v )
            {
                onBackPressed();
            }
        } );

        // BIND_AUTO_CREATE creates the service if it is not running, and the proxy arrives later,
        // asynchronously, in serviceConnection.
        bindService( new Intent( ScheduleByTimeActivity.this, PowerBatteryRemoteService.class ), serviceConnection, Context.BIND_AUTO_CREATE );
    }

    @Override
    protected void onDestroy()
    {
        // Unbinds before the rest of teardown, then removes the receiver registered in onCreate.
        unbindService( serviceConnection );
        super.onDestroy();
        unregisterReceiver( scheduleReceiver );

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, such as coming back from
        // AddScheduleByTimeActivity. On the first resume this is a no-op because scheduleService
        // is still null.
        refreshScheduleList();
        FlurryAgent.logEvent( "ScheduleTimePage" );
    }

}
