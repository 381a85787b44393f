/*
 * Lists launcher apps so the user can choose which ones are selected, and saves that choice as
 * JSON NotificationItem entries under apps_list2 in the data_app preferences. LoadAppsTask first
 * prunes saved entries for uninstalled packages and rewrites them. It then publishes each app
 * sorted by label, and onProgressUpdate places already-selected apps ahead of the rest. A tap
 * toggles a row, updates NotificationService when it is listening, rebuilds selectedApps from
 * appList and saves it. The task and the click handler share appList and selectedApps.
 */
package com.valsalix.flashalerts.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsalix.flashalerts.R;
import com.valsalix.flashalerts.services.NotificationService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import model.NotificationItem;
import model.StatusNotification;

import adapter.AppListAdapter;

import ads.AdManager;

import com.valsalix.flashalerts.ultis.ConnectivityUtils;

public class ManagerAppsActivity extends Activity
{
	/**
	 * Static so the background task reads the same preferences; it is assigned in onCreate before
	 * the task starts.
	 */
	private static SharedPreferences appsPrefs;
	private TextView countView;
	private ListView listView;
	private Dialog loadingDialog;
	private LoadAppsTask loadAppsTask;
	private AppListAdapter adapter;
	/**
	 * Rows backing the adapter, added one at a time by onProgressUpdate and changed in place by
	 * row clicks.
	 */
	private ArrayList<StatusNotification> appList = new ArrayList<StatusNotification>();
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Replaced by the task's JSON load, then cleared and rebuilt from appList after every click.
	 */
	private ArrayList<NotificationItem> selectedApps = new ArrayList<NotificationItem>();

	private void updateCount() {
		if (this.countView == null || this.selectedApps == null) {
			return;
		}
		// Shows the number of selected apps, e.g. 3 shows "3", while zero shows an empty label.
		this.countView.setText(this.selectedApps.size() > 0 ? "" + this.selectedApps.size() : "");
	}

	/**
	 * Returns false when getPackageInfo throws NameNotFoundException, which is how the task finds
	 * saved apps that are no longer installed.
	 */
	public boolean isPackageInstalled(PackageManager packageManager, String packageName)
	{
		try
		{
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * On KitKat and later the platform names the default SMS app; earlier, the first activity
	 * handling the mms-sms view type is used, or null if none does.
	 */
	public String getDefaultSmsPackage(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return Telephony.Sms.getDefaultSmsPackage(context);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_DEFAULT).setType("vnd.android-dir/mms-sms");
			final PackageManager packageManager = context.getPackageManager();
			final List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intent, 0);
			if (resInfos != null && !resInfos.isEmpty())
				return resInfos.get(0).activityInfo.packageName;
		}
		return null;
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_apps);
		findViewById(R.id.ivUp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		if (ConnectivityUtils.isNetworkConnected(this)) {
			AdManager.getInstance().loadBannerAd(this, getString(R.string.admob_noti_apps_banner_id));
		}

		try
		{
			appsPrefs = getSharedPreferences("data_app", MODE_PRIVATE);
			this.prefsEditor = appsPrefs.edit();
			this.loadingDialog = new Dialog(this);
			this.loadingDialog.setContentView(R.layout.progress_layout);
			this.loadingDialog.setCanceledOnTouchOutside(false);
			this.countView = findViewById(R.id.tvCount);
			this.listView = findViewById(R.id.manage_app_listview);
			// The adapter is given appList itself, so list changes show up after
			// notifyDataSetChanged.
			this.adapter = new AppListAdapter(this, 0, this.appList);
			this.listView.setAdapter(this.adapter);
			this.loadAppsTask = new LoadAppsTask();
			// onPreExecute shows the loading dialog, and onPostExecute dismisses it.
			this.loadAppsTask.execute();
			this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					try
					{
						// Tapping a selected row deselects it and removes it from
						// NotificationService; tapping an unselected row does the reverse.
						if (appList.get(position).isSelected())
						{
							// NotificationService is updated only on Jelly Bean MR2 and later and
							// while it reports listening, but the preference below is written
							// either way.
							if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) && (NotificationService.isListening())) {
								NotificationService.removeNotification(appList.get(position));
							}
							appList.get(position).setSelected(false);
						} else {
							Iterator<StatusNotification> rowIterator = appList.iterator();
							while (rowIterator.hasNext()) {
								StatusNotification row = rowIterator.next();
								if (!row.isSelected()) {
									continue;
								}
							}
							appList.get(position).setSelected(true);
							if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) && (NotificationService.isListening())) {
								NotificationService.addNotification(appList.get(position));
							}
						}
						adapter.notifyDataSetChanged();
						// Rebuilt from the selected rows rather than patched, so its order follows
						// the displayed list.
						selectedApps.clear();
						Iterator<StatusNotification> rowIterator = appList.iterator();
						while (rowIterator.hasNext()) {
							StatusNotification row = rowIterator.next();
							if (row.isSelected()) {
								selectedApps.add(row.toNotificationItem());
							}
						}
						updateCount();
						if (!selectedApps.isEmpty())
						{
							prefsEditor.putString("apps_list2", new Gson().toJson(selectedApps));
							prefsEditor.commit();
						}
						else
						{
							// An empty selection is stored as an empty string.
							prefsEditor.putString("apps_list2", "");
							prefsEditor.commit();
						}
					}
					catch (Exception e)
					{

					}
				}
			});
		}
		catch (Exception e)
		{
		}
	}

	protected void onDestroy()
	{
		// Cancelling stops any further publishProgress rows from being delivered after the
		// activity is destroyed.
		loadAppsTask.cancel(true);
		loadingDialog.dismiss();
		super.onDestroy();
	}

	class LoadAppsTask extends AsyncTask<Void, StatusNotification, Void>
	{
		LoadAppsTask() {}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A null result means nothing was ever saved, so pruning is skipped.
				String appsJson = appsPrefs.getString("apps_list2", null);

				if (appsJson != null) {
					selectedApps = new Gson().fromJson(appsJson, new TypeToken<ArrayList<NotificationItem>>() {}.getType());

					// An empty stored string parses to null in Gson, so this restores an empty
					// list.
					if (selectedApps == null) {
						selectedApps = new ArrayList<NotificationItem>();
					}

					// Iterating over a copy lets entries be removed from selectedApps without
					// disturbing the iterator.
					ArrayList<NotificationItem> savedApps = new ArrayList<NotificationItem>();
					savedApps.addAll(selectedApps);

					PackageManager packageManager = getPackageManager();

					Iterator<NotificationItem> savedIterator = savedApps.iterator();

					// Drop saved apps that are no longer installed
					while (savedIterator.hasNext()) {
						NotificationItem appItem = savedIterator.next();
						Log.e("flashflash", appItem.getPackageName());
						if (!isPackageInstalled(packageManager, appItem.getPackageName())) {
							selectedApps.remove(appItem);
						}
					}

					// The pruned list is written back, so uninstalled apps also leave storage.
					if (!selectedApps.isEmpty()) {
						prefsEditor.putString("apps_list2", new Gson().toJson(selectedApps));
						prefsEditor.commit();
					} else {
						prefsEditor.putString("apps_list2", "");
						prefsEditor.commit();
					}
				}

				final PackageManager pm = getApplicationContext().getPackageManager();


				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				List<ResolveInfo> pkgAppsList = getApplicationContext().getPackageManager().queryIntentActivities(mainIntent, 0);
				// A case-insensitive label sort, e.g. "camera" before "Clock", fixes the order in
				// which rows are published.
				Collections.sort(pkgAppsList,new Comparator<ResolveInfo>() {
					public int compare(ResolveInfo a, ResolveInfo b) {
						return a.loadLabel(pm).toString()
								.compareToIgnoreCase(b.loadLabel(pm).toString());
					}
				} );

				// Rows are cleared before any new ones are published.
				appList.clear();
				Iterator<ResolveInfo> appIterator = pkgAppsList.iterator();

				while (appIterator.hasNext()) {

					ResolveInfo appInfo = appIterator.next();
					StatusNotification newApp = new StatusNotification();
					newApp.setLabel(appInfo.loadLabel(pm).toString());
					newApp.setPackageName(appInfo.activityInfo.packageName);
					newApp.setIcon(appInfo.loadIcon(pm));

					// The default SMS app is not listed
					if (!appInfo.activityInfo.packageName.equalsIgnoreCase(getDefaultSmsPackage(ManagerAppsActivity.this))) {
						publishProgress(newApp);
					}
				}
			} catch (Exception ex) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			try
			{
				// Runs after every row has been published.
				loadingDialog.dismiss();
				return;
			}
			catch (Exception e)
			{
			}
		}

		@Override
		protected void onProgressUpdate(StatusNotification... apps)
		{
			super.onProgressUpdate(apps);
			try
			{
				StatusNotification app = apps[0];
				// The count comes from selectedApps, which the background step has already loaded.
				updateCount();
				// Selected apps are inserted before the first unselected one
				if (selectedApps.contains(app.toNotificationItem()))
				{
					app.setSelected(true);
					if (!appList.isEmpty())
					{
						ArrayList<StatusNotification> rows = new ArrayList<StatusNotification>();
						rows.addAll(appList);
						// Scans a copy, e.g. rows [S1, S2, U1] put the app at index 2, keeping the
						// selected block in sorted order; if every row is selected, i reaches the
						// size and the app is appended.
						int i = 0;
						while (i < rows.size())
						{
							if (!rows.get(i).isSelected())
							{
								appList.add(i, app);
								break;
							}
							i++;
						}
						if (i == rows.size()) {
							appList.add(app);
						}
					}
					else
					{
						appList.add(0, app);
					}
				}
				else
				{
					// Unselected apps keep the sorted publish order at the end of the list.
					appList.add(app);
				}
				adapter.notifyDataSetChanged();
			}
			catch (Exception e) {}
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Shown before doInBackground runs, so the list is covered until onPostExecute.
			loadingDialog.show();
		}
	}
}
