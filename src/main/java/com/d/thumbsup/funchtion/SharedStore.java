/*
 * Key-value file at .thumbsup/SharedStore.data on external storage, kept through LocalDatabase.
 * Each get and put builds a fresh LocalDatabase, so each call reloads the file and sees whatever
 * was last saved there.
 */
package com.d.thumbsup.funchtion;

import android.os.Environment;

import java.io.File;

/**
 * 共享存储：外部存储上的一个键值文件，同一设备上的应用共用（如ClientId）
 */
public class SharedStore {
	private static File file() {
		return new File(new File(Environment.getExternalStorageDirectory(), ".thumbsup"), "SharedStore.data");
	}

	/** 外部存储已挂载且可写入时可用 */
	public static boolean isAvailable() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return false;
		File file = file();
		File dir = file.getParentFile();
		// An existing file must be writable; otherwise the folder must be writable, so that put
		// can create the file.
		return (dir.isDirectory() || dir.mkdirs()) && (file.exists() ? file.canWrite() : dir.canWrite());
	}

	/** @return 保存的值，没有时返回"" */
	public static String get(String key) {
		return new LocalDatabase(file()).get(key);
	}

	public static void put(String key, String value) {
		new LocalDatabase(file()).put(key, value);
	}
}
