/*
 * Shows a web page inside the app, configured by intent extras read through
 * InternalBrowserFactory: whether a footer with browser controls appears, a header title, the
 * layout algorithm and whether cookies are accepted. Every page start and every link the page
 * follows is matched against two auth URL prefixes. The first prefix finishes the activity with
 * RESULT_OK and the second with RESULT_AUTH_DUPLICATE, so a caller using startActivityForResult
 * learns the outcome. The footer buttons reload, go back, go forward and open the latest started
 * URL in another app. finish logs a column exit event when a column id was passed in.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;

import java.lang.reflect.InvocationTargetException;

public class InternalBrowser extends FrameActivity implements FrameActivity.FrameHeader1btn, FrameActivity.FrameFooter {

    private static final String TAG = "InternalBrowser";
    /**
     * Titles longer than this are cut to this many characters and then get "..." appended; a
     * 20-character title shows its first 12 characters plus "...", 15 in all.
     */
    private static final int MAX_TITLE_LENGTH = 12;
    private WebView web;
    /**
     * Updated in onPageStarted for each page that starts loading and read by the open-URL footer
     * button; it stays null until the first page starts.
     */
    private String currentUrl;
    /**
     * Column id from the intent; finish logs a column exit event only when it is not blank.
     */
    private String columnId;
    /**
     * Result code returned when a URL starts with the second auth prefix; callers check it
     * alongside RESULT_OK.
     */
    public static final int RESULT_AUTH_DUPLICATE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.internal_browser);
        super.initSlidingMenu();
        menu.setTouchModeAbove(0);

        Intent intent = getIntent();

        columnId = InternalBrowserFactory.getInputColumnId(intent);

        // show browser controls in the footer if requested
        Boolean enableFooter = InternalBrowserFactory.getInputEnableFooter(intent);
        if (enableFooter) {
            // The icons are listed in the same order as the actions of btnActionFooter0 to
            // btnActionFooter3: reload, back, forward, open externally.
            super.initFooter(R.drawable.ico_browser_refresh,
                    R.drawable.ico_browser_back,
                    R.drawable.ico_browser_forward,
                    R.drawable.ico_browser_openurl);
            findViewById(R.id.footer).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.footer).setVisibility(View.GONE);
        }

        // set header title
        String title = InternalBrowserFactory.getInputTitle(intent);
        TextView headTitle = (TextView) findViewById(R.id.header_title);

        // A null or empty title leaves the header text from the layout unchanged.
        if (title != null && title.length() > 0) {
            if (title.length() > MAX_TITLE_LENGTH) {
                title = title.substring(0, MAX_TITLE_LENGTH);
                title = title + "...";
            }
            headTitle.setText(title);
        }

        String url = InternalBrowserFactory.getInputUrl(intent);
        Log.d(TAG, "load url = " + url);

        web = (WebView) findViewById(R.id.inter_web);
        web.setVisibility(View.VISIBLE);
        // JavaScript, zoom, database and DOM storage are enabled for every page this view loads.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setSupportZoom(true);
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setDatabaseEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        // The intent's scale flag chooses SINGLE_COLUMN when true and NORMAL when false.
        if (InternalBrowserFactory.getInputScale(intent)) {
            Log.d(TAG, "WebSettings.LayoutAlgorithm.SINGLE_COLUMN == true");
            web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else {
            web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            Log.d(TAG, "WebSettings.LayoutAlgorithm.SINGLE_COLUMN == false");
        }

        // The bar is visible from here until progress reaches 100 or a page finishes, whichever
        // comes first, and onPageStarted shows it again for each new page.
        final ProgressBar progressbar = (ProgressBar) findViewById(R.id.header_progress);
        progressbar.setVisibility(View.VISIBLE);

        // CookieManager is a process-wide singleton, so the cookie choice from this intent also
        // applies to other WebViews in the app.
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(InternalBrowserFactory.getInputEnableCookie(intent));

        web.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                Log.d(TAG, "load url progress = " + progress);
                // Progress can reach 100 before onPageFinished runs, so the bar is also hidden
                // here.
                if (progress >= 100) {
                    progressbar.setVisibility(View.INVISIBLE);

                }

            }
        });

        web.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished " + url);
                progressbar.setVisibility(View.INVISIBLE);
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                progressbar.setVisibility(View.VISIBLE);
                // Recorded before the prefix checks, so redirects also update the URL the open-URL
                // button hands to another app.
                currentUrl = url;//get current url

                Log.d(TAG, "onPageStarted " + url);
                // Checked here as well as in shouldOverrideUrlLoading, because redirects and the
                // first load may not go through shouldOverrideUrlLoading. Both use the same
                // prefixes.
                if (url.startsWith("http://app-service.example/auth/0")) {
                    // 授权成功
                    getActivity().setResult(RESULT_OK);
                    // finish also runs the column exit logging in this class's finish override.
                    getActivity().finish();
                } else if (url.startsWith("http://app-service.example/auth/1")) {
                    // 授权失败,重复授权
                    getActivity().setResult(RESULT_AUTH_DUPLICATE);
                    getActivity().finish();
                } else {
                    // Only URLs that match neither auth prefix reach the default handling.
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading " + url);
                // Returning true keeps the WebView from loading an auth URL after the activity has
                // finished; false lets every other URL load in this view.
                if (url.startsWith("http://app-service.example/auth/0")) {
                    // 授权成功
                    getActivity().setResult(RESULT_OK);
                    getActivity().finish();
                    return true;
                } else if (url.startsWith("http://app-service.example/auth/1")) {
                    // 授权失败,重复授权
                    getActivity().setResult(RESULT_AUTH_DUPLICATE);
                    getActivity().finish();
                    return true;
                } else {
                    return false;
                }
            }

        });

        // load url
        web.loadUrl(url);

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // WebView.onPause is reached by reflection here, and the four reflection exceptions
            // are caught and ignored.
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(web, (Object[]) null);
        } catch (ClassNotFoundException cnfe) {

        } catch (NoSuchMethodException nsme) {

        } catch (IllegalAccessException iae) {

        } catch (InvocationTargetException ite) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page paused in onPause runs again.
        web.onResume();
    }

    @Override
    public void btnActionHeaderLeft(View v) {
        // The header's left button closes the browser; the finish override also logs the column
        // exit.
        finish();
    }

    @Override
    public void btnActionFooter0(View v) {
        web.reload();
    }

    @Override
    public void btnActionFooter1(View v) {
        web.goBack();
    }

    @Override
    public void btnActionFooter2(View v) {
        web.goForward();
    }

    @Override
    public void btnActionFooter3(View v) {
        try {
            // Before any page has started, currentUrl is null and Uri.parse throws; that exception
            // and a failure to find an app for the URL both fall to the catch and show the same
            // notice.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl));
            startActivity(browserIntent);
        } catch (Exception e) {
            notice(R.string.errmsg_internal_browser_activity_uri_unavailable);
        }
    }

    @Override
    public void onDestroy() {
        if (web != null) {
            // Loading is stopped before destroy, and the WebView must not be used after destroy.
            web.stopLoading();
            web.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void finish() {
        // Logging comes after super.finish and runs on every path through finish: the header
        // button and both auth prefixes.
        super.finish();

        if (StringUtils.isNotBlank(columnId)) {
            ((ZhiyueApplication) getApplication()).getZhiyueModel().log(
                    LoggerProvider.Type.column, LoggerProvider.Action.exit,
                    columnId, null, null);
        }
    }

}
