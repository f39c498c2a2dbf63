/*
 * Holds only the four bounds as floats, which are zero until set, and has no behaviour of its own.
 */
package com.fentedex.battery.sns.bean;

/**
 * The ranges of the two lines a ComparisonLineView draws.
 */
public class ComparisonData extends BaseBean {
    public float firstMin;
    public float firstMax;
    public float secondMin;
    public float secondMax;
}
