package flyme.support.v7.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/** Stands in for the maker's UI library: a screen that shows one web page under a title. */
public class WebViewActivity extends AppCompatActivity {
    private static final String TITLE = "title";
    private static final String URL = "url";

    public static void a(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class).putExtra(TITLE, title).putExtra(URL, url);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(TITLE));
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(URL));
    }
}
