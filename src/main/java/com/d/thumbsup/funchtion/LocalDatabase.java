/*
 * Key-value store backed by a java.util.Properties file. The constructor loads the file once if it
 * exists, get reads only from memory and each put rewrites the whole file. Both methods lock on
 * the instance, and an instance never reloads the file, so it does not see later writes made by
 * another instance.
 */
package com.d.thumbsup.funchtion;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 本地键值数据库，保存在应用私有目录的一个文件中，每次写入立即保存
 */
public class LocalDatabase {
	private final File file;
	private final Properties values = new Properties();

	public LocalDatabase(Context context, String fileName) {
		this(new File(context.getFilesDir(), fileName));
	}

	LocalDatabase(File file) {
		this.file = file;
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				values.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** @return 保存的值，没有时返回"" */
	public synchronized String get(String key) {
		return values.getProperty(key, "");
	}

	public synchronized void put(String key, String value) {
		values.setProperty(key, value);
		// A failed write is only logged; the value stays set in memory.
		try (OutputStream out = new FileOutputStream(file)) {
			values.store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
