package com.prinobex.music.control;

/**
 * Information about the current song, as returned by IMusicService.getMusicData().
 */
public class MusicData {
	private String title;

	public MusicData(String title) {
		this.title = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
