/*
 * Runs the sign-up form: it collects name, phone, email and password, lets the user pick a gallery
 * image that is uploaded to S3 as the profile photo, and submits everything to the register API. A
 * single RegisterUser gathers the data: the upload callback fills in its profilePhoto URL, and
 * savePressed copies the text fields into it just before sending. Two flags keep the steps in
 * order: uploading blocks picking another image and blocks saving, and saving blocks a second
 * request. A 201 reply stores the user and opens SelectSectorFragment on top.
 */
package ie.jallavex.freelance.Register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import ie.jallavex.freelance.App;
import ie.jallavex.freelance.Common.Alert;
import ie.jallavex.freelance.Common.S3Utils;
import ie.jallavex.freelance.LoginActivity;
import ie.jallavex.freelance.Profile.UpdateUserFragment;
import ie.jallavex.freelance.R;
import ie.jallavex.freelance.SDK.Managers.APIManager;
import ie.jallavex.freelance.SDK.Models.Requests.RegisterUser;
import ie.jallavex.freelance.SDK.Models.User;
import ie.jallavex.freelance.UI.AvenirButton;
import ie.jallavex.freelance.UI.AvenirTextView;
import ie.jallavex.freelance.UI.FontCache;

import java.io.File;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterDetailsFragment extends Fragment
{


    // the fragment initialization parameters
    private static final String ARG_EMAIL = "emailParam";
    /**
     * Bundle key for the one value this fragment saves itself, the profile photo URL.
     */
    private static final String PROFILE_PHOTO = "PHOTO";

    @Bind(R.id.register_detail_title_text_view)
    AvenirTextView titleTextView;

    @Bind(R.id.register_detail_image_view)
    CircleImageView circleImageView;

    @Bind(R.id.register_detail_fab)
    FloatingActionButton floatingActionButton;

    @Bind( R.id.register_detail_progress_bar )
    ProgressBar progressBar;

    @Bind(R.id.register_detail_done_button)
    AvenirButton doneButton;

    @Bind(R.id.register_detail_name_edit_text)
    EditText nameEditText;

    @Bind(R.id.register_detail_phone_edit_text)
    EditText phoneEditText;

    @Bind(R.id.register_detail_email_edit_text)
    EditText emailEditText;

    @Bind(R.id.register_detail_password_edit_text)
    EditText passwordEditText;

    @Bind(R.id.register_detail_save_progress_bar)
    ProgressBar saveProgressBar;

    /**
     * Created in onCreateView from S3Utils and used by beginUpload, so it is null until the view
     * exists.
     */
    private TransferUtility transferUtility;
    /**
     * Created lazily when the first progress animation ends, then reused so later animations can
     * cancel its pending icon reset.
     */
    private Handler handler;
    /**
     * True from the start of an upload until COMPLETED or onError. While true it blocks picking
     * another image and blocks saving.
     */
    private Boolean uploading = false;
    /**
     * True while the register request is in flight, so repeated taps or IME actions do not send a
     * second request.
     */
    private Boolean saving = false;
    /**
     * Starts with the email from the arguments, gains the photo URL after an upload and the text
     * fields on save. This object is what gets sent to the API.
     */
    private RegisterUser registerUser = new RegisterUser();

    /**
     * Matched in onActivityResult to recognise the image chooser's result.
     */
    final static int GALLERY_REQUEST_CODE = 411;

    /**
     * Checks if the app has permission to write to device storage
     * If the app does not has permission then the user will be prompted to grant permissions
     */
    private final static int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = { android.Manifest.permission.READ_EXTERNAL_STORAGE };

    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The prompt appears only when the checked permission is missing, so it repeats on each
        // view creation until the permission is granted.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    public RegisterDetailsFragment()
    {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param email Current Email
     * @return A new instance of fragment RegisterDetailsFragment.
     */
    public static RegisterDetailsFragment newInstance(String email)
    {
        // The email travels in the arguments Bundle so it survives the system recreating the
        // fragment through the empty constructor.
        RegisterDetailsFragment fragment = new RegisterDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            // Arguments are absent when the fragment is built with the bare constructor; in that
            // case the email stays unset.
            registerUser.email = getArguments().getString(ARG_EMAIL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {

        // Inflating through a cloned inflater with this theme wrapper applies UpdateUserStyle to
        // every view in the layout, whatever the host activity's theme is.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.UpdateUserStyle);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        View v = localInflater.inflate(R.layout.fragment_register_details, container, false);


        // Must run before any bound field is touched below, because it is what fills those fields
        // from the inflated view.
        ButterKnife.bind( this, v );

        titleTextView.setSubstring( "Welcome.", FontCache.FontType.HEAVY);

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The custom IME action id, or IME_NULL from an Enter key press, submits the form.
                // Returning true consumes the event; returning false lets default handling run.
                if (id == R.id.register_password_complete || id == EditorInfo.IME_NULL) {
                    savePressed();
                    return true;
                }
                return false;
            }
        });

        // Hidden until an upload starts. The max of 100 matches the percentage computed in
        // onProgressChanged.
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setMax( 100 );

        transferUtility = S3Utils.getTransferUtility( getActivity() );

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImageToUpload();
            }
        });

        // Both the FAB and the avatar open the same chooser.
        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImageToUpload();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePressed();
            }
        });

        //restore values
        if (savedInstanceState != null) {
            try {

                // A missing key yields null. A wrong type throws ClassCastException, which is
                // swallowed, so the photo simply stays unset.
                registerUser.profilePhoto = (String) savedInstanceState.getSerializable( PROFILE_PHOTO );

            } catch (Exception ignored) {}
        }

        // Runs after the restore so that a recovered photo URL is shown.
        setupFields();


        verifyStoragePermissions(getActivity());

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable( PROFILE_PHOTO, registerUser.profilePhoto);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and other request codes are ignored.
        if (requestCode == GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK ) {

            if (data != null) {
                try {
                    Uri uri = data.getData();

                    // A null path means no direct file is available. The content is then copied
                    // through the content resolver into a fixed cache file, overwritten on each
                    // such pick, and that copy is uploaded.
                    String filepath = S3Utils.getPath(uri);

                    if (filepath != null) {
                        beginUpload(filepath);
                    } else {

                        // The file isn't currently cached - need to create a local cache file

                        File file = new File(getActivity().getCacheDir(), "cacheFileAppeal.srl");

                        S3Utils.copyInputStreamToFile(getActivity().getContentResolver().openInputStream(uri), file);

                        // This goes straight to the File overload. The path branch above goes
                        // through the String overload instead, which calls saveBitmapToFile
                        // itself.
                        beginUpload(S3Utils.saveBitmapToFile(file));
                    }

                } catch (Exception e) {
                    // Any failure here, such as opening the stream, copying or re-encoding, is
                    // shown as a toast with the exception message.
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    private void setupFields() {

        // With profilePhoto null, Picasso just shows the placeholder, so a fresh form shows the
        // default image.
        Picasso.with(App.getContext())
                .load(registerUser.profilePhoto)
                .placeholder(R.drawable.register_image_placeholder)
                .into(circleImageView);

        // Fills the fields from registerUser. On a fresh form only the email is set, and setText
        // with null leaves the other fields empty.
        emailEditText.setText(registerUser.email);
        passwordEditText.setText(registerUser.password);
        phoneEditText.setText(registerUser.phone);
        nameEditText.setText(registerUser.name);

    }

    private void getImageToUpload() {

        // Ignored while an upload runs, so at most one upload is active at a time.
        if (!uploading) {

            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), GALLERY_REQUEST_CODE);

        }
    }

    private void savePressed() {

        // The checks run in order: a pending request silently drops the call, an active upload
        // gets a toast, and only then is the form validated.
        if (!saving) {
            if (uploading) {
                Toast.makeText(getActivity(), "Please wait for the image upload to complete", Toast.LENGTH_LONG).show();
            } else {

            if (validateData()) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(doneButton.getWindowToken(), 0);

                    // Fields are copied into registerUser only after validation passes, so a
                    // failed attempt leaves it unchanged.
                    registerUser.phone = phoneEditText.getText().toString();
                    registerUser.email = emailEditText.getText().toString();
                    registerUser.name = nameEditText.getText().toString();
                    registerUser.password = passwordEditText.getText().toString();

                    saving = true;
                    saveProgressBar.setVisibility(View.VISIBLE);

                    // The request runs asynchronously, and saving stays true until one of the two
                    // callbacks clears it.
                    Call< User > registerCall = APIManager.get().register( registerUser );
                    registerCall.enqueue(new Callback< User >() {
                        @Override
                        public void onResponse(Call< User > call, Response< User > response) {

                            saveProgressBar.setVisibility(View.GONE);
                            saving = false;

                            // Only status 201 with a body counts as success. A 200 or any error
                            // code goes to the alert path, whose retry action calls savePressed
                            // again and so validates the form again.
                            if ( response.code() == 201 && response.body() != null ) {

                                // Stores the returned user before moving to the next screen.
                                response.body().saveUser();

                                registerSuccess(response.body());

                            } else {

                                Alert.handleAPIError(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        savePressed();
                                    }
                                });
                            }


                        }

                        @Override
                        public void onFailure(Call<User> call, Throwable t) {
                            // Network or conversion failures get the same alert and retry action
                            // as a non-201 reply.
                            Alert.handleAPIError(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    savePressed();
                                }
                            });
                            saveProgressBar.setVisibility(View.GONE);
                            saving = false;
                        }
                    });
                }
            }
        }


    }

    /**
     * Runs every check instead of stopping at the first failure, so each bad field shows its own
     * error. focusView ends on the last failing field in the order password, email, name. Example:
     * with an empty email and a one-word name, the email gets its error but focus lands on the
     * name field. Phone is not checked.
     */
    private Boolean validateData() {

        View focusView = null;
        boolean cancel = false;

        String password = passwordEditText.getText().toString();
        String email = emailEditText.getText().toString();
        String name = nameEditText.getText().toString();

        if (TextUtils.isEmpty(password) || !LoginActivity.isPasswordValid(password))
        {
            passwordEditText.setError( getString(R.string.error_invalid_password) );
            focusView =  passwordEditText;
            cancel = true;
        }

        if ( TextUtils.isEmpty( email ) )
        {
            emailEditText.setError( getString( R.string.error_field_required ) );
            focusView = emailEditText;
            cancel = true;
        }
        else if ( !LoginActivity.isEmailValid( email ) )
        {
            emailEditText.setError( getString( R.string.error_invalid_email ) );
            focusView = emailEditText;
            cancel = true;
        }

        if (TextUtils.isEmpty(name)) {
            nameEditText.setError(getString(R.string.error_field_required));
            focusView = nameEditText;
            cancel = true;
        }

        // An empty name also fails this check, so its "required" error is replaced by this
        // message. Two words separated by a space pass; a single word fails.
        if (!name.contains(" ")) {
            nameEditText.setError("Please enter full name.");
            focusView = nameEditText;
            cancel = true;
        }



        // focusView is non-null whenever cancel is true, because every branch that sets cancel
        // also sets focusView.
        if (cancel)
        {
            // There was an error; don't attempt registration and focus the
            // form field with an error.
            focusView.requestFocus();
        }

        return !cancel;
    }

    /**
     * Adds the next screen over android.R.id.content without replacing this fragment. It is not
     * added to the back stack, and may be committed after the app went to the background.
     */
    private void registerSuccess(User user){

        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // The created user is handed to the next screen, which sits on top of this one.
        SelectSectorFragment selectSectorFragment = SelectSectorFragment.newInstance(user);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(android.R.id.content, selectSectorFragment);
        ft.commitAllowingStateLoss();

    }

    private void beginUpload(String filePath) {

        // This null check covers the String overload only; the File overload expects a non-null
        // file.
        if (filePath == null) {
            Toast.makeText(getActivity(), "Could not find the filepath of the selected file", Toast.LENGTH_LONG).show();
            return;
        }

        try {

            // The picked file is re-encoded through saveBitmapToFile, and the result is uploaded
            // instead of the original.
            File file = S3Utils.saveBitmapToFile(new File(filePath));
            beginUpload(file);

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    private void beginUpload(File file) {

        // The extension is the text after the last dot, so "IMG_1.jpg" gives "jpg". A name with no
        // dot yields the whole name as the extension.
        String[] filenameArray = file.getName().split("\\.");

        String extension = filenameArray[ filenameArray.length-1 ];

        // A random UUID gives every upload a distinct key, whatever the original file name.
        final String fileName = UUID.randomUUID().toString() + "." + extension;

        final TransferObserver observer = transferUtility.upload(
                "freelancefilm/userImages",
                fileName,
                file
        );

        // Progress is reset and the local file is shown at once, before the transfer finishes.
        progressBar.setProgress(0);
        progressBar.setVisibility( View.VISIBLE );
        Picasso.with( App.getContext() ).load( file ).into(circleImageView);

        // Set after the upload has started, and cleared only on COMPLETED in onStateChanged or in
        // onError.
        uploading = true;

        observer.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED is acted on. The URL is built from the observer's bucket and the
                // generated name, so profilePhoto stays unset until the transfer is done.
                if ( state == TransferState.COMPLETED ) {

                    registerUser.profilePhoto = "https://s3-eu-west-1.amazonaws.com/" + observer.getBucket() + "/" + fileName;

                    uploading = false;
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Example: 512 of 2048 bytes gives 0.25, which becomes 25 percent. A bytesTotal of
                // 0 makes the fraction NaN, or infinite if bytes were already sent, and the int
                // cast turns these into 0 or Integer.MAX_VALUE.
                float fractionDone = ((float) bytesCurrent / (float) bytesTotal);
                int percentDone = (int) (100.0 * fractionDone);

                // Animates the bar from its current value to the new percent over one second. Each
                // progress event starts a new animation.
                UpdateUserFragment.ProgressBarAnimation anim = new UpdateUserFragment.ProgressBarAnimation(progressBar, progressBar.getProgress(), percentDone, new UpdateUserFragment.ProgressBarAnimation.AnimationDidEnd() {
                    @Override
                    public void onAnimationEnd() {
                        floatingActionButton.setImageResource(R.drawable.ic_done);
                        floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(App.getContext(), R.color.blue)));
                        if (handler == null) {
                            handler = new Handler();
                        }

                        // Clearing earlier posts stops a stale reset from firing early. The blue
                        // done icon therefore lasts two full seconds after the latest animation
                        // ends, then turns back to the red add-photo icon.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(App.getContext(), R.color.red)));
                                floatingActionButton.setImageResource(R.drawable.ic_add_a_photo_white_36dp);
                            }
                        }, 2000);
                    }
                });
                anim.setDuration(1000);
                progressBar.startAnimation(anim);
            }

            @Override
            public void onError(int id, Exception ex) {
                // On failure the form returns to its state before the upload: the bar is hidden,
                // uploads are allowed again, and there is no photo URL. The avatar is reloaded
                // from the stored User's photo, using the generic placeholder.
                progressBar.setVisibility( View.INVISIBLE );
                uploading = false;
                Log.d("UPLOAD", ex.toString());
                registerUser.profilePhoto = null;
                Picasso.with(App.getContext()).load(User.getInstance().getProfilePhoto()).placeholder(R.drawable.image_placeholder).into(circleImageView);
                Toast.makeText(getActivity(), "Upload Failed, please try again", Toast.LENGTH_LONG).show();
            }

        });

    }
}
