/*
 * Holds fixed lookup data that the static initializer builds once, when the class is first used:
 * two level tables, package-name collections, small ordered value lists and a table of integer
 * triples. Every field is final, but the collections themselves stay mutable, so a caller that
 * adds or removes entries changes them for the whole process. The one method builds a fresh
 * package list on each call instead of sharing a stored one.
 */
package unnamed;

import android.os.Environment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class AppConfig {
	/**
	 * Maps each level from 1 to 25 to a threshold that rises with the level. As a TreeMap it
	 * iterates in ascending level order, so firstKey and lastKey give the lowest and highest
	 * levels, and get returns null for any level outside 1–25.
	 */
	public static final Map<Integer, Integer> levelExp;
	/**
	 * Uses the same level keys as levelExp. Each value is the levelExp value for that level times
	 * 23.62 with the fraction dropped: level 8 gives 350 × 23.62 = 8267, and level 5 gives 40 ×
	 * 23.62 = 944.8, stored as 944. Editing one table without the other breaks this relation.
	 */
	public static final Map<Integer, Integer> levelCoins;
	/**
	 * Ordered list of package names, filled once. Callers see the insertion order, and a contains
	 * check walks the whole list.
	 */
	public static final List<String> browserPackages;
	/**
	 * Holds a single package name in a mutable list, so callers can still add to it at runtime.
	 */
	public static final List<String> batteryPackages;
	/**
	 * Five values stored in the order added, ascending from 1 to 60; any code that reads them by
	 * position depends on that order.
	 */
	public static final List<Integer> refreshIntervals;
	/**
	 * Each row holds exactly three ints, all between 15 and 250, and callers read a row by its
	 * index. An index past the last row throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[][] coefficientTable;
	public static final HashSet<String> trustedPackages;
	public static final HashSet<String> downloadPaths;
	public static final List<String> dateStrings;

	static {
		levelExp = new TreeMap<>();
		levelExp.put(Integer.valueOf(1), Integer.valueOf(0));
		levelExp.put(Integer.valueOf(2), Integer.valueOf(5));
		levelExp.put(Integer.valueOf(3), Integer.valueOf(10));
		levelExp.put(Integer.valueOf(4), Integer.valueOf(20));
		levelExp.put(Integer.valueOf(5), Integer.valueOf(40));
		levelExp.put(Integer.valueOf(6), Integer.valueOf(100));
		levelExp.put(Integer.valueOf(7), Integer.valueOf(200));
		levelExp.put(Integer.valueOf(8), Integer.valueOf(350));
		levelExp.put(Integer.valueOf(9), Integer.valueOf(500));
		levelExp.put(Integer.valueOf(10), Integer.valueOf(800));
		levelExp.put(Integer.valueOf(11), Integer.valueOf(1500));
		levelExp.put(Integer.valueOf(12), Integer.valueOf(1800));
		levelExp.put(Integer.valueOf(13), Integer.valueOf(2500));
		levelExp.put(Integer.valueOf(14), Integer.valueOf(3200));
		levelExp.put(Integer.valueOf(15), Integer.valueOf(4000));
		levelExp.put(Integer.valueOf(16), Integer.valueOf(5000));
		levelExp.put(Integer.valueOf(17), Integer.valueOf(7000));
		levelExp.put(Integer.valueOf(18), Integer.valueOf(9000));
		levelExp.put(Integer.valueOf(19), Integer.valueOf(12000));
		levelExp.put(Integer.valueOf(20), Integer.valueOf(15000));
		levelExp.put(Integer.valueOf(21), Integer.valueOf(30000));
		levelExp.put(Integer.valueOf(22), Integer.valueOf(45000));
		levelExp.put(Integer.valueOf(23), Integer.valueOf(60000));
		levelExp.put(Integer.valueOf(24), Integer.valueOf(80000));
		levelExp.put(Integer.valueOf(25), Integer.valueOf(100000));
		levelCoins = new TreeMap<>();
		levelCoins.put(Integer.valueOf(1), Integer.valueOf(0));
		levelCoins.put(Integer.valueOf(2), Integer.valueOf(118));
		levelCoins.put(Integer.valueOf(3), Integer.valueOf(236));
		levelCoins.put(Integer.valueOf(4), Integer.valueOf(472));
		levelCoins.put(Integer.valueOf(5), Integer.valueOf(944));
		levelCoins.put(Integer.valueOf(6), Integer.valueOf(2362));
		levelCoins.put(Integer.valueOf(7), Integer.valueOf(4724));
		levelCoins.put(Integer.valueOf(8), Integer.valueOf(8267));
		levelCoins.put(Integer.valueOf(9), Integer.valueOf(11810));
		levelCoins.put(Integer.valueOf(10), Integer.valueOf(18896));
		levelCoins.put(Integer.valueOf(11), Integer.valueOf(35430));
		levelCoins.put(Integer.valueOf(12), Integer.valueOf(42516));
		levelCoins.put(Integer.valueOf(13), Integer.valueOf(59050));
		levelCoins.put(Integer.valueOf(14), Integer.valueOf(75584));
		levelCoins.put(Integer.valueOf(15), Integer.valueOf(94480));
		levelCoins.put(Integer.valueOf(16), Integer.valueOf(118100));
		levelCoins.put(Integer.valueOf(17), Integer.valueOf(165340));
		levelCoins.put(Integer.valueOf(18), Integer.valueOf(212580));
		levelCoins.put(Integer.valueOf(19), Integer.valueOf(283440));
		levelCoins.put(Integer.valueOf(20), Integer.valueOf(354300));
		levelCoins.put(Integer.valueOf(21), Integer.valueOf(708600));
		levelCoins.put(Integer.valueOf(22), Integer.valueOf(1062900));
		levelCoins.put(Integer.valueOf(23), Integer.valueOf(1417200));
		levelCoins.put(Integer.valueOf(24), Integer.valueOf(1889600));
		levelCoins.put(Integer.valueOf(25), Integer.valueOf(2362000));
		browserPackages = new ArrayList<>();
		browserPackages.add("com.UCMobile");
		browserPackages.add("com.ksmobile.cb");
		browserPackages.add("mobi.mgeek.TunnyBrowser");
		browserPackages.add("com.tencent.mtt");
		browserPackages.add("org.mozilla.firefox");
		browserPackages.add("com.opera.browser");
		browserPackages.add("com.baidu.searchbox");
		browserPackages.add("com.mx.browser");
		browserPackages.add("com.com.apusapps.browser");
		browserPackages.add("cn.mozilla.firefox");
		browserPackages.add("com.explore.web.browser");
		browserPackages.add("com.baidu.browser.inter");
		browserPackages.add("org.adblockplus.browser");
		browserPackages.add("nu.tommie.inbrowser");
		browserPackages.add("com.cloudmosa.puffinFree");
		browserPackages.add("com.yandex.browser");
		batteryPackages = new ArrayList<>();
		batteryPackages.add("com.fentedex.battery");
		refreshIntervals = new ArrayList<>();
		refreshIntervals.add(Integer.valueOf(1));
		refreshIntervals.add(Integer.valueOf(5));
		refreshIntervals.add(Integer.valueOf(10));
		refreshIntervals.add(Integer.valueOf(30));
		refreshIntervals.add(Integer.valueOf(60));
		coefficientTable = new int[][]{{60, 130, 220}, {59, 130, 218}, {60, 130, 217}, {57, 132, 211},
				{58, 131, 213}, {56, 132, 209}, {58, 131, 215}, {54, 133, 203}, {55, 133, 207}, {53, 134, 201},
				{55, 133, 205}, {52, 135, 196}, {52, 134, 198}, {50, 135, 192}, {51, 135, 194}, {49, 136, 187},
				{49, 136, 189}, {47, 137, 183}, {48, 137, 185}, {46, 138, 181}, {44, 139, 175}, {44, 139, 176},
				{45, 138, 177}, {43, 140, 170}, {43, 139, 172}, {42, 140, 168}, {41, 140, 166}, {40, 141, 163},
				{40, 141, 161}, {38, 142, 157}, {39, 142, 159}, {37, 143, 153}, {37, 143, 155}, {35, 144, 149},
				{36, 143, 151}, {34, 145, 144}, {34, 144, 146}, {33, 145, 142}, {32, 145, 140}, {31, 146, 137},
				{31, 146, 135}, {30, 147, 133}, {29, 147, 131}, {28, 148, 129}, {28, 148, 127}, {27, 148, 125},
				{25, 149, 120}, {25, 149, 120}, {25, 150, 118}, {24, 150, 116}, {23, 150, 114}, {22, 151, 111},
				{22, 151, 109}, {21, 152, 107}, {20, 152, 105}, {19, 153, 103}, {19, 153, 101}, {18, 153, 99},
				{17, 154, 97}, {16, 154, 94}, {16, 155, 92}, {15, 155, 90}, {63, 153, 84}, {56, 153, 85},
				{51, 153, 85}, {45, 154, 86}, {39, 154, 87}, {80, 152, 82}, {92, 152, 80}, {98, 151, 79},
				{103, 151, 79}, {74, 152, 82}, {115, 151, 77}, {121, 150, 76}, {127, 150, 76}, {133, 150, 75},
				{139, 150, 74}, {150, 149, 73}, {157, 149, 72}, {162, 149, 71}, {168, 148, 70}, {174, 148, 70},
				{186, 148, 68}, {192, 147, 67}, {197, 147, 67}, {204, 147, 66}, {209, 147, 65}, {221, 146, 64},
				{227, 146, 63}, {233, 146, 62}, {239, 145, 61}, {244, 145, 61}, {250, 145, 60}, {249, 143, 60},
				{247, 139, 61}, {248, 141, 61}, {246, 136, 61}, {250, 145, 60}, {244, 132, 62}, {242, 128, 62},
				{243, 130, 62}, {241, 126, 62}, {245, 134, 61}, {236, 115, 64}, {234, 111, 64}, {240, 124, 63},
				{238, 119, 63}, {237, 117, 63}, {231, 105, 65}, {230, 102, 65}, {229, 100, 65}, {228, 98, 66},
				{233, 109, 64}, {221, 83, 67}, {222, 85, 67}, {226, 94, 66}, {225, 92, 66}, {224, 90, 67},
				{219, 79, 68}, {218, 77, 68}, {217, 75, 68}, {216, 73, 69}, {213, 67, 69}, {210, 60, 70}};
		// Built as an anonymous HashSet subclass whose instance initializer adds the two package
		// names. Lookups by contains take constant time, and the set keeps no order.
		trustedPackages = new HashSet<String>() {
			{
				add("com.facebook.katana");
				add("com.android.chrome");
			}
		};
		// Filled with the path of the public downloads directory. If that call throws, the
		// exception is swallowed and the set stays empty, so readers must handle an empty set.
		downloadPaths = new HashSet<String>() {
			{
				try {
					add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
				} catch (Exception e) {
				}
			}
		};
		// Six strings in year-month-day form, stored in ascending order as added; comparing
		// strings in this form orders them the same way as the dates.
		dateStrings = new ArrayList<>();
		dateStrings.add("2017-10-27");
		dateStrings.add("2017-10-28");
		dateStrings.add("2017-10-29");
		dateStrings.add("2017-10-30");
		dateStrings.add("2017-10-31");
		dateStrings.add("2017-11-01");
	}

	/**
	 * Returns a new ArrayList on every call, so a caller can sort or edit its copy without
	 * affecting other callers. Entries keep the order written below.
	 */
	public static List<String> getFentedexList() {
		List<String> packageList = new ArrayList<>();
		packageList.add("com.fentedex.powerclean");
		packageList.add("com.fentedex.powerclean");
		packageList.add("com.quick.cleaner");
		packageList.add("com.make.money");
		packageList.add("com.fentedex.battery");
		packageList.add("com.mivamobi.locker");
		packageList.add("com.fentedex.powerlock");
		packageList.add("com.fentedex.flashlight");
		packageList.add("com.quick.gamebooster");
		packageList.add("com.fentedex.powerwifi");
		packageList.add("com.bullmobi.powerscan");
		packageList.add("com.fentedex.netmaster");
		packageList.add("com.fentedex.ezlocker");
		packageList.add("com.player.spider");
		packageList.add("com.lm.powersecurity");
		packageList.add("com.vivi.clean");
		packageList.add("com.hiapp.battery");
		packageList.add("com.fastapp.network");
		packageList.add("com.simple.clean");
		packageList.add("com.hiapp.hibattery");
		packageList.add("com.softlab.network");
		packageList.add("com.textures.magicphoto");
		packageList.add("com.mindfun.mars");
		packageList.add("com.fentedex.photoedit");
		packageList.add("com.discovery.wifikey");
		packageList.add("com.hiblock.caller");
		return packageList;
	}
}
