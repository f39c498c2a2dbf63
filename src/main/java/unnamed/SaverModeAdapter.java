/*
 * Renders saver-mode cards from a list of SaverModeBean. When a bean's notify flag is set, the
 * card is editable: tapping it opens SaverModeEditDialog with the listener given to
 * setSaveModeEditListener, and the icon colour reflects locked. Otherwise the card shows a radio
 * mark for enabled and a per-mode image. In both cases title and description come from type and,
 * for built-in modes, from position. API 19 and below get a second set of description strings.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.bean.SaverModeBean;

import java.util.List;

public final class SaverModeAdapter extends BaseAdapter {
  /**
   * Kept by reference as passed; a null list makes the adapter report no rows.
   */
  private List<SaverModeBean>         modes    = null;
  private Context                     context  = null;
  private SaveModeDeleteCallback      deleteCallback  = null;
  private SaveModeFragmentListener    fragmentListener= null;
  /**
   * Read when a card is tapped, not when the row is bound, so setting it later affects every later
   * tap.
   */
  private SaverModeEditDialog.EditCallback editListener=null;

  /**
   * Set only by the three-argument constructor; the two-argument one passes null.
   */
  private IBatteryService        unlockTimeManager=null;
  /**
   * 
   * @param context
   *            上下文对象
   * @param modes
   *            省电模式，详见{@link com.fentedex.battery.bean.SaverModeBean}
   * @param manager
   *            用来更新unlocktime的对象
   */
  public SaverModeAdapter(Context context, List<SaverModeBean> modes) {
    this(context, modes, null);
  }

  public SaverModeAdapter(Context context, List<SaverModeBean> modes,
      IBatteryService manager) {
    super();
    this.modes = modes;
    this.context = context;
    this.unlockTimeManager = manager;
  }

  @Override
  public int getCount() {
    if (modes != null)
      return modes.size();
    else
      return 0;
  }

  @Override
  public SaverModeBean getItem(int position) {
    // A null list returns null here, but getCount is then 0, so no row asks for it.
    if (modes != null)
      return modes.get(position);
    else
      return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final SaverModeBean saver = getItem(position);

    // Views are recycled, so both branches below set clickability, background and every text and
    // image they use, since a recycled view may come from the other branch.
    if (convertView == null)
      convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
          .inflate(R.layout.save_mode_item, null);
    final LinearLayout linear_layout = (LinearLayout)convertView
        .findViewById(R.id.saver_mode_linear_card_bg);
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linear_layout.getLayoutParams();
    // Only the last card gets an 8 dp bottom margin; with 4 modes, position 3 gets 8 dp and
    // positions 0 to 2 get 0. It is set on every bind because of recycling.
    int bottom = position == modes.size() -1 ? BatteryUtils.dpToPx(context, 8) : BatteryUtils.dpToPx(context, 0);
    params.bottomMargin = bottom;
    linear_layout.setLayoutParams(params);
    final TextView saveImg = (TextView)convertView.findViewById(R.id.selected_icon);
    final TextView saveText = (TextView)convertView.findViewById(R.id.mode_name);
    final TextView saveDesc = (TextView)convertView.findViewById(R.id.mode_desc);
    final ImageView saveModeImg = (ImageView)convertView.findViewById(R.id.mode_img);
    final RelativeLayout editMode = (RelativeLayout)convertView.findViewById(R.id.edit_mode_relat);
    if (saver.notify) {
      BatteryUtils.setSvg(saveImg, context, R.xml.edit_icon, 24f);
      linear_layout.setBackgroundResource(R.drawable.bottom_button_bg);
      editMode.setClickable(true);
      // The bean rides on the tag, and the click handler reads it back from the tapped view to
      // open the dialog for that mode.
      editMode.setTag(saver);
      editMode.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          SaverModeBean saverMode = (SaverModeBean) v.getTag();
          SaverModeEditDialog saverModeDialog = new SaverModeEditDialog(context, saverMode);
          saverModeDialog.setListener(editListener);
          saverModeDialog.show();
        }
      });
      int modeColor;
      // Unlocked modes use the whitesmoke colour; locked ones use the theme's icon_color
      // attribute.
      if(saver.locked == false) {
          modeColor = context.getResources().getColor(R.color.whitesmoke);
      } else {
          modeColor = BatteryUtils.getIntColor(context, R.attr.icon_color);
      }
      BatteryUtils.setbgSvg(saveModeImg, context, R.xml.selected2_icon, 24f, modeColor);
      // type 1 marks the default mode and 0 marks the built-in modes. The built-ins are
      // named by position, so positions 0 to 2 must keep the prolong, general and sleep order.
      // Other flags show the custom name.
      if (saver.type == 1) {
          saveText.setText(R.string.default_mode);
          saveDesc.setText(R.string.default_mode_desc);
      } else if (saver.type == 0) {
        switch (position) {
        case 0:
          saveText.setText(R.string.prolong);
          // API level 19 and below use the _2 description strings; newer levels use the plain
          // ones.
          if (Build.VERSION.SDK_INT <= 19) {
              saveDesc.setText(R.string.prolong_desc_2);
          } else {
              saveDesc.setText(R.string.prolong_desc);
          }
          break;
        case 1:
          saveText.setText(R.string.general);
          if (Build.VERSION.SDK_INT <= 19) {
              saveDesc.setText(R.string.general_desc_2);
          } else {
              saveDesc.setText(R.string.general_desc);
          }
          break;
        case 2:
            saveText.setText(R.string.sleep);
            if (Build.VERSION.SDK_INT <= 19) {
                saveDesc.setText(R.string.sleep_desc_2);
            } else {
                saveDesc.setText(R.string.sleep_desc);
            }
            break;
        default:
          saveText.setText(saver.name);
          saveDesc.setText(R.string.customize_mode_desc);
          break;
        }
      } else {
          saveDesc.setText(R.string.customize_mode_desc);
          saveText.setText(saver.name);
      }
    } else {
    	// Non-editable card: the edit area is not clickable and the card background differs from
    	// the editable one.
    	editMode.setClickable(false);
    	linear_layout.setBackgroundResource(R.drawable.card_background_bg);
        // 设置省电模式的图片
        BatteryUtils.setSvg(saveModeImg, context, R.xml.avatar_icon, 24f);
        if (saver.type == 1) {
            saveText.setText(R.string.default_mode);
            saveDesc.setText(R.string.default_mode_desc);
            BatteryUtils.setSvg(saveModeImg, context, R.xml.cers_icon, 24f);
        } else if (saver.type == 0) {
        switch (position) {
        case 0:
          saveText.setText(R.string.prolong);
          if (Build.VERSION.SDK_INT <= 19) {
              saveDesc.setText(R.string.prolong_desc_2);
          } else if (Build.VERSION.SDK_INT > 19) {
              saveDesc.setText(R.string.prolong_desc);
          }
          BatteryUtils.setSvg(saveModeImg, context, R.xml.history_icon, 24f);
          break;
        case 1:
          saveText.setText(R.string.general);
          if (Build.VERSION.SDK_INT <= 19) {
              saveDesc.setText(R.string.general_desc_2);
          } else if (Build.VERSION.SDK_INT > 19) {
              saveDesc.setText(R.string.general_desc);
          }
          BatteryUtils.setSvg(saveModeImg, context, R.xml.saver_icon, 24f);
          break;
        case 2:
        saveText.setText(R.string.sleep);
            if (Build.VERSION.SDK_INT <= 19) {
                saveDesc.setText(R.string.sleep_desc_2);
            } else if (Build.VERSION.SDK_INT > 19) {
                saveDesc.setText(R.string.sleep_desc);
            }
            BatteryUtils.setSvg(saveModeImg, context, R.xml.sleep_icon, 24f);
            break;
        default:
            saveText.setText(saver.name);
            saveDesc.setText(R.string.customize_mode_desc);
            BatteryUtils.setSvg(saveModeImg, context, R.xml.avatar_icon, 24f);
            break;
        }
      } else {
          saveText.setText(saver.name);
          saveDesc.setText(R.string.customize_mode_desc);
          BatteryUtils.setSvg(saveModeImg, context, R.xml.avatar_icon, 24f);
      }
        // In this branch the selected_icon view shows a radio mark for enabled; the editable
        // branch puts an edit icon there instead.
        int resId_img;
      if(saver.enabled) {
          resId_img = R.xml.radio_check_icon;
      } else {
          resId_img = R.xml.radio_uncheck_icon;
      }
      BatteryUtils.setSvg(saveImg, context, resId_img, 24f);
    }

    return convertView;
  }

  /**
   * Stores the delete callback; SaveModeDeleteCallback declares no methods.
   */
  public void setSaveModeDeleteListener(SaveModeDeleteCallback l) {
    this.deleteCallback = l;
  }

  public void setSaveModeEditListener(SaverModeEditDialog.EditCallback l) {
    this.editListener = l;
  }

  /**
   * Declares no methods, so it serves only as a type.
   */
  public interface SaveModeDeleteCallback {
  }

  /**
   * Callback type of the fragmentListener field; it receives a list of saver modes.
   */
  public interface SaveModeFragmentListener {
    void fragmentDeleteMode(List<SaverModeBean> list);
  }
}
