package com.fentedex.battery.sns.bean;

import java.io.Serializable;

/**
 * Common base of the community beans.
 */
public class BaseBean implements Serializable {
}
