/*
 * Shows the stored save modes as a list, lets the user add, edit, apply or delete them, and pushes
 * the selected mode's settings onto the device. onActivityCreated registers a broadcast receiver,
 * builds modeList with initModeList, and wires the adapter's delete and edit callbacks plus the
 * item click listener. Clicks open one of three dialogs, whose listeners call back into
 * addModeListener or applyModeListener. modeList, currentMode, saveModeDao and adapter are shared
 * by all callbacks, so they must be set in onActivityCreated before any click or broadcast
 * arrives. Add, apply and delete each write a HistoryItem holding the mode's JSON before changing
 * the list.
 */
package com.fentedex.battery.activity.fragment;

import unnamed.DeviceUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.data.adapter.SaveModeAdapter;
import com.fentedex.battery.data.adapter.SaveModeDeleteListener;
import com.fentedex.battery.data.dao.DaoFactory;
import com.fentedex.battery.data.dao.HistoryDao;
import com.fentedex.battery.data.dao.HistoryItem;
import com.fentedex.battery.data.dao.SaveModeDao;
import com.fentedex.battery.model.SaveMode;
import com.fentedex.battery.util.ParamTool;
import com.fentedex.battery.view.dialog.AddModeListener;
import com.fentedex.battery.view.dialog.AlterModeDialog;
import com.fentedex.battery.view.dialog.ApplyModeListener;
import com.fentedex.battery.view.dialog.CreateModeDialog;
import com.fentedex.battery.view.dialog.EditModeDialog;
import com.fentedex.battery.view.dialog.EditModeListener;

import java.util.ArrayList;
import java.util.List;

public class SaverModeFragment extends Fragment{

	ListView listView = null;
	SaveModeAdapter adapter = null;
	/**
	 * Rows given to the adapter, in order: the stored modes, then possibly a generated default
	 * mode, then a trailing entry with id -2.
	 */
	List modeList = null;
	SaveModeDao saveModeDao = null;
	private PBApplication application=null;
	/**
	 * The mode flagged selected; applyMode clears its flag before replacing it, and the receiver
	 * resets it from storage.
	 */
	SaveMode currentMode=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View layout = inflater.inflate(R.layout.fragment_saver_mode, null);
		listView = (ListView) layout.findViewById(R.id.list);
		
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		IntentFilter filter = new IntentFilter();
		// Selection changes broadcast under this action make the list refresh its flags; onDestroy
		// unregisters the same receiver object.
		filter.addAction(de.greenrobot.event.util.c.h);
		getActivity().registerReceiver(modeChangedReceiver, filter);
		
		// The factory result is cast to SaveModeDao, and initModeList below needs it, so this must
		// come before that call.
		saveModeDao = (SaveModeDao) DaoFactory.getInstance().createItemDao(6);
		application = (PBApplication) getActivity().getApplication();
		
		initModeList();
		adapter = new SaveModeAdapter(getActivity(), modeList);
		adapter.setSaveModeDeleteListener(deleteModeListener);
		adapter.setSaveModeEditListener(editModeListener);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		
		// First run only: seeds the counter "num" at 1, which the add-entry click appends to a new
		// mode's name; "boolean" records that seeding is done, so later launches keep the counter.
		SharedPreferences sp = getActivity().getSharedPreferences("SaverModel", Context.MODE_PRIVATE);
		boolean initialized=sp.getBoolean("boolean", false);
		if(!initialized){
			Editor editor=sp.edit();
			editor.putInt("num", 1);
			editor.putBoolean("boolean", true);
			editor.commit();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		saveModeDao = null;
		listView = null;
		adapter = null;
		if (modeList!=null) modeList.clear();
		// Pairs with the registration in onActivityCreated; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(modeChangedReceiver);
	}

	/**
	 * Rebuilds modeList from storage. All stored modes are copied, and the first one flagged
	 * selected becomes currentMode. If fewer than four exist, a default mode is built from the
	 * device's present settings, stored, selected and appended. For example, three stored modes
	 * give five rows: the three, the new default and the add entry.
	 */
	private void initModeList() {
		modeList = new ArrayList();
		List saveModes = findAllModes();
		modeList.addAll(saveModes);
		for (SaveMode m : (List<SaveMode>)saveModes) {
			if (m.selected) {
				currentMode=m;
				break;
			}
		}
		if (saveModes.size()<4) {
			SaveMode des = new SaveMode();
			// Type 1 is the value SmartModeFragment maps to the default_mode string.
			des.id=-1;
			des.type=1;
			des.name="Default Mode";
			des.desc="";
			// Divided by 1000 here and multiplied by 1000 in updateMode, so 30000 becomes 30 and
			// back again.
			des.screenTimeout=DeviceUtils.getScreenOffTimeout(getActivity())/1000;
			// Brightness 0 stands for automatic brightness, matching updateMode. A manual level is
			// clamped to 0..255 and scaled to a percentage with integer division, e.g. 128 gives
			// 100*128/255 = 50.
			if (DeviceUtils.isAutoBrightness(getActivity())) {
				des.brightness=0;
			}else{
				if (DeviceUtils.GetLightness(getActivity())>=255) {
					des.brightness=100;
				}else if(DeviceUtils.GetLightness(getActivity())<=0){
					des.brightness=0;
				}else{
					des.brightness=100*DeviceUtils.GetLightness(getActivity())/255;
				}
			}
			des.bluetooth = DeviceUtils.getBluetoothStatus();
			des.wifi = DeviceUtils.getWifiState(getActivity())==3;
			des.mobileData = DeviceUtils.getMobileDataState(getActivity(), null);
			des.hapticFeedback =DeviceUtils.getHapticFeedback(getActivity())==1;
			des.autoSync=DeviceUtils.getAutoSync();
			
			des.selected = true;
			des.vibrate = DeviceUtils.getVibrate(getActivity());
			saveModeDao.saveItem(des);
			currentMode=des;
			modeList.add(des);
		}
		
		// last entry (id -2) opens the dialog for a new mode
		SaveMode m = new SaveMode();
		m.id=-2;
		m.name=getString(R.string.activity_mode_add);
		modeList.add(m);
		// Its elements were already copied into modeList by addAll, so clearing it leaves the rows
		// intact.
		saveModes.clear();
	}
	
	final List findAllModes() {
		return saveModeDao.findAllItems();
	}
	
	/**
	 * Persists m and refreshes the list; only when m is flagged selected are its settings pushed
	 * to the device. The percentage goes back to 0..255 with integer math, e.g. 50 gives
	 * 255*50/100 = 127.
	 */
	final void updateMode(SaveMode m){
		
		saveModeDao.updateSaveMode(m);
		
		adapter.notifyDataSetChanged();
		if (m.selected) {
			if (m.brightness==0) {
				DeviceUtils.startAutoBrightness(getActivity());
			}else {
				DeviceUtils.stopAutoBrightness(getActivity());
				DeviceUtils.SetLightness(getActivity(), 255*m.brightness/100);
			}
			DeviceUtils.setScreenOffTimeout(getActivity(), m.screenTimeout*1000);
			
			DeviceUtils.setVibrate(getActivity(),m.vibrate, !DeviceUtils.getRingStatus(getActivity()));
			
			DeviceUtils.setWifiData(getActivity(), m.wifi);
			if(Build.VERSION.SDK_INT<=19)DeviceUtils.setMobileData(getActivity(), m.mobileData);
			DeviceUtils.setBluetooth( m.bluetooth);
			DeviceUtils.setAutoSync(m.autoSync);
			DeviceUtils.setHapticFeedback(getActivity());
		}
	}
	
	/**
	 * Picks the dialog from the clicked row. The id -2 entry opens CreateModeDialog for a new
	 * mode, the selected mode opens EditModeDialog, and any other mode opens AlterModeDialog. The
	 * last two receive the row position, which applyMode uses to tell the chosen row from the
	 * rest.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public final void onItemClick(AdapterView adapterView, View view, int paramInt, long paramLong) {
			SaveMode m = (SaveMode) adapter.getItem(paramInt);
			if (m.id==-2) {
					SharedPreferences sp = getActivity().getSharedPreferences("SaverModel", Context.MODE_PRIVATE);  
					int num=sp.getInt("num", 1);
					SaveMode m1 = new SaveMode();
					// The name is the customize_mode string plus the stored counter. Type 2 falls
					// through to mode.name when SmartModeFragment builds a display name.
					m1.name = getString(R.string.customize_mode)+num;
					m1.brightness = 0;
					m1.type = 2;
					m1.screenTimeout = 30;
					
					m1.vibrate = false;
					m1.wifi = true;
					m1.mobileData = true;
					m1.bluetooth = false;
					m1.autoSync = false;
					m1.hapticFeedback = false;
					
					m1.selected = false;
					CreateModeDialog mAlterDialog = new CreateModeDialog(getActivity(), m1);
					mAlterDialog.setListener(addModeListener);
					mAlterDialog.show();
			}else{
				if (m.selected) {
					EditModeDialog mEditDialog = new EditModeDialog(getActivity(), m, paramInt);
					mEditDialog.setListener(applyModeListener);
					mEditDialog.show();
				}else{
					AlterModeDialog mAlterDialog = new AlterModeDialog(getActivity(), m, paramInt);
					mAlterDialog.setListener(applyModeListener);
					mAlterDialog.show();
				}
			}
		}
	};
	
	/**
	 * Logs the new mode as history, stores it, then inserts it just before the trailing add entry
	 * so that entry stays last: with five rows it goes in at index 4.
	 */
	AddModeListener addModeListener = new AddModeListener() {
		public final void addMode(SaveMode mode) {
			HistoryItem dbHistory=new HistoryItem();
			HistoryDao userDao = (HistoryDao) DaoFactory.getInstance().createItemDao(3);
			dbHistory.setType(30);
			dbHistory.setDescription("add mode");
			dbHistory.setTimestamp(System.currentTimeMillis());
			dbHistory.setMode_name(mode.name);
			ParamTool paramTool= new ParamTool();	
			dbHistory.setMode_parameber(paramTool.getJsonSaveModeString(mode));
			userDao.saveItem(dbHistory);
			
			saveModeDao.saveItem(mode);
			modeList.add(modeList.size()-1,mode);
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Makes mode the only selected one: every row except position paramInt1 loses its flag, and
	 * the previous currentMode is persisted as unselected. The new mode is then persisted and its
	 * settings applied. paramInt1 must be mode's index in modeList, or another row keeps its flag.
	 */
	ApplyModeListener applyModeListener= new ApplyModeListener() {
		public final void applyMode(SaveMode mode, int paramInt1) {
			
			HistoryItem dbHistory=new HistoryItem();
			HistoryDao userDao = (HistoryDao) DaoFactory.getInstance().createItemDao(3);
			dbHistory.setType(33);
			dbHistory.setDescription("apply mode");
			dbHistory.setTimestamp(System.currentTimeMillis());
			dbHistory.setMode_name(mode.name);
			ParamTool paramTool= new ParamTool();	
			dbHistory.setMode_parameber(paramTool.getJsonSaveModeString(mode));
			userDao.saveItem(dbHistory);
			
			mode.selected = true;
			for (int i = 0; i < adapter.getCount(); i++) {
				if (i!=paramInt1) {
					SaveMode m = (SaveMode) modeList.get(i);
					m.selected=false;
				}
			}
			
			// Writes the previous mode back so its stored copy loses the selected flag before the
			// new one is saved.
			if (currentMode!=null&&currentMode!=mode) {
				currentMode.selected=false;
				updateMode(currentMode);
			}
			
			currentMode=mode;
			updateMode(currentMode);
			adapter.notifyDataSetChanged();
			
			if (mode.brightness == 0) {
				DeviceUtils.startAutoBrightness(getActivity());
			} else {
				DeviceUtils.stopAutoBrightness(getActivity());
				DeviceUtils.GetLightness(getActivity());
				DeviceUtils.SetLightness(getActivity(), 255 * mode.brightness / 100);
			}
			
			DeviceUtils.setScreenOffTimeout(getActivity(), mode.screenTimeout*1000);
			
			DeviceUtils.setVibrate(getActivity(),mode.vibrate,(!DeviceUtils.getRingStatus(getActivity())));
			
			DeviceUtils.setWifiData(getActivity(), mode.wifi);
			if(Build.VERSION.SDK_INT<=19)DeviceUtils.setMobileData(getActivity(), mode.mobileData);
			DeviceUtils.setBluetooth(mode.bluetooth);
			DeviceUtils.setAutoSync(mode.autoSync);
			DeviceUtils.setHapticFeedback(getActivity());
		}
	};
	
	private EditModeListener editModeListener = new EditModeListener() {
		public final void editMode(SaveMode mode) {
			updateMode(mode);
		};
	};
	
	/**
	 * Logs, deletes from storage and removes the row. When four rows remain, counting the add
	 * entry, the name counter in "SaverModel" goes back to 1. Two position keys are also cleared
	 * from the preferences file named by the constant.
	 */
	private SaveModeDeleteListener deleteModeListener= new SaveModeDeleteListener() {
		public final void deleteMode(SaveMode saveMode) {
			
			HistoryItem dbHistory=new HistoryItem();
			HistoryDao userDao = (HistoryDao) DaoFactory.getInstance().createItemDao(3);
			dbHistory.setType(32);
			dbHistory.setDescription("delet mode");
			dbHistory.setTimestamp(System.currentTimeMillis());
			dbHistory.setMode_name(saveMode.name);
			ParamTool paramTool= new ParamTool();	
			dbHistory.setMode_parameber(paramTool.getJsonSaveModeString(saveMode));
			userDao.saveItem(dbHistory);
			
			saveModeDao.deleteItem(saveMode);
			modeList.remove(saveMode);
			adapter.notifyDataSetChanged();
			if(modeList.size()==4){	
				SharedPreferences preferences = getActivity().getSharedPreferences(
						"SaverModel", Context.MODE_PRIVATE);
				int num=preferences.getInt("num", 1);
				Editor preferencess = getActivity().getSharedPreferences(
						"SaverModel", Context.MODE_PRIVATE).edit();
				preferencess.putInt("num",1);
				preferencess.commit();
				
			}
			SharedPreferences sp = getActivity().getSharedPreferences(de.greenrobot.event.util.c.f,	Context.MODE_PRIVATE); 
			Editor editor=sp.edit();
			editor.remove("under_position");
			editor.remove("exceed_position");
			editor.commit();
		}
	};

	/**
	 * On the matching action, reloads the stored modes and copies each selected flag onto modeList
	 * by index. currentMode becomes the last selected row found. This relies on storage order
	 * matching the row order of modeList.
	 */
	private BroadcastReceiver modeChangedReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(de.greenrobot.event.util.c.h)) {
				List list = findAllModes();
				for (int i = 0; i < list.size(); i++) {
					((SaveMode) modeList.get(i)).selected = ((SaveMode) list.get(i)).selected;
					if (((SaveMode) modeList.get(i)).selected) {
						currentMode=(SaveMode) modeList.get(i);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	};
	
}
