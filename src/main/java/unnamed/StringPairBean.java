/*
 * Serializable pair of a primary and a secondary string.
 */
package unnamed;

import java.io.Serializable;

public final class StringPairBean implements Serializable {

	public String primary;
	public String secondary;

}
