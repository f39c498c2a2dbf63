/*
 * Single-method callback that receives a changed float value.
 */
package unnamed;

public interface ValueChangeListener {
  void change(float value);
}
