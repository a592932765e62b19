/*
 * Loads the user profile stored in Preferences into editable fields, lets the user pick a new
 * profile photo and sends the edits to the server. onCreateView parses userIniziale, fills the
 * form and wires the handlers. The photo path runs from the image click through
 * startCombinedIntent to onActivityResult, which leaves the picture in newPhotoBitmap. The save
 * button calls validateUserForm, which rebuilds the user field from the form; only when no error
 * is found does editProfile send that object, and on success it writes the result back to
 * Preferences. Casts of mContext assume the host activity is MainActivity.
 */
package com.elnetro.osmitalia.fragments;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.elnetro.osmitalia.utils.Preferences;
import com.elnetro.osmitalia.utils.Util;
import com.elnetro.osmitalia.utils.VolleyRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPersonalInfoFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; the network callbacks check isAdded before using
     * it.
     */
    private Context mContext;
    @BindView(R.id.image_account_user_add_profile_edit)
    protected CircleImageView mImageAddProfileImg;
    @BindView(R.id.et_account_user_name_edit)
    protected TextInputEditText mEtName;
    @BindView(R.id.et_account_user_surname_edit)
    protected TextInputEditText mEtSurname;
    @BindView(R.id.et_account_user_telephone_edit)
    protected TextInputEditText mEtTelephone;
    @BindView(R.id.et_account_user_company_edit)
    protected TextInputEditText mEtCompany;
    @BindView(R.id.et_account_user_company_role_edit)
    protected TextInputEditText mEtCompanyRole;
    @BindView(R.id.btn_account_edit_info)
    protected Button mBtnConfirmEdit;
    @BindView(R.id.text_input_layout_name_edit)
    protected TextInputLayout mTxtName;
    @BindView(R.id.text_input_layout_surname_edit)
    protected CustomTextInputLayout mTxtSurname;
    @BindView(R.id.text_input_layout_telephone_edit)
    protected TextInputLayout mTxtTelephone;
    @BindView(R.id.layout_go_back_edit_personal_data)
    protected RelativeLayout mRelativeGoBack;
    @BindView(R.id.check_privacy_policy)
    protected CheckBox mPrivacyPolicy;
    /**
     * The three extra consent boxes map to the adempimenti, log and comunicazioni flags, which are
     * stored as 1 for checked and 0 otherwise.
     */
    @BindView(R.id.check_3_1)
    protected CheckBox adempimenti;
    @BindView(R.id.check_3_2)
    protected CheckBox log;
    @BindView(R.id.check_3_3)
    protected CheckBox comunicazioni;
    /**
     * Address of the privacy PDF, passed to PDFViewerActivity when the span in the privacy
     * checkbox text is tapped.
     */
    final private String privacyLink = "https://portal.example/web/termini-privacy/3/privacy.pdf";
    /**
     * Picture chosen in onActivityResult after orientation handling; it stays null until a photo
     * is picked and is sent as the user's photo bitmap on save.
     */
    private Bitmap newPhotoBitmap;
    private static final int CAMERA_GALLERY_PERMISSION_CODE = 2;
    private static final int CAMERA_GALLERY_REQUEST = 1;
    /**
     * userIniziale is the stored profile read at view creation and updated in place after a
     * successful save; user is rebuilt from the form on each validation and is the object
     * editProfile sends.
     */
    private User user, userIniziale;
    private Gson gson = new Gson();
    private Util util;
    public static EditPersonalInfoFragment newInstance(String param1, String param2) {
        EditPersonalInfoFragment fragment = new EditPersonalInfoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_personal_info, container, false);
        // Binding has to come before every listener and setText below, because it fills all the
        // @BindView fields.
        ButterKnife.bind(this,view);
        util = new Util(mContext);
        InputFilter filter;
        // Gson maps the JSON string kept by Preferences to a User, and the form below is filled
        // from it.
        userIniziale = gson.fromJson(Preferences.getUserData(mContext), User.class);

        // Checking a consent box disables it, so once checked it cannot be unchecked from the UI.
        // These listeners are registered before setChecked below, so boxes already accepted in the
        // stored profile load disabled.
        mPrivacyPolicy.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) mPrivacyPolicy.setEnabled(true);
            else mPrivacyPolicy.setEnabled(false);
        });

        adempimenti.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) adempimenti.setEnabled(true);
            else adempimenti.setEnabled(false);
        });

        log.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) log.setEnabled(true);
            else log.setEnabled(false);
        });
        comunicazioni.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) comunicazioni.setEnabled(true);
            else comunicazioni.setEnabled(false);
        });

        // Rejects input containing surrogate characters (e.g. emoji)
        filter = (source, start, end, dest, dstart, dend) -> {
            // Returning an empty string drops the whole inserted range if any char in it is a
            // surrogate half, so a pasted word followed by an emoji is rejected entirely.
            // Returning null keeps the input unchanged.
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE) {
                    return "";
                }
            }
            return null;
        };
        // The telephone field is left without this filter.
        mEtName.setFilters(new InputFilter[] { filter });
        mEtSurname.setFilters(new InputFilter[] { filter });
        mEtCompany.setFilters(new InputFilter[] { filter });
        mEtCompanyRole.setFilters(new InputFilter[] { filter });

        mEtName.setText(userIniziale.getName());
        mEtSurname.setText((userIniziale.getSurname()));
        mEtTelephone.setText(userIniziale.getPhone());
        mEtCompany.setText(userIniziale.getCompany());
        mEtCompanyRole.setText(userIniziale.getCompany_role());
        // Only a flag equal to 1 counts as accepted; any other value leaves the box unchecked.
        mPrivacyPolicy.setChecked(userIniziale.getPrivacy() == 1);
        adempimenti.setChecked(userIniziale.getAdempimenti() == 1);
        log.setChecked(userIniziale.getLog() == 1);
        comunicazioni.setChecked(userIniziale.getComunicazioni() == 1);

        mImageAddProfileImg.setOnClickListener(view1 -> {
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            // The chooser opens here only when util.requestPermissions returns true.
            if(util.requestPermissions(permissions,CAMERA_GALLERY_PERMISSION_CODE,this))
                startCombinedIntent();
        });

        mBtnConfirmEdit.setOnClickListener(view1 -> {
            // When offline, the button stays enabled and only a snackbar is shown.
            if (OSMItaliaApplication.isOnline(mContext)) {
                // Disabling the button before validation blocks repeated taps. It is enabled again
                // when the error dialog is dismissed or when editProfile's request completes.
                mBtnConfirmEdit.setEnabled(false);
                // validateUserForm returns true when at least one field fails, so the dialog
                // branch is the error case and editProfile runs only for a valid form.
                if(validateUserForm()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setCancelable(true);
                    builder.setMessage(R.string.form_validation_msg);
                    builder.setOnDismissListener(dialogInterface -> mBtnConfirmEdit.setEnabled(true));
                    builder.show();
                } else editProfile();
            } else {
            Snackbar.make(((MainActivity) mContext).viewPager, R.string.noInternet, Snackbar.LENGTH_SHORT).show();
        }
        });

        mRelativeGoBack.setOnClickListener(v -> {
            Fragment parentFragment = getParentFragment();
            // Back navigation pops the back stack of the parent UserDataFragmentContainer's
            // fragmentManager; with any other parent the click does nothing.
            if (parentFragment instanceof UserDataFragmentContainer) {
                ((UserDataFragmentContainer) parentFragment).fragmentManager.popBackStack();
            }
        });

        // The clickable range runs from the first 'P' to the last 'y' of the resource text. For 'I
        // accept the Privacy Policy' these are 13 and 26, and the exclusive end of 27 covers
        // 'Privacy Policy'. The resource must contain both letters in that order for the indices
        // to be valid.
        String acceptPrivacy = getString(R.string.accept_privacy_policy);
        int privacyFirst = acceptPrivacy.indexOf("P");
        int privacyLast = acceptPrivacy.lastIndexOf("y");

        // LinkMovementMethod routes taps on the text to the ClickableSpan. Setting the text as
        // SPANNABLE makes getText return the Spannable that the cast below relies on.
        mPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        mPrivacyPolicy.setText(acceptPrivacy, TextView.BufferType.SPANNABLE);
        Spannable privacySpan = (Spannable) mPrivacyPolicy.getText();
        ClickableSpan clickLayoutPrivacy = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                if (OSMItaliaApplication.isOnline(mContext)) {
                    // Opening the PDF needs a connection and both storage permissions; without the
                    // permissions, a snackbar offers MainActivity.requestPermission instead.
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        openPDF(privacyLink);
                    } else {
                        Snackbar.make(((MainActivity) mContext).bossLayout, R.string.noStoragePermission, Snackbar.LENGTH_LONG).setAction("CONSENTI", view11 -> ((MainActivity) mContext).requestPermission()).show();
                    }
                } else
                    Snackbar.make(((MainActivity) mContext).viewPager, getString(R.string.noInternet), Snackbar.LENGTH_LONG).show();
            }
        };
        privacySpan.setSpan(clickLayoutPrivacy, privacyFirst, privacyLast + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return view;
    }

    /**
     * Passes the address to PDFViewerActivity under the 'urlpdf' extra.
     */
    private void openPDF(String link) {
        Intent intent = new Intent(mContext, PDFViewerActivity.class);
        intent.putExtra("urlpdf", link);
        startActivity(intent);
    }

    // Offers a chooser between the gallery and the camera, which writes to a new MediaStore entry
    private void startCombinedIntent() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Immagine");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Profilo");
        // The empty MediaStore row is created before capture so the camera has a target uri. It
        // stays in fileUri until onActivityResult reads the picture back from it.
        fileUri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.select_app));
        // The camera intent is added as an extra initial choice beside the apps that handle the
        // gallery pick.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        startActivityForResult(chooserIntent, CAMERA_GALLERY_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled results are ignored, so the current photo stays
        // unchanged.
        if (requestCode == CAMERA_GALLERY_REQUEST) {
            if (resultCode == RESULT_OK) {
                // A gallery pick returns its uri in data. The pre-inserted camera uri survives
                // when data holds none.
                if(data!=null && data.getData()!=null) {fileUri = data.getData();}
                if(fileUri!=null) {
                    try {
                        // The stream is decoded fully and closed before orientation handling. Data
                        // that does not decode gives a null bitmap, and then nothing changes and
                        // no message is shown.
                        InputStream inputStream = mContext.getContentResolver().openInputStream(fileUri);
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        if (bitmap != null) {
                            // util.modifyOrientation receives the uri as well as the bitmap; a
                            // null result is reported as a general error.
                            Bitmap modifiedBitmap = util.modifyOrientation(bitmap, fileUri);
                            if (modifiedBitmap != null) {
                                newPhotoBitmap = modifiedBitmap;
                                // Posting queues the image update on the view's UI thread.
                                mImageAddProfileImg.post(() -> mImageAddProfileImg.setImageBitmap(newPhotoBitmap));
                            } else {
                                Snackbar.make(((MainActivity) mContext).viewPager, R.string.general_error, Snackbar.LENGTH_LONG).show();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Snackbar.make(((MainActivity) mContext).viewPager, R.string.general_error, Snackbar.LENGTH_LONG).show();
                    }
                }else{
                    Snackbar.make(((MainActivity) mContext).viewPager, R.string.general_error, Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * Shared by startCombinedIntent and onActivityResult: it is set to the camera target before
     * launch and replaced by the gallery uri when one comes back.
     */
    private Uri fileUri;

    private boolean validateUserForm(){
        // A fresh User goes into the user field each time; editProfile reads this object, so
        // validation has to run before every save.
        user = new User();
        int errorCounter=0;
        if(mEtName.getText()!=null)
            user.setName(mEtName.getText().toString().trim());
        if(mEtSurname.getText()!=null)
            user.setSurname(mEtSurname.getText().toString().trim());
        if(mEtTelephone.getText()!=null)
            user.setPhone(mEtTelephone.getText().toString().trim());
        // The email cannot be edited on this screen, so the stored one is carried over.
        user.setEmail(userIniziale.getEmail());
        if(mEtCompany.getText()!=null)
            user.setCompany(mEtCompany.getText().toString().trim());
        if(mEtCompanyRole.getText()!=null)
            user.setCompany_role(mEtCompanyRole.getText().toString().trim());
        // This is null when no new photo was chosen.
        user.setUserPhotoBitmap(newPhotoBitmap);
        if(user.getName().length()==0){
            mTxtName.setError(getString(R.string.this_field_obb));
            errorCounter++;
        } else mTxtName.setError(null);
        if(user.getSurname().length()==0){
            mTxtSurname.setError(getString(R.string.this_field_obb));
            errorCounter++;
        } else mTxtSurname.setError(null);
        // An empty phone gives the required-field error, and 1 to 8 characters give wrong_number:
        // '12345678' fails and '123456789' passes. Only the length is checked.
        if(user.getPhone().length()==0){
            mTxtTelephone.setError(getString(R.string.this_field_obb));
            errorCounter++;
        } else {
            if (user.getPhone().length() > 0 && user.getPhone().length() < 9){
                mTxtTelephone.setError(getString(R.string.wrong_number));
                errorCounter++;
            } else mTxtTelephone.setError(null);
        }
        // The consent flags are copied even when other fields fail, so user reflects the whole
        // form.
        user.setPrivacy(mPrivacyPolicy.isChecked() ? 1 : 0);
        user.setAdempimenti(adempimenti.isChecked() ? 1 : 0);
        user.setLog(log.isChecked() ? 1 : 0);
        user.setComunicazioni(comunicazioni.isChecked() ? 1 : 0);
        // True means at least one error was counted.
        return errorCounter > 0;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The stored context serves the views, Preferences and the MainActivity casts throughout
        // this class.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mContext = null;
    }

    /**
     * Each time the fragment resumes, MainActivity's search back image is hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) mContext).mSearchBackImg.setVisibility(View.GONE);
    }

    private void editProfile(){
        mBtnConfirmEdit.setText(R.string.wait);
        // Hiding the keyboard needs the context to be an AppCompatActivity.
        Util.hideSoftKeyboard((AppCompatActivity) mContext);
        VolleyRequest.editPersonalInfo(mContext, user, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                // After onDetach, mContext is null, so a late response is dropped without touching
                // the UI.
                if(isAdded()) {
                    try {
                        // A response without a 'success' key shows no message, but the button is
                        // still restored below.
                        if (response.has("success")) {
                            if (response.getBoolean("success")) {
                                // The local user is the same object as userIniziale, so the stored
                                // profile is changed in place and then saved. The field user is
                                // reached through EditPersonalInfoFragment.this because this local
                                // hides it.
                                User user = userIniziale;
                                user.setUserID(userIniziale.getUserID());
                                // A missing 'photo' throws before any other field is copied, so
                                // nothing is stored and the catch shows the general error.
                                user.setPhoto(response.getString("photo"));
                                user.setName(EditPersonalInfoFragment.this.user.getName());
                                user.setSurname(EditPersonalInfoFragment.this.user.getSurname());
                                user.setEmail(EditPersonalInfoFragment.this.user.getEmail());
                                user.setPhone(EditPersonalInfoFragment.this.user.getPhone());
                                user.setCompany(EditPersonalInfoFragment.this.user.getCompany());
                                user.setCompany_role(EditPersonalInfoFragment.this.user.getCompany_role());
                                user.setPrivacy(EditPersonalInfoFragment.this.user.getPrivacy());
                                user.setAdempimenti(EditPersonalInfoFragment.this.user.getAdempimenti());
                                user.setLog(EditPersonalInfoFragment.this.user.getLog());
                                user.setComunicazioni(EditPersonalInfoFragment.this.user.getComunicazioni());
                                Preferences.setUserData(mContext, user);
                                Snackbar.make(((MainActivity) mContext).viewPager, R.string.changes_successfull, Snackbar.LENGTH_LONG).show();
                            } else {
                                Snackbar.make(((MainActivity) mContext).viewPager, R.string.general_error, Snackbar.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Snackbar.make(((MainActivity) mContext).viewPager, R.string.general_error, Snackbar.LENGTH_LONG).show();
                    }
                    // The button text and state are reset after every handled response, whether it
                    // succeeded or not.
                    mBtnConfirmEdit.post(() -> {
                        mBtnConfirmEdit.setText(R.string.save_changes);
                        mBtnConfirmEdit.setEnabled(true);
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors get the same general message and button reset, again
                // only while the fragment is attached.
                if(isAdded()) {
                    Snackbar.make(((MainActivity) mContext).viewPager, R.string.general_error, Snackbar.LENGTH_LONG).show();
                    mBtnConfirmEdit.post(() -> {
                        mBtnConfirmEdit.setText(R.string.save_changes);
                        mBtnConfirmEdit.setEnabled(true);
                    });
                }
            }
        });
    }
}
