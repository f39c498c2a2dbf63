/*
 * Serializable range from a start string pair to an end one, with a label.
 */
package unnamed;

import java.io.Serializable;

/**
 * 范围 从startPair到endPair
 * 
 */
public final class RangePairBean implements Serializable {

	public StringPairBean startPair;
	public StringPairBean endPair;
	public String label;

}
