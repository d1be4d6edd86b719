package dalraRo.feng.gao;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the storage mounted on the device: "sdCard" is the primary external storage, and
 * "externalSdCard" a second, removable card mounted by vold, as read from /proc/mounts.
 */
public class ExternalStorage {

	private static final String SD_CARD = "sdCard";
	private static final String EXTERNAL_SD_CARD = "externalSdCard";
	private static final String MOUNTS = "/proc/mounts";
	private static final String VOLD_DEVICE = "/dev/block/vold/";

	/**
	 * Always returns the primary storage under "sdCard" first; if /proc/mounts cannot be read,
	 * that is the only entry.
	 */
	public static Map<String, File> getAllStorageLocations() {
		Map<String, File> map = new LinkedHashMap<String, File>();
		File primary = Environment.getExternalStorageDirectory();
		map.put(SD_CARD, primary);
		try {
			BufferedReader mounts = new BufferedReader(new FileReader(MOUNTS));
			String line;
			while ((line = mounts.readLine()) != null) {
				// A line reads "device mount-point type options ...".
				String[] fields = line.split(" ");
				// Lines with fewer than two fields, or whose device is not under /dev/block/vold/,
				// name no card and are skipped.
				if (fields.length < 2 || !fields[0].startsWith(VOLD_DEVICE)) {
					continue;
				}
				File mount = new File(fields[1]);
				// A mount point listed more than once, or equal to the primary, is added only
				// once.
				if (mount.isDirectory() && !mount.equals(primary) && !map.containsValue(mount)) {
					// The first extra card is "externalSdCard"; the next is "externalSdCard2",
					// since the map then holds two entries.
					map.put(map.size() == 1 ? EXTERNAL_SD_CARD : EXTERNAL_SD_CARD + map.size(), mount);
				}
			}
			mounts.close();
		} catch (IOException e) {
		}
		return map;
	}
}
