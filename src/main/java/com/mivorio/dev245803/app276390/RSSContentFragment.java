/*
 * newInstance packs title, link, content and pubdate into the arguments so they are kept when the
 * system recreates the fragment. onCreateView shows title and date and loads the content into a
 * WebView that has a ContentWebViewClient built with this fragment. onPageLoadStarted and
 * onPageLoadFinished toggle the progress bar.
 */
package com.mivorio.dev245803.app276390;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * One entry: its title, date and HTML content; links tapped in the content go through
 * ContentWebViewClient.
 */
public final class RSSContentFragment extends SherlockFragment {
	boolean isLoading;
	/**
	 * Assigned in onCreateView; the two load callbacks need the view to exist first.
	 */
	private ProgressBar progressBar;

	static RSSContentFragment newInstance(final String title, final String link, final String content, final String pubdate, final int displayOptions) {
		final Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("link", link);
		args.putString("content", content);
		args.putString("pubdate", pubdate);
		final RSSContentFragment fragment = new RSSContentFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle state) {
		final View view = inflater.inflate(R.layout.rss_content_fragment, container, false);
		final Bundle args = getArguments();
		((TextView) view.findViewById(R.id.content_title)).setText(args.getString("title"));
		((TextView) view.findViewById(R.id.content_date)).setText(args.getString("pubdate"));
		progressBar = (ProgressBar) view.findViewById(R.id.content_progress);
		final WebView webView = (WebView) view.findViewById(R.id.content_web);
		webView.setWebViewClient(new ContentWebViewClient(this, (byte) 0));
		// The entry's link is the base URL, so relative links and images in the HTML resolve
		// against it.
		webView.loadDataWithBaseURL(args.getString("link"), args.getString("content"), "text/html", "utf-8", null);
		return view;
	}

	/**
	 * Shows the spinner; it must be called only after onCreateView has set progressBar.
	 */
	void onPageLoadStarted() {
		progressBar.setVisibility(View.VISIBLE);
	}

	void onPageLoadFinished() {
		progressBar.setVisibility(View.GONE);
	}
}
