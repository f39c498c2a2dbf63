/*
 * Callbacks for the positive and negative choice, each receiving the view involved.
 */
package unnamed;

import android.view.View;

public interface ConfirmListener {
  void onPositive(View confirm);
  void onNegative(View confirm);
}
