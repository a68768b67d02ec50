/*
 * Contract for applying a per-channel display mode to a player; PlayerHolder carries a BVideoView
 * or a MediaPlayer, along with the Context used to read preferences and resources.
 */
package com.renmetor.livetv.porting;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceView;

import com.baidu.cyberplayer.core.BVideoView;

public interface MediaPlayerInterface {
	/**
	 * 存储MediaPlayer或者BdVideoView的Holder
	 *
	 */
	public static class PlayerHolder {
		public BVideoView videoView;
		public MediaPlayer mediaPlayer;
		
		public SurfaceView surfaceView;
		
		public Context context;
	}

	public static enum DisplayMode {
		x16VS9, x4VS3, xFull, xOriginal, xDefault
	}
	
	/**
	 * 设置画面显示模式
	 * @param playerHolder 包含播放器引用的Holder类
	 * @param channelName 当前播放的频道名称
	 */
	public void applyDisplayMode(PlayerHolder playerHolder,
			String channelName);
	
}
