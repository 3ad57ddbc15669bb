/*
 * Shows a guide column's page in a WebView, titled by the name extra. The id extra, parsed as an
 * int, picks the source: 3 loads the bundled jcxx.html asset directly, and any other id starts a
 * TimeRunnable whose reply to mHandler carries text that into() splices into the tims.html
 * template. Tapping the error view repeats the same load.
 */
package com.calvivio.hospital;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.calbedor.tools.FileUtility;
import com.calbedor.tools.StringUtility;
import com.calvivio.hospital.thread.TimeRunnable;

import java.io.UnsupportedEncodingException;

public class TimesActivity extends BaseActivity {
    WebView txtdesc;
    TimeRunnable ti;
    LinearLayout mOriginal_loadingbar, mLoadingError;
    private String html;
    String con = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.times);
        initCommonCtrl(true);
        Intent inte = getIntent();
        // Parsed with Integer.parseInt on every load, so a missing or non-numeric id throws
        // NumberFormatException.
        final String id = inte.getStringExtra("id");
        String name = inte.getStringExtra("name");
        mTop_main_text.setText(name);

        mOriginal_loadingbar = (LinearLayout) findViewById(R.id.original_loadingbar);
        mLoadingError = (LinearLayout) findViewById(R.id.original_netease_bg);

        mLoadingError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getChapterData(Integer.parseInt(id));
            }
        });

        getChapterData(Integer.parseInt(id));

    }

    /**
     * Description: <加载内容><br>
     */
    public void getChapterData(int id) {
        showProgress();
        // Example: id 4 stops any earlier TimeRunnable and starts a new one. Id 3 never starts a
        // runnable and dismisses the progress at once.
        if (id != 3) {
            if (ti != null)
                ti.stop();
            ti = new TimeRunnable(this, id, mHandler);
            new Thread(ti).start();
        } else {
            try {
                dismissProgress();
                html = StringUtility.getString(
                        FileUtility.getAssetsFileStream(this, "jcxx.html"),
                        "utf-8");
                txtdesc = (WebView) findViewById(R.id.w_tim);
                // Using the asset path as the base URL lets relative links and images in the page
                // resolve inside the assets folder.
                txtdesc.loadDataWithBaseURL("file:///android_asset/jcxx.html",
                        html, "text/html", "utf-8", "");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
    public void into(){
        try {
            html = StringUtility.getString(
                    FileUtility.getAssetsFileStream(this, "tims.html"),
                    "utf-8");
            // Every {con} placeholder in the template is replaced with the text received from
            // TimeRunnable.
            String htmlstr = html.replace("{con}",
                    con);
            txtdesc = (WebView) findViewById(R.id.w_tim);
            txtdesc.loadDataWithBaseURL("file:///android_asset/tims.html",
                    htmlstr, "text/html", "utf-8", "");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 0 updates the page and hides the progress.
            if (msg.what == 0) {
                con = (String) msg.obj;
                into();
                dismissProgress();
            }
        }
    };
}
