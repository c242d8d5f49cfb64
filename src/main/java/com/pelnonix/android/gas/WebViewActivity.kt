/*
 * Hosts a WebView that loads a page named by intent extras, shows a loading overlay while pages
 * load, and turns certain links into native actions. onCreate reads the extras, sets up the
 * WebView and loads the URL only on a fresh start; after recreation the history comes back through
 * the saveState and restoreState pair. The WebViewClient drives the overlay by passing task ids
 * that runTask handles. Navigations either close the activity at the finish URL or go to
 * webUrlInterceptor, which picks a handler from a link marker or the URI scheme. A global layout
 * listener hides the bottom button while the soft keyboard is up.
 */
package com.pelnonix.android.gas

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.pelnonix.android.gas.bpp.BPPUtil
import com.pelnonix.android.gas.data.Data
import com.pelnonix.android.gas.data.UserProfile
import com.pelnonix.android.gas.enums.ToolbarMenuItem
import com.pelnonix.android.gas.intent.BPPIntent
import com.pelnonix.android.gas.intent.SRPIntent
import com.pelnonix.android.gas.log.LogClickListener
import com.pelnonix.android.gas.util.SyndicationUtil
import com.pelnonix.android.util.ViewUtil

/**
 * Implements OnTouchListener so that onTouch can give the web view focus when it is tapped.
 */
class WebViewActivity : YPContainerActivity(), View.OnTouchListener {
    /**
     * Assigned in onCreate. Most methods below dereference it with !!, so they depend on onCreate
     * having run first.
     */
    var mWebView: WebView? = null
        private set
    private var mUrl: String? = null
    private var mTitle: String? = null
    private var mSubtitle: String? = null
    /**
     * When a navigation targets exactly this URL, the activity finishes instead of loading the
     * page.
     */
    private var mFinishUrl: String? = null
    /**
     * When true, onCreate replaces the WebView user agent with the one from SyndicationUtil.
     */
    private var mIsInternalUrl: Boolean = false
    private var mToolbar: Toolbar? = null
    private var mLoadingProgressBar: LinearLayout? = null
    /**
     * These three fields only matter together: onResume tags the toolbar with the info menu item
     * when all three are non-null.
     */
    private var mInfoTitle: String? = null
    private var mInfoItemLabels: Array<String>? = null
    private var mInfoItemUrls: Array<String>? = null
    private val m_webViewClient = object : WebViewClient() {
        // Task 3 hides the loading overlay and task 0 makes the web view visible, which matches
        // the ids in runTask.
        override fun onPageFinished(view: WebView, url: String) {
            execUI(3)
            execUI(0)
            // HTTP logging happens only when the debug httpLog setting is on.
            val logHttp = Data.debugSettings().httpLog().get()
            if (logHttp) {
                Log.d("HTTP", "WebView Page Loaded $url")
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // Task 2 shows the progress bar and the disable layout while the page loads.
            execUI(2)
            val logHttp = Data.debugSettings().httpLog().get()
            if (logHttp) {
                Log.d("HTTP", "WebView Page Load $url")
            }
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Hiding the overlay on an SSL error keeps the screen from staying covered when no
            // page finishes.
            execUI(3)
            val logHttp = Data.debugSettings().httpLog().get()
            if (logHttp) {
                Log.d("HTTP", "WebView SSL Error ${error.url}")
            }
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            // As with SSL errors, a failed load hides the overlay.
            execUI(3)
            val logHttp = Data.debugSettings().httpLog().get()
            if (logHttp) {
                Log.d("HTTP", "WebView Error $failingUrl")
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return if (mFinishUrl != null && mFinishUrl == url) {
                finish()
                true
            } else {
                webUrlInterceptor(url)
            }
        }
    }

    /**
     * Returns true when the URL was handled natively and false when the WebView should load it
     * itself. This is also the result for a null or unknown marker.
     */
    private fun webUrlInterceptor(url: String): Boolean {
        var intercepted = false
        val uri = Uri.parse(url)
        var ypappRef: String? = null
        try{

        //check if ccpa url.
        val ccpaUrl = url.contains("yp://CCPA")

        //look for ypapplink query param.
        ypappRef = if (ccpaUrl) { "ccpa" } else uri.getQueryParameter("ypapplink")

        }catch (ex: UnsupportedOperationException) {
            // opaque uris (mailto:, tel:) have no query parameters
            if (url.contains("mailto:")){
                // getQueryParameter throws for opaque URIs, so mailto and tel links are mapped
                // here, from the raw string, to the email and call handlers.
                ypappRef = "email"
            }
            else if(url.contains("tel:")){
                ypappRef = "call"
            }
        }

        if (ypappRef!=null){
            when (ypappRef){
                "ccpa" -> {
                    // Records the opt-out, confirms it with a toast, then loads the CCPA page with
                    // "0" appended to its URL.
                    Data.userSettings().allowPersonalInfoToBeSharedUnderCCPA().set(false)
                    Toast.makeText(this,getString(R.string.ccpa_user_option_verified), Toast.LENGTH_LONG).show()
                    mWebView!!.loadUrl(getString(R.string.ccpa_url)+"0")
                    intercepted = true
                }
                "facebook" -> {
                    intercepted = true
                    execBG(4, uri)
                }
                "gplus" -> {
                    // The link counts as intercepted only when Play services reports SUCCESS.
                    // Otherwise the method returns false and the WebView loads the link.
                    if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(applicationContext) == ConnectionResult.SUCCESS) {
                        intercepted = true
                        execBG(7, url)
                    }
                }
                "twitter" -> {
                    intercepted = true
                    runTaskShareTwitter(uri)
                }
                "email" -> {
                    intercepted = true
                    runTaskShareEmail(url)
                }
                "mip"->{
                    intercepted = true
                    launchMIPBusiness(uri)
                }
                "call"->{
                    intercepted = true
                    // Hands the tel: URI to whatever activity handles ACTION_VIEW for it.
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
                "profile_photo" ->{
                    intercepted = true
                    launchUploadProfilePhoto()
                }
                "toprated" ->{
                    intercepted = true
                    runTaskShowTopRatedResults(uri)
                }
                "profile" -> {
                    intercepted = true
                    launchProfile(uri, true)
                }
            }
        }
        return intercepted
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads all extras up front. enableZoomControls defaults to true and isInternalUrl
        // defaults to false.
        mTitle = intent.getStringExtra("title")
        mSubtitle = intent.getStringExtra("formattedSubtitle")
        mUrl = intent.getStringExtra("url")
        mFinishUrl = intent.getStringExtra("finishUrl")
        mInfoTitle = intent.getStringExtra("infoTitle")
        mInfoItemLabels = intent.getStringArrayExtra("infoItemLabels")
        mInfoItemUrls = intent.getStringArrayExtra("infoItemUrls")
        mIsInternalUrl = intent.getBooleanExtra("isInternalUrl", false)
        val enableZoomControls = intent.getBooleanExtra("enableZoomControls", true)

        setContentView(R.layout.activity_webview)
        val view = window.decorView
        ViewUtil.addOnClickListeners(view, LogClickListener.get(this))

        mWebView = findViewById(R.id.webview_main)
        mWebView?.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        mWebView?.webViewClient =m_webViewClient
        mWebView?.requestFocus(View.FOCUS_DOWN)
        mWebView?.setOnTouchListener(this)
        mWebView?.settings?.javaScriptEnabled = true
        mWebView?.settings?.javaScriptCanOpenWindowsAutomatically = true
        // JavaScript and script-opened windows are enabled and form data saving is turned off
        // before any page loads.
        mWebView?.settings?.saveFormData = false
        mWebView?.webChromeClient = WebChromeClient()
        mWebView?.settings?.let {
            it.setBuiltInZoomControls(enableZoomControls)
            it.setDomStorageEnabled(true)
            if (mIsInternalUrl) {
                it.userAgentString = SyndicationUtil.createUserAgent(this)
            }
        }
        // Loads only on a fresh start. On recreation, onRestoreInstanceState restores the WebView
        // history from the bundle instead.
        if (savedInstanceState == null) {
            mUrl?.let {
                mWebView?.loadUrl(it)
            }
        }
        mLoadingProgressBar = findViewById(R.id.loading_progressbar)

        // The listener added here is removed in onDestroy.
        mWebView?.viewTreeObserver?.addOnGlobalLayoutListener(onGlobalLayoutListener)
    }

    // hides the bottom button while the soft keyboard is shown
    private var onGlobalLayoutListener : ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener{
        // Threshold of 100 dp plus 48 dp, so 148 dp. On a display with density 2.0 this comes to
        // 296 px.
        private val DefaultKeyboardDP = 100

        private val EstimatedKeyboardDP = DefaultKeyboardDP + 48

        override fun onGlobalLayout() {
            val bottomBarButton = findViewById<Button>(R.id.webview_bottom_button)

            // Acts only on a bottom button tagged "DisplayBottomButton". For any other tag, its
            // visibility is left as it is.
            if(bottomBarButton.tag === "DisplayBottomButton"){
                val r = Rect()

                val estimatedKeyboardHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                EstimatedKeyboardDP.toFloat(),
                                mWebView!!.resources.displayMetrics)
                        .toInt()

                mWebView!!.getWindowVisibleDisplayFrame(r)
                // The height hidden from the visible frame is taken as the keyboard. For example,
                // a root of 1920 px and a visible frame of 1200 px gives 720 px, which is at least
                // 296 px, so the button is hidden.
                val heightDiff = mWebView!!.rootView.height - (r.bottom - r.top)
                val isKeyboardShown = heightDiff >= estimatedKeyboardHeight

                bottomBarButton.visibility = if (isKeyboardShown) View.GONE else View.VISIBLE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener registered in onCreate so it no longer runs after destruction.
        mWebView!!.viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back steps through WebView history, except when the current URL contains "ccpa-gasguru".
        // In that case, and when there is no history, the key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView!!.canGoBack()) {
                //don't go back to CCPA page.
                if(!mWebView!!.url!!.contains("ccpa-gasguru")){
                    mWebView!!.goBack()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The primary menu item is consumed here with no further action.
        if (item.itemId == R.id.menu_item_primary) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        mWebView!!.restoreState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        this.mToolbar = getActionBarToolbar()
        // Title and subtitle are set only when non-empty. The subtitle is parsed as HTML, so
        // markup in the extra is rendered.
        if (mTitle != null && !mTitle!!.isEmpty()) {
            mToolbar?.title = mTitle
            mToolbar?.setTitleTextColor(Color.WHITE)
        }
        if (mSubtitle != null && !mSubtitle!!.isEmpty()) {
            mToolbar?.subtitle = Html.fromHtml(mSubtitle)
            mToolbar?.setTitleTextColor(Color.WHITE)
        }
        if (mInfoTitle != null && mInfoItemLabels != null && mInfoItemUrls != null) {
            mToolbar?.tag = ToolbarMenuItem.MENU_ITEM_INFO
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes the WebView history into the same bundle that onRestoreInstanceState reads back.
        mWebView!!.saveState(outState)
    }

    /**
     * Focus is requested on both press and release. Returning false lets the WebView still handle
     * the touch itself.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP) {
            if (!v.hasFocus()) {
                v.requestFocus();
            }
        }
        return false
    }

    /**
     * Runs the task identified by taskId:
     * 0 shows the web view, 2 shows the loading indicator, 3 hides it,
     * 4 shares to Facebook, 6 shows a toast.
     * @param taskId
     * @param args
     */
    override fun runTask(taskId: Int, vararg args: Any?) {
        // Any exception from a task, including a bad cast of args[0], is printed and swallowed, so
        // a failed task does not crash the activity.
        try {
            when (taskId) {

                0 -> runTaskShowWebView()
                // Expects args[0] to be a String.
                6 -> runTaskShowToast(args[0] as String)
                2 -> {
                    mLoadingProgressBar!!.visibility = View.VISIBLE
                    // The disable layout is shown and hidden together with the progress bar.
                    this.findViewById<View>(R.id.disable_layout).visibility = View.VISIBLE
                }
                3 -> {
                    mLoadingProgressBar!!.visibility = View.GONE
                    this.findViewById<View>(R.id.disable_layout).visibility = View.GONE
                }
                4 -> runTaskShareFacebook(args[0] as Uri)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    protected fun runTaskShowToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    private fun runTaskShowWebView() {
        mWebView!!.visibility = View.VISIBLE
    }

    private fun runTaskShareEmail(url: String) {
        try {
            // Lowercases every "Subject" and "Body" anywhere in the string. For example,
            // "mailto:a@b?Subject=Hi&Body=X" becomes "mailto:a@b?subject=Hi&body=X". A device
            // without a mail app gets the not-available dialog.
            val mailTo = url.replace("Subject", "subject").replace("Body", "body")
            val mailUri = Uri.parse(mailTo)
            val emailIntent = Intent(Intent.ACTION_SENDTO, mailUri)
            startActivity(emailIntent)
        } catch (ex: ActivityNotFoundException) {
            showMessageDialog(getString(R.string.feature_not_available_title), getString(R.string.feature_not_available_message))
        }
    }

    protected fun runTaskShareFacebook(uri: Uri) {
        val description = uri.getQueryParameter("description")
        val link = uri.getQueryParameter("link")
        val name = uri.getQueryParameter("name")
    }

    private fun runTaskShareTwitter(uri: Uri) {
        val tweet = parseTwitterDataFromUrl(uri)
        // The tweet is URI-encoded and then substituted into the twitter_share_link format string.
        val url = String.format(getString(R.string.twitter_share_link), Uri.encode(tweet))
        val twitterIntent = Intent(Intent.ACTION_VIEW)
        twitterIntent.data = Uri.parse(url)
        startActivity(twitterIntent)
    }

    /**
     * returns the text query parameter followed by the url query parameter.
     */
    private fun parseTwitterDataFromUrl(uri: Uri) : String {
        val url = uri.getQueryParameter("url")
        val text = uri.getQueryParameter("text")
        // Uses two spaces as the separator. Because of Kotlin string concatenation, a missing
        // parameter appears as the text "null".
        return text + "  " + url
    }


    /***
     * Reads the user id from a profile link.
     */
    private fun launchProfile(parsedUri: Uri, launchFromPeople: Boolean) {
        val profileUri = parsedUri.pathSegments
        profileUri?.let {
            // The path "/profile/123" gives userId "123". A path without "profile" as its first
            // segment, or without a second segment, returns early.
            val userId = if (it.size > 1 && it[0] == "profile") {
                it[1]
            } else {
                //not enough information.
                return
            }
            val profile = UserProfile()
            profile.userId = userId
        }
    }

    private fun launchUploadProfilePhoto() {
        Data.appSession().user
    }

    /**
     * Extracts the YPID from the third path segment and launches the native BPP page.
     * @param uri input URL from which the YPID is taken.
     */
    private fun launchMIPBusiness(uri: Uri) {
        // Needs at least three path segments. For example, "/mip/x/joes-pizza-12345" gives
        // "joes-pizza-12345", which splits on "-" and gives "12345".
        val segments = uri.pathSegments
        segments?.let {
            if (it.size < 3)
                return
            val lastSegment = it[2]
            val ypid = if (lastSegment.contains("-")) {
                val ypidSegments = lastSegment.split("-".toRegex()).dropLastWhile { it1 -> it1.isEmpty() }.toTypedArray()
                //the actual ypid is in the last position of the array.
                ypidSegments[ypidSegments.size - 1]
            } else {
                lastSegment
            }

            // Launches the business page only when the extracted id is all digits. Otherwise it
            // returns quietly.
            if (!TextUtils.isDigitsOnly(ypid))
                return
            val intent = BPPIntent(this@WebViewActivity, BPPUtil.getBPPActivity())
            intent.setYPId(ypid)
            startActivity(intent)
        }
    }

    /**
     * When the user clicks the top rated link on the SRP or BPP; a url is generated which contains the
     * category name. Using the category name, show the top rated search results.
     * @param uri
     */
    private fun runTaskShowTopRatedResults(uri: Uri) {
        // Uses the third path segment as the category. For example, "/a/b/beauty-shops" gives
        // "Beauty-shops", which serves as both the top-rated category and the search term.
        val segments = uri.pathSegments
        segments?.let {
            if (it.size < 3)
                return
            val segment = segments[2]
            val part2 = if (segment.length > 1) {
                segment.substring(1)
            } else {
                ""
            }
            // capitalize the first letter, ex: beauty-shops -> Beauty-shops
            val category = Character.toUpperCase(segment[0]).toString() + part2
            val intent = SRPIntent(this)
            intent.setTopRatedSrpData(category, true)
            intent.setBackEnabled(true)
            intent.setSearchTerm(category)
            startActivity(intent)
        }
    }

    companion object
}
