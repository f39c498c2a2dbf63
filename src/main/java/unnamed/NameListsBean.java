/*
 * Serializable holder for one list of excluded and one of included names.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public final class NameListsBean implements Serializable {

	public List<String> excludedNames; // 不包括的
	public List<String> includedNames; // 包括的

}
