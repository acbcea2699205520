/*
 * In-app web browser that opens the address passed in the launching intent, in a WebView with
 * JavaScript and zoom enabled. It offers refresh, back, forward and open-externally buttons. Its
 * WebViewClient keeps link navigation inside the view and shows the progress bar while resources
 * load. When a page finishes, the client hides the bar and enables back and forward to match the
 * view's history.
 */
package com.altetra.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.altetra.R;

/**
 * Class BundleBrowser
 * WebBrowser class.
 */
public class BundleBrowser extends Activity {
	WebView webview;
	ProgressBar progressBar;
	Button btnRefresh;
	Button btnPrevious;
	Button btnNext;
	Button btnOpenExternal;
	String strAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bundle_browser);
		strAddress = getIntent().getStringExtra(getResources().getString(R.string.url_address));
		
		// This must run before showProgressBar and loadUrl, because it assigns the progressBar and
		// webview fields they use.
		fillComponents();
		
		showProgressBar();
		webview.loadUrl(strAddress);
	}
	
	private void fillComponents () {
		webview = (WebView) findViewById(R.bundleBrowserView.webview);
		
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true);
		// Together with the wide viewport, pages are laid out at their full width and then zoomed
		// out to fit the screen.
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
				
		webview.setWebViewClient(new HelloWebViewClient ());
		
		btnRefresh = (Button) findViewById(R.bundleBrowserView.btnRefresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				// Stopping first cancels any load in progress before the page reloads.
				webview.stopLoading();
				webview.reload();
			}
		});
		
		btnPrevious = (Button) findViewById(R.bundleBrowserView.btnPrevious);
		// Back and forward start disabled; checkNavigationButtons updates them after each page
		// finishes.
		btnPrevious.setEnabled(false);
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				webview.stopLoading();
				webview.goBack();
			}
		});
		
		btnNext = (Button) findViewById(R.bundleBrowserView.btnNext);
		btnNext.setEnabled(false);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				webview.stopLoading();
				webview.goForward();
			}
		});
		
		btnOpenExternal = (Button) findViewById(R.bundleBrowserView.btnOpenExternal);
		btnOpenExternal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// This uses the view's current URL, which may differ from strAddress after the
				// user navigates.
				intent.setData(Uri.parse(webview.getUrl()));
				startActivity(intent);
			}
		});
		
		progressBar = (ProgressBar) findViewById(R.bundleBrowserView.progressBar);
	}
	
	private void showProgressBar () {
		progressBar.setVisibility(View.VISIBLE);
	}

	private void hideProgressBar () {
		progressBar.setVisibility(View.INVISIBLE);
	}
	
	private void checkNavigationButtons () {
		btnPrevious.setEnabled(webview.canGoBack());
		btnNext.setEnabled(webview.canGoForward());
	}

	private class HelloWebViewClient extends WebViewClient {		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL in this view and returning true keeps link navigation in the browser
			// screen instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}
		
		@Override
	    public void onLoadResource (WebView view, String url) {
			// This runs for every resource, so the bar can reappear after a page finishes; it is
			// hidden again only by onPageFinished.
			showProgressBar();
	    }
		
		@Override
		public void onPageFinished (WebView view, String url) {
			hideProgressBar();
			
			// Back and forward availability is read once the page is done, so the buttons reflect
			// the latest history.
			checkNavigationButtons();
			super.onPageFinished(view, url);
		}
	}
}
