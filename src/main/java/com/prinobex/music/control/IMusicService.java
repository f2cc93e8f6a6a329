package com.prinobex.music.control;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of MusicService. The service runs in the app's own process, so clients
 * always get the local binder and call it directly; there is no parcel transport.
 */
public interface IMusicService extends IInterface {

	void processStopRequest() throws RemoteException;

	void processPlayNowRequest() throws RemoteException;

	void processPlayPauseRequest() throws RemoteException;

	void processPlayPrevRequest() throws RemoteException;

	/** Playback position in milliseconds. */
	int getPosition() throws RemoteException;

	void setPosition(int pos) throws RemoteException;

	/** Ordinal of MusicService.State. */
	int getState() throws RemoteException;

	MusicData getMusicData() throws RemoteException;

	void stop() throws RemoteException;

	String getCurDisplayStr() throws RemoteException;

	Uri getAlbumUri() throws RemoteException;

	void setRepeat(int r) throws RemoteException;

	void setShuffle(int s) throws RemoteException;

	String getCurTitle() throws RemoteException;

	String getCurArtist() throws RemoteException;

	/** Local binder implemented by the service. */
	public static abstract class Stub extends Binder implements IMusicService {
		private static final String DESCRIPTOR = "com.prinobex.music.control.IMusicService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** Returns the service's own Stub behind the binder handed to onServiceConnected, or null. */
		public static IMusicService asInterface(IBinder obj) {
			return obj == null ? null : (IMusicService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
