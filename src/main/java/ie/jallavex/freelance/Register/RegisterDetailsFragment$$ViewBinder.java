package ie.jallavex.freelance.Register;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import de.hdodenhof.circleimageview.CircleImageView;

import ie.jallavex.freelance.R;
import ie.jallavex.freelance.UI.AvenirButton;
import ie.jallavex.freelance.UI.AvenirTextView;

public class RegisterDetailsFragment$$ViewBinder<T extends ie.jallavex.freelance.Register.RegisterDetailsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the layout, and castView throws if the view
    // has another type. In both cases the message uses the field description given here.
    view = finder.findRequiredView(source, R.id.register_detail_title_text_view, "field 'titleEditText'");
    target.titleEditText = (AvenirTextView) finder.castView(view, R.id.register_detail_title_text_view, "field 'titleEditText'");
    view = finder.findRequiredView(source, R.id.register_detail_image_view, "field 'circleImageView'");
    target.circleImageView = (CircleImageView) finder.castView(view, R.id.register_detail_image_view, "field 'circleImageView'");
    view = finder.findRequiredView(source, R.id.register_detail_fab, "field 'floatingActionButton'");
    target.floatingActionButton = (FloatingActionButton) finder.castView(view, R.id.register_detail_fab, "field 'floatingActionButton'");
    view = finder.findRequiredView(source, R.id.register_detail_progress_bar, "field 'progressBar'");
    target.progressBar = (ProgressBar) finder.castView(view, R.id.register_detail_progress_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.register_detail_done_button, "field 'doneButton'");
    target.doneButton = (AvenirButton) finder.castView(view, R.id.register_detail_done_button, "field 'doneButton'");
    view = finder.findRequiredView(source, R.id.register_detail_name_edit_text, "field 'nameEditText'");
    target.nameEditText = (EditText) finder.castView(view, R.id.register_detail_name_edit_text, "field 'nameEditText'");
    view = finder.findRequiredView(source, R.id.register_detail_phone_edit_text, "field 'phoneEditText'");
    target.phoneEditText = (EditText) finder.castView(view, R.id.register_detail_phone_edit_text, "field 'phoneEditText'");
    view = finder.findRequiredView(source, R.id.register_detail_email_edit_text, "field 'emailEditText'");
    target.emailEditText = (EditText) finder.castView(view, R.id.register_detail_email_edit_text, "field 'emailEditText'");
    view = finder.findRequiredView(source, R.id.register_detail_password_edit_text, "field 'passwordEditText'");
    target.passwordEditText = (EditText) finder.castView(view, R.id.register_detail_password_edit_text, "field 'passwordEditText'");
    view = finder.findRequiredView(source, R.id.register_detail_save_progress_bar, "field 'saveProgressBar'");
    target.saveProgressBar = (ProgressBar) finder.castView(view, R.id.register_detail_save_progress_bar, "field 'saveProgressBar'");
  }

  /**
   * Nulls every bound field so the fragment holds no views after its view is destroyed. Any later
   * use of these fields finds null.
   */
  @Override
  public void unbind(T target) {
    target.titleEditText = null;
    target.circleImageView = null;
    target.floatingActionButton = null;
    target.progressBar = null;
    target.doneButton = null;
    target.nameEditText = null;
    target.phoneEditText = null;
    target.emailEditText = null;
    target.passwordEditText = null;
    target.saveProgressBar = null;
  }
}
