/*
 * Runs application-wide lifecycle work: it gives Data its context before the base onCreate, loads
 * the user, and keeps install, start and update bookkeeping in AppSettings. Session state lives in
 * AllSessions. It is written to the private "session" file on a non-finishing pause, deleted on
 * resume and read back on start. Activity pause and resume switch analytics lifecycle collection
 * in Config, and two local broadcast receivers are registered for the analytics actions.
 */
package com.pelnonix.android.gas;

import android.app.Activity;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adobe.mobile.Config;
import com.pelnonix.android.app.BaseApplication;
import com.pelnonix.android.gas.data.AppSettings;
import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.data.User;
import com.pelnonix.android.gas.data.session.AllSessions;
import com.pelnonix.android.gas.log.ADMSBroadcastReceiver;
import com.pelnonix.android.gas.log.TapadSyncTask;
import com.pelnonix.android.gas.log.YPCSTBroadcastReceiver;
import com.pelnonix.android.task.Tasks;
import com.pelnonix.android.util.DataUtil;

import java.io.File;
import java.util.UUID;

public class YPApplication
	extends BaseApplication
{
	/**
	 * Created on the first start and reused on later starts; the load, save and pause paths all
	 * read it.
	 */
	private AllSessions m_sessions;
	@Override
	public void onActivityCreated(Activity activity)
	{
		super.onActivityCreated(activity);
	}
	@Override
	public void onActivityDestroyed(Activity activity)
	{
		super.onActivityDestroyed(activity);
	}
	@Override
	public void onActivityPaused(Activity activity)
	{
		super.onActivityPaused(activity);
		// Analytics lifecycle collection stops on each activity pause and restarts with the
		// activity that resumes.
		Config.pauseCollectingLifecycleData();
	}
	@Override
	public void onActivityResumed(Activity activity)
	{
		super.onActivityResumed(activity);
		Config.collectLifecycleData(activity);
	}
	@Override
	protected void onApplicationCreated()
	{
		super.onApplicationCreated();
		User.loadFromAppSettings(this);
	}
	@Override
	protected void onApplicationInstalled(int installVersion)
	{
		super.onApplicationInstalled(installVersion);
		// Runs before the id check below: a stored legacy visitor id becomes the unique app id, so
		// that check finds it set and no new UUID is made.
		migrateVisitorId();

		AppSettings settings = Data.appSettings();

		// install date
		if (settings.appInstallDate().get() == 0)
		{
			settings.appInstallDate().set(System.currentTimeMillis());
		}

		// unique app id for Tapad
		if (settings.uniqueAppId().get() == null)
		{
			String uniqueId = UUID.randomUUID().toString();
			settings.uniqueAppId().set(uniqueId);
			Tasks.execBG(new TapadSyncTask(this, uniqueId));
		}
	}
	@Override
	protected void onApplicationPause(boolean finishing)
	{
		super.onApplicationPause(finishing);

		// Only a pause that is not finishing writes the file; a following resume deletes it, so
		// the file stays on disk only until then and the next start can read it.
		if (!finishing)
		{
			saveSessionState();
		}
	}
	@Override
	protected void onApplicationResume(boolean isStarting)
	{
		super.onApplicationResume(isStarting);
		clearSessionState();
	}
	@Override
	protected void onApplicationStart()
	{
		super.onApplicationStart();

		AppSettings settings = Data.appSettings();

		// Read before it is overwritten, so after this start the previous date holds the last
		// start's time and the start date holds now.
		long appStartDate = settings.appStartDate().get();

		// previous start date
		settings.appPreviousStartDate().set(appStartDate);

		// start date
		settings.appStartDate().set(System.currentTimeMillis());

		// start count
		int appStartCount = settings.appStartCount().get();
		// Example: a stored count of 4 becomes 5 on this start.
		settings.appStartCount().set(appStartCount + 1);

		if (m_sessions == null)
		{
			m_sessions = new AllSessions();
		}

		// The load runs here, before the resume that follows the start deletes the file, and
		// before the UI uses the sessions.
		loadSessionState();
	}

	private void loadSessionState()
	{
		try
		{
			File stateFile = getFileStreamPath("session");
			if (!stateFile.exists())
			{
				// With no file, the sessions keep what they already hold; read or unmarshall
				// errors are printed and swallowed.
				return;
			}

			byte[] sessionBytes = DataUtil.readFile(stateFile);
			m_sessions.unmarshall(sessionBytes);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	protected void onApplicationStop()
	{
		super.onApplicationStop();
		Data.ypUserAction().close();
	}
	@Override
	protected void onApplicationUpdated(int oldVersion, int currentVersion)
	{
		super.onApplicationUpdated(oldVersion, currentVersion);
		Data.ypUserAction().resetRefusedToRateAction();
	}

	@Override
	public void onCreate()
	{
		// Data gets its context before super.onCreate runs, so code reached from the base onCreate
		// can already use Data.
		Data.setContext(this);
		super.onCreate();
	}

	private void clearSessionState()
	{
		try
		{
			File stateFile = getFileStreamPath("session");
			// The boolean from delete is ignored; a missing file is not treated as an error here.
			stateFile.delete();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	private void migrateVisitorId()
	{
		try
		{
			// Reads the "visitorid" key from the package-named preferences file; null or empty
			// values are skipped, while a non-empty one overwrites the unique app id and is synced
			// in the background.
			SharedPreferences preferences = getSharedPreferences("com.pelnonix.android.gas", MODE_PRIVATE);
			String visitorId = preferences.getString("visitorid", null);

			if ((visitorId != null) && (visitorId.length() > 0))
			{
				Data.appSettings().uniqueAppId().set(visitorId);
				Tasks.execBG(new TapadSyncTask(this, visitorId));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	protected void registerLocalBroadcastReceivers()
	{
		// Local broadcasts stay inside this process; actions listed in both filters, namely
		// VIEW_ONCLICK, ACTIVITY_CREATE, FRAGMENT_START and APPLICATION_RESUME, reach both
		// receivers.
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);

		{	IntentFilter filter = new IntentFilter();
			filter.addAction("com.pelnonix.android.gas.ADMS_PAGEVIEW");
			filter.addAction("com.pelnonix.android.gas.ADMS_IMPRESSION");
			filter.addAction("com.pelnonix.android.gas.ADMS_CLICK");
			filter.addAction("com.pelnonix.android.gas.VIEW_ONCLICK");
			filter.addAction("com.pelnonix.android.gas.TOOLBAR_VIEW_ADMS_ONCLICK");
			filter.addAction("com.pelnonix.android.ACTIVITY_CREATE");
			filter.addAction("com.pelnonix.android.FRAGMENT_START");
			filter.addAction("com.pelnonix.android.APPLICATION_RESUME");
			manager.registerReceiver(new ADMSBroadcastReceiver(this), filter);
		}
		{	IntentFilter filter = new IntentFilter();
			filter.addAction("com.pelnonix.android.gas.YPCST_PAGEVIEW");
			filter.addAction("com.pelnonix.android.gas.YPCST_IMPRESSION");
			filter.addAction("com.pelnonix.android.gas.YPCST_ADSENSE_SEARCH");
			filter.addAction("com.pelnonix.android.gas.YPCST_CLICK");
			filter.addAction("com.pelnonix.android.gas.YPCST_AUTOSUGGEST");
			filter.addAction("com.pelnonix.android.gas.YPCST_SET_REQUEST_ID");
			filter.addAction("com.pelnonix.android.gas.YPCST_LOAD_REQUEST_ID");
			filter.addAction("com.pelnonix.android.gas.VIEW_ONCLICK");
			filter.addAction("com.pelnonix.android.gas.TOOLBAR_VIEW_ONCLICK");
			filter.addAction("com.pelnonix.android.ACTIVITY_CREATE");
			filter.addAction("com.pelnonix.android.ACTIVITY_START");
			filter.addAction("com.pelnonix.android.ACTIVITY_PAUSE");
			filter.addAction("com.pelnonix.android.FRAGMENT_CREATE");
			filter.addAction("com.pelnonix.android.FRAGMENT_START");
			filter.addAction("com.pelnonix.android.FRAGMENT_PAUSE");
			filter.addAction("com.pelnonix.android.APPLICATION_RESUME");
			manager.registerReceiver(new YPCSTBroadcastReceiver(this), filter);
		}
	}

	private void saveSessionState()
	{
		try
		{
			// The sessions are marshalled before the file is touched, and createFileRecursive
			// prepares the path before the bytes are written; any failure is printed and
			// swallowed.
			byte[] sessionBytes = m_sessions.marshall();

			File stateFile = getFileStreamPath("session");
			DataUtil.createFileRecursive(stateFile);
			DataUtil.writeFile(stateFile, sessionBytes);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	class MyTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Runs loadSessionState on an AsyncTask worker thread instead of the caller's thread.
		 */
		@Override protected Void doInBackground(Void... params)
		{
			loadSessionState();
			return null;
		}
	}
}
