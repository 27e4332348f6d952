/*
 * Shows web content in a WebView, chosen by a task type carried in the launching Intent. Each
 * static launch method puts either a URL or a TASK_TYPE extra into the Intent. init reads taskMode
 * and any URL, and setData then dispatches on taskMode. Help, info and account each load their own
 * page, record a screen view and restyle the action bar in white and black; any other value loads
 * the given URL and hides the action bar. Back presses walk the WebView history before the
 * activity closes.
 */
package com.dorrivia.netter2015.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;

import com.garvirio.push.MEPush;
import com.dorrivia.netter2015.NetterMedicalApplication;
import com.dorrivia.netter2015.R;
import com.dorrivia.netter2015.x_base.BaseActivity;

public class WebViewActivity extends BaseActivity {

    /**
     * Intent extra keys: launch() sets only URL, the other launchers set only TASK_TYPE.
     */
    private static final String URL = "WebViewActivity.URL";
    private static final String TASK_TYPE = "WebViewActivity.TASK_TYPE";
    private static final int HELP_TASK = 1;
    private static final int INFO_TASK = 2;
    private static final int ACCOUNT_TASK = 3;
    private static final String ASSET_PATH = "file:///android_asset/html/";
    private static final String INFO_URL = "https://www.em-consulte.com/accueilAppli?app=netter&os=android";
    private static final String ACCOUNT_URL = "https://www.em-consulte.com/creationCompte?app=netter&os=android";

    /**
     * Non-private so the companion state class in this package can save and restore it across
     * recreation.
     */
    protected int taskMode ;
    private WebView webView;

    @Override
    protected void onResume() {
        super.onResume();
        MEPush.activityWhenShowPush = HomeActivity.class;
    }

    @Override
    protected void linkUI() {
        super.linkUI();

        // init uses webView, so this lookup must run before init.
        webView = views.getWebView(R.id.webView);
    }

    @Override
    protected void init() {
        super.init();

        // Defaults to 0 when the extra is absent, as it is with launch(), and 0 matches no task
        // constant, so setData takes its default branch.
        taskMode = getIntent().getIntExtra(TASK_TYPE, 0);

        // Only launch() supplies this extra; a null or empty value leaves the view without a page
        // here.
        String url = getIntent().getStringExtra(URL);
        if(!TextUtils.isEmpty(url))
            webView.loadUrl(url);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);

    }

    @Override
    protected void setData() {
        super.setData();

        // HELP_TASK=1, INFO_TASK=2, ACCOUNT_TASK=3; any other value, including the default 0,
        // falls through to the URL branch.
        switch (taskMode) {
            case HELP_TASK:
                // Only the help task forces the window to full width and height.
                getWindow().setLayout( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                loadHelp();
                break;

            case INFO_TASK:
                loadInfo();
                break;

            case ACCOUNT_TASK:
                loadAccount();
                break;

            default:
                String url = getIntent().getStringExtra(URL);
                if(!TextUtils.isEmpty(url))
                    webView.loadUrl(url);
                hideActionBar();
                break;


        }

    }

    @Override
    protected void setActions() {
        super.setActions();

    }

    private void loadAccount(){
        // Starts empty so that, if the package lookup throws, the length check below omits the
        // version parameter.
        String version = "";
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version =  pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
            Log.e("Debug", "PackageManager.NameNotFoundException: " + e.getMessage());

        }

        // The base URL already carries a query string, so the version joins with '&'; versionName
        // "3.2" gives "...&os=android&version=3.2".
        StringBuffer urlBuffer = new StringBuffer(ACCOUNT_URL);
        if(version.length() > 0)
        {
            urlBuffer.append("&version=");
            urlBuffer.append(version);
        }


        NetterMedicalApplication.getInstance().trackScreenView("Create account screen");
        webView.loadUrl(urlBuffer.toString());

        views.getTextView(R.id.txt_title).setText(getString(R.string.create_account));
        views.getImageView(R.id.iv_back).setImageResource(R.drawable.selector_btn_back_black);
        views.getTextView(R.id.txt_title).setTextColor(getResources().getColor(R.color.black));

        setActionBarColor(getResources().getColor(R.color.white));
        showActionBar();
    }



    /**
     * Same steps as loadAccount, but with INFO_URL and the informations title.
     */
    private void loadInfo(){
        String version = "";
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version =  pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
            Log.e("Debug", "PackageManager.NameNotFoundException: " + e.getMessage());

        }

        StringBuffer urlBuffer = new StringBuffer(INFO_URL);
        if(version.length() > 0)
        {
            urlBuffer.append("&version=");
            urlBuffer.append(version);
        }

        webView.loadUrl(urlBuffer.toString());

        NetterMedicalApplication.getInstance().trackScreenView("Informations screen");

        views.getTextView(R.id.txt_title).setText(getString(R.string.informations));
        views.getImageView(R.id.iv_back).setImageResource(R.drawable.selector_btn_back_black);
        views.getTextView(R.id.txt_title).setTextColor(getResources().getColor(R.color.black));

        setActionBarColor(getResources().getColor(R.color.white));
        showActionBar();
    }



    @Override
    public void onBackPressed() {
        // Back first steps through pages visited inside the WebView; only when none remain does
        // the activity handle it.
        if(webView.canGoBack())
            webView.goBack();
        else  super.onBackPressed();
    }

    private void loadHelp() {

        // isTablet comes from BaseActivity and picks the tablet or phone help page under the app's
        // html assets.
        if (isTablet)
            webView.loadUrl(ASSET_PATH + "help/aide_ipad.html");
        else
            webView.loadUrl(ASSET_PATH + "help/aide_iphone.html");

        NetterMedicalApplication.getInstance().trackScreenView("Help screen");

        views.getTextView(R.id.txt_title).setText(getString(R.string.help));
        views.getImageView(R.id.iv_back).setImageResource(R.drawable.selector_btn_back_black);
        views.getTextView(R.id.txt_title).setTextColor(getResources().getColor(R.color.black));

        setActionBarColor(getResources().getColor(R.color.white));
        showActionBar();
    }


    /**
     * Sets no TASK_TYPE, so the page opens through the default branch with the action bar hidden.
     */
    public static void launch(BaseActivity activity, String url) {
        Intent i = new Intent(activity, WebViewActivity.class);
        i.putExtra(URL, url);
        activity.startActivity(i);

    }

    public static void launchHelp(BaseActivity activity) {
        Intent i = new Intent(activity, WebViewActivity.class);
        i.putExtra(TASK_TYPE, HELP_TASK);
        activity.startActivity(i);

    }

    public static void launchInfo(BaseActivity activity) {
        Intent i = new Intent(activity, WebViewActivity.class);
        i.putExtra(TASK_TYPE, INFO_TASK);
        activity.startActivity(i);

    }

    public static void launchAccount(BaseActivity activity) {
        Intent i = new Intent(activity, WebViewActivity.class);
        i.putExtra(TASK_TYPE, ACCOUNT_TASK);
        activity.startActivity(i);

    }

    @Override
    protected int getLayoutResId() {
        // This layout must contain R.id.webView, which linkUI looks up.
        return R.layout.webview_activity;
    }
}
