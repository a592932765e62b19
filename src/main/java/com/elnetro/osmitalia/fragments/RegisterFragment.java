/*
 * Registration form that checks the input locally, asks the server whether the email is free, and
 * only then sends the registration stamped with today's date. validateUserForm fills the shared
 * user field that registrationRequest later sends, and a photo picked through camera or gallery
 * reaches it through newPhotoBitmap, set in onActivityResult. Each attempt disables the register
 * button, and a dismissed dialog or a network callback turns it back on. The host context is cast
 * to MainActivity for snackbars and the UI thread, so the fragment needs that host.
 */
package com.elnetro.osmitalia.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.activities.PDFViewerActivity;
import com.elnetro.osmitalia.graphics.CustomTextInputLayout;
import com.elnetro.osmitalia.models.User;
import com.elnetro.osmitalia.net.VolleyCallback;
import com.elnetro.osmitalia.utils.Util;
import com.elnetro.osmitalia.utils.VolleyRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment {

    @BindView(R.id.linear_root_registration)
    protected LinearLayout mLinearRoot;
    /**
     * The three consent boxes are stored on the user as 1 when checked and 0 otherwise, during
     * validateUserForm.
     */
    @BindView(R.id.check_3_1)
    protected CheckBox adempimenti;
    @BindView(R.id.check_3_2)
    protected CheckBox log;
    @BindView(R.id.check_3_3)
    protected CheckBox comunicazioni;
    @BindView(R.id.image_account_user_add_profile)
    protected CircleImageView mImageAddProfileImg;
    @BindView(R.id.text_input_layout_surname)
    protected CustomTextInputLayout mTxtSurname;
    @BindView(R.id.text_input_layout_conf_password)
    protected TextInputLayout mTxtConfermaPassword;
    /**
     * Must be checked before a registration is attempted; its text also carries the clickable span
     * that opens the privacy PDF.
     */
    @BindView(R.id.check_privacy_policy_register)
    protected CheckBox mPrivacyPolicy;
    @BindView(R.id.text_input_layout_company_role)
    protected TextInputLayout mTxtCompanyRole;
    @BindView(R.id.et_account_user_company_role)
    protected TextInputEditText mEtCompanyRole;
    @BindView(R.id.text_input_layout_password)
    protected TextInputLayout mTxtPassword;
    @BindView(R.id.et_account_user_password)
    protected TextInputEditText mEtPass;
    @BindView(R.id.et_account_user_name)
    protected TextInputEditText mEtName;
    @BindView(R.id.et_account_user_surname)
    protected TextInputEditText mEtSurname;
    @BindView(R.id.et_account_user_email)
    protected TextInputEditText mEtEmail;
    @BindView(R.id.et_account_user_telephone)
    protected TextInputEditText mEtTelephone;
    @BindView(R.id.et_account_user_company)
    protected TextInputEditText mEtCompany;
    @BindView(R.id.et_account_user_confirm_password)
    protected TextInputEditText mEtConfPass;
    @BindView(R.id.text_input_layout_name)
    protected TextInputLayout mTxtName;
    @BindView(R.id.text_input_layout_email)
    protected TextInputLayout mTxtEmail;
    @BindView(R.id.text_input_layout_telephone)
    protected TextInputLayout mTxtTelephone;
    @BindView(R.id.text_input_layout_company)
    protected TextInputLayout mTxtCompany;
    @BindView(R.id.btn_account_register)
    protected Button mBtnRegister;

    /**
     * Request code passed with the chooser and matched again in onActivityResult.
     */
    private static final int CAMERA_GALLERY_REQUEST = 1;
    /**
     * Permission request code handed to util.requestPermissions together with the camera and
     * storage permissions.
     */
    private static final int CAMERA_GALLERY_PERMISSION_CODE = 2;

    /**
     * MediaStore row inserted before the chooser opens, so the camera has a place to write. A
     * gallery pick replaces it with the picked image's Uri.
     */
    private Uri fileUri;
    /**
     * Rebuilt from the form on each validation and read by registrationRequest, so it always
     * reflects the last validated input.
     */
    private User user;
    private Context context;
    private AlertDialog dialog;

    private Util util;
    /**
     * Last decoded and rotated profile photo. It stays null when none was picked, and
     * validateUserForm copies it into the user.
     */
    private Bitmap newPhotoBitmap;
    private Handler handler = new Handler();

    /**
     * Opened in PDFViewerActivity when the privacy span is tapped and both storage permissions are
     * granted.
     */
    private String privacyLink = "https://portal.example/web/termini-privacy/3/privacy.pdf";

    /**
     * Both parameters are ignored, and the arguments bundle stays empty.
     */
    public static RegisterFragment newInstance(String param1, String param2) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public RegisterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so context is already set when Util is built here.
        util = new Util(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_register, container, false);
        ButterKnife.bind(this, v);

        //CLICK ON ADD PROFILE IMAGE
        mImageAddProfileImg.setOnClickListener(view -> {
            List<String> permissionsNeeded = new ArrayList<>();
            permissionsNeeded.add(Manifest.permission.CAMERA);
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            // Opens the chooser at once only when util.requestPermissions returns true. Otherwise
            // nothing opens from this click.
            if (util.requestPermissions(permissionsNeeded, CAMERA_GALLERY_PERMISSION_CODE, this)) {
                startCombinedIntent();
            }
        });
        //INPUT FILTER TO AVOID EMOJIS
        InputFilter emojiFilter = (source, start, end, dest, dstart, dend) -> {
            // Rejects the whole inserted chunk if any char is a UTF-16 surrogate. Characters
            // outside the Basic Multilingual Plane, such as most emoji, arrive as surrogate pairs,
            // so returning an empty string drops them, while returning null keeps the input
            // unchanged.
            for (int index = start; index < end; index++) {
                int type = Character.getType(source.charAt(index));
                if (type == Character.SURROGATE) {
                    return "";
                }
            }
            return null;
        };
        //APPLY EMOJI FILTER
        mEtEmail.setFilters(new InputFilter[]{emojiFilter});
        mEtName.setFilters(new InputFilter[]{emojiFilter});
        mEtSurname.setFilters(new InputFilter[]{emojiFilter});
        mEtPass.setFilters(new InputFilter[]{emojiFilter});
        mEtConfPass.setFilters(new InputFilter[]{emojiFilter});
        mEtCompany.setFilters(new InputFilter[]{emojiFilter});
        mEtCompanyRole.setFilters(new InputFilter[]{emojiFilter});
        //CLICK ON REGISTER BTN
        mBtnRegister.setOnClickListener(view -> {
            // Order of checks: privacy consent, then connectivity, then local validation, then the
            // server email check. Each failure shows a message and stops there.
            if (mPrivacyPolicy.isChecked()) {
                if (OSMItaliaApplication.isOnline(context)) {
                    // Disabled before validation so repeated taps cannot start overlapping
                    // requests. Either the error dialog's dismiss listener or a network callback
                    // turns it back on.
                    mBtnRegister.setEnabled(false);
                    // validateUserForm returns true when at least one field failed, so this branch
                    // shows the error dialog and the else branch proceeds.
                    if (validateUserForm()) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(true);
                        builder.setMessage(R.string.form_validation_msg);
                        builder.setOnDismissListener(dialogInterface -> mBtnRegister.setEnabled(true));
                        builder.show();
                    } else {
                        // The email is trimmed the same way validateUserForm does, so the server
                        // checks the value that will be registered.
                        checkEmailDuplicate(mEtEmail.getText().toString().trim());
                    }
                } else {
                    Snackbar.make(((MainActivity) context).viewPager, R.string.noInternet, Snackbar.LENGTH_SHORT).show();
                }
            } else {
                Snackbar.make(((MainActivity) context).viewPager, R.string.accept_privacy_first, Snackbar.LENGTH_SHORT).show();
            }
        });

        //SET LINK PRIVACY POLICY TO ACCEPT PRIVACY TEXT
        String longText = getString(R.string.accept_privacy_policy);
        // The clickable span runs from the first 'P' through the last 'y' of the resource text.
        // end + 1 below makes the last 'y' part of the span, because span ends are exclusive.
        int start = longText.indexOf("P");
        int end = longText.lastIndexOf("y");
        // LinkMovementMethod is required for a ClickableSpan inside the checkbox text to receive
        // taps.
        mPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        mPrivacyPolicy.setText(longText, TextView.BufferType.SPANNABLE);
        // Setting the text with BufferType.SPANNABLE makes getText return a Spannable, which
        // allows the cast and setSpan.
        Spannable str = (Spannable) mPrivacyPolicy.getText();
        str.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View view) {
                if (OSMItaliaApplication.isOnline(context)) {
                    // Both storage permissions must already be granted before the PDF opens.
                    // Otherwise a snackbar action asks MainActivity to request them.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        openPDF(privacyLink);
                    } else {
                        Snackbar.make(((MainActivity) context).bossLayout, R.string.noStoragePermission, Snackbar.LENGTH_LONG)
                                .setAction("CONSENTI", view1 -> ((MainActivity) context).requestPermission()).show();
                    }
                } else {
                    Snackbar.make(((MainActivity) context).viewPager, getString(R.string.noInternet), Snackbar.LENGTH_LONG).show();
                }

            }
        }, start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return v;
    }

    /**
     * Hands the link to PDFViewerActivity under the "urlpdf" extra. That activity does the loading
     * and display.
     */
    private void openPDF(String link) {
        Intent i = new Intent(context, PDFViewerActivity.class);
        i.putExtra("urlpdf", link);
        startActivity(i);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void startCombinedIntent() {
        // Inserting a row with a title and description reserves a content Uri in external images
        // before the camera runs.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Immagine");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Profilo");
        fileUri = context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        final Intent cameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to fileUri instead of returning it in
        // the result Intent.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        final Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");

        // The gallery pick is the chooser's main intent, and the camera is added as an extra
        // initial choice, so one dialog offers both sources.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.select_app));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});

        startActivityForResult(chooserIntent, CAMERA_GALLERY_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CAMERA_GALLERY_REQUEST && resultCode == Activity.RESULT_OK) {
            // A gallery pick returns its Uri in data. A camera capture written to EXTRA_OUTPUT
            // usually does not, so fileUri then keeps the Uri inserted in startCombinedIntent.
            if (data != null && data.getData() != null) {
                fileUri = data.getData();
            }
            if (fileUri != null) {
                InputStream inputStream;

                try {
                    inputStream = context.getContentResolver().openInputStream(fileUri);
                    // The stream is closed right after decoding, because the bitmap no longer
                    // needs it.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    if (bitmap != null) {
                        // util.modifyOrientation receives the source Uri as well as the bitmap. A
                        // null result is reported as a general error.
                        bitmap = util.modifyOrientation(bitmap, fileUri);
                        if (bitmap != null) {
                            newPhotoBitmap = bitmap;
                            // Posting to the view applies the new image on its UI thread queue.
                            mImageAddProfileImg.post(() -> mImageAddProfileImg.setImageBitmap(newPhotoBitmap));
                        } else {
                            Snackbar.make(((MainActivity) context).viewPager, R.string.general_error, Snackbar.LENGTH_LONG).show();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Snackbar.make(((MainActivity) context).viewPager, R.string.general_error, Snackbar.LENGTH_LONG).show();
                }
            } else {
                Snackbar.make(((MainActivity) context).viewPager, R.string.general_error, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Copies the trimmed form into a new user and marks each invalid field on its layout while
     * clearing the error on valid ones. It returns true when the failure count is above zero.
     * Every check runs, so all errors show at once.
     */
    private boolean validateUserForm() {

        user = new User();

        user.setName(mEtName.getText().toString().trim());
        user.setSurname(mEtSurname.getText().toString().trim());
        user.setPhone(mEtTelephone.getText().toString().trim());
        user.setEmail(mEtEmail.getText().toString().trim());
        user.setPassword(mEtPass.getText().toString().trim());
        user.setCompany(mEtCompany.getText().toString().trim());
        user.setCompany_role(mEtCompanyRole.getText().toString().trim());
        user.setUserPhotoBitmap(newPhotoBitmap);
        // Counts failed checks. A field can add at most one, except that an empty password can
        // also add one for the mismatch with a non-empty confirmation.
        int fields = 0;

        if (user.getName().length() == 0) {
            mTxtName.setError(getString(R.string.this_field_obb));
            fields++;
        } else {
            mTxtName.setError(null);
        }

        if (user.getSurname().length() == 0) {
            mTxtSurname.setError(getString(R.string.this_field_obb));
            fields++;
        } else {
            mTxtSurname.setError(null);
        }

        if (user.getEmail().length() == 0) {
            mTxtEmail.setError(getString(R.string.this_field_obb));
            fields++;
        } else if (Util.isEmailValid(user.getEmail())) {
            mTxtEmail.setError(null);
        } else {
            mTxtEmail.setError(getString(R.string.email_invalid));
            fields++;
        }

        String confPass = mEtConfPass.getText().toString().trim();

        if (user.getPassword().length() == 0) {
            mTxtPassword.setError(getString(R.string.this_field_obb));
            fields++;
        } else {
            mTxtPassword.setError(null);
        }

        // Both values are trimmed before comparison, so "abc " and "abc" match. Two empty values
        // also match here, while the empty password is already counted above.
        if (!user.getPassword().equals(confPass)) {
            mTxtConfermaPassword.setError(getString(R.string.password_dont_match));
            fields++;
        } else {
            mTxtConfermaPassword.setError(null);
        }

        //CONTROLLO NUMERO
        if (user.getPhone().length() == 0) {
            mTxtTelephone.setError(getString(R.string.this_field_obb));
            fields++;
        } else if (user.getPhone().length() > 0 && user.getPhone().length() < 9) {
            mTxtTelephone.setError(getString(R.string.wrong_number));
            fields++;
        } else {
            mTxtTelephone.setError(null);
        }
        //CONSENSI PRIVACY
        user.setAdempimenti(adempimenti.isChecked() ? 1 : 0);
        user.setLog(log.isChecked() ? 1 : 0);
        user.setComunicazioni(comunicazioni.isChecked() ? 1 : 0);

        return fields > 0;
    }

    /**
     * Returns true as soon as any of the seven trimmed text fields is non-empty. The confirmation
     * field and the photo are not considered.
     */
    public boolean checkCompiledFields() {
        return mEtName.getText().toString().trim().length() != 0
                || mEtSurname.getText().toString().trim().length() != 0
                || mEtTelephone.getText().toString().trim().length() != 0
                || mEtEmail.getText().toString().trim().length() != 0
                || mEtPass.getText().toString().trim().length() != 0
                || mEtCompany.getText().toString().trim().length() != 0
                || mEtCompanyRole.getText().toString().trim().length() != 0;
    }

    /**
     * Shows the wait label and hides the keyboard, then sends the user built by the last
     * validateUserForm call with the given date. The callbacks always restore the button, but only
     * while the fragment is still added.
     */
    private void registrationRequest(String registrationDate) {
        mBtnRegister.setText(R.string.wait);

        Util.hideSoftKeyboard((AppCompatActivity) context);
        VolleyRequest.performRegistration(context, user, registrationDate, new VolleyCallback() {

            @Override
            public void onSuccessResponse(JSONObject response) {
                if (isAdded()) {
                    try {
                        // The registration dialog appears only when "success" is true. A false
                        // value without a "user" object shows a general error.
                        if (response.has("success")) {
                            if (response.getBoolean("success")) {
                                showRegistrationComplete();
                            } else {
                                if (response.has("user")) {
                                    JSONObject userObj = response.getJSONObject("user");
                                    if (userObj.has("email")) {
                                    }
                                } else {
                                    Snackbar.make(((MainActivity) context).viewPager, R.string.general_error, Snackbar.LENGTH_LONG).show();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Snackbar.make(((MainActivity) context).viewPager, R.string.general_error, Snackbar.LENGTH_LONG).show();
                    }
                    //ALWAYS
                    mBtnRegister.post(() -> {
                        mBtnRegister.setText(R.string.register);
                        mBtnRegister.setEnabled(true);
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The isAdded guard skips all UI work if the fragment was detached while the
                // request was in flight.
                if (isAdded()) {
                    Snackbar.make(((MainActivity) context).viewPager, R.string.general_error, Snackbar.LENGTH_LONG).show();
                    //ALWAYS
                    mBtnRegister.post(() -> {
                        mBtnRegister.setText(R.string.register);
                        mBtnRegister.setEnabled(true);
                    });
                }
            }
        });
    }


    /**
     * Asks the server about the email before registering. A "success" of true means the email is
     * free and leads straight to registrationRequest.
     */
    private void checkEmailDuplicate(String email) {
        VolleyRequest.checkEmail(context, email, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                if (isAdded() && getActivity() != null) {
                    try {
                        if (response.has("success")) {
                            if (response.getBoolean("success")) {
                                //INVIA LA RICHIESTA PER LA REGISTRAZIONE
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                Calendar calendar = Calendar.getInstance();
                                String strDate = simpleDateFormat.format(calendar.getTime());

                                registrationRequest(strDate);
                            } else {
                                //EMAIL DOPPIA
                                mTxtEmail.setError(getString(R.string.email_already_registered));
                                mBtnRegister.post(() -> {
                                    mBtnRegister.setText(R.string.register);
                                    mBtnRegister.setEnabled(true);

                                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setCancelable(true);
                                    builder.setMessage(R.string.form_validation_msg);
                                    builder.setOnDismissListener(dialogInterface -> mBtnRegister.setEnabled(true));
                                    builder.show();
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(context, R.string.general_error, Toast.LENGTH_LONG).show();
                    // Only re-enables the button and leaves the label unchanged, since this path
                    // never set the wait text.
                    mBtnRegister.post(() -> mBtnRegister.setEnabled(true));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) context).mSearchBackImg.setVisibility(View.VISIBLE);
        if (!OSMItaliaApplication.isOnline(context)) {
            // Dims the button to 0.35 alpha while offline and restores full alpha once online. The
            // exact float comparisons only ever see these two values set here. The button stays
            // clickable, and the click handler checks connectivity itself.
            if (mBtnRegister.getAlpha() == 1f) {
                mBtnRegister.setAlpha(0.35f);
            }
        } else {
            if (mBtnRegister.getAlpha() == 0.35f) {
                mBtnRegister.setAlpha(1f);
            }
        }
    }

    private void showRegistrationComplete() {
        // Any dialog held in the field is dismissed first, so only the completion dialog stays on
        // screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        ((MainActivity) context).runOnUiThread(() -> {
            Dialog d = new Dialog(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            View v = ((MainActivity) context).getLayoutInflater().inflate(R.layout.registration_complete_layout, null);

            ImageView closeImg = v.findViewById(R.id.image_complete_close);
            closeImg.setOnClickListener(view -> {
                // Pops the parent container's back stack only when the parent is a
                // UserDataFragmentContainer. The dialog is dismissed either way.
                if (getParentFragment() instanceof UserDataFragmentContainer) {
                    ((UserDataFragmentContainer) getParentFragment()).fragmentManager.popBackStack();
                }
                d.dismiss();
            });

            Button closeBtn = v.findViewById(R.id.btn_complete_close);
            closeBtn.setOnClickListener(view -> {
                // Same behavior as the close image: pop the container's back stack when possible,
                // then dismiss.
                if (getParentFragment() instanceof UserDataFragmentContainer) {
                    ((UserDataFragmentContainer) getParentFragment()).fragmentManager.popBackStack();
                }
                d.dismiss();
            });

            d.setContentView(v);
            d.show();
        });
    }
}
