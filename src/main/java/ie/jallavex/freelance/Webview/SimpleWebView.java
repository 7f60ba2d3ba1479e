/*
 * A fragment that receives one URL through its arguments bundle and loads it into its WebView when
 * its view is created. Build it with newInstance, because onCreateView reads the url argument from
 * getArguments(). Keeping the URL in the arguments lets the fragment manager restore it along with
 * the fragment.
 */
package ie.jallavex.freelance.Webview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import ie.jallavex.freelance.R;

/**
 * Shows one web page, e.g. the privacy policy from Settings.
 */
public class SimpleWebView extends Fragment {

    private static final String URL = "url";

    @Bind(R.id.simple_web_view) WebView webView;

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
        // Binding has to happen before webView is used; until then the field is null.
        ButterKnife.bind(this, view);

        webView.loadUrl(getArguments().getString(URL));
        return view;
    }
}
