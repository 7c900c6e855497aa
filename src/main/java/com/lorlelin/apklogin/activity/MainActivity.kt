package com.lorlelin.apklogin.activity

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.lorlelin.apklogin.BuildConfig
import com.lorlelin.apklogin.R
import com.lorlelin.apklogin.utils.loadDataFromSharedPreferences
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {

    private lateinit var progressDialog: ProgressDialog
    private lateinit var inputMethodManager: InputMethodManager
    private var isWidgetActive = false
    private var pageReady = false
    private var navigateLiveChat = false
    private var isFeaturePolaActive = false
    private var currentPageUrl: String? = null
    private var startPointWidgetX = 0f
    private var startPointWidgetY = 0f
    private var distanceMoveWidgetX = 0f
    private var distanceMoveWidgetY = 0f
    private var runnable: Runnable? = null

    private var mainPageUrl: String? = null
    private var liveChatUrl: String? = null
    private var pragmaticPlayUrl = ""
    private var pgSoftUrl = ""
    private var currentPositionWidgetX = 10f
    private var currentPositionWidgetY = 10f

    private val handlerLooper = Handler(Looper.getMainLooper())

    @SuppressLint("ClickableViewAccessibility", "SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        progressDialog = ProgressDialog(this)
        progressDialog.setCancelable(false)

        inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

        webView.settings.javaScriptEnabled = true
        webView.webViewClient = MyWebViewClient()
        webView.webChromeClient = WebChromeClient()

        startingLayout.visibility = View.VISIBLE

        btnReload.setOnClickListener {
            webView.loadUrl(
                if (currentPageUrl?.endsWith("/") == true) currentPageUrl.toString()
                else "$currentPageUrl/"
            )
        }

        btnHome.setOnClickListener {
            webView.loadUrl(mainPageUrl ?: "")
        }

        backBtn.setOnClickListener {
            finish()
        }

        mainPageUrl = "https://links.example/main-page"
        liveChatUrl = "https://links.example/live-chat"

        // URL fragments that identify a running game page
        pragmaticPlayUrl = "/gs2c/html5Game.do?jackpotid=0&gname="
        pgSoftUrl = "/index.html?bet_type=1&operator_token="

        navigateLiveChat = intent.getBooleanExtra("navigateLiveChat", false)
        if (navigateLiveChat)
            webView.loadUrl(liveChatUrl ?: "")
        else
            webView.loadUrl(mainPageUrl ?: "")

        handleDraggableWidget()
        handleWidgetActive(false)

        // Consume clicks so they don't reach the views underneath
        activateFeatureLayout.setOnClickListener {
        }

        activateFeatureBody.setOnClickListener {
        }

        activateDialogClose.setOnClickListener {
            isWidgetActive = !isWidgetActive
            handleWidgetActive(isWidgetActive)
            activateFeatureLayout.visibility = View.GONE
        }
        val isPolaGacorActive = loadDataFromSharedPreferences(this, "polaGacorActive")
        statusFeaturePola.visibility = if (isPolaGacorActive == "true") View.VISIBLE else View.GONE
        textFeaturePola.visibility = if (isPolaGacorActive == "true") View.VISIBLE else View.GONE

        activateBtn.setOnClickListener {
            isFeaturePolaActive = !isFeaturePolaActive
            progressLayout.visibility = View.VISIBLE
            activateBtn.visibility = View.GONE
            progressText.text = if (isFeaturePolaActive) "Mengaktifkan Fitur..." else "Mematikan Fitur..."

            handlerLooper.postDelayed({
                if (isFeaturePolaActive) {
                    statusFeaturePola.text = "FITUR AKTIF!"
                    statusFeaturePola.alpha = 1.0f
                    activateBtnText.text = "MATIKAN"
                } else {
                    statusFeaturePola.text = "FITUR MATI"
                    statusFeaturePola.alpha = 0.4f
                    activateBtnText.text = "AKTIFKAN"
                }
                progressLayout.visibility = View.GONE
                activateBtn.visibility = View.VISIBLE
                startAutoClickLoop()
            }, 3000)
        }

        webView.setOnTouchListener { _, event ->
            handleTouch(event)
            false
        }

        Glide.with(this).asGif().load(R.drawable.bg_image).placeholder(R.drawable.bg_image).into(backgroundImage)
        Glide.with(this).asGif().load(R.drawable.brand_logo).placeholder(R.drawable.brand_logo).into(brandLogo)
        Glide.with(this).asGif().load(R.drawable.shop_logo_text).placeholder(R.drawable.shop_logo_text).into(shopLogoText)
        Glide.with(this).asGif().load(R.drawable.widget_icon).placeholder(R.drawable.widget_icon).into(btnWidget)
    }

    private fun handleTouch(event: MotionEvent) {
        // Get the touch coordinates X & Y
        val xPosition = event.x
        val yPosition = event.y

        // Show the coordinates in a toast on dev builds
        if (BuildConfig.devTest) {
            Toast.makeText(this, "x : $xPosition, y : $yPosition, height : ${webView.height}", Toast.LENGTH_SHORT)
                .show()
        }

    }

    private fun startAutoClickLoop() {
        // Function to perform the click action
        runnable?.let { handlerLooper.removeCallbacks(it) }

        val clickLoop = object : Runnable {
            override fun run() {
                if (isFeaturePolaActive) {
                    if (checkIfInGameWithWidget(webView.url)) {
                        val w = webView.width
                        val h = webView.height

                        simulateClick(w / 2f, h * 0.90f)
                        simulateClick(w / 2f, h * 0.80f)
                        simulateClick(w / 2f, h * 0.75f)
                        simulateClick(w / 2f, h * 0.70f)
                        simulateClick(w / 2f, h * 0.65f)
                        handlerLooper.postDelayed(this, 500)
                    }
                }
            }
        }
        runnable = clickLoop
        handlerLooper.postDelayed(clickLoop, 1000)
    }

    // Simulates a click at the specified coordinates on the UI thread
    private fun simulateClick(x: Float, y: Float) {
        runOnUiThread {
            val downEvent = createMotionEvent(MotionEvent.ACTION_DOWN, x, y)
            dispatchTouchEvent(downEvent)

            val upEvent = createMotionEvent(MotionEvent.ACTION_UP, x, y)
            dispatchTouchEvent(upEvent)
        }
    }

    // Function to create a MotionEvent for the specified action, x, and y coordinates
    private fun createMotionEvent(action: Int, x: Float, y: Float): MotionEvent {
        return MotionEvent.obtain(
            SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0
        )
    }

    private inner class MyWebViewClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

            val url = request?.url.toString()

            if (url.contains(liveChatUrl ?: "")) {
                btnWidget.visibility = View.VISIBLE
            } else {
                btnWidget.visibility = View.GONE
            }

            return if (url.startsWith("http://") || url.startsWith("https://")) {
                view?.loadUrl(url)
                true
            } else {
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                    true
                } catch (e: ActivityNotFoundException) {
                    false
                }
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            reloadLayout.visibility = View.GONE
            pageReady = false
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if (url.isNullOrEmpty().not()) {
                currentPageUrl = url
            }
            pageReady = true
            if (navigateLiveChat) {
                toolbar.visibility = View.VISIBLE
            }
            if (checkIfInGameWithWidget(url)) {
                btnWidget.visibility = View.VISIBLE
            } else {
                btnWidget.visibility = if (BuildConfig.devTest) View.VISIBLE else View.GONE
            }
        }

        override fun onPageCommitVisible(view: WebView?, url: String?) {
            super.onPageCommitVisible(view, url)
            startingLayout.visibility = View.GONE
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (error?.description?.contains("net::ERR_CACHE_MISS") ?: false) {
                    reloadLayout.visibility = View.VISIBLE
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.i("CHECK", "onReceivedError : ${error?.description}")
            }
        }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
        btnWidget.visibility = if (BuildConfig.devTest) View.VISIBLE else View.GONE
    }

    override fun onDestroy() {
        // Stop the pending switch and the tap loop, which would go on tapping the finished screen
        handlerLooper.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun handleDraggableWidget() {
        btnWidget.x = currentPositionWidgetX
        btnWidget.y = currentPositionWidgetY
        btnWidget.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    currentPositionWidgetX = event.rawX - v.x
                    currentPositionWidgetY = event.rawY - v.y
                    startPointWidgetX = event.x
                    startPointWidgetY = event.y
                    distanceMoveWidgetX = 0f
                    distanceMoveWidgetY = 0f
                }

                MotionEvent.ACTION_UP -> {
                    currentPositionWidgetX = v.x
                    currentPositionWidgetY = v.y
                    // A tap without dragging toggles the feature panel
                    if (distanceMoveWidgetX == 0f && distanceMoveWidgetY == 0f) {
                        isWidgetActive = !isWidgetActive
                        handleWidgetActive(isWidgetActive)
                        activateFeatureLayout.visibility = if (isWidgetActive) View.VISIBLE else View.GONE
                    } else {
                        if (isWidgetActive.not())
                            handleWidgetActive(isWidgetActive)
                    }
                }

                MotionEvent.ACTION_MOVE -> {

                    v.x = event.rawX - currentPositionWidgetX
                    v.y = event.rawY - currentPositionWidgetY

                    distanceMoveWidgetX += event.x - startPointWidgetX
                    distanceMoveWidgetY += event.y - startPointWidgetY

                    handleWidgetActive(true)
                }
            }
            true
        }
    }

    private fun handleWidgetActive(status: Boolean) {
        val params = btnWidget.layoutParams
        if (status) {
            params.width = resources.getDimensionPixelSize(R.dimen._80dp)
            params.height = resources.getDimensionPixelSize(R.dimen._80dp)
            btnWidget.alpha = 1.0F
        } else {
            params.width = resources.getDimensionPixelSize(R.dimen._60dp)
            params.height = resources.getDimensionPixelSize(R.dimen._60dp)
            btnWidget.alpha = 0.7F
        }
        btnWidget.layoutParams = params
    }


    private fun checkIfInGameWithWidget(url: String?): Boolean {
        return url != null && (url.contains(pragmaticPlayUrl) or url.contains(pgSoftUrl))
    }

    private fun showProgressDialog(message: String) {
        if (!progressDialog.isShowing) {
            progressDialog.setMessage(message)
            progressDialog.show()
        }
    }

    private fun hideProgressDialog() {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }
}
