/*
 * Shows the list of online themes in a grid once it has been fetched in the background. When the
 * view is created, the fragment reads a token from the app's shared preferences and checks the
 * network. If connected, it starts LoadOnlineThemesTask, which asks ThemeDownloader for the names
 * in the online themes folder. The task keeps the result in loadedUrls, which the worker thread
 * writes and the UI thread reads, and onPostExecute then binds it to a ThemeAdapter. Without a
 * connection, no task starts and the waiting text asks the user to connect.
 */
package com.ralrorex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvitra.fancykeyboard.ConnectivityChecker;
import com.dalvitra.fancykeyboard.R;
import com.dalvitra.fancykeyboard.AppConfig;
import com.norrolin.ServerConfig;
import com.norrolin.ThemeDownloader;

import java.util.ArrayList;

public class OnlineThemeFragment extends Fragment {
	View rootView;
	ThemeAdapter adapter;
	GridView gridView;
	TextView waitingText;
	public static String title;
	public ArrayList<String> themeUrls = new ArrayList<String>();
	/**
	 * Stays null until the background load finishes, and is set back to null if the task was
	 * cancelled, so showResults then leaves the waiting text visible.
	 */
	ArrayList<String> loadedUrls = null;
	SharedPreferences prefs;
	String tokenId;
	SharedPreferences.Editor editor;

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.wavy_online_theme,
				container, false);
		gridView = rootView.findViewById(R.id.gvonline);
		title = getResources().getString(R.string.action_theme);
		prefs = getContext().getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE);
		editor = prefs.edit();
		// The stored token, or an empty default, is passed unchanged to the download call.
		tokenId = prefs.getString("tokenid", "");
		waitingText = rootView.findViewById(R.id.pleasewait);
		ConnectivityChecker connectivityChecker = ConnectivityChecker
				.getInstance(getActivity().getApplicationContext());
		if (connectivityChecker
				.isNetworkConnected(getActivity().getApplicationContext()))
		{
    		// From Honeycomb on, AsyncTask runs tasks one by one by default, so the thread pool
    		// lets this load run beside other tasks instead of queuing behind them.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	             new LoadOnlineThemesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        else
	              new LoadOnlineThemesTask().execute();
    	}
		else
			waitingText.setText("Please Connect To Internet!");
		return rootView;
	}

	private class LoadOnlineThemesTask extends AsyncTask<Void, Void, Void> {
		protected Void loadThemes(Void... inputs) {
			ThemeDownloader downloader = new ThemeDownloader();
			loadedUrls = downloader.listRemoteNames(getActivity(), tokenId, ServerConfig.onlineThemesFolder);
			// A cancelled task discards whatever was fetched, so no stale list is shown.
			if (isCancelled())
				loadedUrls = null;
			return null;
		}

		protected void showResults(Void result) {
			super.onPostExecute(result);
			// Any exception while binding is ignored, for example a null activity once the
			// fragment is detached. The grid then stays hidden behind the waiting text.
			try{
				if (loadedUrls != null) {
					adapter = new ThemeAdapter((AppCompatActivity) getActivity(),getContext(), loadedUrls);
					gridView.setAdapter(adapter);
					gridView.setVisibility(View.VISIBLE);
					waitingText.setVisibility(View.GONE);
				}
			}catch(Exception e){}
		}

		@Override
		protected Void doInBackground(Void... inputs) {
			// Runs on a worker thread, so the network listing does not block the UI.
			return loadThemes(inputs);
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground returns, which is why the views can be
			// changed in showResults.
			showResults(result);
		}
	}
}
