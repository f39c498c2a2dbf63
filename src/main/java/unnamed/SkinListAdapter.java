/*
 * Lists charging skins, with position 0 as the built-in default and later positions as SkinPack
 * entries that may still need downloading. Each row shows a preview, a localized description, a
 * lock and download label when the skin's files are missing, and a selected mark for the skin
 * named in the charging_skin preference. Tapping a row applies the skin by writing the
 * charging_skin and home_skin preferences and calling the SkinChangeListener, or opens the
 * download screen when the files are not present yet.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.BatterySkinDownloadingActivity;

import java.util.List;

public final class SkinListAdapter extends BaseAdapter {
	private Context context;
	private List<SkinPack> skins;
	private SkinChangeListener listener;

	/**
	 * The raw List is assigned without a check; its elements must be SkinPack, or the cast in
	 * getView throws.
	 */
	public SkinListAdapter(Context paramContext, List paramList, SkinChangeListener paramChangeListener) {
		this.context = paramContext;
		this.skins = paramList;
		this.listener = paramChangeListener;
	}

	@Override
	public final int getCount() {
		if (skins == null) {
			return 0;
		}
		return skins.size();
	}

	@Override
	public final Object getItem(int paramInt) {
		return null;
	}

	@Override
	public final long getItemId(int paramInt) {
		return 0;
	}

	@Override
	public final View getView(final int position, View paramView, ViewGroup paramViewGroup) {
		if (paramView == null) {
			paramView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_change_skin, null);
		}

		ImageView gouImageView = (ImageView) paramView.findViewById(R.id.change_skin_gou);

		BatteryUtils.setSvg(gouImageView, context, R.xml.complete_icon, 24);

		final SkinPack skin = (SkinPack) this.skins.get(position);
		ImageView image = (ImageView) paramView.findViewById(R.id.lock);

		TextView okBtn = (TextView) paramView.findViewById(R.id.ok_btn);
		// The default at position 0 never shows the lock and always offers the use label; other
		// skins check for their files each time the row binds.
		if (position <= 0) {
			image.setVisibility(View.GONE);

			okBtn.setText(this.context.getString(R.string.use_skin));
		} else {
			boolean skinExists = LockerServerApi.isSkinIsExist(this.context, skin);
			if (!skinExists) {
				image.setVisibility(View.VISIBLE);
				okBtn.setText(this.context.getString(R.string.download));
			} else {
				image.setVisibility(View.GONE);
				okBtn.setText(this.context.getString(R.string.use_skin));

			}
		}
		ImageView skinImage = (ImageView) paramView.findViewById(R.id.skin_img);

		if (position == 0) {
			skinImage.setImageResource(R.drawable.battery_default);
		} else {
			// BitmapFactory.decodeFile returns null when the file cannot be decoded, which leaves
			// the preview empty.
			String path = this.context.getFilesDir().getAbsolutePath() + "skin/" + skin.listIcon;
			Bitmap localBitmap = BitmapFactory.decodeFile(path);
			skinImage.setImageBitmap(localBitmap);
		}
		TextView descTxtView = (TextView) paramView.findViewById(R.id.skin_desc);

		if (position == 0) {
			descTxtView.setText(R.string.default_battery);
		} else {
			// Devices whose language is Chinese get descCn; every other language gets descEn.
			descTxtView.setText("zh".equals(this.context.getResources().getConfiguration().locale.getLanguage()) ? skin.descCn : skin.descEn);
		}
		boolean isUsed = false;
		View selectedImageMark = paramView.findViewById(R.id.selected_img);

		// The preference holds "primary,secondary", and a skin is in use when the primary part
		// equals its chargingSkinPrimary; for example, "a,b" marks the skin whose primary is "a".
		// A missing or empty value marks only position 0, and choosing the default writes exactly
		// that empty value.
		String curSkinFlag = SharedPrefsProvider.getLocalSettingShared(this.context).getString("charging_skin", null);

		if (!TextUtils.isEmpty(curSkinFlag)) {
			String[] curSkin = curSkinFlag.split(",");
			isUsed = curSkin[0].equals(skin.chargingSkinPrimary);
		} else {
			if (position == 0)
				isUsed = true;
		}

		if (isUsed) {
			okBtn.setVisibility(View.GONE);
			selectedImageMark.setVisibility(View.VISIBLE);

		} else {
			okBtn.setVisibility(View.VISIBLE);
			selectedImageMark.setVisibility(View.GONE);
		}

		paramView.setTag(skin);

		paramView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View paramAnonymousView) {
				SkinPack skin = (SkinPack) paramAnonymousView.getTag();

				// Choosing the default clears both preferences to empty strings, which the in-use
				// check in getView reads as the default skin.
				if (position == 0) {
					SharedPrefsProvider.getLocalSettingShared(SkinListAdapter.this.context).edit().putString("charging_skin", "").commit();

					SharedPrefsProvider.getLocalSettingShared(SkinListAdapter.this.context).edit().putString("home_skin", "").commit();

					FlurryAgent.logEvent("SkinShop-ChangeSkin");

					listener.finishSetSkin();
				} else {
					// Existence is checked again at click time rather than reused from bind time.
					if (LockerServerApi.isSkinIsExist(SkinListAdapter.this.context, skin)) {
						updateSkinFlag(skin);
					} else {
						// The SkinPack goes to the download screen as the battery_skin extra.
						Intent downloadSkinIntent = new Intent(SkinListAdapter.this.context, BatterySkinDownloadingActivity.class);
						downloadSkinIntent.putExtra("battery_skin", skin);
						SkinListAdapter.this.context.startActivity(downloadSkinIntent);
					}
				}
			}
		});

		return paramView;
	}

	/**
	 * Stores the charging skin as "primary,secondary" and the home skin as
	 * "primary,secondary,tertiary", each with its own synchronous commit. It then logs the change
	 * and notifies the listener. getView compares the first field of charging_skin to decide which
	 * row is in use.
	 */
	public final void updateSkinFlag(SkinPack skin) {

		SharedPrefsProvider.getLocalSettingShared(this.context).edit().putString("charging_skin", skin.chargingSkinPrimary + "," + skin.chargingSkinSecondary).commit();

		SharedPrefsProvider.getLocalSettingShared(this.context).edit().putString("home_skin", skin.homeSkinPrimary + "," + skin.homeSkinSecondary + "," + skin.homeSkinTertiary).commit();

		FlurryAgent.logEvent("SkinShop-ChangeSkin");

		this.listener.finishSetSkin();
	}

	public static abstract interface SkinChangeListener {
		public abstract void finishSetSkin();
	}
}
