/*
 * Copies image files into the app's external pictures directory and builds paths inside it. Both
 * directories are taken from the context at construction. The storage checks report whether
 * external storage is mounted read-write, or for reading, also read-only. Both copy methods stream
 * bytes in 1 KB chunks through try-with-resources, so both streams are closed. They return false
 * instead of throwing on any failure.
 */
package com.lorveren.android.helpers;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class FileCache {
	Context context;
	File selectedPath, cachePath;
	ArrayList<String> selectedArray;
	
	public FileCache(Context context) {
		this.context = context;
		selectedPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		cachePath = context.getExternalCacheDir();
	}
	
	public boolean storage_available_for_read() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || 
		Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
	}

	public boolean storage_available_for_write() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	public boolean delete_selected_image(String fName) {
		File f = new File(selectedPath, fName);
		return f.delete();
	}
	
	/**
	 * Builds the path by string concatenation with "/", giving the same file that
	 * delete_selected_image removes for the same name.
	 */
	public String get_filename(String image_name) {
		return selectedPath.getAbsolutePath() + "/" + image_name;
	}

	/**
	 * sourcefn is an absolute path anywhere on the device, while filename is resolved inside the
	 * pictures directory. An existing file with that name is overwritten.
	 */
	public boolean add_new_selected_from_phone(String sourcefn, String filename) {
		File fo = new File(selectedPath, filename);
		File fi = new File(sourcefn);
		boolean success = true;
		try (FileOutputStream fOut = new FileOutputStream(fo);
				FileInputStream fIn = new FileInputStream(fi)) {
			byte[] buf = new byte[1024];
			int len;
			while ((len = fIn.read(buf)) > 0) {
				fOut.write(buf,0,len);
			}
		}
		catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Unlike add_new_selected_from_phone, both names are resolved inside the pictures directory.
	 */
	public boolean save_cover_photo(String sourcefn, String outfn) {
		File fo = new File(selectedPath,outfn);
		File fi = new File(selectedPath,sourcefn);
		boolean success = true;
		try (FileOutputStream fOut = new FileOutputStream(fo);
				FileInputStream fIn = new FileInputStream(fi)) {
			byte[] buf = new byte[1024];
			int len;
			while ((len = fIn.read(buf))>0) {
				fOut.write(buf,0,len);
			}
		}
		catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}
}
