/*
 * Shows one of two music views inside a Fragment: a grid of web music sites that open in an
 * embedded WebView, or a list of local audio files read from MediaStore. The device country picks
 * which one shows first. The fragment binds to MusicService in onStart and unbinds in onStop. The
 * binder proxy, the WebView, the grid and the list are all stored on the shared SmartBT
 * application object, so setwebmusic and setphonemusic can toggle them. Tapping a local file
 * updates the PlayList singleton, asks the service to play it now and opens ActivityMusicPlay. The
 * host activity must implement webOnItemClickListener.
 */
package com.prinobex.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.Pelravel.Pelravel.AdapterGridWebMusic;
import com.Pelravel.Pelravel.R;
import com.Pelravel.Pelravel.SmartBT;
import com.prinobex.music.control.IMusicService;

import java.util.ArrayList;
import java.util.List;

public class FragmentMusic extends Fragment {
	 protected static final String TAG = "MusicPlayerTabWidget";
	 private SmartBT app;
	 /**
	  * Assigned in onAttach from the host activity and called on every grid tap, before the grid
	  * hides itself.
	  */
	 webOnItemClickListener webgridListener;  
	 private View rootView;
	 private WebView webview;

	 private final static boolean D = true;
	 /**
	  * Shared singleton playlist; onCreateView sets its frontEnd to this fragment and merges the
	  * scanned files into its files list.
	  */
	 public static PlayList playList = PlayList.instance;
	 private AlertDialog alertDialog;
	 private AudioManager audioManager; 
	     
	 private ProgressBar progressBar;
		
	 /**
	  * One drawable per grid cell; a cell's position is the index tested in the click handler's if
	  * chain, so the order here must match positions 0 to 5 there.
	  */
	 private int[] images = new int[]{ R.drawable.xiami,R.drawable.baidu,R.drawable.ximalaya,R.drawable.kugou,
			                   R.drawable.shouyin,R.drawable.ertong};  
	 /**
	  * The host activity must implement this, because onAttach casts the activity to it.
	  */
	 public interface webOnItemClickListener {  
	    	public void gridItemClick();  
	 } 
	@Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 // The view is built and its listeners and file scan run only once; later calls reuse the
		 // cached rootView.
		 if (rootView == null) {
			    rootView = inflater.inflate(R.layout.fragment_music, container, false);	
			    app = (SmartBT) getActivity().getApplicationContext();
	            webview=(WebView) rootView.findViewById(R.id.webView);
	            app.webview=webview;
	            webview.setVisibility(View.GONE);
	            app.gridView=(GridView) rootView.findViewById(R.id.gv_web);
	            app.gridView.setAdapter(new AdapterGridWebMusic(getActivity(), images));
				//设置GridView点击网站内容并打开  
				app.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
					@Override
					public void onItemClick(AdapterView<?> adapter, View v, int i, long id) {
				                 
						// Notifies the host, hides the grid and stops any service playback, so
						// local audio does not keep playing over the web page.
						webgridListener.gridItemClick();
	                    app.gridView.setVisibility(View.GONE);
	                    if (app.mService != null) {
	    				try {
	    					app.mService.processStopRequest();
	    				} catch (RemoteException e) {
	    					e.printStackTrace();
	    				}
	    			}
	                    app.webview=webview;
	                    app.webview.getSettings().setJavaScriptEnabled(true);//加载js
	                    app.webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//设置js可以直接打开窗口
	                    app.webview.getSettings().setSupportZoom(true);//是否可以缩放
	                    app.webview.getSettings().setBuiltInZoomControls(true);
	                    app.webview.getSettings().setUseWideViewPort(true);//读取html中的viewport
	                    app.webview.getSettings().setLoadWithOverviewMode(true);
	                    app.webview.getSettings().setAppCacheEnabled(true);
	                    app.webview.getSettings().setDomStorageEnabled(true);
	                    app.webview.getSettings().setAllowFileAccess(false);//是否允许访问文件
	                    app.webview.getSettings().setAppCacheEnabled(true);//开启缓存
	                    // The tapped position picks the page to load; any position outside 0 to 5
	                    // loads nothing but still shows the WebView.
	                    if(i==0)
	                    {
	                     app.webview.loadUrl("https://m.xiami.com");
	                    }
		                if(i==1)
		                {
		                 app.webview.loadUrl("http://music.baidu.com/top/dayhot");
		                }	
		                if(i==2)
		                {
		                 app.webview.loadUrl("http://m.ximalaya.com/");
		                }	
		                if(i==3)
		                {
		                 app.webview.loadUrl("http://m.kugou.com/");
		                }	
		                if(i==4)
		                {
		                 app.webview.loadUrl("http://m.qingting.fm/categories/5");
		                }	
		                if(i==5)
		                {
		                 app.webview.loadUrl("http://m.ximalaya.com/album-tag/kid");
		                }	
	                    // Installs HelloWebViewClient so that links are filtered and loaded inside
	                    // this WebView.
	                    app.webview.setWebViewClient(new HelloWebViewClient ());
	                    app.webview.setVisibility(View.VISIBLE);
					}
				});
	    	    playList.frontEnd = this;
	            // Adds each scanned file to the shared playlist unless a file with an equal Uri is
	            // already there. For example, a playlist holding A and B plus a scan returning B
	            // and C ends up as A, B, C.
	            List<AudioFile> fileList = scanFiles();	
	            for (AudioFile file : fileList) {
	            	boolean dup = false;
	            	
	            	for (AudioFile f : playList.files) {
	            		if (file.getUri().equals(f.getUri()) ) {
	            			dup = true;
	            			break;
	            		}
	            	}
	            	
	            	if (!dup)
	            		playList.files.add(file);
	            }
	            
	            // The adapter is backed by the scanned list, not the playlist, so positions in the
	            // list view index fileList.
	            final MusicListAdapter fileListAdapter = new MusicListAdapter(getActivity(), R.layout.list_item_music, R.id.tv_name,
											fileList, R.id.icon,
											R.id.tv_name, R.id.tv_artist);
	            
	    		app.fileListView = (ListView) rootView.findViewById(R.id.fileListView);
	    		app.fileListView.setTextFilterEnabled(true);
	    		app.fileListView.setAdapter(fileListAdapter);
	    		 /*根据语言判断两种播放方式 中文采用网页播放，其他语言采用本地音频播放*/
	            String country= getResources().getConfiguration().locale.getCountry();
	            if(country.equals("CN"))  /*判断是否是中国*/
	            {
	            	app.fileListView.setVisibility(View.GONE);
	            }
/*设置listView点击事件*/
	    		app.fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		           
	    			@Override
					public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
					AudioFile file = fileListAdapter.getItem(position);
	                // Finds the tapped file in the shared playlist by equals. If it is missing
	                // (-1), it is inserted at index 0, which shifts every other entry up by one,
	                // and index 0 is selected.
	                final	int idx = playList.files.indexOf(file);
	                if (idx == -1) {
	                	playList.files.add(0, file);
	                	playList.setNextItem(0);
	                 } else {
	                	 playList.setNextItem(idx);
	                	}
	    			// If the service is not bound yet, only the playlist changes, and the play
	    			// screen still opens.
	    			if (app.mService != null) {
	    				try {
	                         // The playlist is updated. Process file selection.
	                         app.mService.processPlayNowRequest();
	    				} catch (RemoteException e) {
	    					e.printStackTrace();
	    					
	    				}
	    			}	
					startActivity(new Intent(getActivity(),ActivityMusicPlay.class));
					}
				});    		
	    		if(country.equals("CN"))
	    		{	
	    		app.fileListView.setVisibility(View.GONE);
	    		}
	    		else{
	    			app.fileListView.setVisibility(View.VISIBLE);
	    			 app.gridView.setVisibility(View.GONE);
	    		}
		 }
	        // A View can have only one parent, so the cached view is detached from its previous
	        // container before it is returned for reuse.
	        ViewGroup parent = (ViewGroup) rootView.getParent();
	        if (parent != null) {
	            parent.removeView(rootView);
	         }
	       return rootView;
	    } 

	@Override  
    public void onAttach(Activity activity) {  
        super.onAttach(activity);  
        // Throws ClassCastException if the activity does not implement webOnItemClickListener.
        webgridListener = (webOnItemClickListener) activity;  
    }
	
	
	@Override
	public void onStart() {
		super.onStart();
		if (D) Utils.log(TAG, "OnStart(), unbind Music service.");
		
		// Bind to play service
		Intent i = new Intent(getActivity(), MusicService.class);
		// Starting the service as well as binding to it keeps the service running after onStop
		// unbinds; BIND_AUTO_CREATE creates it if it is not running.
		getActivity().startService(i);
		getActivity().bindService(i, mConnection, Context.BIND_AUTO_CREATE);
		
		// Binding is asynchronous, so app.mService may still be null here; onServiceConnected
		// calls this again once the binder arrives.
		updatePlayingInfo();
	}
	@Override
	public void onStop() {
		super.onStop();
		
		if (D) Utils.log(TAG, "OnStop(), unbind Music service.");
		// Pairs with the bindService call in onStart.
		if (mConnection != null)
			getActivity().unbindService(mConnection);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (D) Utils.log(TAG, "OnDestroy(), unbind Music service.");
	}
	

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Wraps the raw binder in the AIDL proxy and stores it on the application object,
			// where the click handlers and updatePlayingInfo read it.
			app.mService = IMusicService.Stub.asInterface(service);
			updatePlayingInfo();
		}
		
		public void onServiceDisconnected(ComponentName arg0) {
			if (D) Utils.log(TAG, "onService disconnected.");
			// Cleared when the service connection is lost; every caller checks for null before
			// using it.
			app.mService = null;
		}
	};
	
	
	
	private List<AudioFile> scanFiles() {
        List<AudioFile> audioList = new ArrayList<AudioFile>();
        
        ContentResolver resolver = getActivity().getBaseContext().getContentResolver();
        
    	String[] columns = new String[] { 
    			MediaStore.Audio.Media._ID, 
        		MediaStore.Audio.Media.ARTIST,
        		MediaStore.Audio.Media.ALBUM,
        		MediaStore.Audio.Media.ALBUM_ID,
        		MediaStore.Audio.Media.TRACK,
				MediaStore.Audio.Media.TITLE, 
				MediaStore.Audio.Media.DURATION
        };
    	// Selection with no arguments: SQL keeps only rows whose IS_MUSIC column is nonzero.
    	String where = "IS_MUSIC";
    	String whereVal[] = null;
    	String orderBy = "Artist, Album, Track, Title";

    	// Retrieve a list of audio
    	Cursor cur = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, where, whereVal, orderBy);
    	if (cur != null) {
    		// The getter indices 0 to 6 follow the order of the columns array, so reordering
    		// columns means updating these calls. A null cursor yields an empty list.
    		while (cur.moveToNext()) {
    			audioList.add(new AudioFile(
    					cur.getLong(0), 
						cur.getString(1), 
						cur.getString(2), 
						cur.getLong(3),
						cur.getInt(4), 
						cur.getString(5), 
						cur.getLong(6)));
    		}
    		// Releases the cursor once every row has been copied into AudioFile objects.
    		cur.close();
    	}
        
        return audioList;
	}
    
	protected void updatePlayingInfo() {
		// Reads the current display string and album Uri from the service; a RemoteException is
		// only printed.
		if (app.mService != null) {
			try {
				String info = app.mService.getCurDisplayStr();
			    Uri album = app.mService.getAlbumUri();
			} catch (RemoteException e) {
				e.printStackTrace();
				}
		} 
	}

	public void changeFile(AudioFile file) {
		
	}
	/*处理back键，网页可后退时后退*/
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean ret=false;
			 // Returns true only when the back key stepped the WebView back through its history;
			 // in every other case it returns false and leaves the key unhandled.
			 if (keyCode == KeyEvent.KEYCODE_BACK && app.webview.canGoBack()) {  
				   	   app.webview.goBack();  
				   	   ret = true;
			    }  
			    return ret;
		}
	private class HelloWebViewClient extends WebViewClient {  
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
        	// Returning false lets the WebView load the URL, and returning true cancels it. URLs
        	// with the first prefix are loaded explicitly into the same view. URLs with any listed
        	// scheme load normally. Anything else is blocked; for example, a mailto: link returns
        	// true.
        	boolean ret=false;      	       
           if(url.startsWith("https://m.ximalaya"))
        	{
        	    Log.i("info", "url33333:" + url);
                view.loadUrl(url);
                ret=false;
        	}
            else if (!url.startsWith("kwapp:")&&!url.startsWith("http:")&&!url.startsWith("xiami:")&&!url.startsWith("https:")
            		&&!url.startsWith("kwapp:"))
            		  ret=true;  
            else  
              ret= false;  
            return ret;  
        }  
        @Override     
        public void onPageStarted(WebView view, String url, Bitmap favicon)     
        {     
            super.onPageStarted(view, url, favicon);     
        }    
        //页面加载完成时调用     
        @Override     
        public void onPageFinished(WebView view, String url){     
        }     
        @Override  
        public void onReceivedError(WebView view, int errorCode,  
                String description, String failingUrl) {  
            super.onReceivedError(view, errorCode, description, failingUrl);  
        }  
    }  
	/*显示网页音乐播放，包括应用列表*/
	public void setwebmusic() {
        // Switches to the web mode: shows the site grid and hides the local list and the page
        // view.
        app.fileListView.setVisibility(View.GONE);
        app.gridView.setVisibility(View.VISIBLE);
        app.webview.setVisibility(View.GONE);
	}
	
	/*显示本地音乐播放*/
	public void setphonemusic(){
		 // Switches to the local mode: shows the file list and hides the site grid and the page
		 // view.
		 app.fileListView.setVisibility(View.VISIBLE);
	     app.gridView.setVisibility(View.GONE);
	     app.webview.setVisibility(View.GONE);
	}
}
