/*
 * Shows a full-screen splash logo and then hands off to the gas search screen, which is built as
 * an SRPIntent. onCreate starts a background advertising-id task, builds the launch intent, and
 * then either plays a one-second logo animation or launches at once when the starting intent
 * carries data. Launching goes through execUI with id 9, which runTask maps to
 * runTaskLaunchActivity. The overridden startActivity then posts id 6, which runTask maps to
 * finish, so the splash closes after the hand-off.
 */
package com.pelnonix.android.gas

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.pelnonix.android.gas.intent.SRPIntent
import com.pelnonix.android.gas.task.GetAdvertisingIdTask
import com.pelnonix.android.task.Tasks

class YPM : YPActivity() {
    /**
     * Built once in onCreate; runTaskLaunchActivity does nothing while it is still null.
     */
    private var mLaunchIntent: Intent? = null
    /**
     * Stays null when the splash is skipped, which lets runTaskLaunchActivity launch without
     * waiting on an animation.
     */
    private var mSplashAnimation: Animation? = null
    private var mSplashImageView: ImageView? = null

    /** listener for the splash image animation. */
    private val splashLogoAnimationListener = object : Animation.AnimationListener {
        override fun onAnimationEnd(_animation: Animation) {
            // task 9 launches the search activity
            execUI(9, mLaunchIntent)
        }

        override fun onAnimationRepeat(_animation: Animation) {
            /* unused */
        }

        override fun onAnimationStart(_animation: Animation) {
            /* unused */
        }
    }

    private fun launchDefault() {
        execUI(9, mLaunchIntent)
    }

    /**
     * Stops an early launch: if a splash animation exists and has not ended, for example when
     * onNewIntent arrives mid-splash, it returns and the animation's end callback launches
     * instead.
     */
    private fun runTaskLaunchActivity() {
        if (mLaunchIntent == null) return

        if (mSplashAnimation != null) {
            if (!mSplashAnimation!!.hasEnded()) return
        }

        startActivity(mLaunchIntent!!)
    }

    private fun startSplashLogoAnimation() {
        mSplashImageView = findViewById<View>(R.id.splash_logo_yp) as ImageView
        // Alpha runs from 1.0 to 1.0, so the logo stays fully visible and the animation acts only
        // as a 1000 ms timer whose end fires the listener.
        mSplashAnimation = AlphaAnimation(1.0f, 1.0f)
        mSplashAnimation?.duration = 1000
        (mSplashAnimation as AlphaAnimation).setAnimationListener(splashLogoAnimationListener)
        (mSplashAnimation as AlphaAnimation).fillAfter = true
        (mSplashAnimation as AlphaAnimation).interpolator = LinearInterpolator()
        mSplashImageView!!.startAnimation(mSplashAnimation)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Detaches the splash animation from the logo view once the back press has been handled.
        mSplashImageView?.animation = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gas_splash)

        Tasks.execBG(GetAdvertisingIdTask(this, false))

        val launchIntent = SRPIntent(this@YPM)
        launchIntent.setSrpTypeGas()
        mLaunchIntent = launchIntent

        // turn on full-screen mode
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // The splash only runs when the activity was started without data; otherwise search is
        // launched at once.
        if (intent.data == null) {
            startSplashLogoAnimation()
        } else {
            launchDefault()
        }
    }

    override fun onNewIntent(intent: Intent) {
        // Only getIntent is updated; the launch still uses the mLaunchIntent built in onCreate.
        setIntent(intent)
        launchDefault()
    }

    override fun runTask(taskId: Int, vararg params: Any?) {
        when (taskId) {
            9 -> runTaskLaunchActivity()
            6 -> finish()
            else -> super.runTask(taskId, *params)
        }
    }

    /**
     * Every call to startActivity from this activity posts id 6 and so finishes the splash, not
     * only the hand-off after the logo.
     */
    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        // task 6 finishes this activity
        execUI(6)
    }

    companion object
}
