/*
 * Marker interface adding nothing beyond the platform Animatable contract.
 */
package unnamed;

import android.graphics.drawable.Animatable;

public interface AnimatableDrawable extends Animatable {
}
