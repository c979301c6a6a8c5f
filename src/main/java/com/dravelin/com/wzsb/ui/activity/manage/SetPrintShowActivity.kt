/*
 * Shows a handover document for one ReceiverSignBean, fetched by id, in two WebViews: webView
 * shows an on-screen preview, and webViewHide holds the print layout that is sent to the system
 * print service. initData reads the bean from the intent, start asks PrintingPresenter for the
 * print data, and the presenter's showPrintData callback cleans the fields. It then registers a
 * "contact" bridge on each WebView and loads each local HTML template. When a page calls the
 * bridge, the data is pushed back into that page through setHtmlByData. Page-load callbacks drive
 * multipleStatusView and reveal the print button.
 */
package com.dravelin.com.wzsb.ui.activity.manage

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.http.SslError
import android.os.Build
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.api.UrlConstant
import com.dravelin.com.wzsb.base.AppManager
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.mvp.contract.PrintingContract
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean
import com.dravelin.com.wzsb.mvp.model.bean.ManagerSubmitBean.ReceiverSignBean
import com.dravelin.com.wzsb.mvp.model.bean.imageBeanToStr
import com.dravelin.com.wzsb.mvp.model.bean.strToImageBean
import com.dravelin.com.wzsb.mvp.presenter.PrintingPresenter
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.showToast
import kotlinx.android.synthetic.main.activity_set_print_show.*

/**
 * 移交单数据
 */
class SetPrintShowActivity : BaseActivity(), PrintingContract.View {
    override fun layoutId(): Int {
        return R.layout.activity_set_print_show
    }

    companion object {
        /**
         * Passes the bean as a Serializable extra under the "infoData" key, the same key initData
         * reads back.
         */
        fun start(activity: Activity, infoData: ReceiverSignBean) {
            val intent = Intent(activity, SetPrintShowActivity::class.java)
            intent.putExtra("infoData", infoData)
            activity.startActivity(intent)
        }
    }

    // Stays null until initData runs; start() dereferences it with !!, so initData must run before
    // start.
    private var infoData: ReceiverSignBean?=null

    private val mPresenter: PrintingPresenter by lazy { PrintingPresenter() }

    // Runs at construction, so the lazy presenter is created and bound to this view before any
    // lifecycle method can call it.
    init {
        mPresenter.attachView(this)
    }

    override fun initData() {
        // The cast to a non-null type throws if the extra is missing, so this screen must be
        // opened through start().
        infoData =intent.getSerializableExtra("infoData") as ReceiverSignBean
        AppManager.getAppManager().finishSpecifyAllActivity(AutographActivity::class.java)
    }

    override fun initView() {
        textTitle.text = "移交单据打印"
        // Hidden until onPageFinished fires for either WebView, so the button does not appear
        // before a template has loaded.
        printing.visibility = View.INVISIBLE

        // A software layer is used while the page loads; onPageFinished switches the view to a
        // hardware layer.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        //webView获取焦点
        webView.requestFocusFromTouch()
        initWebSettings(webView!!.settings)
        initWebViewClient(webView)
        initWebChromeClient(webView)

        webViewHide.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        //webView获取焦点
        webViewHide.requestFocusFromTouch()
        // webViewHide gets exactly the same settings and clients as webView, so both pages behave
        // the same apart from the template they load.
        initWebSettings(webViewHide!!.settings)
        initWebViewClient(webViewHide)
        initWebChromeClient(webViewHide)


        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Submit only closes the screen; nothing is sent from here.
        submit.setOnClickListener { finish() }
        printing.setOnClickListener { printing() }
    }

    override fun start() {
        // The presenter reports back through showPrintData, or through showError if the request
        // fails.
        mPresenter.getPrintData(infoData!!.id)
    }

    override fun showPrintData(printData: ManagerBean.PrintData) {
        // A non-empty signature string is parsed into an image bean, its uri is made absolute with
        // getImgURL, and the bean is serialised again. A null or empty value becomes "{}", so the
        // page always receives an object. For example, receiveSign = null becomes "{}".
        if (!printData.receiveSign.isNullOrEmpty()&&printData.receiveSign!="") {
            val signImage = strToImageBean(printData.receiveSign)!!
            signImage.uri = UrlConstant.getImgURL(signImage.uri)
            printData.receiveSign = imageBeanToStr(signImage)
        }else{
            printData.receiveSign ="{}"
        }
        // Same rewrite as receiveSign, applied to the transfer signature.
        if (!printData.transferSign.isNullOrEmpty()&&printData.transferSign!="") {
            val signImage = strToImageBean(printData.transferSign)!!
            signImage.uri = UrlConstant.getImgURL(signImage.uri)
            printData.transferSign = imageBeanToStr(signImage)
        }else{
            printData.transferSign ="{}"
        }
        // Same rewrite again, for the truck signature.
        if (!printData.truckSign.isNullOrEmpty()&&printData.truckSign!="") {
            val signImage = strToImageBean(printData.truckSign)!!
            signImage.uri = UrlConstant.getImgURL(signImage.uri)
            printData.truckSign = imageBeanToStr(signImage)
        }else{
            printData.truckSign ="{}"
        }
        // managerSign is only defaulted to "{}"; its uri is not turned into a full image URL.
        if (printData.managerSign.isNullOrEmpty()) printData.managerSign = "{}"
        // Null text fields are replaced with empty strings before printData is turned into a
        // string for the page.
        if (printData.unitName==null){
            printData.unitName=""
        }
        if (printData.groupName==null){
            printData.groupName=""
        }
        if (printData.truckNumber==null){
            printData.truckNumber=""
        }
        // The object is exposed to page JavaScript as "contact" and is registered before loadUrl,
        // so the page loaded next can use it. JavascriptInterface methods run off the UI thread,
        // which is why the script call is posted back to the WebView.
        webView.addJavascriptInterface(object : Any() {
            @JavascriptInterface
            fun showPrintData() {
                val data = printData.toString()
                webView.post(Runnable {
                    callSetHtmlByData(webView, data)
                })
            }
        }, "contact")
        // The timestamp parameter makes every URL different, so each load asks for the template
        // again instead of matching an earlier URL.
        webView.loadUrl( "file:///android_asset/weight_preview.html?t=" + System.currentTimeMillis())

        // This bridge works the same way, but it fills webViewHide, whose page is the one that
        // gets printed.
        webViewHide.addJavascriptInterface(object : Any() {
            @JavascriptInterface
            fun showPrintData() {
                val data = printData.toString()
                webViewHide.post(Runnable {
                    callSetHtmlByData(webViewHide, data)
                })
            }
        }, "contact")
        webViewHide.loadUrl( "file:///android_asset/weight_print.html?t=" + System.currentTimeMillis())
    }

    private fun callSetHtmlByData(view: WebView, data: String) {
        // The data is a JavaScript object literal (PrintData.toString), so the page gets it as it
        // is, as PrintingActivity passes it.
        val script = "setHtmlByData($data)"
        // evaluateJavascript exists from KitKat onward; older versions run the same script as a
        // javascript: URL instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.evaluateJavascript(script, null)
        } else {
            view.loadUrl("javascript:" + script)
        }
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        showToast(this, errorMsg)
        // A network error switches to the no-network view; every other error code shows the
        // generic error view.
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            multipleStatusView?.showNoNetwork()
        } else {
            multipleStatusView?.showError()
        }
    }

    override fun showLoading() {
        // Page-load callbacks also call showLoading and showContent, so presenter state and
        // WebView state share this one status view.
        multipleStatusView.showLoading()
    }

    override fun dismissLoading() {
        multipleStatusView.showContent()
    }

    /**
     * 执行打印
     */
    private fun printing() {
        val printManager = getSystemService(Context.PRINT_SERVICE) as PrintManager
        // Prints whatever webViewHide currently shows. On Lollipop and later the adapter is
        // created again with the document name "移交单", and the job itself is named after the app
        // plus " Document".
        var printAdapter: PrintDocumentAdapter = webViewHide!!.createPrintDocumentAdapter()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            printAdapter = webViewHide!!.createPrintDocumentAdapter("移交单")
        }
        // A default PrintAttributes leaves paper size and orientation for the user to choose in
        // the print dialog.
        printManager.print(getString(R.string.app_name) + " Document", printAdapter, PrintAttributes.Builder().build())
    }

    /**
     * WebSettings 配置
     */
    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    private fun initWebSettings(webSettings: WebSettings) {
        // 为了让你的APP能够支持JS，你所需要的全部就是在你的WebView里
        // 启用由WebSettings类提供的JavaScript。
        webSettings.javaScriptEnabled = true
        // Wide viewport together with overview mode scales the page to fit the view's width, and
        // zoom support is turned off.
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(false)
        webSettings.displayZoomControls = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.supportMultipleWindows()
        webSettings.setSupportMultipleWindows(true)
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.setAppCacheEnabled(true)
        // Both WebViews use the cache directory from webView's context, so they share one
        // app-cache location.
        webSettings.setAppCachePath(webView.context.cacheDir.absolutePath)
        webSettings.allowFileAccess = true
        webSettings.setNeedInitialFocus(true)
        // 当WEB页面运行安卓系统K-开，加载一些图片
        webSettings.loadsImagesAutomatically = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        webSettings.setNeedInitialFocus(true)
        webSettings.defaultTextEncodingName = "UTF-8"
    }

    /**
     * WebViewClient 事件监听
     */
    private fun initWebViewClient(mWebView: WebView) {
        //当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载，
        // 如果应用程序接管，则返回true,否则返回false
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Each page start in either WebView puts the shared status view back into loading.
                multipleStatusView.showLoading()
            }

            //当页面加载完毕回调此方法
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The print button becomes visible once any page finishes loading, even if
                // webViewHide has not finished yet.
                printing.visibility = View.VISIBLE
                multipleStatusView.showContent()
                mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Log.e("url", "url===" + url)
                return super.shouldOverrideUrlLoading(view, url)
            }

            // Every navigation request is loaded in the same WebView and reported as handled, so
            // links never open outside this screen.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view?.loadUrl(request?.url.toString())
                } else {
                    view?.loadUrl(request.toString())
                }
                return true
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Cancelling makes the WebView drop any resource whose certificate fails
                // validation.
                handler?.cancel()// 证书校验失败时不加载
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
            }
        }
    }

    /**
     * WebChromeClient 监听事件
     */
    private fun initWebChromeClient(mWebView: WebView) {
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
            }

            // Each WebView gets its own client, so the logo is decoded at most once per WebView.
            private var videoPoster: Bitmap? = null

            // The logo is decoded on the first call only; later calls return the same bitmap.
            override fun getDefaultVideoPoster(): Bitmap? {
                if (videoPoster == null) {
                    videoPoster = BitmapFactory.decodeResource(resources, R.mipmap.logo)
                    return videoPoster
                }
                return videoPoster
            }
        }
    }

    /**
     * Back first walks webView's history; Back with no history left closes the screen. Other keys
     * keep their usual handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView!!.canGoBack()) {
            webView!!.goBack()
            return true
        }
        // After finish(), Back is still passed to the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) finish()
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // The lifecycle is forwarded to both WebViews so each pauses and resumes together with the
        // activity.
        if (webView != null) {
            webView!!.onResume()
        }
        if (webViewHide != null) {
            webViewHide!!.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (webView != null) {
            webView!!.onPause()
        }
        if (webViewHide != null) {
            webViewHide!!.onPause()
        }
    }

    /**
     * The presenter is detached, and both WebViews are destroyed with the activity to free their
     * native resources.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        if (webView != null) {
            webView!!.destroy()
        }
        if (webViewHide != null) {
            webViewHide!!.destroy()
        }
    }

}
