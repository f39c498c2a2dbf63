/*
 * Static helpers for lock-screen show entries, each keyed by an integer priority. The eight
 * built-in priorities (-100, 8, 9, 10 and 20 to 23) are answered directly. Any other priority is
 * looked up in a JSON list cached in SharedPreferences under "lock_show_list_cache_version_1" and
 * parsed by resolveList. Downloaded content lives under filesDir/lockShow/<priority>/:
 * requestSaveZIPFile saves the archive there and unpacks it into lockShow_source_file. checkZip
 * then compares that folder's file names with the bean's excludedApps, which tells
 * isSourceNeedRequestServer whether to fetch again. Download progress is kept in DownloadState and
 * also posted to a Handler as messages with what=1.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fentedex.battery.R;
import com.fentedex.battery.bean.LockShowBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LockShowUtils {

	/**
	 * Per-download record. url is copied from the bean's description, which resolveList fills from
	 * the JSON "source" key. downloaded and totalSize are written by requestSaveZIPFile and are
	 * volatile, so another thread reading progress sees the updates.
	 */
	public static final class DownloadState {
		public LockShowBean bean;
		public volatile int downloaded;
		public volatile int totalSize;
		public String url;

		public DownloadState(LockShowBean paramLockShowBean) {
			this.bean = paramLockShowBean;
			this.url = paramLockShowBean.description;
		}
	}

	/**
	 * Returns true only when lockShow/<priority>/lockShow_source_file exists, holds exactly as
	 * many entries as bean.excludedApps, and every entry name is in that list. It also creates the
	 * lockShow and priority folders if they are missing. Example: excludedApps [a, b] with folder
	 * {a, b} gives true. Folder {a, c} deletes source.zip and gives false. A count mismatch gives
	 * false without deleting anything.
	 */
	public static boolean checkZip(Context context, LockShowBean bean) {
		String rootPath = getRootPath(context) + File.separator;
		String lockShowPath = rootPath + "lockShow";
		File lockShowFile = new File(lockShowPath);
		if (!lockShowFile.exists()) {
			lockShowFile.mkdir();
		}
		String lockShowBeanPath = lockShowPath + File.separator;
		String lockShowBeanPathPriority = lockShowBeanPath + bean.priority;
		File lockShowBeanFile = new File(lockShowBeanPathPriority);
		if (!lockShowBeanFile.exists()) {
			lockShowBeanFile.mkdir();
		}
		File file = new File(lockShowBeanPathPriority, "lockShow_source_file");
		if (file.exists()) {
			File files[] = file.listFiles();
			if (files.length == bean.excludedApps.size()) {
				for (int index = 0; index < files.length; index++) {
					if (!bean.excludedApps.contains(files[index].getName())) {
						// unpacked files don't match the list, drop the downloaded archive
						try {
							File zipFile = new File(lockShowBeanPathPriority, "source.zip");
							if (zipFile.exists()) {
								zipFile.delete();
							}
						} catch (Exception e) {
						}
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null when no file exists at bitmapPath; BitmapFactory.decodeFile also returns null
	 * for data it cannot decode.
	 */
	public static Bitmap getBitmap(String bitmapPath) {
		File file = new File(bitmapPath);
		if (file.exists()) {
			return BitmapFactory.decodeFile(file.getPath());
		}
		return null;
	}

	/**
	 * Built-in priorities map to string resources. Any other priority is looked up in the local or
	 * remote cache chosen by source, returning the entry's subtitle (from title.en), or its title
	 * (from title.zh) on a "zh" device. The result stays "Default" when the cache is empty, source
	 * is neither LOCAL nor REMOTE, or no entry matches.
	 */
	public static String getChargeShowName(Context context, int priority, LockShowManager.StatSource source) {
		String value = "Default";
		if (priority == -100) {
			value = context.getResources().getString(R.string.default_battery);
		} else if (priority == 8) {
			value = context.getResources().getString(R.string.neon_mode_one);
		} else if (priority == 9) {
			value = context.getResources().getString(R.string.neon_mode_two);
		} else if (priority == 10) {
			value = context.getResources().getString(R.string.neon_mode_three);
		} else if (priority == 21) {
			value = context.getResources().getString(R.string.show_rose);
		} else if (priority == 20) {
			value = context.getResources().getString(R.string.show_flower);
		} else if (priority == 22) {
			value = context.getResources().getString(R.string.show_kiss);
		} else if (priority == 23) {
			value = context.getResources().getString(R.string.show_heart);
		} else {
			String json = "";
			if (source == LockShowManager.StatSource.LOCAL) {
				json = SharedPrefsProvider.getLocalStatShared(context).getString("lock_show_list_cache_version_1", "");
			} else if (source == LockShowManager.StatSource.REMOTE) {
				json = SharedPrefsProvider.getRemoteStatShared(context).getString("lock_show_list_cache_version_1", "");
			}
			if (!TextUtils.isEmpty(json)) {
				ArrayList<LockShowBean> list = resolveList(json);
				for (int i = 0; i < list.size(); ++i) {
					if (list.get(i).priority == priority) {
						// Only the language code is compared, so every Chinese locale variant
						// takes the title.
						if (!context.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
							value = list.get(i).subtitle;
						} else {
							value = list.get(i).title;
						}
						break;
					}
				}
			}
		}

		return value;
	}

	/**
	 * Builds <filesDir>/lockShow/<priority>/lockShow_source_file/<first excludedApps name> for the
	 * first matching entry in the local cache. Example: priority 42 with name_list ["x1"] gives
	 * .../lockShow/42/lockShow_source_file/x1. Returns an empty string when the cache is empty or
	 * nothing matches, and never checks that the file exists.
	 */
	public static String getLocalFilePath(Context context, int priority) {
		StringBuffer valueBuffer = new StringBuffer("");
		SharedPreferences sharedPreferences = SharedPrefsProvider.getLocalStatShared(context);
		String json = sharedPreferences.getString("lock_show_list_cache_version_1", "");
		if (!TextUtils.isEmpty(json)) {
			ArrayList<LockShowBean> list = resolveList(json);
			for (int i = 0; i < list.size(); i++) {
				LockShowBean bean = list.get(i);
				if (bean.priority == priority) {
					valueBuffer.append(getRootPath(context));
					valueBuffer.append(File.separator);
					valueBuffer.append("lockShow");
					valueBuffer.append(File.separator);
					valueBuffer.append("" + bean.priority);
					valueBuffer.append(File.separator);
					valueBuffer.append("lockShow_source_file");
					valueBuffer.append(File.separator);
					valueBuffer.append(bean.excludedApps.get(0));
					break;
				}
			}
		}
		return valueBuffer.toString();
	}

	/**
	 * Each built-in priority gets a new bean with styleName "default" and the same English
	 * subtitle getLockShowName returns; 20 to 23 also store a drawable id in sortOrder. Other
	 * priorities return the matching bean parsed from the chosen cache, or null when nothing
	 * matches.
	 */
	public static final LockShowBean getLockShowBeanFromID(LockShowManager.StatSource source, Context context, int priority) {
		LockShowBean bean = null;
		String subtitle = "Default";
		if (priority == -100) {
			bean = new LockShowBean();
			bean.priority = priority;
			bean.styleName = "default";
			subtitle = "Default";
		} else if (priority == 8) {
			bean = new LockShowBean();
			bean.priority = priority;
			bean.styleName = "default";
			subtitle = "Mode_one";
		} else if (priority == 9) {
			bean = new LockShowBean();
			bean.priority = priority;
			bean.styleName = "default";
			subtitle = "Mode_two";
		} else if (priority == 10) {
			bean = new LockShowBean();
			bean.priority = priority;
			bean.styleName = "default";
			subtitle = "Mode_three";
		} else if (priority == 21) {
			bean = new LockShowBean();
			bean.priority = priority;
			bean.styleName = "default";
			bean.sortOrder = R.drawable.ic_anim_rose;
			subtitle = "Red_rose";
		} else if (priority == 20) {
			bean = new LockShowBean();
			bean.priority = priority;
			bean.styleName = "default";
			bean.sortOrder = R.drawable.ic_anim_flower;
			subtitle = "White_rose";
		} else if (priority == 22) {
			bean = new LockShowBean();
			bean.priority = priority;
			bean.styleName = "default";
			bean.sortOrder = R.drawable.ic_anim_kiss;
			subtitle = "Kiss";
		} else if (priority == 23) {
			bean = new LockShowBean();
			bean.priority = priority;
			bean.styleName = "default";
			bean.sortOrder = R.drawable.ic_anim_heart;
			subtitle = "Heart";
		} else {
			String listJson = null;
			SharedPreferences sharedPreferences = null;
			// source must be non-null, because switching on a null enum throws
			// NullPointerException. Any other value leaves listJson null, which TextUtils.isEmpty
			// treats as empty.
			switch (source) {
			case LOCAL:
				sharedPreferences = SharedPrefsProvider.getLocalStatShared(context);
				listJson = sharedPreferences.getString("lock_show_list_cache_version_1", "");
				break;
			case REMOTE:
				sharedPreferences = SharedPrefsProvider.getRemoteStatShared(context);
				listJson = sharedPreferences.getString("lock_show_list_cache_version_1", "");
				break;
			default:
				break;
			}

			if (!TextUtils.isEmpty(listJson)) {
				ArrayList<LockShowBean> list = resolveList(listJson);
				for (int i = 0; i < list.size(); ++i) {
					if (list.get(i).priority == priority) {
						return list.get(i);
					}
				}
			}
			return bean;
		}
		// Only the built-in branches reach this line, so bean is non-null here.
		bean.subtitle = subtitle;
		return bean;
	}

	/**
	 * Uses the same built-in mapping as getChargeShowName but reads no cache, because the bean is
	 * already in hand. Other priorities pick bean.subtitle or bean.title by device language.
	 */
	public static String getLockShowModeName(Context context, LockShowBean bean) {
		String value = "";
		int priority = bean.priority;
		if (priority == 8) {
			value = context.getResources().getString(R.string.neon_mode_one);
		} else if (priority == 9) {
			value = context.getResources().getString(R.string.neon_mode_two);
		} else if (priority == 10) {
			value = context.getResources().getString(R.string.neon_mode_three);
		} else if (priority == 20) {
			value = context.getResources().getString(R.string.show_flower);
		} else if (priority == 21) {
			value = context.getResources().getString(R.string.show_rose);
		} else if (priority == 22) {
			value = context.getResources().getString(R.string.show_kiss);
		} else if (priority == 23) {
			value = context.getResources().getString(R.string.show_heart);
		} else if (priority == -100) {
			value = context.getResources().getString(R.string.default_battery);
		} else {
			if (!context.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
				value = bean.subtitle;
			} else {
				value = bean.title;
			}
		}
		return value;
	}

	/**
	 * Returns fixed English names for the built-ins. For other priorities it returns the subtitle
	 * from the local cache only, whatever the device language, and otherwise "Default".
	 */
	public static String getLockShowName(Context context, int priority) {
		String value = "Default";
		if (priority == -100) {
			value = "Default";
		} else if (priority == 8) {
			value = "Mode_one";
		} else if (priority == 9) {
			value = "Mode_two";
		} else if (priority == 10) {
			value = "Mode_three";
		} else if (priority == 21) {
			value = "Red_rose";
		} else if (priority == 20) {
			value = "White_rose";
		} else if (priority == 22) {
			value = "Kiss";
		} else if (priority == 23) {
			value = "Heart";
		} else {
			SharedPreferences sharedPreferences = SharedPrefsProvider.getLocalStatShared(context);
			String json = sharedPreferences.getString("lock_show_list_cache_version_1", "");
			if (!TextUtils.isEmpty(json)) {
				ArrayList<LockShowBean> list = resolveList(json);
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).priority == priority) {
						return list.get(i).subtitle;
					}
				}
			}
		}
		return value;
	}

	/**
	 * The app's private files directory is the root for all stored show data.
	 */
	public static String getRootPath(Context context) {
		return context.getFilesDir().getPath();
	}

	/**
	 * True only for non-built-in priorities whose unpacked folder fails checkZip. Because &&
	 * short-circuits, checkZip (and its folder creation) runs only after every built-in comparison
	 * has failed.
	 */
	public static boolean isSourceNeedRequestServer(Context context, LockShowBean bean) {
		if (bean.priority != 21 && 
				bean.priority != 20 && 
				bean.priority != 22 && 
				bean.priority != 23 && 
				bean.priority != -100 &&
				bean.priority != 8 && 
				bean.priority != 9 && 
				bean.priority != 10 && 
				!checkZip(context, bean)) {
			return true;
		}
		return false;
	}

	/**
	 * Plain GET with a 15-second connect timeout and no read timeout set. Any exception is printed
	 * and yields null, and undecodable data also gives null.
	 */
	public static Bitmap requestImageBitmap(String url) {
		Bitmap bitmap = null;
		try {
			URL u = new URL(url);
			HttpURLConnection conn;
			conn = (HttpURLConnection) u.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(15 * 1000);
			conn.connect();
			InputStream img = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(img);
			img.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Downloads state.url to targetPath/fileName and posts progress as it goes. If the saved
	 * length equals Content-Length, it unpacks each non-directory entry into
	 * targetPath/lockShow_source_file. Returns false on any exception or length mismatch, and true
	 * otherwise.
	 */
	public static boolean requestSaveZIPFile(Handler mHandler, LockShowUtils.DownloadState state, String targetPath, String fileName) {
		boolean returnValue = true;
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		File targetFile = new File(targetPath + File.separator + fileName);
		int totalSize = 0;
		try {
			URL url = new URL(state.url);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			// getContentLength returns -1 when the server sends no length. That later fails the
			// length check, so the file is deleted and false is returned.
			totalSize = conn.getContentLength();
			state.totalSize = totalSize;
			is = conn.getInputStream();
			bis = new BufferedInputStream(is);
			fos = new FileOutputStream(targetFile);
			int len = 0;
			byte data[] = new byte[1024];
			while ((len = bis.read(data, 0, data.length)) != -1) {
				fos.write(data, 0, len);
				// downloaded adds onto whatever the state already holds; nothing here resets it.
				state.downloaded += len;

				Message msg = Message.obtain();
				msg.what = 1;
				// Example: 51200 of 204800 bytes gives (51200*100f)/204800 = 25. Float arithmetic
				// keeps downloaded*100 from overflowing an int.
				msg.arg1 = (int) ((state.downloaded * 100f) / state.totalSize);
				mHandler.sendMessage(msg);
			}
			fos.flush();
			fos.close();
			bis.close();
			is.close();
			long fileLength = targetFile.length();
			// Unpacks only when the length is known and matches. Content-Length 204800 with 204800
			// bytes on disk proceeds; 200000 bytes deletes the file and returns false.
			if (totalSize != -1 && fileLength == totalSize) {
				ZipInputStream zin = new ZipInputStream(new FileInputStream(targetFile));
				ZipEntry entry = null;
				File unZipFile;
				String outFileName = targetPath + File.separator;
				outFileName = outFileName + "lockShow_source_file";
				unZipFile = new File(outFileName);
				if (!unZipFile.exists()) {
					unZipFile.mkdir();
				}
				// Each entry's canonical path is checked against this prefix. The trailing
				// separator stops a sibling folder such as lockShow_source_fileX from passing.
				String outDirPath = unZipFile.getCanonicalPath() + File.separator;
				while ((entry = zin.getNextEntry()) != null) {
					String szName = entry.getName();
					// Directory entries are skipped and no parent folders are created. A nested
					// entry therefore needs its folder to exist already, or FileOutputStream
					// throws and the call returns false.
					if (entry.isDirectory()) {
						continue;
					} else {
						unZipFile = new File(outFileName + File.separator + szName);
						// skip entries whose path leads outside the target folder
						if (!unZipFile.getCanonicalPath().startsWith(outDirPath)) {
							continue;
						}
						FileOutputStream out = new FileOutputStream(unZipFile);
						// Reuses the shared buffer and len. zin.read returns -1 at the end of the
						// current entry, not the end of the archive.
						while ((len = zin.read(data)) != -1) {
							out.write(data, 0, len);
							out.flush();
						}
						out.close();
					}
				}
				// The archive stays in place after unpacking. checkZip later deletes a file named
				// source.zip in this folder when the unpacked names no longer match.
				try {
					zin.close();
				} catch (Exception e) {
					e.printStackTrace();
					fileLength = targetFile.length();
					if (targetFile.exists() && (fileLength == 0 || totalSize == -1 || fileLength != totalSize)) {
						targetFile.delete();
					}
				}
			} else {
				targetFile.delete();
				returnValue = false;
			}
		} catch (Exception e) {
			// The partial file is removed if it is empty, the length was unknown, or its size
			// differs from Content-Length. A complete archive that failed while unpacking is kept.
			returnValue = false;
			e.printStackTrace();
			boolean isEmpty = false;
			long fileLength = 0;
			fileLength = targetFile.length();
			isEmpty = fileLength == 0;
			if (targetFile.exists() && (isEmpty || totalSize == -1 || fileLength != totalSize)) {
				targetFile.delete();
			}
		}
		return returnValue;
	}

	/**
	 * Parses {"skin_list":[...]} into beans. Each item needs preview_list and name_list arrays,
	 * which fill includedApps and excludedApps. Optional keys: type to styleName, id to priority,
	 * desc.en/zh to name/packageName, title.en/zh to subtitle/title, source to description, is_hot
	 * to enabled, is_apk to showNotification, gp_apk_url to themeName, min_version to versionCode,
	 * bg to imageUrl. Any exception stops parsing and returns the beans built so far. A bad item
	 * thus drops itself and every later one, and malformed JSON yields an empty list.
	 */
	public static ArrayList<LockShowBean> resolveList(String oldJsongString) {
		ArrayList<LockShowBean> list = new ArrayList<LockShowBean>();
		LockShowBean bean = null;
		JSONArray nameJSONArray = null;
		JSONArray bgJSONArray = null;
		try {
			JSONObject rootJSONObject = new JSONObject(oldJsongString);
			nameJSONArray = rootJSONObject.getJSONArray("skin_list");
			JSONObject object = null;
			JSONObject desc = null;
			JSONObject title = null;
			for (int i = 0; i < nameJSONArray.length(); i++) {
				object = nameJSONArray.getJSONObject(i);
				bean = new LockShowBean();
				bean.includedApps = new ArrayList<String>();
				bean.excludedApps = new ArrayList<String>();
				bgJSONArray = object.getJSONArray("preview_list");
				JSONArray nameArray = object.getJSONArray("name_list");
				String temp = null;
				for (int j = 0; j < bgJSONArray.length(); j++) {
					// The cast requires each element to be a JSON string; a number throws
					// ClassCastException and ends the parse.
					temp = (String) bgJSONArray.get(j);
					bean.includedApps.add(temp);
				}
				for (int j = 0; j < nameArray.length(); j++) {
					temp = (String) nameArray.get(j);
					bean.excludedApps.add(temp);
				}
				if (object.has("type")) {
					bean.styleName = object.getString("type");
				}
				if (object.has("id")) {
					bean.priority = object.getInt("id");
				}
				if (object.has("desc")) {
					desc = object.getJSONObject("desc");
					bean.name = desc.getString("en");
					bean.packageName = desc.getString("zh");
				}
				if (object.has("title")) {
					title = object.getJSONObject("title");
					bean.subtitle = title.getString("en");
					bean.title = title.getString("zh");
				}
				if (object.has("source")) {
					bean.description = object.getString("source");
				}
				if (object.has("is_hot")) {
					bean.enabled = object.getBoolean("is_hot");
				}
				if (object.has("is_apk")) {
					bean.showNotification = object.getBoolean("is_apk");
				}
				if (object.has("gp_apk_url")) {
					bean.themeName = object.getString("gp_apk_url");
				}
				if (object.has("min_version")) {
					bean.versionCode = object.getInt("min_version");
				}
				if (object.has("bg")) {
					bean.imageUrl = object.getString("bg");
				}
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Writes the bitmap as PNG to path, replacing any existing file; the quality value 100 has no
	 * effect for lossless PNG. Errors are printed and swallowed.
	 */
	public static void saveBitmap(String path, Bitmap bitmap) {
		try {
			File file = new File(path);
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
