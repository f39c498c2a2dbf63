/*
 * Adds and removes a view as a full-screen overlay window at a fixed origin. show adds only a view
 * that has no parent, and hide removes only a view that has one, so repeated calls do nothing. The
 * layout params are built once in the constructor and reused for every show.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public final class OverlayWindow {
  private WindowManager windowManager;
  private LayoutParams layoutParams = new LayoutParams();

  public OverlayWindow(int x, int y, Context context) {
    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    // API 26 and later require TYPE_APPLICATION_OVERLAY; on 23 to 25 without overlay permission
    // TYPE_TOAST is used, otherwise TYPE_PHONE.
    if (Build.VERSION.SDK_INT >= 26) {
      layoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
    } else if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
      layoutParams.type = LayoutParams.TYPE_TOAST;
    } else {
      layoutParams.type = LayoutParams.TYPE_PHONE;
    }
    layoutParams.format = PixelFormat.RGBA_8888;
    // NOT_TOUCH_MODAL passes touches outside the view to the windows behind it.
    layoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_FULLSCREEN;
    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    layoutParams.x = x;
    layoutParams.y = y;
    // -1 is MATCH_PARENT, so the overlay fills the screen in both directions.
    layoutParams.width = -1;
    layoutParams.height = -1;
  }

  public final boolean hasView(View view) {
    return isManager() && view.getParent() != null;
  }

  public final void hide(View view) {
    try {
      if (isManager() && view.getParent() != null) {
        windowManager.removeView(view);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final boolean isManager() {
    return windowManager != null;
  }

  public final boolean show(View view) {
    boolean state = false;
    try {
      if (isManager() && view.getParent() == null) {
        windowManager.addView(view, layoutParams);
        state = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return state;
  }
}
