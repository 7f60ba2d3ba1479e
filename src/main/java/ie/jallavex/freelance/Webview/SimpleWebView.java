package ie.jallavex.freelance.Webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import ie.jallavex.freelance.R;

/**
 * Shows one web page, e.g. the privacy policy from Settings. Links open inside the same view.
 */
public class SimpleWebView extends Fragment {

    private static final String URL = "url";

    @Bind(R.id.simple_web_view) WebView webView;
    @Bind(R.id.simple_web_view_progress_bar) ProgressBar progressBar;

    public static SimpleWebView newInstance(String url) {
        SimpleWebView fragment = new SimpleWebView();
        Bundle args = new Bundle();
        args.putString(URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_web_view, container, false);
        ButterKnife.bind(this, view);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(getArguments().getString(URL));
        return view;
    }
}
