/*
 * Lists installed apps in a case-insensitive order by label, keeping only apps whose label has no
 * dot, and lets the user mark each one as blocked in NotificationDatabase's block table. A map of
 * blocked package names is loaded from the database at creation and handed to the adapter. Every
 * change writes the database first and then updates that same map: single toggles arrive through
 * onAppToggled, while the menu either deletes all rows at once or runs BlockAllTask, which writes
 * on a background thread and reloads the map when done.
 */
package com.gardatix.chocolate.nm.activities;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.gardatix.chocolate.nm.App;
import com.gardatix.chocolate.nm.R;
import com.gardatix.chocolate.nm.db.NotificationDatabase;
import com.gardatix.chocolate.nm.nologic.AppInfo;
import com.gardatix.chocolate.nm.nologic.AppListAdapter;
import com.gardatix.chocolate.nm.nologic.ItemActionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class BlockAppsActivity extends AppCompatActivity implements View.OnClickListener,
		ItemActionListener
{

	/**
	 * The tag is taken from MainActivity, so this screen's log lines carry that name.
	 */
	private static final String TAG = MainActivity.class.getSimpleName();

	private Toolbar toolbar;
	private RecyclerView recyclerView;
	private AppListAdapter adapter;
	private ProgressBar progressBar;

	/**
	 * Filled once in onCreate; BlockAllTask walks this same list, so block-all covers only the
	 * apps shown.
	 */
	List<AppInfo> appList;
	/**
	 * Keys are the blocked package names; where this class adds one, the value is always 1.
	 */
	Map<String, Integer> blockedPackages;

	NotificationDatabase dbHelper;

	/**
	 * Started from the block-all menu item after the list is hidden behind the progress bar; the
	 * string argument is ignored.
	 */
	private final class BlockAllTask extends AsyncTask<String, Integer, Object>
	{

		@Override
		protected Object doInBackground(String... arg0)
		{
			return blockAll();
		}

		private String blockAll()
		{
			try
			{
				// An exception ends the loop at the failing app. Earlier apps stay blocked, and
				// onPostExecute still reloads the map, so it shows exactly what reached the database.
				for (AppInfo appInfo : appList)
				{
					dbHelper.blockApp(appInfo.packageName);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			// Only reaches onPostExecute, which does not read it.
			return "Executed";
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{

		}

		@Override
		protected void onPostExecute(Object result)
		{
			recyclerView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			// Refills the same map instance the adapter holds instead of replacing it, so the
			// adapter sees the new contents; on the UI thread, as the menu's clear.
			blockedPackages.clear();
			blockedPackages.putAll(dbHelper.getBlockedApps());
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPreExecute()
		{
		}

	}

	@Override
	protected void onCreate(Bundle savedInstance)
	{
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstance);
		// Created before the list is built because getBlockedApps below needs it.
		dbHelper = new NotificationDatabase(this);
		setContentView(R.layout.block_apps);

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		d().a().a();
		d().a().a();

		// Back arrow closes the screen
		toolbar.setNavigationIcon(R.drawable.keyboard_backspace);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		recyclerView = findViewById(R.id.rv_app_list);
		progressBar = findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.GONE);

		List<ApplicationInfo> applicationList = getPackageManager()
				.getInstalledApplications(PackageManager.GET_META_DATA);
		appList = new ArrayList<AppInfo>();
		// One failing label ends the scan; apps collected before it stay in the list.
		try
		{
			for (ApplicationInfo appInfo : applicationList)
			{
				String appName = App.getInstance().getPackageManager()
						.getApplicationLabel(appInfo).toString();
				// For example, a label such as "Camera" is kept, while a label that reads like a
				// package name, such as "com.example.tool", is dropped.
				if (appName != null && !appName.contains("."))
				{
					AppInfo app = new AppInfo();
					app.packageName = appInfo.packageName;
					app.appName = appName;
					appList.add(app);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Sorted by label, ignoring case.
		Collections.sort(appList, new Comparator<AppInfo>()
		{
			@Override
			public int compare(AppInfo arg0, AppInfo arg1)
			{
				return arg0.appName.compareToIgnoreCase(arg1.appName);
			}
		});
		// Loaded after the list is sorted, then given to the adapter together with the list.
		blockedPackages = dbHelper.getBlockedApps();
		adapter = new AppListAdapter(this, appList, blockedPackages);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter);
		DividerItemDecoration itemDecoration = new DividerItemDecoration(
				recyclerView.getContext(), layoutManager.getOrientation());
		recyclerView.addItemDecoration(itemDecoration);
	}

	@Override
	public void onClick(View v)
	{
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.block_apps_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (dbHelper != null)
		{
			dbHelper.close();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_unblock_all)
		{
			// Deletes every row of the block table on the UI thread, then empties the map so that
			// every row redraws as unblocked.
			dbHelper.getWritableDatabase().delete(
					"table_block_apps", null,
					null);
			blockedPackages.clear();
			adapter.notifyDataSetChanged();
		} else if (item.getItemId() == R.id.action_block_all)
		{
			// The list stays hidden until onPostExecute, so no row can be toggled while the task
			// writes.
			recyclerView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			new BlockAllTask().execute("");
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called through ItemActionListener; a true blockedState means block, and position is not
	 * used. The database write comes first, so if it throws, the map keeps its old entry and the
	 * exception is only printed.
	 */
	@Override
	public final void onAppToggled(String packageName, int position,
			boolean blockedState)
	{
		try
		{
			if (blockedState)
			{
				dbHelper.blockApp(packageName);
				blockedPackages.put(packageName, 1);
			} else
			{
				dbHelper.unblockApp(packageName);
				blockedPackages.remove(packageName);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public final boolean onSupportNavigateUp()
	{
		onBackPressed();
		return true;
	}

	@Override
	public void onBackPressed()
	{
		// Back and the toolbar arrow both end up here and close the screen.
		finish();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Closes the helper each time the screen stops; onDestroy closes it again.
		dbHelper.close();
	}

}
