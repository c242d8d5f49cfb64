/*
 * Provides a base activity that runs dialogs, toasts and location prompts as tasks through Tasks,
 * either on the UI thread or in the background. Dialog work goes through private MyTask objects.
 * These add or dismiss fragments in the manager reached through a retained "tracker" fragment,
 * which onCreate adds on a fresh start. Self tasks from execBG and execUI come back through
 * runTask, which routes id 2000 to manual location entry and 1000 to the location check.
 * mLoadingDialog is set when the loading dialog is queued and cleared when a dialog tagged
 * "loading" is dismissed.
 */
package com.pelnonix.android.gas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnonix.android.app.BaseActivity;
import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.data.Location;
import com.pelnonix.android.gas.dialog.EnterManualLocationDialog;
import com.pelnonix.android.gas.dialog.LoadingDialog;
import com.pelnonix.android.gas.dialog.MessageDialog;
import com.pelnonix.android.gas.intent.SearchIntent;
import com.pelnonix.android.gas.log.LogClickListener;
import com.pelnonix.android.task.ActivityResultTask;
import com.pelnonix.android.task.DialogTask;
import com.pelnonix.android.task.SelfTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.task.Tasks;
import com.pelnonix.android.util.ViewUtil;

import java.util.concurrent.Future;

public abstract class YPActivity
	extends BaseActivity implements SelfTask.Callback
{
	// instance data members

	public LoadingDialog mLoadingDialog;

	// instance methods

	protected Future execBG(int id, Object... args)
	{
		// Wraps the id and args in a SelfTask with this activity as callback and hands back the
		// executor's Future, so a caller can wait on the result.
		return Tasks.execBG(new SelfTask(this, id, args));
	}

	protected void execUI(int id, Object... args)
	{
		Tasks.execUI(new SelfTask(this, id, args));
	}

	/**
	 * Shows the loading dialog unless one is already held.
	 */

	protected void showLoadingDialog()
	{
		if (mLoadingDialog == null)
		{	mLoadingDialog = new LoadingDialog();
			Tasks.execUI(new MyTask(MyTask.ID_SHOW_DIALOG, mLoadingDialog, "loading"));
		}
	}

	/**
	 * Dismisses the loading dialog.
	 */

	public void hideLoadingDialog()
	{
		// Passes the held instance rather than a tag; once shown, its tag is "loading", which is
		// what lets the hide step clear the field.
		Tasks.execUI(new MyTask(MyTask.ID_HIDE_DIALOG, mLoadingDialog));
	}

	protected void showMessageDialog(String message)
	{
		MessageDialog dialog = new MessageDialog();
		dialog.setMessage(message);
		// Every message dialog shares the tag "message", so one queued while another is still
		// added is dropped by the show step.
		Tasks.execUI(new MyTask(MyTask.ID_SHOW_DIALOG, dialog, "message"));
	}

	protected void showMessageDialog(String title, String message)
	{
		MessageDialog dialog = new MessageDialog();
		dialog.setTitle(title);
		dialog.setMessage(message);
		Tasks.execUI(new MyTask(MyTask.ID_SHOW_DIALOG, dialog, "message"));
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// On recreation the retained tracker from the first create comes back with the saved
		// fragment state, so it is not added a second time.
		if (savedInstanceState != null)
		{
			return;
		}

		// retained, detached fragment used to locate the active fragment manager
		Fragment fragment = new Fragment();
		fragment.setRetainInstance(true);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(fragment, "tracker");
		// Detached and without a view, the tracker only serves as a tag lookup point;
		// commitAllowingStateLoss lets the add go through even after state was saved.
		ft.detach(fragment);
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ViewUtil.recycleBitmaps(getWindow().getDecorView());
		LogClickListener.remove(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	private void enterManualLocation(Object[] args)
	{
		try
		{
			// args[0] must be a Boolean; null or another type throws and lands in the catch below.
			// When true, the manual entry dialog comes first, and the flow stops if a dialog is
			// already in the foreground.
			if (((Boolean) args[0]))
			{
				DialogTask task = new DialogTask(this);
				if (task.isDialogInForeground())
				{
					return;
				}

				task.setDialog(EnterManualLocationDialog.class);
				task.execute();
			}

			ActivityResultTask task = new ActivityResultTask(this);
			SearchIntent intent = new SearchIntent(this);
			intent.isLocationSearch(true);
			task.setIntent(intent);
			// The location search opens as a search intent, and its outcome is read from the
			// returned result; anything but RESULT_OK, or a null data intent, leaves the stored
			// location unchanged.
			ActivityResultTask.ActivityResult result = task.execute();
			if (result.code == Activity.RESULT_OK)
			{
				Intent dataIntent = result.data;
				if (dataIntent != null)
				{
					Location location = dataIntent.getParcelableExtra("location");
					// A null "location" extra still clears the stored location, but only a
					// non-null one queues background task 3000 with the location read back from
					// the session.
					Data.appSession().setLocation(location);
					if (location != null)
					{
						execBG(3000, Data.appSession().getLocation());
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void runTask(int id, Object... args)
	{
		// Ids other than 2000 and 1000 fall through and do nothing.
		switch (id)
		{
			case 2000:
				enterManualLocation(args);
				break;
			case 1000:
				runTaskLocationRequest(args);
				break;
		}
	}

	private void runTaskLocationRequest(Object[] args)
	{
		Location current = Data.appSession().getLocation();
		if (current == null)
		{
			Data.appSession().setLocation(current);
		}
	}

	private class MyTask
		extends Task
	{
		public static final int ID_SHOW_DIALOG = 0;
		public static final int ID_HIDE_DIALOG = 1;
		public static final int ID_SHOW_TOAST = 2;

		private int m_id;
		private Object[] m_args;

		MyTask(int id, Object... args)
		{
			m_id = id;
			m_args = args;
		}

		@Override
		public Void execute()
		{
			// Any exception, such as a bad cast of an arg, is printed and swallowed, and the task
			// returns null either way.
			try
			{
				switch (m_id)
				{
					case ID_SHOW_DIALOG:
						runTaskShowDialog(m_args);
						break;
					case ID_HIDE_DIALOG:
						runTaskHideDialog(m_args);
						break;
					case ID_SHOW_TOAST:
						showToast(m_args);
						break;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return null;
		}

		private void runTaskHideDialog(Object[] args)
		{
			Fragment fragment = null;
			// Accepts either a tag, which is looked up in the active manager, or the fragment
			// itself; anything else, including null, leaves fragment null, and nothing is
			// dismissed.
			Object dialogOrTag = args[0];
			if (dialogOrTag instanceof String)
			{
				FragmentManager fm = getActiveFragmentManager();
				if (fm == null)
				{
					return;
				}

				fragment = fm.findFragmentByTag((String) dialogOrTag);
			}
			else if (dialogOrTag instanceof Fragment)
			{
				fragment = (Fragment) dialogOrTag;
			}

			if (fragment instanceof DialogFragment)
			{
				DialogFragment dialog = (DialogFragment) fragment;
				dialog.dismiss();
				if ("loading".equals(fragment.getTag()))
				{
					mLoadingDialog = null;
				}
			}
		}

		private void runTaskShowDialog(Object[] args)
		{
			Fragment fragment = (Fragment) args[0];
			String tag = (String) args[1];
			FragmentManager fm = getActiveFragmentManager();
			if (fm == null)
			{
				return;
			}

			Fragment existingFragment = fm.findFragmentByTag(tag);
			// An already added fragment with the same tag wins, and the new one is discarded
			// rather than stacked.
			if (existingFragment != null && existingFragment.isAdded())
			{
				return;
			}

			FragmentTransaction ft = fm.beginTransaction();
			ft.add(fragment, tag);
			ft.commitAllowingStateLoss();
		}
		private void showToast(Object[] args)
		{
			String message = (String) args[0];
			// Null or empty text shows no toast.
			if (!TextUtils.isEmpty(message))
			{
				Toast.makeText(YPActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private FragmentManager getActiveFragmentManager()
	{
		// Returns null when the tracker is missing; otherwise uses the manager of the activity the
		// tracker belongs to.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("tracker");
		if (fragment == null)
		{
			return null;
		}
		return fragment.getActivity().getSupportFragmentManager();
	}
}
