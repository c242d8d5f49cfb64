/*
 * Abstract activity base that reports each lifecycle step twice: to the application object, which
 * must be a BaseApplication, and as a local broadcast tagged with the concrete activity's class
 * name. Destroy, pause and stop broadcasts also carry a "finishing" flag. onCreate sets
 * m_application, which every later callback dereferences with !!, and onDestroy clears it. A
 * LocationHelper built in onCreate reports locations and permission changes to overridable hooks
 * and receives permission results from onRequestPermissionsResult.
 */
package com.pelnonix.android.app

import android.content.Intent
import android.location.Location
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import com.pelnonix.android.libhelper.google.LocationHelper

abstract class BaseActivity : AppCompatActivity() {

    companion object {
        init {
            // Runs once when the class loads, so every subclass can use vector drawables from
            // resources.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    /**
     * Stays null until onCreate builds it.
     */
    var locationHelper: LocationHelper? = null
        private set

    private var m_application: BaseApplication? = null

    /**
     * javaClass is the runtime subclass, so receivers can tell which activity sent the broadcast.
     */
    private fun createBroadcast(action: String): Intent {
        val intent = Intent(action)
        intent.putExtra("activityName", javaClass.name)
        return intent
    }

    private fun sendBroadcast(action: String) {
        LocalBroadcast.send(this, createBroadcast(action))
    }

    /**
     * Called from the LocationHelper callbacks; the default does nothing.
     */
    open fun onLocationChanged(location: Location) {
    }

    open fun onLocationPermissionChanged(granted: Boolean) {
    }

    /**
     * These fragment hooks are empty and not open, so subclasses cannot override them.
     */
    fun onFragmentAttached(fragment: Fragment) {
    }

    fun onFragmentCreated(fragment: Fragment) {
    }

    fun onFragmentStarted(fragment: Fragment) {
    }

    fun onFragmentResumed(fragment: Fragment) {
    }

    fun onFragmentPaused(fragment: Fragment) {
    }

    fun onFragmentStopped(fragment: Fragment) {
    }

    fun onFragmentDestroyed(fragment: Fragment) {
    }

    fun onFragmentDetached(fragment: Fragment) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws ClassCastException if the application class does not extend BaseApplication.
        m_application = application as BaseApplication
        m_application!!.onActivityCreated(this)
        // The !! throws if the helper ever reports a null location.
        locationHelper = LocationHelper(this, { onLocationChanged(it!!) }, { onLocationPermissionChanged(it) })
        LocalBroadcast.send(this, createBroadcast("com.pelnonix.android.ACTIVITY_CREATE"))
    }

    override fun onDestroy() {
        super.onDestroy()
        m_application!!.onActivityDestroyed(this)
        // After this, any callback that uses m_application!! would throw.
        m_application = null
        val intent = createBroadcast("com.pelnonix.android.ACTIVITY_DESTROY")
        // Tells receivers whether finish() was called.
        intent.putExtra("finishing", isFinishing)
        LocalBroadcast.send(this, intent)
    }

    override fun onPause() {
        super.onPause()
        m_application!!.onActivityPaused(this)
        val intent = createBroadcast("com.pelnonix.android.ACTIVITY_PAUSE")
        intent.putExtra("finishing", isFinishing)
        LocalBroadcast.send(this, intent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Lets the helper handle the result of its own permission request.
        locationHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onRestart() {
        super.onRestart()
        m_application!!.onActivityRestarted(this)
        sendBroadcast("com.pelnonix.android.ACTIVITY_RESTART")
    }

    override fun onResume() {
        super.onResume()
        m_application!!.onActivityResumed(this)
        sendBroadcast("com.pelnonix.android.ACTIVITY_RESUME")
    }

    override fun onStart() {
        super.onStart()
        m_application!!.onActivityStarted(this)
        LocalBroadcast.send(this, createBroadcast("com.pelnonix.android.ACTIVITY_START"))
    }

    override fun onStop() {
        super.onStop()
        m_application!!.onActivityStopped(this)
        val intent = createBroadcast("com.pelnonix.android.ACTIVITY_STOP")
        intent.putExtra("finishing", isFinishing)
        LocalBroadcast.send(this, intent)
    }
}
