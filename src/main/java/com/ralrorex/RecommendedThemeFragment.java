/*
 * Fetches and shows the recommended themes in a grid, following the same steps as the online tab
 * but with its own layout, grid and server folder. onCreateView inflates the layout, reads the
 * saved token and checks the network. When a connection is found, it starts
 * LoadRecommendedThemesTask. That task lists the names in the recommended folder on a worker
 * thread and stores them in loadedUrls. On the UI thread it then wraps them in a ThemeAdapter and
 * swaps the waiting text for the grid. With no connection the task never runs and only a prompt is
 * shown.
 */
package com.ralrorex;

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

public class RecommendedThemeFragment extends Fragment{
	
	View rootView;
	GridView gridView;
	TextView waitingText;
	ThemeAdapter adapter;
	public static String title;
	public ArrayList<String> themeUrls= new ArrayList<String>();
	/**
	 * Null until the background task sets it. A cancelled task resets it to null, and then nothing
	 * is bound.
	 */
	ArrayList<String> loadedUrls = null;
	SharedPreferences prefs;
	String tokenId;
	SharedPreferences.Editor editor;
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.wavy_recommanded_theme,container, false);
            gridView=rootView.findViewById(R.id.gvfree);
            title = getResources().getString(R.string.action_theme);
            prefs = getContext().getSharedPreferences(AppConfig.prefsName,Context.MODE_PRIVATE);
            editor = prefs.edit();
            // The token falls back to an empty string when none was saved, and is sent as is with
            // the listing request.
            tokenId = prefs.getString("tokenid","");
            waitingText = rootView.findViewById(R.id.pleasewait);
            ConnectivityChecker connectivityChecker = ConnectivityChecker.getInstance(getActivity().getApplicationContext());
            if(connectivityChecker.isNetworkConnected(getActivity().getApplicationContext()))
            {
	            // On API 11 and later the task goes to the shared thread pool, so it need not wait
	            // for other AsyncTasks on the default serial executor.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	                 new LoadRecommendedThemesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	            else
	                 new LoadRecommendedThemesTask().execute();
            }
            else
				waitingText.setText("Please Connect To Internet!");
            return rootView;
    }
	private class LoadRecommendedThemesTask extends AsyncTask<Void, Void, Void> {
        protected Void loadThemes(Void... inputs) {
            ThemeDownloader downloader = new ThemeDownloader();
            loadedUrls = downloader.listRemoteNames(getActivity(), tokenId, ServerConfig.recommendedFolder);
            // The cancel check comes after the network call returns, so a cancelled load still
            // waits for that call but its result is dropped.
            if (isCancelled())
            loadedUrls = null;
            return null;
        }
        
        protected void showResults(Void result) {
            super.onPostExecute(result);
            // A failure here, such as a cast error or a detached fragment, is swallowed, and the
            // waiting text remains on screen.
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
               // Delegates to loadThemes on the background thread.
               return loadThemes(inputs);
        }

        @Override
        protected void onPostExecute(Void result) {
               // The UI thread delivers the result here, so the grid and text can be updated
               // safely.
               showResults(result);
        }
    }
		
}
