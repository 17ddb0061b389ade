/*
 * Holds bitmaps in memory up to a fixed count and evicts the least recently used one. queue orders
 * cached keys from least to most recently used: getImage moves a hit to the tail, and add pops the
 * head and recycles its bitmap when the cache is full. Keys announced through preLoadKey count as
 * pending until add or delete removes them, so willHaveKey helps callers avoid requesting the same
 * image twice.
 */
package com.lorveren.android.helpers;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class ImageCache {
	private LinkedList<String> queue;
	private LinkedList<String> downloadingQueue;
	private HashMap<String, Bitmap> map;
	private HashMap<String, ImageView> viewMap;
	private int maxSize;
	
	public ImageCache(int size) {
		maxSize = size;
		queue = new LinkedList<String>();
		downloadingQueue = new LinkedList<String>();
		map = new HashMap<String, Bitmap>();
		viewMap = new HashMap<String, ImageView>();
	}
	
	public boolean hasKey(String key) {
		return map.containsKey(key);
	}
	
	/**
	 * downloadingQueue holds keys requested through preLoadKey but not yet added or deleted.
	 */
	public boolean willHaveKey(String key) {
		return downloadingQueue.contains(key) || queue.contains(key);
	}
	
	public void preLoadKey(String key) {
		downloadingQueue.add(key);
	}
	
	public void clearAll() {
		synchronized (map) {
				Iterator<String> it = map.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					if (viewMap.containsKey(key)){
						viewMap.get(key).setImageDrawable(null);
					}
					// Recycling frees the pixel memory, so registered views are cleared first to
					// stop them drawing a recycled bitmap.
					map.get(key).recycle();
				}
				map.clear();
				queue.clear();
				downloadingQueue.clear();
		}
	}
	
	public Bitmap getImage(String key) {
		synchronized (map) {
			Bitmap bm = map.get(key);
			if (bm != null) {
				for (int i = 0; i < queue.size(); i ++) {
					if (queue.get(i).equals(key)) queue.remove(i);
				}
				queue.add(key);
			}
			return bm;
		}
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public Bitmap add(String key, Bitmap bm) {
		synchronized (map) {
			if (willHaveKey(key)) {
				downloadingQueue.remove(key);
			}
			// A key already present keeps its old bitmap and its queue position; the new bitmap is
			// returned but not stored.
			if (!map.containsKey(key)) {
				// Eviction happens only at exactly maxSize. With maxSize 2 and keys a and b
				// cached, adding c pops a and recycles its bitmap before c is stored.
				if (map.size() == maxSize) {
					String oldestKey = queue.pop();
					map.remove(oldestKey).recycle();
				}
				map.put(key, bm);
				queue.add(key);
			}
			
			return bm;
		}
	}
	
	public Bitmap add(String key, Bitmap bm, ImageView view) {
		synchronized (viewMap) {
			Bitmap bt;
			bt = add(key, bm);
			viewMap.put(key, view);
			return bt;
		}
	}
	
	public void delete(String key) {
		synchronized (map) {
			if (viewMap.containsKey(key)) {
				viewMap.get(key).setImageDrawable(null);
			}
			if (map.containsKey(key)) {
				map.remove(key).recycle();
			}
			for (int i = 0; i< queue.size(); i ++) {
				if (queue.get(i).equals(key)) queue.remove(i);
			}
			downloadingQueue.remove(key);
		}
	}
}
