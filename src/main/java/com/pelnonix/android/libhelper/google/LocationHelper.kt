/*
 * Fetches one location fix for an AppCompatActivity through the fused location provider, working
 * through permission, Play Services and device location settings first.
 * requestSingleLocationUpdate is the entry point. Without permission it asks the user, and the
 * host activity must forward its permission result to onRequestPermissionsResult, which retries on
 * grant. With location switched off, it checks settings and may show a resolution dialog whose
 * result comes back through onGPSToggleResult. The helper is its own LocationCallback, so each fix
 * lands in onLocationResult, which stores it and passes it to onLocationChanged.
 */
package com.pelnonix.android.libhelper.google

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.content.pm.PackageManager
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Location
import android.location.LocationManager
import android.widget.Toast
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority

class LocationHelper(
        private val activity: AppCompatActivity,
        private val onLocationChanged: (Location) -> Unit,
        private val onPermissionResult: (Boolean) -> Unit
) : LocationCallback() {
    /**
     * Stays null until the first non-empty location result arrives, and only this class can change
     * it.
     */
    var location: Location? = null
        private set
    /**
     * Permission results carrying any other request code are ignored in
     * onRequestPermissionsResult.
     */
    private val REQUEST_LOCATION_PERMISSION = 1

    /**
     * Registered while the helper is constructed, so the helper must be created before the
     * activity reaches STARTED, as the Activity Result API requires.
     */
    private val onGPSToggleResult =
            activity.registerForActivityResult(
                    ActivityResultContracts.StartIntentSenderForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK && isLocationEnabled()) {
                    requestSingleLocationUpdate()
                }
            }

    /**
     * Checks whether Google Play Services are available, showing a toast if they are not
     */
    private fun checkPlayServicesAvailable(): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        // Any code other than SUCCESS, including one asking for an update, counts as unavailable.
        val resultCode: Int = googleApiAvailability.isGooglePlayServicesAvailable(activity)
        if (resultCode != ConnectionResult.SUCCESS) {
            Toast.makeText(activity, "Google Play Services unavailable", Toast.LENGTH_LONG).show()
        }
        return resultCode == ConnectionResult.SUCCESS
    }

    /**
     * Checks if location is enabled or not
     */
    private fun isLocationEnabled(): Boolean {
        val locationManager =
                activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }

    /**
     * Asks for location permission unless a rationale should be shown
     */
    private fun requestLocationPermission() {
        // When a rationale should be shown, no request is made, so neither
        // onRequestPermissionsResult nor onPermissionResult is reached.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        activity, Manifest.permission.ACCESS_FINE_LOCATION)
        ) {
            ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    REQUEST_LOCATION_PERMISSION)
        }
    }

    /**
     * Check if location permission is granted or not
     */
    fun checkHasLocationPermissions(): Boolean {
        return (ContextCompat.checkSelfPermission(
                activity, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED)
    }

    /**
     * Fires whenever a location update is detected
     */
    override fun onLocationResult(locationResult: LocationResult) {
        super.onLocationResult(locationResult)
        // Only the first location of a batch is used, and an empty batch leaves location
        // unchanged; the callback runs before the field is set, so inside it location still holds
        // the previous fix.
        if (locationResult.locations.isNotEmpty()) {
            onLocationChanged(locationResult.locations[0])
            location = locationResult.locations[0]
        }
    }

    /**
     * This is not an override; the host activity must call it from its own permission-result
     * handler. Only the first grant result is read, because only one permission is ever requested.
     */
    fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        if ((requestCode == REQUEST_LOCATION_PERMISSION) && grantResults.isNotEmpty()) {
            if (grantResults[0] == PERMISSION_GRANTED) {
                onPermissionResult(true)
                requestSingleLocationUpdate()
            } else if (grantResults[0] == PERMISSION_DENIED) {
                onPermissionResult(false)
            }
        }
    }

    /**
     * Requests a single location update
     */
    @SuppressLint("MissingPermission")
    fun requestSingleLocationUpdate() {
        if (checkHasLocationPermissions()) {
            // Balanced accuracy, an interval of 0 and a cap of one update, so the provider
            // delivers a single fix and then drops the request.
            val locationRequest =
                    LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 0)
                            .setMaxUpdates(1)
                            .build()
            val available = checkPlayServicesAvailable()
            if (available) {
                // With location off, the request is made only after the settings check passes or
                // the user resolves it.
                if (!isLocationEnabled()) {
                    val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
                    val client = LocationServices.getSettingsClient(activity)
                    val task = client.checkLocationSettings(builder.build())
                    task.addOnSuccessListener { response ->
                        if (response.locationSettingsStates?.isGpsPresent == true) {
                            val fusedLocationProviderClient =
                                    LocationServices.getFusedLocationProviderClient(activity)
                            fusedLocationProviderClient.requestLocationUpdates(
                                    locationRequest, this, activity.mainLooper
                            )
                        }
                    }
                    // Resolvable failures open the system settings dialog, and other failures are
                    // dropped without notice.
                    task.addOnFailureListener { exception ->
                        if (exception is ResolvableApiException) {
                            try {
                                exception.let {
                                    val intentSenderRequest =
                                            IntentSenderRequest.Builder(it.resolution).build()
                                    onGPSToggleResult.launch(intentSenderRequest)
                                }
                            } catch (sendEx: IntentSender.SendIntentException) {
                            }
                        }
                    }
                } else {
                    val fusedLocationProviderClient =
                            LocationServices.getFusedLocationProviderClient(activity)
                    // Passing the helper as the callback with the main looper means
                    // onLocationChanged runs on the UI thread.
                    fusedLocationProviderClient.requestLocationUpdates(
                            locationRequest,this, activity.mainLooper )
                }
            }
        } else {
            // After the user answers, onRequestPermissionsResult calls this method again if access
            // was granted.
            requestLocationPermission()
        }
    }
}
