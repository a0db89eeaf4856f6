/*
 * Runs an in-SDK WebView screen. Static launchers start it with an intent that carries a type code
 * and a URL, and the type decides how the page is loaded: a plain GET with a Referer header, a
 * POST built by HttpClient.postWebUrl, or a local HTML file with a BaseH5 script bridge. The type
 * also decides how link clicks are routed. onCreate runs initData, inflates the layout, runs
 * initView and then setView, so type and url must be resolved before any view or load exists.
 * CustomWebViewClient steers navigation and the CustomWebView chrome client handles progress,
 * titles and file choosing. Results from the file chooser and from payment apps come back through
 * onActivityResult. The static fields isAlipayCode and closeRunnable are shared by every instance
 * and are set by the launcher just before the activity starts.
 */
package com.mellevia.sdk.moduel.web;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseActivity;
import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.account.SocialHelper;
import com.mellevia.sdk.moduel.h5.BaseH5;
import com.mellevia.sdk.moduel.h5.Cookie;
import com.mellevia.sdk.moduel.login.AccountEntry;
import com.mellevia.sdk.moduel.login.LoginAccountDialog;
import com.mellevia.sdk.moduel.login.LoginDialog;
import com.mellevia.sdk.utils.FileUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.NetworkUtils;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.VideoEnabledWebChromeClient;
import com.mellevia.sdk.widget.VideoEnabledWebView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProxyWebActivity extends BaseActivity {
    private static final String TAG = "ProxyWebActivity";
    /**
     * Created in initView and set to null in onDestroy, so code that can run after teardown checks
     * it for null.
     */
    private VideoEnabledWebView mWebView;
    /**
     * Holds one of the TYPE_ codes read from the intent. It is 0 when the extra is absent, which
     * sends every switch to its default branch, and initData may rewrite it to
     * TYPE_ACCOUNT_CENTER.
     */
    private int type;
    private int extra;

    /**
     * Request code that onActivityResult matches to route image chooser results back to the
     * pending WebView callback.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Pending file chooser callbacks. onShowFileChooser stores the array form and the
     * openFileChooser overloads store the single form. Each is set to null once answered, so the
     * page receives exactly one value per request.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Compared by exact equality in shouldOverrideUrlLoading; a link to it only closes this
     * screen.
     */
    private static final String ACTION_CLOSE_ACTIVITY = "https://passport-sdk.gamesite.example/sdk/closeWindow";
    private static final String URL_FORGET_PASSWORD = "http://file/ForgetPwd.html";
    /**
     * Matched as a prefix. The rest of the URL carries the account name that
     * FileUtil.getFindAccountName extracts for the login dialogs.
     */
    private static final String URL_FIND_ACCOUNT_LIST = "http://file/findAccountList.html";
    /**
     * Matched as a prefix in initData and shouldOverrideUrlLoading, so any page under it counts as
     * the account center.
     */
    private static final String URL_ACCOUNT_CENTER = "https://passport-sdk.gamesite.example/account/accountCenter";

    /**
     * Intent extra keys shared by the static launchers and initData; both sides must use the same
     * constants.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_URL = "url";
    private static final String KEY_FILE_NAME = "file_name";
    private static final String KEY_EXTRA = "extra";

    private CustomWebView webChromeClient;
    private ProgressBar mProgressBar;
    private RelativeLayout nonVideoLayout;
    private ProgressBar imgProgress;
    private ImageButton btnBack;
    private TextView tvTitle;


    /**
     * Type codes carried in KEY_TYPE. The launchers here never send TYPE_ACCOUNT_CENTER; initData
     * derives it from the URL.
     */
    private static final int TYPE_OPEN_WEB = 1;
    private static final int TYPE_OPEN_LOCAL = 2;
    private static final int TYPE_OPEN_ACCOUNT = 3;
    private static final int TYPE_ACCOUNT_CENTER = 4;
    private static final int TYPE_GIFT = 5;
    private static final int TYPE_ACCOUNT_PWD = 7;
    private static final int TYPE_WAP = 8;
    /**
     * Name of the local page whose BaseH5 bridge is registered under that same script name. It is
     * updated on navigation so the old interface can be removed before another is added.
     */
    private String localFileName;
    private String url;
    private RelativeLayout titleLayout;
    /**
     * Static and set by the launcher. When true, a result coming back from a payment app does not
     * close the screen.
     */
    private static boolean isAlipayCode;
    /**
     * Static callback. It runs when initData aborts and when a TYPE_OPEN_WEB instance is
     * destroyed. openWebView without a runnable clears it, so a callback from an earlier launch
     * never fires for a later one.
     */
    private static Runnable closeRunnable;

    /**
     * Keeps the refresh path in onResume from running on the first resume, which follows onCreate
     * without any pause.
     */
    private boolean isOnPause = false;

    private BaseH5 h5;


    private void SyncCookie() {
        CookieManager.getInstance().flush();
    }


    /**
     * Reads type, url and file name from the launching intent. With no intent or an empty url it
     * runs closeRunnable and finishes, because there is nothing to load.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            if (closeRunnable != null)
                closeRunnable.run();
            finish();
            return;
        }
        type = intent.getIntExtra(KEY_TYPE, 0);
        url = intent.getStringExtra(KEY_URL);
        extra = intent.getIntExtra(KEY_EXTRA, 0);
        if (TextUtils.isEmpty(url)) {
            if (closeRunnable != null)
                closeRunnable.run();
            finish();
            return;
        }
        // Only local pages need the file name, which later names their script bridge.
        if (type == TYPE_OPEN_LOCAL) {
            localFileName = intent.getStringExtra(KEY_FILE_NAME);
        }
        // An explicit type is overridden here. For example, a TYPE_OPEN_WEB launch of
        // .../account/accountCenter?tab=1 becomes TYPE_ACCOUNT_CENTER, so it gets reloaded on
        // resume and keeps its links in place.
        if (url.startsWith(URL_ACCOUNT_CENTER))
            type = TYPE_ACCOUNT_CENTER;

        LogUtil.debugLog(TAG, "initData_loadUrl_" + url + ", type_" + type);
    }


    /**
     * Extra request headers sent with loadUrl calls in setView and the local page swaps in
     * CustomWebViewClient. Other loadUrl calls in this class send no Referer.
     */
    Map<String, String> webviewHead;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        setContentView(ViewUtil.getLayoutRs(ProxyWebActivity.this, "cw_activity_proxy_web"));

        initView();

        // Must be filled before setView, whose first loadUrl passes this map.
        webviewHead = new HashMap<String, String>();
        webviewHead.put("Referer", "https://api.partner.example");

        setView();
    }

    /**
     * Binds the layout views, builds the WebView and its clients, applies settings, and sets the
     * title for types that use a fixed one.
     */
    private void initView() {
        titleLayout = getView("ch_web_title_bar");
        tvTitle = getView("ch_web_title_tv");
        mProgressBar = getView("ch_web_progress");
        nonVideoLayout = getView("ch_web_layout");
        btnBack = getView("ch_web_title_back");
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgProgress = getView("ch_web_progress_img");
        // The WebView is built in code and inserted as child 0, so the progress views declared in
        // the layout draw on top of it.
        mWebView = new VideoEnabledWebView(this);
        nonVideoLayout.addView(mWebView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ViewGroup videoLayout = getView("ch_web_video_layout");
        View loadingView = getLayoutInflater().inflate(ViewUtil.getLayoutRs(this, "cw_view_loading_video"), null);
        // One Listener object serves both as the download handler and as the fullscreen video
        // callback.
        Listener listener = new Listener();
        mWebView.setDownloadListener(listener);
        // The chrome client gets the normal layout, the video container and a loading view, so it
        // can move fullscreen video out of nonVideoLayout and back.
        webChromeClient = new CustomWebView(nonVideoLayout, videoLayout, loadingView, mWebView);
        webChromeClient.setOnToggledFullscreen(listener);
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(new CustomWebViewClient());

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setScrollContainer(false);

        // Settings are applied here, before setView starts the first load, so JavaScript and
        // storage are already on for that page.
        setWebView(mWebView.getSettings());
        // Only TYPE_ACCOUNT_PWD does anything here, setting a fixed title; the other branches
        // leave the layout's title.
        switch (type) {
            case TYPE_OPEN_ACCOUNT:
                break;

            case TYPE_GIFT:
                break;

            case TYPE_ACCOUNT_PWD:
                tvTitle.setText("手游中心");
                break;

            default:
                break;
        }

        showTitle();
    }

    /**
     * Starts the first load according to type. Posted types hand the WebView to
     * HttpClient.postWebUrl, which builds and sends the request, instead of calling loadUrl here.
     */
    private void setView() {
        switch (type) {

            case TYPE_WAP:
            case TYPE_GIFT:
                // Only WAP and gift pages get JSInterface, which exposes session data and
                // close/copy/social calls to their scripts.
                mWebView.addJavascriptInterface(new JSInterface(), "JSInterface");
                mWebView.loadUrl(url, webviewHead);
                break;

            case TYPE_ACCOUNT_PWD:
                // The account password page is posted with only the url and the device number.
                Params param2 = new Params();
                param2.setUrl(url);
                param2.setDeviceNo();
                HttpClient.postWebUrl(mWebView, param2);
                break;

            case TYPE_OPEN_ACCOUNT:
                // The account page is posted with token, source info and server id alongside the
                // url.
                Params param = new Params();
                param.setTokenID();
                param.setSourceInfo(true, false);
                param.setServerId();
                param.setUrl(url);
                HttpClient.postWebUrl(mWebView, param);
                break;

            case TYPE_OPEN_LOCAL:
                // createInstance may return null. The page then still loads, through the
                // fall-through below, but without a bridge under localFileName.
                h5 = BaseH5.createInstance(localFileName, this, mWebView);
                if (h5 != null) {
                    mWebView.addJavascriptInterface(h5, localFileName);
                }
                // fall through: local pages are loaded like any other url

            default:
                mWebView.loadUrl(url, webviewHead);
                break;
        }
    }


    //Android H5的resume（）方法
    @Override
    public void onResume() {
        super.onResume();

        // When offline this only warns and resumes the WebView. The account center reload below is
        // skipped, so the page does not become an error page.
        if (!NetworkUtils.isNetworkConnected(this)) {
            CWToast.show(this, "请检查您当前的网络");
            if (mWebView != null)
                mWebView.onResume();
            return;
        }
        // The flag is cleared first so that only one resume follows each pause. The account center
        // is reloaded so changes made elsewhere show up.
        if (isOnPause) {
            isOnPause = false;
            if (mWebView != null) {
                mWebView.onResume();
            }
            //账户中心需要刷新
            if ((type == TYPE_ACCOUNT_CENTER) && mWebView != null)
                mWebView.reload();
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        // Set before pausing the WebView so the next onResume knows to resume it and, for the
        // account center, to reload it.
        isOnPause = true;


        try {
            mWebView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Drives the bar and the spinner image from chrome progress. For example, 30 shows both and
     * sets the bar to 30, while 100 hides both. For TYPE_OPEN_ACCOUNT the bar is hidden again on
     * every call, so only the image follows progress.
     */
    private void setLoadProgress(int newProgress) {
        if (!mProgressBar.isShown()) {
            mProgressBar.setVisibility(View.VISIBLE);
            imgProgress.setVisibility(View.VISIBLE);
        }
        mProgressBar.setProgress(newProgress);
        if (newProgress == 100) {
            mProgressBar.setVisibility(View.INVISIBLE);
            imgProgress.setVisibility(View.GONE);
        }

        if (type == TYPE_OPEN_ACCOUNT) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    private boolean isSameHost(String target) {
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(target).getHost());
    }

    private boolean isUrl(String str) {
        return str.contains(".com") || str.contains(".cn") || str.contains("www.")
                || str.contains("wap.") || str.contains("gamesite.") || str.contains("http") || str.contains("https");
    }

    /**
     * The account types always show a fixed title. An empty title leaves the old text, and
     * address-like titles are ignored so the bar never shows a URL.
     */
    private void setTitle(String currentTitle) {

        if (type == TYPE_OPEN_ACCOUNT || type == TYPE_ACCOUNT_PWD) {
            currentTitle = "手游中心";
        }

        if (TextUtils.isEmpty(currentTitle)) {
            return;
        }
        if (!isUrl(currentTitle)) {
            tvTitle.setText(currentTitle);
        }
    }

    /**
     * A query parameter of title=1 on the starting url hides the whole title bar, for example
     * .../gift/index?title=1. Parse failures are swallowed and the bar stays visible.
     */
    private void showTitle() {
        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String sTitle = uri.getQueryParameter("title");
                if ("1".equals(sTitle)) {
                    titleLayout.setVisibility(View.GONE);

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Chrome client that extends the fullscreen video handling with progress and title forwarding
     * and image chooser support.
     */
    class CustomWebView extends VideoEnabledWebChromeClient {
        public CustomWebView(View activityNonVideoView, ViewGroup activityVideoView, View loadingVideoView, VideoEnabledWebView webView) {
            super(activityNonVideoView, activityVideoView, loadingVideoView, webView);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            setLoadProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String sTitle) {
            super.onReceivedTitle(view, sTitle);
            // The callback's own title argument is only checked for emptiness; the text shown
            // comes from view.getTitle().
            if (sTitle != null && sTitle.length() > 0) {
                String currentTitle = view.getTitle();
                setTitle(currentTitle);
            }
        }

        /**
         * Returning true tells the WebView this screen will answer the callback later.
         * onActivityResultAboveL answers it after the chooser returns.
         */
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
            openImageChooserActivity();
            return true;
        }

        /**
         * The openFileChooser overloads serve older WebView versions. All of them store a
         * single-Uri callback, which onActivityResult answers.
         */
        @JavascriptInterface
        public void openFileChooser(ValueCallback<Uri> uploadMessage) {
            ProxyWebActivity.this.uploadMessage = uploadMessage;
            openImageChooserActivity();
        }

        @JavascriptInterface
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            uploadMessage = uploadMsg;
            openImageChooserActivity();
        }

        @JavascriptInterface
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadMessage = uploadMsg;
            openImageChooserActivity();
        }
    }

    //配置WebView
    private void setWebView(WebSettings webSettings) {

        //允许访问文件
        webSettings.setAllowFileAccess(true);
        //支持JavaScript脚本
        webSettings.setJavaScriptEnabled(true);
        //不支持缩放
        webSettings.setSupportZoom(false);
        //隐藏缩放控件
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        //开启DOM storage
        webSettings.setDomStorageEnabled(true);

        // 开启应用程序缓存
        webSettings.setAppCacheEnabled(true);
        //设置缓存最大容量
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        //LOAD_DEFAULT: 根据cache-control决定是否从网络上取数据
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //开启database storage API功能
        webSettings.setDatabaseEnabled(true);

    }


    /**
     * A download is handed to whatever app can view its URL. If none resolves, the download is
     * dropped without any message.
     */
    class Listener implements DownloadListener, VideoEnabledWebChromeClient.ToggledFullscreenCallback {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri downLoadUrl = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, downLoadUrl);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }

        @Override
        public void toggledFullscreen(boolean fullscreen) {
            // Entering fullscreen hides the status bar and keeps the screen on. Leaving clears
            // exactly those two flags, so other window flags set elsewhere survive the toggle.
            if (fullscreen) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } else {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * Handles load errors, titles, local page bridges, certificate failures and all link routing
     * for this screen.
     */
    class CustomWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // For failing local files, a present, non-empty file points to connectivity, so a
            // warning appears only when offline; a missing or empty file gets the generic error
            // message. Either way, Error.html from the html directory replaces the page when it
            // exists.
            if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("file:///")) {
                File localFile = new File(Uri.parse(failingUrl).getPath());
                if (localFile.exists() && localFile.length() != 0) {
                    if (!NetworkUtils.isNetworkConnected(ProxyWebActivity.this)) {
                        CWToast.show(ProxyWebActivity.this, "请检查您当前的网络");
                    }
                } else {
                    CWToast.show(getApplicationContext(), "未知错误,请您重新进入游戏重试");
                }
            }
            // This local url shadows the field and only holds the error page path.
            String url = SdkSession.getInstance().getHtmlDir() + "Error.html";
            File file = new File(url);
            if (file.exists() && file.length() > 0L)
                view.loadUrl("file:///" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            String currentTitle = view.getTitle();
            setTitle(currentTitle);
        }


        /**
         * When a different local file starts loading, its bridge is swapped in: the old name is
         * removed, a new BaseH5 is registered and the url is loaded again so the page can see the
         * new interface. The second start of that url finds the same name and does not loop.
         * localFileName is updated even when createInstance returns null.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtil.debugLog(TAG, "onPageStarted_" + url);
            if ((!TextUtils.isEmpty(url)) && (url.startsWith("file:///"))) {
                String tmpFileName = FileUtil.getFileName(url);
                if ((!TextUtils.isEmpty(tmpFileName)) && (!tmpFileName.equals(localFileName))) {
                    if (!TextUtils.isEmpty(localFileName)) {
                        mWebView.removeJavascriptInterface(localFileName);
                    }
                    LogUtil.debugLog(TAG, "onPageStarted_localFileName_" + localFileName + ", tmpFileName_" + tmpFileName);
                    BaseH5 tmpH5 = BaseH5.createInstance(tmpFileName, ProxyWebActivity.this, mWebView);
                    if (tmpH5 != null) {
                        mWebView.addJavascriptInterface(tmpH5, tmpFileName);
                        mWebView.loadUrl(url, webviewHead);
                    }
                    localFileName = tmpFileName;
                }
            }
        }

        /**
         * Any certificate error cancels the load, so the page does not load.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            //证书校验失败时不加载页面
            handler.cancel();
        }

        /**
         * Checks run in a fixed order: offline warning, which does not stop anything, then
         * forget-password, find-account, payment schemes for TYPE_OPEN_WEB, local files, http
         * routing and finally other schemes. Returning true means this method handled the url and
         * the WebView must not load it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.debugLog(TAG, "shouldOverrideUrlLoading_" + url);

            if (!NetworkUtils.isNetworkConnected(ProxyWebActivity.this)) {
                CWToast.show(ProxyWebActivity.this, "请检查您当前的网络");
            }

            //定位忘记密码页面
            if (URL_FORGET_PASSWORD.equals(url)) {
                // The password page opens as a new local screen and this one closes, so back does
                // not return here.
                loadLocalHtml(ProxyWebActivity.this, "ForgetPwd");
                finish();
                return true;
            }
            if (url.startsWith(URL_FIND_ACCOUNT_LIST)) {
                // Each login dialog callback that is set receives the account name and is then
                // cleared, so it fires at most once.
                String accountName = FileUtil.getFindAccountName(url);
                if (LoginDialog.findAccountCallback != null) {
                    LoginDialog.findAccountCallback.findAccount(accountName);
                    LoginDialog.findAccountCallback = null;
                }
                if (LoginAccountDialog.findAccountCallback != null) {
                    LoginAccountDialog.findAccountCallback.findAccount(accountName);
                    LoginAccountDialog.findAccountCallback = null;
                }
                finish();
                return true;
            }

            // Plain web screens open weixin and alipay links in external apps with the payment
            // request code, so onActivityResult can close this screen afterwards. If starting
            // fails, a toast appears and the default handling decides. Every other url in this
            // type also goes to the default, skipping the rules below.
            if (type == TYPE_OPEN_WEB)//普通网页，处理微信/支付宝支付跳转
            {
                if (url.startsWith("weixin:")) {
                    try {

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivityForResult(intent, Requset_Code_Pay);
                        return true;
                    } catch (Exception ex) {
                        Toast.makeText(ProxyWebActivity.this, "打开微信失败", Toast.LENGTH_SHORT).show();
                    }


                } else if (url.startsWith("alipays:") || url.startsWith("alipay"))///跳原生支付宝支付
                {
                    try {
                        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), Requset_Code_Pay);
                        return true;
                    } catch (Exception ex) {
                        Toast.makeText(ProxyWebActivity.this, "打开支付宝失败", Toast.LENGTH_SHORT).show();
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Moving to a different local file removes the old bridge and loads the file, and
            // onPageStarted then registers the new one. A link to the same file is dropped,
            // because true is still returned.
            if ((!TextUtils.isEmpty(url)) && (url.startsWith("file:///"))) {
                String fileName = FileUtil.getFileName(url);
                if ((!TextUtils.isEmpty(fileName))
                        && (!fileName.equals(localFileName))) {
                    if (!TextUtils.isEmpty(localFileName)) {
                        mWebView.removeJavascriptInterface(localFileName);
                    }
                    view.loadUrl(url, webviewHead);
                }
            } else {
                if (url.startsWith("http")) {

                    // The close url finishes the screen. The account page sends every http link to
                    // a new web screen. The account center keeps its own pages inline, and WAP and
                    // gift pages keep same-host links inline while other hosts open in a new
                    // screen. All remaining types load inline.
                    if (ACTION_CLOSE_ACTIVITY.equals(url)) {
                        finish();
                    } else if (type == TYPE_OPEN_ACCOUNT) {
                        openWebView(ProxyWebActivity.this, url);
                    } else if (type == TYPE_ACCOUNT_CENTER) {
                        if (url.startsWith(URL_ACCOUNT_CENTER)) {
                            view.loadUrl(url);
                        } else {
                            openWebView(ProxyWebActivity.this, url);
                        }
                    } else if ((type == TYPE_WAP || type == TYPE_GIFT) && !isSameHost(url)) {
                        openWebView(ProxyWebActivity.this, url);
                    } else {
                        view.loadUrl(url);
                    }
                } else {
                    // Other schemes, such as tel or mailto, are offered to external apps through a
                    // chooser. If none resolves, the link is dropped, because the default result
                    // is ignored and true is returned.
                    if (openPageByDefault(ProxyWebActivity.this, url)) {
                        return true;
                    }
                    super.shouldOverrideUrlLoading(view, url);
                }
            }
            return true;
        }
    }

    public static void loadLocalHtml(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        String path = SdkSession.getInstance().getHtmlDir() + fileName + ".html";
        File localFile = new File(path);
        if (localFile.exists() && localFile.length() != 0) {
            Intent intent = new Intent();
            intent.putExtra(KEY_TYPE, TYPE_OPEN_LOCAL);
            intent.putExtra(KEY_URL, "file:///" + path);
            intent.putExtra(KEY_FILE_NAME, fileName);
            intent.setClass(context, ProxyWebActivity.class);
            context.startActivity(intent);
        } else {
            CWToast.show(context, "未知错误,请您重新进入游戏重试");
        }
    }

    /**
     * Chooser limited to openable image content. Its result returns under
     * FILE_CHOOSER_RESULT_CODE.
     */
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * Request code used for payment app launches, which onActivityResult matches to decide whether
     * to close.
     */
    private static final int Requset_Code_Pay = 0x59;


    /**
     * Chooser results go to whichever callback is pending, and the array form wins when both are
     * set. A payment app returning closes the screen unless it was launched through
     * openWebViewIsAlipayCode.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);


        LogUtil.debugLog("dfdfdffdfd" + resultCode);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (uploadMessage == null && uploadMessageAboveL == null) {
                return;
            }
            // A cancelled chooser or a missing intent still answers with null, so the page's file
            // input is released rather than left waiting.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == Requset_Code_Pay) {
            if (!isAlipayCode) {
                finish();
            }
        }
    }

    /**
     * Several picks arrive as ClipData and fill an array, for example two images giving a length
     * of 2. A non-null data string then replaces that array with a single entry. A cancel sends
     * null. The callback is cleared in every case.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    public void onBackPressed() {
        if (type == TYPE_ACCOUNT_PWD) {
            super.onBackPressed();
            return;
        }
        // The chrome client first gets the chance to leave fullscreen video. After that, WebView
        // history is used, except from Error.html, where back leaves the screen.
        if (!webChromeClient.onBackPressed() && mWebView.canGoBack() && !mWebView.getUrl().contains("Error.html")) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Tears down in order: remove the bridge, detach the view from its layout, clear history
        // and cache, blank the page, then destroy it. Cookies are cleared too, so the next screen
        // starts without this session's web cookies.
        super.onDestroy();
        if (null != mWebView) {
            if (!TextUtils.isEmpty(localFileName)) {
                mWebView.removeJavascriptInterface(localFileName);
            }
            mWebView.setVisibility(View.GONE);
            nonVideoLayout.removeView(mWebView);
            mWebView.clearHistory();
            mWebView.clearCache(true);
            mWebView.loadUrl("about:blank");
            mWebView.freeMemory();
            mWebView.destroy();
            mWebView = null;

            Cookie.clear();//每次销毁WebView清除Cookie
        }

        // Only plain web screens report closing. The other types never run closeRunnable on
        // destroy.
        if (type == TYPE_OPEN_WEB && closeRunnable != null)
            closeRunnable.run();
    }

    /**
     * Opens the WAP home. The account's mainWebUrl replaces the default when it is present and
     * non-empty.
     */
    public static void openWap(Context context) {
        AccountEntry entry = SdkSession.getInstance().getAccountEntry();
        String url = "https://wap.gamesite.example/wap/index";
        if (entry!=null && !TextUtils.isEmpty(entry.mainWebUrl))
            url = entry.mainWebUrl;
        Intent intent = new Intent();
        intent.putExtra(KEY_TYPE, TYPE_WAP);
        intent.putExtra(KEY_URL, url);
        intent.setClass(context, ProxyWebActivity.class);
        context.startActivity(intent);
    }

    /**
     * The account page uses a fixed url and is loaded by POST in setView.
     */
    public static void openAccountHtml(Context context) {
        Intent intent = new Intent();
        intent.putExtra(KEY_TYPE, TYPE_OPEN_ACCOUNT);
        intent.putExtra(KEY_URL, "https://passport-sdk.gamesite.example/wap/userCenter");
        intent.setClass(context, ProxyWebActivity.class);
        context.startActivity(intent);
    }

    public static void openAccountPwdHtml(Context context) {
        Intent intent = new Intent();
        intent.putExtra(KEY_TYPE, TYPE_ACCOUNT_PWD);
        intent.putExtra(KEY_URL, "https://passport-sdk.gamesite.example/wap/accountPasswd");
        intent.setClass(context, ProxyWebActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same pattern as openWap, using the account's giftWebUrl when it is set.
     */
    public static void openGiftHtml(Context context) {
        AccountEntry entry = SdkSession.getInstance().getAccountEntry();
        String url = "https://wap.gamesite.example/gift/index";
        if (entry!=null && !TextUtils.isEmpty(entry.giftWebUrl)) {
            url = entry.giftWebUrl;
        }
        Intent intent = new Intent();
        intent.putExtra(KEY_TYPE, TYPE_GIFT);
        intent.putExtra(KEY_URL, url);
        intent.setClass(context, ProxyWebActivity.class);
        context.startActivity(intent);
    }

    /**
     * Builds the support page url from the app id. When forget is false it also appends uid and an
     * encoded user name, for example ...&os=android&uid=42&un=a%20b. The page opens as a plain web
     * screen, so any pending closeRunnable is cleared.
     */
    public static void openKf(Context context, boolean forget) {
        String url = "https://wap.gamesite.example/kefu/index/main.html?gameId=" + SdkSession.getInstance().getAppId() + "&os=android";
       openWebView(context, forget? url : url + "&uid=" + SdkSession.getInstance().getCurrentUserId() + "&un=" + Uri.encode(SdkSession.getInstance().getUserName()));
    }

    /**
     * Resets both static flags so this launch neither skips closing after payment nor runs an
     * earlier caller's callback.
     */
    public static void openWebView(Context context, String url) {
        if (TextUtils.isEmpty(url))
            return;
        isAlipayCode = false;
        closeRunnable = null;
        Intent intent = new Intent();
        intent.putExtra(KEY_TYPE, TYPE_OPEN_WEB);
        intent.putExtra(KEY_URL, url);
        intent.setClass(context, ProxyWebActivity.class);
        context.startActivity(intent);
    }

    public static void openWebView(Context context, String url, Runnable runnable) {
        if (TextUtils.isEmpty(url))
            return;
        isAlipayCode = false;
        // Same as the plain launcher, except the caller's runnable runs when this screen aborts or
        // is destroyed.
        closeRunnable = runnable;
        Intent intent = new Intent();
        intent.putExtra(KEY_TYPE, TYPE_OPEN_WEB);
        intent.putExtra(KEY_URL, url);
        intent.setClass(context, ProxyWebActivity.class);
        context.startActivity(intent);
    }


    public static void openWebViewIsAlipayCode(Context context, String url, Runnable runnable) {
        if (TextUtils.isEmpty(url))
            return;
        // Marks the launch so that returning from a payment app keeps the screen open instead of
        // finishing it.
        isAlipayCode = true;
        closeRunnable = runnable;
        Intent intent = new Intent();
        intent.putExtra(KEY_TYPE, TYPE_OPEN_WEB);
        intent.putExtra(KEY_URL, url);
        intent.setClass(context, ProxyWebActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returns true only when some app can view the url and the chooser was started; callers fall
     * back to their own handling otherwise.
     */
    public static boolean openPageByDefault(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            Intent chooser = Intent.createChooser(intent, "Select Application");
            if (chooser != null) {
                context.startActivity(chooser);
                return true;
            }
        }
        return false;
    }

    private boolean isWxInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfos = pm.getInstalledPackages(0);
        boolean isIn = false;
        if (pinfos != null) {
            for (int i = 0; i < pinfos.size(); i++) {
                if (pinfos.get(i).packageName.equals("com.tencent.mm"))
                    isIn = true;

            }
        }
        return isIn;
    }

    /**
     * 支付宝安装检测：查询结果不参与判断，始终返回 true
     */
    public boolean isAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.resolveActivity(context.getPackageManager());
        return true;
    }


    /**
     * js 交互
     */

    class JSInterface {
        @JavascriptInterface
        public int getAppId() {
            return SdkSession.getInstance().getAppId();
        }

        @JavascriptInterface
        public String getToken() {
            return SdkSession.getInstance().getToken();
        }

        @JavascriptInterface
        public String getUserId() {
            return SdkSession.getInstance().getCurrentUserId();
        }

        @JavascriptInterface
        public int getOrientation() {
            return SdkSession.getInstance().getOrientation();
        }

        @JavascriptInterface
        public String getUserName() {
            return SdkSession.getInstance().getUserName();
        }

        @JavascriptInterface
        public void close() {
            // Script calls arrive off the main thread, so finishing is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void copy(final String text) {
            // Writes the text to the clipboard and shows a confirmation toast on the UI thread,
            // for the same threading reason as close.
            runOnUiThread(new Runnable() {
                public void run() {
                    ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
                            .setPrimaryClip(ClipData.newPlainText("text", text));
                    Toast.makeText(getBaseContext(), "已复制到剪切板", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @JavascriptInterface
        public boolean callQQClub(String params) {
            // Passes the page's argument to SocialHelper and returns its boolean result to the
            // calling script.
            return SocialHelper.callQQClub(ProxyWebActivity.this, params);
        }


        @JavascriptInterface
        public boolean callQQ(String qqNumber) {
            return SocialHelper.callQQ(ProxyWebActivity.this, qqNumber);
        }

        @JavascriptInterface
        public boolean callWeiXin(String weixinNumber) {
            return SocialHelper.getWechatApi(ProxyWebActivity.this);
        }
    }
}
