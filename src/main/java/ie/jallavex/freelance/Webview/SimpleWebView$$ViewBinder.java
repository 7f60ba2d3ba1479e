/*
 * Fills the fragment's webView field: bind finds the required view by its id in the inflated
 * layout and casts it to WebView. unbind sets the field back to null, so the fragment does not
 * keep a destroyed view.
 */
package ie.jallavex.freelance.Webview;

import android.view.View;

import butterknife.ButterKnife;

import ie.jallavex.freelance.R;

/**
 * Binds each annotated SimpleWebView field to its view in fragment_simple_web_view by id.
 */
public class SimpleWebView$$ViewBinder<T extends ie.jallavex.freelance.Webview.SimpleWebView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.simple_web_view, "field 'webView'");
    target.webView = finder.castView(view, R.id.simple_web_view, "field 'webView'");
  }

  @Override public void unbind(T target) {
    target.webView = null;
  }
}
