/*
 * Binds the tab screen's pager, toolbar, tab strip and floating action menu from the source view
 * into the target's fields, and clears the same four fields again when unbound.
 */
package ie.jallavex.freelance;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.github.clans.fab.FloatingActionMenu;

// Generated code from Butter Knife. Do not modify!
public class TabActivity$$ViewBinder<T extends ie.jallavex.freelance.TabActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is looked up by its layout id and cast to the target field's type; the quoted
    // field name is the label Butter Knife uses in its error if the view is missing or of the
    // wrong type.
    view = finder.findRequiredView(source, R.id.container, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.container, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tabs, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.fab, "field 'floatingActionMenu'");
    target.floatingActionMenu = finder.castView(view, R.id.fab, "field 'floatingActionMenu'");
  }

  @Override public void unbind(T target) {
    // Nulling the fields drops the target's references to the views so they can be released.
    target.mViewPager = null;
    target.toolbar = null;
    target.tabLayout = null;
    target.floatingActionMenu = null;
  }
}
