/*
 * Loads the data for a weighing or transfer document, renders it in two WebViews from bundled HTML
 * assets, and sends the second one to the Android print service. initData reads type, applyId and
 * projectId from the intent, and start picks the presenter request by type. The presenter answers
 * through showPrintData, which normalises the data, registers a "contact" JavaScript bridge on
 * each WebView and loads a preview page into webView and a print page into webViewHide. Each page
 * then calls back through the bridge to get the data. The print button stays hidden until a page
 * has finished loading.
 */
package com.dravelin.com.wzsb.ui.activity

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
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.mvp.contract.PrintingContract
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean
import com.dravelin.com.wzsb.mvp.model.bean.imageBeanToStr
import com.dravelin.com.wzsb.mvp.model.bean.strToImageBean
import com.dravelin.com.wzsb.mvp.presenter.PrintingPresenter
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.showToast
import kotlinx.android.synthetic.main.activity_web_view.*

class PrintingActivity : BaseActivity() , PrintingContract.View{


    // Chooses both the presenter request in start and the HTML pair in showPrintData (1, 2 or 3;
    // see the companion doc). Any other value, including the default 0, requests and loads
    // nothing.
    private var type : Int = 0
    private var applyId : String? = null
    private var projectId : String? = null

    private val mPresenter: PrintingPresenter  by lazy{
        PrintingPresenter()
    }

    // Runs at construction, before any lifecycle callback, so the presenter has its view before
    // start can call it. onDestroy detaches it.
    init {
        mPresenter.attachView(this)
    }


    override fun initView() {
        textTitle.text = "移交单据打印"
        // INVISIBLE rather than GONE keeps its space in the layout. onPageFinished of either
        // WebView makes it visible.
        printing.visibility = View.INVISIBLE

        // Software rendering is used while the page loads; onPageFinished switches this view to a
        // hardware layer.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        webView.requestFocusFromTouch()
        initWebSettings(webView.settings)
        initWebViewClient(webView)
        initWebChromeClient(webView)


        // webViewHide gets the same setup, but printing() prints its content, not the preview
        // shown in webView.
        webViewHide.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        webViewHide.requestFocusFromTouch()
        initWebSettings(webViewHide.settings)
        initWebViewClient(webViewHide)
        initWebChromeClient(webViewHide)


        printing.setOnClickListener { printing() }
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun initData() {
        // If an extra is missing, type falls back to 0 and the ids to null.
        type = intent.getIntExtra("type", 0)
        applyId = intent.getStringExtra("applyId")
        projectId = intent.getStringExtra("projectId")
    }

    override fun start() {
        when (type){
            1-> {
                // Each !! throws if the id needed for this type was not passed: types 1 and 2 need
                // applyId, and types 2 and 3 need projectId.
                mPresenter.getPrintData(applyId!!)
            }
            2-> mPresenter.getPrintTransferData(applyId!!, projectId!!)
            3-> mPresenter.getPrintTransferDataByProject(projectId!!)
        }
    }

    override fun layoutId() = R.layout.activity_web_view
    // Rewrites printData in place before it is serialised for the pages, so both bridges see the
    // same adjusted object.
    override fun showPrintData(printData: ManagerBean.PrintData) {
        // The same rule applies to all four sign fields. Null or empty becomes "{}", so the page
        // gets an empty object. Otherwise the stored image bean is parsed, its uri is turned into
        // a full URL with getImgURL, and the bean is written back as a string. The !! throws if a
        // non-empty value cannot be parsed.
        if (printData.receiveSign.isNullOrEmpty()){
            printData.receiveSign = "{}"
        }else{
            val bean = strToImageBean(printData.receiveSign)!!
            bean.uri = UrlConstant.getImgURL(bean.uri)
            printData.receiveSign = imageBeanToStr(bean)
        }
        if (printData.transferSign.isNullOrEmpty()){
            printData.transferSign = "{}"
        }else {
            val bean = strToImageBean(printData.transferSign)!!
            bean.uri = UrlConstant.getImgURL(bean.uri)
            printData.transferSign = imageBeanToStr(bean)
        }
        if (printData.truckSign.isNullOrEmpty()){
            printData.truckSign = "{}"
        }else {
            val bean = strToImageBean(printData.truckSign)!!
            bean.uri = UrlConstant.getImgURL(bean.uri)
            printData.truckSign = imageBeanToStr(bean)
        }
        if (printData.managerSign.isNullOrEmpty()){
            printData.managerSign = "{}"
        }else {
            val bean = strToImageBean(printData.managerSign)!!
            bean.uri = UrlConstant.getImgURL(bean.uri)
            printData.managerSign = imageBeanToStr(bean)
        }

        // After these checks, the three text fields are never null when printData is serialised.
        if (printData.unitName == null){
            printData.unitName = ""
        }
        if (printData.groupName == null){
            printData.groupName = ""
        }
        if (printData.truckNumber == null){
            printData.truckNumber = ""
        }

        // The page calls contact.showPrintData(). JavascriptInterface methods are not run on the
        // UI thread, so loadUrl is posted to it. printData.toString() is pasted in as the argument
        // of setHtmlByData, so it must form a valid JavaScript expression.
        webView.addJavascriptInterface(object : Any() {
            @JavascriptInterface
            fun showPrintData() {
                val infoStr = printData.toString()
                webView.post {
                    webView.loadUrl("javascript:setHtmlByData($infoStr)")
                }
            }
        }, "contact") //js与java互相调用给js的变量  否则js无法调用java方法

        // A separate bridge object, so each page's callback loads the data into its own WebView.
        webViewHide.addJavascriptInterface(object : Any() {
            @JavascriptInterface
            fun showPrintData() {
                val infoStr = printData.toString()
                webViewHide.post {
                    webViewHide.loadUrl("javascript:setHtmlByData($infoStr)")
                }
            }
        }, "contact") //js与java互相调用给js的变量  否则js无法调用java方法

        // The t query value differs on each load, so each load uses a new URL. Type 1 uses the
        // weighing pages, while types 2 and 3 share the transfer pages.
        when (type) {
            1 -> {
                webView.loadUrl("file:///android_asset/weight_preview.html?t=${System.currentTimeMillis()}")
                webViewHide.loadUrl("file:///android_asset/weight_print.html?t=${System.currentTimeMillis()}")
            }
            2, 3 -> {
                webView.loadUrl("file:///android_asset/index.html?t=${System.currentTimeMillis()}")
                webViewHide.loadUrl("file:///android_asset/index_print.html?t=${System.currentTimeMillis()}")
            }
        }
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        showToast(this,errorMsg)
        // The toast is shown in both cases. The network error code shows the no-network state, and
        // every other code shows the generic error state.
        if ( errorCode == ErrorStatus.NETWORK_ERROR){
            multipleStatusView?.showNoNetwork()
        }else{
            multipleStatusView?.showError()
        }
    }

    override fun showLoading() {
        multipleStatusView.showLoading()
    }

    override fun dismissLoading() {
        multipleStatusView.showContent()
    }

    // Prints webViewHide, the page built for printing, with default print attributes. For example,
    // an app name "X" gives the job name "X Document".
    private fun printing() {
//直接调用打印
        val printManager = getSystemService(Context.PRINT_SERVICE) as PrintManager
        val printAdapter: PrintDocumentAdapter
        // From Lollipop on, the adapter also gets a document name.
        printAdapter = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webViewHide.createPrintDocumentAdapter("移交单")
        } else {
            webViewHide.createPrintDocumentAdapter()
        }
        val jobName = getString(R.string.app_name) + " Document"
        printManager.print(jobName, printAdapter, PrintAttributes.Builder().build())
    }


    // Both WebViews get identical settings through this method.
    private fun initWebSettings(webSettings: WebSettings) {
        //启用JS脚本
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true//将图片调整到适合webView的大小
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(false) //不支持缩放
        webSettings.displayZoomControls = true //显示原生的缩放控件
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN//支持内容重新布局
        //多窗口
        webSettings.supportMultipleWindows() //多窗口
        webSettings.setSupportMultipleWindows(true)
        //HTML5
        webSettings.domStorageEnabled = true
        //启用数据库
        webSettings.databaseEnabled = true
        //缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT)
        webSettings.setAppCacheEnabled(true)
        // The path is taken from webView even while webViewHide is being configured; both belong
        // to this activity, so they share the same cache directory.
        val appCachePath = webView.context.cacheDir.absolutePath
        webSettings.setAppCachePath(appCachePath)
        webSettings.setAllowFileAccess(true) // 可以读取文件
        webSettings.setNeedInitialFocus(true)
        // Images load automatically only on KitKat and above.
        webSettings.loadsImagesAutomatically = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        webSettings.setNeedInitialFocus(true)
        webSettings.defaultTextEncodingName = "UTF-8"
    }

    // Each WebView gets its own client. Both clients drive the same multipleStatusView, so any
    // page start shows loading and the first page to finish shows the content.
    private fun initWebViewClient(mWebView: WebView) {
        mWebView!!.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                multipleStatusView.showLoading()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                printing.visibility = View.VISIBLE
                multipleStatusView.showContent()
                // mWebView is the view this client belongs to, so only that view switches to a
                // hardware layer.
                mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Log.e("url", "url===$url")
                return super.shouldOverrideUrlLoading(view, url)
            }

            // On Lollipop and above, the requested URL is loaded in the same view, and returning
            // true keeps the navigation out of other apps.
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
                // The load is cancelled on every SSL error; there is no prompt.
                handler?.cancel() // 拒绝证书无效的网站
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
            }
        }
    }

    private fun initWebChromeClient(mWebView: WebView) {
        mWebView!!.webChromeClient = object : WebChromeClient() {

            // Decoded from R.mipmap.logo on first request, then the same bitmap is returned.
            private var videoPoster: Bitmap? = null
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
            }

            override fun getDefaultVideoPoster(): Bitmap? {
                return if (videoPoster == null) {
                    videoPoster = BitmapFactory.decodeResource(resources, R.mipmap.logo)
                    videoPoster
                } else {
                    videoPoster
                }
            }
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back first walks back through webView's history (webViewHide's history is not checked),
        // and finishes the activity only when there is nothing to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //表示按返回键时的操作
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 方法名 start()
     * 返回值：无返回值
     * 入参：
     * * @param activity
     * * @param type
     * * type =1 称重手动打印
     * * type =2 移交单打印(包含司机)
     * * type =3 作为企业出场管理员进行移交单填单操作
     * * applyId 称重主键id
     * * projectId 服务项目的主键id
     * 说明：PrintingActivity 界面跳转
     * 返回值类型：void
     */
    companion object {
        /**
         * Null ids are accepted here, but start() needs the ids required by the chosen type.
         */
        fun start(activity: Activity, type : Int, applyId: String?, projectId: String?) {
            val intent = Intent(activity, PrintingActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("applyId", applyId)
            intent.putExtra("projectId", projectId)
            activity.startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        if (webView != null) {
            webView.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (webView != null) {
            webView.onPause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached before both WebViews are destroyed.
        mPresenter.detachView()
        if (webView != null) {
            webView.destroy()
        }
        if (webViewHide != null) {
            webViewHide.destroy()
        }
    }

}
