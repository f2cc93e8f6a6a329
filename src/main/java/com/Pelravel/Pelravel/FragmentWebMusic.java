/*
 * Shows a grid of six service icons and, on a tap, swaps it for a WebView showing that service's
 * page. The click hides the grid, turns on JavaScript, loads the page chosen by the tapped
 * position and then shows the WebView. HelloWebViewClient keeps links the page opens inside the
 * same WebView.
 */
package com.Pelravel.Pelravel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;

public class FragmentWebMusic extends Fragment {
    private SmartBT app;
    private GridView gridView;
    private WebView webview;
    /**
     * Icon order must match the position checks in the click listener, which map positions 0 to 5
     * to pages.
     */
    private int[] images = {R.drawable.qq,R.drawable.baidu,R.drawable.kuwo,R.drawable.kugou,R.drawable.xiami,R.drawable.ximalaya};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_webmusic, container, false);
        app = (SmartBT) getActivity().getApplicationContext();
        webview = (WebView)v.findViewById(R.id.webView);
        // The WebView stays hidden until a grid item is tapped.
        webview.setVisibility(View.GONE);
        gridView = (GridView) v.findViewById(R.id.gv_web);
        gridView.setAdapter(new AdapterGridWebMusic(getActivity(), images));
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                gridView.setVisibility(View.GONE);
                WebSettings webSettings = webview.getSettings();
                webSettings.setJavaScriptEnabled(true);
                if(position==0)
                    webview.loadUrl("http://m.y.qq.com");
                if(position==1)
                    webview.loadUrl("http://music.baidu.com/top/dayhot");
                if(position==2)
                    webview.loadUrl("http://wap.kuwo.cn/wap/wap/wap-ar.htm");
                if(position==3)
                    webview.loadUrl("http://m.kugou.com/");
                if(position==4)
                    webview.loadUrl("http://m.xiami.com/");
                if(position==5)
                    webview.loadUrl("http://m.ximalaya.com/");
                webview.setWebViewClient(new HelloWebViewClient()); //使用自己的WebViewClient
                webview.setVisibility(View.VISIBLE);
            }
        });
        return v;
    }

    private class HelloWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
