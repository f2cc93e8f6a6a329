package com.prinobex.music;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The songs shared by the music screens and MusicService, with the index of the current one.
 * Every move returns null while the list is empty.
 */
public class PlayList {
	public static final PlayList instance = new PlayList();

	public List<AudioFile> files = new ArrayList<AudioFile>();
	public FragmentMusic frontEnd;
	public MusicService service;

	/** Index of the current song; -1 for none. */
	private int current = -1;
	private final Random random = new Random();

	private PlayList() {
	}

	/** The current song, or null when there is none. */
	public AudioFile getCurrent() {
		return current >= 0 && current < files.size() ? files.get(current) : null;
	}

	/** Makes song i the one the next nextFile() or nextLoopFile() call returns. */
	public void setNextItem(int i) {
		current = i - 1;
	}

	/**
	 * Moves to the next song. Past the last one it returns null and leaves no current song, so
	 * the following call starts again at the first.
	 */
	public AudioFile nextFile() {
		if (current + 1 >= files.size()) {
			current = -1;
			return null;
		}
		return files.get(++current);
	}

	/** Moves to the next song, wrapping from the last to the first. */
	public AudioFile nextLoopFile() {
		if (files.isEmpty()) {
			return null;
		}
		current = (current + 1) % files.size();
		return files.get(current);
	}

	/** Moves to the previous song; returns null, leaving the current one, before the first. */
	public AudioFile prevFile() {
		if (current <= 0) {
			return null;
		}
		return files.get(--current);
	}

	/** Moves to the previous song, wrapping from the first to the last. */
	public AudioFile prevLoopFile() {
		if (files.isEmpty()) {
			return null;
		}
		current = current <= 0 ? files.size() - 1 : current - 1;
		return files.get(current);
	}

	/** Moves to a randomly chosen song. */
	public AudioFile randomFile() {
		if (files.isEmpty()) {
			return null;
		}
		current = random.nextInt(files.size());
		return files.get(current);
	}
}
