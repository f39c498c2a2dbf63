/*
 * Gathers device facts for display or reporting: screen size, CPU description, memory total, model
 * name, OS release and IMEI. Screen size combines two private helpers, which pick an API by SDK
 * level and often call it through reflection, and falls back to deprecated Display getters when a
 * helper yields 0. Memory goes through readMemInfo, which pulls one field out of /proc/meminfo,
 * and the result is then bucketed into a size label. Several methods swallow exceptions and return
 * 0 or an empty string instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceInfo {
	/**
	 * Returns the display height in pixels, or 0 when the chosen route fails. Below SDK 13 it uses
	 * DisplayMetrics, and on 13 and on 14–16 it calls getRealHeight or getRawHeight by reflection.
	 * From 17 it calls getRealSize and takes the larger of x and y, so a 1080×1920 screen yields
	 * 1920 in either orientation.
	 */
	private static int getScreenHeight(Context context) {
		try {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context.getSystemService("window");
			Display display = windowManager.getDefaultDisplay();
			display.getMetrics(dm);
			if (Build.VERSION.SDK_INT < 13) {
				return dm.heightPixels;
			}
			if (Build.VERSION.SDK_INT == 13) {
				try {
					return ((Integer) display.getClass().getMethod("getRealHeight").invoke(display)).intValue();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (Build.VERSION.SDK_INT > 13 && Build.VERSION.SDK_INT < 17) {
				try {
					return ((Integer) display.getClass().getMethod("getRawHeight").invoke(display)).intValue();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			} else if (Build.VERSION.SDK_INT >= 17) {
				Method mGetRealSize = null;
				try {
					// The method is looked up on Display itself. If it is missing or access is
					// blocked, the reference stays null and the method returns 0.
					mGetRealSize = Display.class.getDeclaredMethod("getRealSize", new Class[]{Point.class});
				} catch (SecurityException e3) {
				} catch (NoSuchMethodException e4) {
				}
				if (mGetRealSize != null) {
					Point mRealSizePoint = new Point();
					try {
						mGetRealSize.invoke(((WindowManager) context.getSystemService("window")).getDefaultDisplay(),
								new Object[]{mRealSizePoint});
						return mRealSizePoint.x > mRealSizePoint.y ? mRealSizePoint.x : mRealSizePoint.y;
					} catch (IllegalArgumentException e5) {
					} catch (IllegalAccessException e6) {
					} catch (InvocationTargetException e7) {
					}
				}
			}
			return 0;
		} catch (Exception e8) {
			e8.printStackTrace();
			return 0;
		}
	}

	/**
	 * Finds name (ignoring case), a colon and a value ending in kB plus a line break in the
	 * /proc/meminfo text, and returns that value trimmed. For "MemTotal:   3926512 kB\n" with name
	 * "MemTotal" it returns "3926512". It returns "" when nothing matches or reading fails.
	 */
	private static String readMemInfo(String name) {
		String string = "";
		try {
			Matcher matcher = Pattern.compile(name + "\\s*:\\s*(.*?)kB(\\n|\\r\\n)", Pattern.CASE_INSENSITIVE)
					.matcher(DeviceUtils.ReadInfo("/proc/meminfo"));
			if (matcher.find()) {
				string = matcher.group(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return string.trim();
	}

	/**
	 * Mirrors getScreenHeight, but from SDK 17 it takes the smaller of getRealSize's x and y, so a
	 * 1080×1920 screen yields 1080 in either orientation. A result of 0 signals failure.
	 */
	private static int getScreenWidth(Context context) {
		try {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context.getSystemService("window");
			Display display = windowManager.getDefaultDisplay();
			display.getMetrics(dm);
			if (Build.VERSION.SDK_INT < 13) {
				return dm.widthPixels;
			}
			if (Build.VERSION.SDK_INT == 13) {
				try {
					return ((Integer) display.getClass().getMethod("getRealWidth").invoke(display)).intValue();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (Build.VERSION.SDK_INT > 13 && Build.VERSION.SDK_INT < 17) {
				try {
					return ((Integer) display.getClass().getMethod("getRawWidth").invoke(display)).intValue();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			} else if (Build.VERSION.SDK_INT >= 17) {
				Method mGetRealSize = null;
				try {
					mGetRealSize = Display.class.getDeclaredMethod("getRealSize", new Class[]{Point.class});
				} catch (SecurityException e3) {
				} catch (NoSuchMethodException e4) {
				}
				if (mGetRealSize != null) {
					Point mRealSizePoint = new Point();
					try {
						mGetRealSize.invoke(((WindowManager) context.getSystemService("window")).getDefaultDisplay(),
								new Object[]{mRealSizePoint});
						return mRealSizePoint.x < mRealSizePoint.y ? mRealSizePoint.x : mRealSizePoint.y;
					} catch (IllegalArgumentException e5) {
					} catch (IllegalAccessException e6) {
					} catch (InvocationTargetException e7) {
					}
				}
			}
			return 0;
		} catch (Exception e8) {
			e8.printStackTrace();
			return 0;
		}
	}

	/**
	 * Reads only the first line of /proc/cpuinfo, splits it on whitespace and joins the tokens
	 * from index 2 onward, each followed by a space. "Processor : AArch64 Processor rev 4" becomes
	 * "AArch64 Processor rev 4 ", with a trailing space. An IOException yields "".
	 */
	public static String getCpuInfo() {
		String Result = "";
		try {
			BufferedReader bReader = new BufferedReader(new FileReader("/proc/cpuinfo"), 8192);
			StringBuilder sb = new StringBuilder();
			String[] mStrings = bReader.readLine().split("\\s+");
			for (int i = 2; i < mStrings.length; i++) {
				sb.append(mStrings[i]).append(" ");
			}
			Result = sb.toString();
			bReader.close();
		} catch (IOException e) {
		}
		return Result;
	}

	/** The phone's IMEI; "" when it can't be read (no permission or no phone). */
	public static String getIMEI(Context context) {
		try {
			String imei = ((android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Builds "<manufacturer> <model>" without repeating the maker. An empty manufacturer falls
	 * back to the brand, then to "UNKNOWN". For example, maker "Maker" with model "maker-X1" gives
	 * "Maker X1".
	 */
	public static String getDeviceModel() {
		String model = Build.MODEL;
		String manufacturer = Build.MANUFACTURER;
		if (manufacturer != null && manufacturer.isEmpty()) {
			manufacturer = Build.BRAND;
			if (manufacturer != null && manufacturer.isEmpty()) {
				manufacturer = "UNKNOWN";
			}
		}
		// The separator cases come first so that substring(length + 1) also strips the space,
		// underscore or hyphen. The bare-prefix branch below removes only the maker text.
		if (model.toLowerCase().startsWith(manufacturer.toLowerCase() + " ")
				|| model.toLowerCase().startsWith(manufacturer.toLowerCase() + "_")
				|| model.toLowerCase().startsWith(manufacturer.toLowerCase() + "-")) {
			model = model.substring(manufacturer.length() + 1);
		} else if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
			model = model.substring(manufacturer.length());
		}
		model = manufacturer + " " + model;
		return model;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Returns "height*width", for example "1920*1080" in portrait. A non-positive helper result
	 * switches to the deprecated Display getters. On SDK 17 and later, getRealSize then overwrites
	 * both values with its raw x and y, which follow the current orientation, so the same screen
	 * reports "1080*1920" in landscape.
	 */
	public static String getScreenSize(Context context) {
		int screenheight;
		int screenwidth = getScreenWidth(context);
		int screenheight2 = getScreenHeight(context);
		if (screenwidth <= 0 || screenheight2 <= 0) {
			screenwidth = ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getWidth();
			screenheight = ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getHeight();
		} else {
			screenheight = screenheight2;
		}
		if (Build.VERSION.SDK_INT >= 17) {
			Method mGetRealSize = null;
			try {
				mGetRealSize = Display.class.getDeclaredMethod("getRealSize", new Class[]{Point.class});
			} catch (SecurityException e) {
			} catch (NoSuchMethodException e2) {
			}
			if (mGetRealSize != null) {
				Point mRealSizePoint = new Point();
				try {
					mGetRealSize.invoke(((WindowManager) context.getSystemService("window")).getDefaultDisplay(),
							new Object[]{mRealSizePoint});
					screenwidth = mRealSizePoint.x;
					screenheight = mRealSizePoint.y;
				} catch (IllegalArgumentException e3) {
					// A reflective failure returns whatever values were set before the call, the
					// same as the normal return below.
					return screenheight + "*" + screenwidth;
				} catch (IllegalAccessException e4) {
					return screenheight + "*" + screenwidth;
				} catch (InvocationTargetException e5) {
					return screenheight + "*" + screenwidth;
				}
			}
		}
		return screenheight + "*" + screenwidth;
	}

	/**
	 * Converts MemTotal from kB to whole megabytes by integer division, then maps it to a size
	 * label. A value that cannot be parsed counts as 0.
	 */
	public static String getTotalMemory(Context context) {
		int totalMemorySize;
		try {
			totalMemorySize = Integer.parseInt(readMemInfo("MemTotal")) / 1024;
		} catch (Exception e) {
			e.printStackTrace();
			totalMemorySize = 0;
		}
		String phoneMemorySize = "";
		// Below 768 MB the label is the exact size in GB with two decimals, so 512 gives "0.50GB"
		// and 0 gives "0.00GB". String.format uses the default locale, so the decimal separator
		// can be a comma.
		if (totalMemorySize < 768) {
			phoneMemorySize = String.format("%.2f", Float.valueOf(totalMemorySize / 1024.0f)) + "GB";
		} else if (totalMemorySize < 1024) {
			phoneMemorySize = "1GB";
		} else if (totalMemorySize < 1536) {
			phoneMemorySize = "1.5GB";
		} else if (totalMemorySize < 2048) {
			phoneMemorySize = "2GB";
		} else if (totalMemorySize < 2560) {
			phoneMemorySize = "2.5GB";
		} else if (totalMemorySize < 3072) {
			phoneMemorySize = "3GB";
		} else if (totalMemorySize < 4096) {
			phoneMemorySize = "4GB";
		} else if (totalMemorySize < 6144) {
			phoneMemorySize = "6GB";
		} else if (totalMemorySize < 8192) {
			phoneMemorySize = "8GB";
		}
		return phoneMemorySize;
	}
}
