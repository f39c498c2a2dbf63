/*
 * Shows today's battery use per app as a list. onCreate binds to PowerBatteryRemoteService. When
 * the connection arrives, a new thread runs updateTask. That task asks the service for today's app
 * records, turns them into rows in fillAppPowerItems, then sends message 1 to updateHandler. The
 * loading view stays up until that message is handled, and the message then picks the list or the
 * empty view.
 */
package unnamed;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.DetailsActivity;
import com.fentedex.battery.bean.AppPowerBean;
import com.fentedex.battery.bean.BatteryDetailItemBean;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 各种应用电量
 * 
 */
public final class AppPowerFragment extends Fragment {

	private ListView listView;
	private View emptyView;
	private View loadingView;
	private View rootView;

	/**
	 * Shared with the adapter. It is only replaced inside the runnable posted to updateHandler,
	 * never directly from the background thread.
	 */
	private List<BatteryDetailItemBean> items = new ArrayList<BatteryDetailItemBean>();
	private BatteryDetailListAdapter adapter;

	/**
	 * Refreshed from DetailsActivity on each fill. It keeps its last value, 3.8 at first, when the
	 * activity is gone, and 0.0 makes fillAppPowerItems build no rows.
	 */
	private double chargingStatus = 3.8;

	/**
	 * Stores the given type in the fragment arguments under the key "index".
	 */
	public static AppPowerFragment newInstance(int type) {
		AppPowerFragment fragment = new AppPowerFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("index", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// BIND_AUTO_CREATE starts the service if needed; the binder arrives later in
		// serviceConnection.
		if (getActivity() != null && !getActivity().isFinishing()) {
			Intent intent = new Intent(getActivity(),
					PowerBatteryRemoteService.class);
			getActivity().bindService(intent, serviceConnection,
					Service.BIND_AUTO_CREATE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_center_layout, null);

		listView = (ListView) rootView.findViewById(R.id.info_center_list);
		loadingView = (View) rootView.findViewById(R.id.loading_layout);
		emptyView = (View) rootView.findViewById(R.id.ll_no_data);

		// The adapter wraps the items field itself, so row changes show after
		// notifyDataSetChanged.
		loadingView.setVisibility(View.VISIBLE);
		adapter = new BatteryDetailListAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		listView.setVisibility(View.GONE);

		return rootView;
	}

	@Override
	public void onDestroy() {
		if (getActivity() != null) {
			try {
				// Unbinds only once a connection has set powerService; any exception is printed so
				// super.onDestroy still runs.
				if (powerService != null) {
					getActivity().unbindService(serviceConnection);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * 根据今日各应用耗电生成列表项
	 */
	private void fillAppPowerItems(List<AppPowerBean> list) {
		// Runs on the updateTask thread, and the host must be a DetailsActivity. Rows are built in
		// a local list so the adapter's list is not changed off the handler's thread.
		if (getActivity() != null && !getActivity().isFinishing()) {
			chargingStatus = ((DetailsActivity) getActivity()).chargingStatus;
		}
		if (chargingStatus != 0.0 && adapter != null) {
			final List<BatteryDetailItemBean> newItems = new ArrayList<BatteryDetailItemBean>();
			for (int i = 0; i < list.size(); i++) {
				BatteryDetailItemBean item = new BatteryDetailItemBean();
				// Checked per row because the activity can finish during this loop; returning here
				// posts nothing and leaves items unchanged.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				item.icon = BatteryUtils.getPackageIcon(getActivity(), list.get(i).pkgName);
				if (item.icon == null) {
					item.icon = getActivity().getResources().getDrawable(android.R.drawable.sym_def_app_icon);
				}
				String nameByPackage = BatteryUtils.getNameByPackage(getActivity(), list.get(i).pkgName);
				if (nameByPackage == null) {
					nameByPackage = list.get(i).pkgName;
				}
				item.name = nameByPackage;
				// Locale.ENGLISH forces a dot separator so the "0.00" test works in any locale.
				// For example, 12.3456 gives "12.35 mAh", while 0.004 formats as "0.00" and is
				// raised to "0.01 mAh".
				DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
				format.applyPattern("0.00");
				item.powerText = String.valueOf(format.format(DeviceUtils.getmAHUnit(list.get(i).power)));
				if (item.powerText.equals("0.00")) {
					item.powerText = "0.01";
				}
				item.powerText = item.powerText + " mAh";
				newItems.add(item);
			}
			// This post is queued on the same handler before updateTask sends message 1, so the
			// swap runs first and handleMessage sees the new size.
			updateHandler.post(new Runnable() {
				@Override
				public void run() {
					items.clear();
					items.addAll(newItems);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Runs on the thread that created the fragment. Message 1 ends loading and shows the empty
	 * view when items is empty, otherwise the list.
	 */
	private Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				loadingView.setVisibility(View.GONE);
				if (items.size() == 0) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
			}
		}

	};

	/**
	 * Locking on the service proxy lets only one run at a time query and fill. The local items is
	 * the service result, not the field. An exception skips message 1 and leaves loading shown.
	 */
	private Runnable updateTask = new Runnable() {

		@Override
		public void run() {
			try {
				if (powerService != null) {
					synchronized (powerService) {
						List<AppPowerBean> items = powerService
								.findTodayAppPower();

						Message message = new Message();
						message.what = 1;
						if (items != null) {
							fillAppPowerItems(items);
						}
						AppPowerFragment.this.updateHandler
								.sendMessage(message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	private IBatteryService powerService = null;
	/**
	 * Each connection starts a new updateTask thread, keeping the remote query off the main
	 * thread. Disconnecting clears powerService, which also stops onDestroy from unbinding.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			powerService = IBatteryService.BatteryServiceStub.asInterface(arg1);
			new Thread(updateTask).start();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			powerService = null;
		}

	};

}
