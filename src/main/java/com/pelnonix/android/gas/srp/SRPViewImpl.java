/*
 * Runs the numbered tasks behind the gas station search results screen: a gas price download for
 * the session location, a manual location prompt, reverse geocoding of a map point, list and
 * message updates, rating and privacy dialogs, and call tracking uploads. Package and public entry
 * methods pack their arguments into an ordered array and hand it, with a task id, to execBG,
 * execUI or an executor, and runTask switches on that id to a private handler that reads the array
 * back by position. The handlers share state through the Data session objects: the download reads
 * the session location, which the manual location and reverse geocoding tasks write.
 */
package com.pelnonix.android.gas.srp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.data.Business;
import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.data.GasPricesResult;
import com.pelnonix.android.gas.data.GasStation;
import com.pelnonix.android.gas.data.Location;
import com.pelnonix.android.gas.data.YPUserAction;
import com.pelnonix.android.gas.dialog.EnterManualLocationDialog;
import com.pelnonix.android.gas.dialog.RateTheAppDialog;
import com.pelnonix.android.gas.intent.SearchIntent;
import com.pelnonix.android.gas.intent.WebViewIntent;
import com.pelnonix.android.gas.srp.listeners.ReverseGeoLocationListener;
import com.pelnonix.android.gas.srp.listeners.SrpDownloadListener;
import com.pelnonix.android.gas.srp.listeners.SrpViewModelListener;
import com.pelnonix.android.gas.task.GasSearchTask;
import com.pelnonix.android.gas.task.GoogleReverseGeoTask;
import com.pelnonix.android.gas.task.MarketVersionTask;
import com.pelnonix.android.gas.task.PhoneCallTrackingTask;
import com.pelnonix.android.gas.util.BuildUtil;
import com.pelnonix.android.gas.util.TasksUtils;
import com.pelnonix.android.gas.util.UIUtil;
import com.pelnonix.android.task.ActivityResultTask;
import com.pelnonix.android.task.DialogTask;
import com.pelnonix.android.task.SelfTask;

import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Handlers are reached only through runTask, so each entry method and its handler must agree on
 * the task id and on the order of the params array.
 */
public class SRPViewImpl extends TasksUtils {
	
	private final Context mContext;
	/**
	 * Holds the single pending search download so that a newer request can cancel it.
	 */
	private Future mSrpDownloadTask;
	/**
	 * Set only by the two-argument constructor.
	 */
	private ExecutorService mExecutor;
	
	public SRPViewImpl(Context context, ExecutorService executor) {
		mContext = context;
		mExecutor = executor;
	}
	public SRPViewImpl(Context context) {
		mContext = context;
	}
	
	/**
	 * Params are submitted in the order downloadGasSrp reads them (search parameters, clear flag,
	 * listener, request id), tagged with task id 0, which runTask maps to downloadGasSrp; a
	 * shut-down executor is replaced by a new single-thread one first.
	 */
	void runTaskSrpDownload(SearchParameters searchParams,
			boolean isClearListOnSuccess, SrpDownloadListener callbackListener, int requestId) {
		
		// cancel any existing download task
		if (mSrpDownloadTask != null) {
			// Passing true lets a running download be interrupted; downloadGasSrp checks the
			// interrupt after its network call.
			mSrpDownloadTask.cancel(true);
			mSrpDownloadTask = null;
		}
		
		if (mExecutor.isShutdown())
			mExecutor = Executors.newSingleThreadExecutor();
		
		// start new download task
		mSrpDownloadTask = mExecutor.submit((Callable) new SelfTask(SRPViewImpl.this, 
				0, searchParams, isClearListOnSuccess,
				callbackListener, requestId));
	}
	
	@Override
	public void runTask(int taskId, final Object... params) {
		try {
			switch (taskId) {
			
			case 0:
				SearchParameters sp = (SearchParameters) params[0];
				// Only gas searches are handled, so any other search type under id 0 does nothing.
				if (sp.isGasSrp()) {
					downloadGasSrp(params);
				}
				break;
				
			case 8:
				showDidYouMeanView(params);
				break;
				
			case 6:
				showRateMePopUp();
				break;
				
			case 5:
				showToast(params);
				break;
				
			case 2:
				updateListView(params);
				break;
				
			case 7:
				getReverseGeoLocation(params);
				break;
				
			case 2000:
				enterManualLocation(params);
				break;
				
			case 50:
				uploadCallTracking(params);
				break;
				
			case 32:
				runTaskSetupPopups();
				break;
				
			case 31:
				runTaskPrivacyPolicyDialog();
				break;
				 	
			default:
				super.runTask(taskId, params);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The listener gets exactly one failure code unless the task was interrupted: 1 for an unknown
	 * host, 2 for any other exception, 3 when the session has no location, 4 when the search
	 * returns no stations.
	 */
	private void downloadGasSrp(Object... params) {
		// Check for a valid location
		Location loc = Data.appSession().getLocation();
		SrpDownloadListener cbListener = (SrpDownloadListener) params[2];
		SearchParameters searchParams = (SearchParameters) params[0];
		
		int errorCode;
		
		if (loc != null) {
			GasSearchTask gpt = new GasSearchTask(mContext, false, false, true, false, 
					searchParams.gasStationFilters);
			gpt.setLocation(loc);
			// Asks for at most 30 stations, nearest first, priced for the grade saved in the
			// settings.
			gpt.setLimit(30);
			gpt.setSort("distance");
			gpt.setGasGrade(Data.appSettings().gasGrade().get());

			try {
				GasPricesResult gasPricesResult = gpt.execute();

				// Thread.interrupted also clears the flag; a cancelled download returns with no
				// callback and leaves the search session untouched.
				if (Thread.interrupted())
					return;

				// The session is updated before the emptiness check, so an empty result still
				// replaces the stored result and location before code 4 is sent.
				Data.srpSession().setGasResult(gasPricesResult);
				Data.srpSession().setCurrentSearchResultsLocation(loc.latitude,
						loc.longitude);
				Data.srpSession()
						.setLastSearchTerm(
								mContext.getString(R.string.gas_stations));
				// show list of gas stations in the list view
				GasStation[] gasStations = gasPricesResult.gasStations;

				if (gasStations != null && gasStations.length != 0) {
					cbListener.onGasPricesDownloadSuccessful(gasPricesResult);
				} else {
					// no gas stations found
					cbListener.onListingsDownloadFailed(4);
				}
				
				// Returning here keeps the success and empty-result paths from also reaching the
				// failure callback below.
				return;
			} catch (UnknownHostException e) {
				errorCode = 1;
			} catch (Exception e) {
				
				errorCode = 2;
				e.printStackTrace();
			}
			
		} else
			errorCode = 3;
		
		//if we haven't already return, send a failure message back to callback listener
		cbListener.onListingsDownloadFailed(errorCode);
	}
	
	void runTaskEnterManualLocation(SearchParameters searchParams, boolean isClearListOnSuccess, SrpDownloadListener callbackListener, int requestId) {
		execBG(2000, searchParams, isClearListOnSuccess, callbackListener, requestId);
	}
	
	/**
	 * mContext must be an Activity. If a dialog is already showing the request is dropped;
	 * otherwise the manual location dialog runs, then a location search screen whose result is
	 * awaited. An OK result with data stores the chosen location and restarts the download with
	 * the same params, while any other result closes the activity.
	 */
	private void enterManualLocation(Object... params) {
		try {	
			SearchParameters searchParams = (SearchParameters) params[0];
			boolean isClearListOnSuccess = (Boolean) params[1];
			SrpDownloadListener callbackListener = (SrpDownloadListener) params[2];
			int requestId = (Integer) params[3];
			
			DialogTask dt = new DialogTask((Activity)mContext);

			if (dt.isDialogInForeground()) {
				return;
			} else {
				dt.setDialog(EnterManualLocationDialog.class);
				dt.execute();
	
				ActivityResultTask rt = new ActivityResultTask(mContext);
				SearchIntent intent = new SearchIntent(mContext);
				intent.isLocationSearch(true);
				rt.setIntent(intent);
				ActivityResultTask.ActivityResult result = rt.execute();
	
				if (result.code == Activity.RESULT_OK && result.data != null) {
					Location location = result.data.getParcelableExtra("location");
					Data.appSession().setLocation(location);
					
					runTaskSrpDownload(searchParams, isClearListOnSuccess, callbackListener, requestId);
				} else {
					((Activity)mContext).finish();
				}
			}
					
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void runTaskReverseGeoLocation(LatLng latLng, ReverseGeoLocationListener forwardedResultListener) {
		execBG(7, latLng, forwardedResultListener);
	}

	/**
	 * Stores and returns a location that always carries the requested coordinates, even when
	 * geocoding fails.
	 */
	private void getReverseGeoLocation(Object... params) {
		LatLng location = (LatLng) params[0];
		ReverseGeoLocationListener listener = (ReverseGeoLocationListener) params[1];
		
		Location reverseGeoLocation = null;
		
		GoogleReverseGeoTask rgt = new GoogleReverseGeoTask(mContext);
		rgt.setLatitude(location.latitude);
		rgt.setLongitude(location.longitude);

		try {
			reverseGeoLocation = rgt.execute();
			
			// A null result from the task throws here and is caught, so it falls back the same way
			// as a failed request.
			reverseGeoLocation.fullName = UIUtil.formatAddress(null, reverseGeoLocation.city, reverseGeoLocation.state, null);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Create a location if Google didn't return a reverse geo result
		if (reverseGeoLocation == null) {
			reverseGeoLocation = new Location();
			reverseGeoLocation.fullName = "Current Map Location";
		}

		reverseGeoLocation.latitude = location.latitude;
		reverseGeoLocation.longitude = location.longitude;

		// Set the accurate flag & source
		reverseGeoLocation.accurate = true;
		// Marks the location as accurate and from source 2 whether or not geocoding succeeded.
		reverseGeoLocation.source = 2;

		Data.appSession().setLocation(reverseGeoLocation);

		// The listener is called after the session location is set, so it can read the new
		// location from the session.
		listener.onReverseGeoLocationFound(reverseGeoLocation);
	}
	
	void runTaskUpdateList(SrpViewModelListener callbackListener, List gasStations) {
		execUI(2, callbackListener, gasStations);
	}

	private void updateListView(Object... params) {
		SrpViewModelListener cbListener = (SrpViewModelListener) params[0];
		List<GasStation> gasStations = (List<GasStation>) params[1];
		cbListener.onUpdateListView(gasStations);
	}

	/**
	 * Params here are message then listener, the reverse of updateListView's order.
	 */
	private void showDidYouMeanView(Object... params) {
		String messagePart = (String) params[0];
		SrpViewModelListener cbListener = (SrpViewModelListener) params[1];
		cbListener.showDidYouMeanMessage(messagePart);
	}

	/**
	 * Skipped while another dialog is in the foreground. The positive button opens the store page
	 * for this package and records a rating, the negative button records a refusal, and any other
	 * result, such as a dismissal, records "may rate later".
	 */
	private void showRateMePopUp() {
		DialogTask dt = new DialogTask((Activity) mContext);

		if (!dt.isDialogInForeground()) {
			try {
				dt.setDialog(RateTheAppDialog.class);

				int dialogResult = dt.execute();

				if (dialogResult == DialogInterface.BUTTON_POSITIVE) {
					Intent intent = BuildUtil.getStoreIntent(mContext,
							mContext.getPackageName());
					mContext.startActivity(intent);

					Data.ypUserAction().addUserAction(
							YPUserAction.ACTION_ID.YPUserActionRatedTheApp, false, false);
				} else if (dialogResult == DialogInterface.BUTTON_NEGATIVE) {
					Data.ypUserAction().addUserAction(
							YPUserAction.ACTION_ID.YPUserActionRefusedToRate, false, false);
				} else {
					Data.ypUserAction().addUserAction(
							YPUserAction.ACTION_ID.YPUserActionMayRateLater, false, false);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showToast(Object... params) {
		String msgText = (String) params[0];
		
		// A null or empty message shows no toast.
		if (!TextUtils.isEmpty(msgText)) {
			Toast.makeText(mContext, msgText, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void runTaskUploadCallTracking(Business business) {
		// Sends the phone number and ypId in the order uploadCallTracking reads them; business and
		// its impression must be non-null.
		execBG(50, business.phone, business.impression.ypId);
	}

	private void uploadCallTracking(Object... params) {
		String clickableNumber = (String) params[0];
		String ypId = (String) params[1];
		
		//If the ypId is null for whatever reason, don't do call tracking.
		if (ypId == null) return;

		PhoneCallTrackingTask ct = new PhoneCallTrackingTask(mContext);
		ct.setPhoneNumber(clickableNumber);
		ct.setYpId(ypId);

		try {
			ct.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void setupPopups() {
		execBG(32);
	}

	/**
	 * A failed market version check is only printed, so the privacy policy check still runs
	 * afterwards.
	 */
	private void runTaskSetupPopups() {
		// check the market version of the app
		try {
			MarketVersionTask mvt = new MarketVersionTask(mContext);
			mvt.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// privacy policy popup 
		if (Data.appSession().isEnablePrivacyPolicyDialog() && !Data.userSettings().isUserSeenPrivacyPolicyDialog().get()) {
			execUI(31);
		}
	}

	private void runTaskPrivacyPolicyDialog() {
		// The dialog cannot be cancelled, and both buttons record that it was seen, so it is not
		// shown again after either choice.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.CustomDarkAlertDialog);
		builder.setMessage("Please note our privacy policy has changed. To view latest privacy policy, please tap the privacy policy button below.")
				.setCancelable(false)
				.setPositiveButton("Privacy Policy", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Data.userSettings().isUserSeenPrivacyPolicyDialog().set(true);
						onClickPrivacyPolicyView();
					}
				}).setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Data.userSettings().isUserSeenPrivacyPolicyDialog().set(true);
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void onClickPrivacyPolicyView() {
		// The URL comes from a string resource and opens in the app's own web view screen because
		// the internal flag is set.
		String privacyPolicyUrl = mContext.getResources().getString(R.string.privacy_policy_changed);
	
		WebViewIntent wvIntent = new WebViewIntent(mContext);
		wvIntent.setTitle("Privacy Policy");
		wvIntent.setUrl(privacyPolicyUrl);
		wvIntent.setUrlInternal(true);
		mContext.startActivity(wvIntent);
	}
}
