/*
 * Keeps the current USB storage path in a lazily created singleton and lists channel files from
 * it. setmSDCardPath stores the path and tells the registered IUsbAction listener about a mount or
 * an eject. checkSDCard later scans that path for files named tv.txt or ending in .tv.
 */
package com.android.letv.browser.common.utils;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileManager {

	private static FileManager instance;
	private String mSDCardPath = null;
	private IUsbAction usbListener;

	/**
	 * The first call creates the instance under a lock on the class, and later calls reuse it.
	 */
	public static FileManager getInstance() {
		if (instance == null) {
			synchronized (FileManager.class) {
				if (instance == null) {
					instance = new FileManager();
				}
			}
		}
		return instance;
	}

	private FileManager() {

	}
	
	public List<File> getChannelFiles() {
		
		return checkSDCard();
	}
	
	
	public void setIUsbActionListener(IUsbAction listener){
		this.usbListener = listener;
	}

	public List<File> checkSDCard() {
		List<File> mFiles = new ArrayList<File>();
		// With no path set, an empty list is returned instead of null.
		if (mSDCardPath == null) {
			Log.e("AndroidRuntime", "mSDCardPath == null");
			return mFiles;
		}
		Log.e("AndroidRuntime", "mSDCardPath =" + mSDCardPath);
		if (mSDCardPath.contains("file:///"))
			mSDCardPath = mSDCardPath.replace("file:///", "/");
		File sdPath = new File(mSDCardPath);
		File[] list = sdPath.listFiles();
		// If the root holds exactly one entry and that entry is a folder, the search goes down
		// into it, but only one level.
		if(list != null && list.length == 1){
			if(list[0].isDirectory())
			{
				list = list[0].listFiles();//获取文件夹下面的文件
			}
			
		}
		if(list != null)
		Log.e("AndroidRuntime", "list.length" + list.length);
		if (list != null && list.length > 0) {
			for(int j=0;j<list.length;j++){
				// Only regular files named exactly tv.txt or ending in .tv are collected; folders
				// are skipped.
				if(list[j].isFile() && (list[j].getName().equals("tv.txt") || list[j].getName().endsWith(".tv"))){
					mFiles.add(list[j]);
			}}
			Log.e("AndroidRuntime", "mFiles.size" + mFiles.size());
			return mFiles;
		} else {
			return mFiles;
		}

	}

	public String getmSDCardPath() {
		return mSDCardPath;
	}

	public void setmSDCardPath(String mSDCardPath) {
		this.mSDCardPath = mSDCardPath;
		if(this.usbListener != null){
			// A null path counts as an eject and any other value as a mount; with no listener set,
			// only the field changes.
			if(mSDCardPath != null)
				usbListener.onMounted();
			else
				usbListener.onEject();
		}
	}
	
	public interface IUsbAction{
		void onMounted();
		void onEject();
	}
	
	
}
