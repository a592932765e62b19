/*
 * Runs a four-step checkout flow: one step fragment at a time fills the
 * checkout_step_fragment_container, and a header of four tappable step indicators shows progress.
 * Steps are switched through attachFragment, which reuses any fragment already registered under
 * the step's tag, replaces the container synchronously, and then calls cambiaStep to redraw the
 * header from the fragment now shown and the public isXStepDone flags. Header taps need
 * connectivity, gate steps three and four on the previous step's flag, and, when the step before
 * the tapped one is showing, click that fragment's own save button instead of switching directly.
 * The activity also confirms leaving, hides the keyboard on taps outside a focused field, forwards
 * one activity result to the overview fragment, and asks again for storage permissions.
 */
package com.elnetro.osmitalia.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.fragments.BillDataFragment;
import com.elnetro.osmitalia.fragments.OverviewOrderFragment;
import com.elnetro.osmitalia.fragments.PaymentMethodFragment;
import com.elnetro.osmitalia.fragments.PurchaseCompleteFragment;
import com.elnetro.osmitalia.fragments.SubscriptionTypeFragment;
import com.elnetro.osmitalia.graphics.TextInputEditTextInterceptor;
import com.elnetro.osmitalia.models.PaymentDataModel;
import com.elnetro.osmitalia.utils.Util;
import com.google.android.material.snackbar.Snackbar;

import io.github.inflationx.viewpump.ViewPump;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CheckoutActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Each tag names a fragment in the fragment manager and its back-stack entry, so
     * attachFragment can find an existing step instance by it.
     */
    public static final String STEP1 = "BillDataFragment";
    public static final String STEP2 = "SubscriptionTypeFragment";
    public static final String STEP3 = "PaymentMethodFragment";
    public static final String STEP4 = "OverviewOrderFragment";

    @BindView(R.id.container_progress)
    public RelativeLayout mContainerProgress;
    @BindView(R.id.checkout_boss_layout)
    public LinearLayout mMasterCheckoutLinear;
    @BindView(R.id.linear_checkout_layout)
    public LinearLayout mParentLayout;
    //Arrow back
    @BindView(R.id.checkout_toolbar_search_back_img)
    public ImageView mImageBackArrow;
    //Step images
    @BindView(R.id.checkout_first_step_image)
    public ImageView mFirstStepImage;
    @BindView(R.id.checkout_second_step_image)
    public ImageView mSecondStepImage;
    @BindView(R.id.checkout_three_step_image)
    public ImageView mThirdStepImage;
    @BindView(R.id.checkout_four_step_image)
    public ImageView mFourthStepImage;
    //Text step
    @BindView(R.id.text_checkout_step_one)
    public TextView mFirstStepText;
    @BindView(R.id.text_checkout_step_two)
    public TextView mSecondStepText;
    @BindView(R.id.text_checkout_step_three)
    public TextView mThirdStepText;
    @BindView(R.id.text_checkout_step_four)
    public TextView mFourthStepText;
    //Number step
    @BindView(R.id.text_step_number_one)
    protected TextView mTextNumberOne;
    @BindView(R.id.text_step_number_two)
    protected TextView mTextNumberTwo;
    @BindView(R.id.text_step_number_three)
    protected TextView mTextNumberThree;
    @BindView(R.id.text_step_number_four)
    protected TextView mTextNumberFour;
    //Step relative
    @BindView(R.id.relative_layout_step_one)
    public RelativeLayout mRelativeFirstStep;
    @BindView(R.id.relative_layout_step_two)
    public RelativeLayout mRelativeSecondStep;
    @BindView(R.id.relative_layout_step_three)
    public RelativeLayout mRelativeThirdStep;
    @BindView(R.id.relative_layout_step_four)
    public RelativeLayout mRelativeFourthStep;
    @BindView(R.id.relative_checkout_step_area)
    public RelativeLayout mRelativeCheckoutStepArea;
    @BindView(R.id.linear_steps)
    public LinearLayout mStepLinearLayout;

    /**
     * Keeps the last leave dialog so that showMessageLeave can dismiss one that is still visible
     * before it shows another, instead of stacking dialogs.
     */
    private AlertDialog dialog;

    /**
     * Completion flags for each step. cambiaStep reads all four to choose check icons, and onClick
     * reads the second and third to gate steps three and four. They all start false, so a new
     * activity shows every step as pending.
     */
    public boolean isFirstStepDone = false;
    public boolean isSecondStepDone = false;
    public boolean isThirdStepDone = false;
    public boolean isFourthStepDone = false;

    /**
     * Set in onCreate before the first attachFragment; every navigation method here uses it
     * without a null check.
     */
    public FragmentManager fragmentManager;

    public PaymentDataModel paymentDataModel = new PaymentDataModel();

    /**
     * Created in onCreate, so requestPermission and onRequestPermissionsResult only work after
     * onCreate has run.
     */
    private Util util;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        // Must follow setContentView, because binding looks the views up in the inflated layout.
        ButterKnife.bind(this);

        // The manufacturer string is upper-cased with Locale.US so the device locale cannot change
        // the match. Only matching devices install a ViewPump with TextInputEditTextInterceptor.
        if ((Build.MANUFACTURER.toUpperCase(Locale.US).contains("MEIZU"))) {
            ViewPump.init(ViewPump.builder()
                    .addInterceptor(new TextInputEditTextInterceptor())
                    .build());
        }

        util =  new Util(this);

        fragmentManager = getSupportFragmentManager();
        // The first step is shown on creation and goes on the back stack under STEP1, which then
        // lets later taps reuse it.
        attachFragment(new BillDataFragment(), STEP1, null);

        //Arrow back
        mImageBackArrow.setOnClickListener(this);
        //Step click
        mRelativeFirstStep.setOnClickListener(this);
        mRelativeSecondStep.setOnClickListener(this);
        mRelativeThirdStep.setOnClickListener(this);
        mRelativeFourthStep.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // From the purchase-complete screen or the first step, back closes the activity at once.
        // From any middle step it asks for confirmation. super.onBackPressed is never called, so
        // the back key never pops the back stack that replaceFragment builds.
        Fragment f = fragmentManager.findFragmentById(R.id.checkout_step_fragment_container);
        if (f instanceof PurchaseCompleteFragment) {
            finish();
        } else if (f instanceof BillDataFragment) {
            finish();
        } else {
            showMessageLeave();
        }
    }

    public void showMessageLeave() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Stay does nothing beyond the dialog's default dismissal; leave finishes the activity.
        // The leave label is parsed as HTML so its string resource can carry markup.
        builder.setPositiveButton(getString(R.string.stay), (dialog, which) -> {

        });
        builder.setNegativeButton(Html.fromHtml(getString(R.string.leave)), (dialog, which) -> finish());

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        builder.setMessage(getString(R.string.want_to_leave));

        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // These are separate ifs, but v equals at most one of these views, so at most one branch
        // acts.
        if (v == mImageBackArrow) {
            onBackPressed();
        }
        if (v == mRelativeFirstStep) {
            // Every step switch needs connectivity. When offline, a short snackbar appears on the
            // root layout and the current step stays.
            if (OSMItaliaApplication.isOnline(this)) {
                Fragment f = fragmentManager.findFragmentById(R.id.checkout_step_fragment_container);
                // Tapping the step that is already showing does nothing, so the same fragment is
                // not replaced with itself.
                if (!(f instanceof BillDataFragment)) {
                    attachFragment(new BillDataFragment(), STEP1, null);
                }
            } else {
                Snackbar.make(mMasterCheckoutLinear, R.string.noInternet, Snackbar.LENGTH_SHORT).show();
            }
        }
        if (v == mRelativeSecondStep) {
            if (OSMItaliaApplication.isOnline(this)) {
                Fragment f = fragmentManager.findFragmentById(R.id.checkout_step_fragment_container);
                // When the bill form is showing, tapping step two clicks that form's save button,
                // so the form's own save path decides whether to move on. From any other step
                // except step two, it jumps straight to step two with no flag check.
                if (f instanceof BillDataFragment){
                    ((BillDataFragment) f).mBtnSaveBill.performClick();
                } else if (!(f instanceof SubscriptionTypeFragment)) {
                    attachFragment(new SubscriptionTypeFragment(), STEP2, null);
                }
            } else {
                Snackbar.make(mMasterCheckoutLinear, R.string.noInternet, Snackbar.LENGTH_SHORT).show();
            }
        }
        if (v == mRelativeThirdStep) {
            if (OSMItaliaApplication.isOnline(this)) {
                // Step three needs isSecondStepDone. Without it the first_compl_sub message is
                // shown, whatever fragment is in the container.
                if (isSecondStepDone){
                    Fragment f = fragmentManager.findFragmentById(R.id.checkout_step_fragment_container);
                    if (f instanceof SubscriptionTypeFragment){
                        ((SubscriptionTypeFragment) f).mBtnSaveSubNextStep.performClick();
                    } else if (!(f instanceof PaymentMethodFragment)) {
                        attachFragment(new PaymentMethodFragment(), STEP3, null);
                    }
                }else {
                    showErrorMsg(getString(R.string.first_compl_sub));
                }
            } else {
                Snackbar.make(mMasterCheckoutLinear, R.string.noInternet, Snackbar.LENGTH_SHORT).show();
            }
        }
        if (v == mRelativeFourthStep) {
            if (OSMItaliaApplication.isOnline(this)) {
                // Step four follows the same pattern: it is gated on isThirdStepDone and hands off
                // to PaymentMethodFragment's save button when that step is showing.
                if (isThirdStepDone) {
                    Fragment f = fragmentManager.findFragmentById(R.id.checkout_step_fragment_container);
                    if (f instanceof PaymentMethodFragment) {
                        ((PaymentMethodFragment) f).mBtnSave.performClick();
                    } else if (!(f instanceof OverviewOrderFragment)) {
                        attachFragment(new OverviewOrderFragment(), STEP4, null);
                    }
                } else {
                    showErrorMsg(getString(R.string.first_compl_payment_data));
                }
            } else {
                Snackbar.make(mMasterCheckoutLinear, R.string.noInternet, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Looks up TAG first so that each step has at most one instance. The fragment passed in is
     * used only when nothing is registered under TAG; otherwise it is dropped and the registered
     * one is shown again, and args go to whichever instance is used. For example, tapping step one
     * from step two passes a new BillDataFragment, but the STEP1 instance from onCreate is shown
     * instead. cambiaStep works here because replaceFragment has already executed the transaction.
     */
    public void attachFragment(@NonNull final Fragment fragment, final String TAG, final @Nullable Bundle args) {
        if (fragmentManager.findFragmentByTag(TAG) == null) {
            if (args!=null){
                fragment.setArguments(args);
            }
            replaceFragment(fragment, TAG);
        } else {
            // Reuse the fragment already registered under this tag
            Fragment f = fragmentManager.findFragmentByTag(TAG);
            if (args!= null && f!= null){
                f.setArguments(args);
            }
            replaceFragment(f, TAG);
        }
        cambiaStep();
    }

    /**
     * Replaces whatever is in the step container and records the change on the back stack under
     * the tag, if the tag is non-null. executePendingTransactions runs the commit now, so a
     * findFragmentById made right after it, as in cambiaStep, returns the new fragment, not the
     * old one.
     */
    public void replaceFragment(Fragment mFragment, String mTag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.checkout_step_fragment_container, mFragment, mTag);
        if (mTag != null) {
            transaction.addToBackStack(mTag);
        }
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Redraws all four indicators from two inputs: the fragment in the container and each step's
     * done flag. The current step gets red text and every other step black. A done step shows a
     * check drawable, red when it is current and green hollow otherwise, and hides its number. A
     * pending step keeps its image, tinted red when it is current or black otherwise, and shows
     * its number. Example: on the payment step with flags true, true, false, false, steps one and
     * two show green hollow checks, step three is red with its number, and step four is black with
     * its number.
     */
    public void cambiaStep() {
        Fragment f = fragmentManager.findFragmentById(R.id.checkout_step_fragment_container);
        // Tints on done steps are cleared first, so the check drawables set below show in their
        // own colours rather than under an earlier tint.
        if (isFirstStepDone)
            mFirstStepImage.clearColorFilter();
        if (isSecondStepDone)
            mSecondStepImage.clearColorFilter();
        if (isThirdStepDone)
            mThirdStepImage.clearColorFilter();
        if (isFourthStepDone)
            mFourthStepImage.clearColorFilter();
        if (f instanceof BillDataFragment) {
            if (isFirstStepDone) {
                mFirstStepImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.red_check_circle));
                mTextNumberOne.setVisibility(View.GONE);
            } else {
                mFirstStepImage.setColorFilter(ContextCompat.getColor(this, R.color.colorOSMRed));
                mTextNumberOne.setVisibility(View.VISIBLE);
            }
            mFirstStepText.setTextColor(ContextCompat.getColor(this, R.color.colorOSMRed));
        } else {
            if (isFirstStepDone) {
                mFirstStepImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.green_hollow_check_circle));
                mTextNumberOne.setVisibility(View.GONE);
            } else {
                mFirstStepImage.setColorFilter(ContextCompat.getColor(this, R.color.colorBlack));
                mTextNumberOne.setVisibility(View.VISIBLE);
            }
            mFirstStepText.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        }
        if (f instanceof SubscriptionTypeFragment) {
            if (isSecondStepDone) {
                mSecondStepImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.red_check_circle));
                mTextNumberTwo.setVisibility(View.GONE);
            } else {
                mSecondStepImage.setColorFilter(ContextCompat.getColor(this, R.color.colorOSMRed));
                mTextNumberTwo.setVisibility(View.VISIBLE);
            }
            mSecondStepText.setTextColor(ContextCompat.getColor(this, R.color.colorOSMRed));
        } else {
            if (isSecondStepDone) {
                mSecondStepImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.green_hollow_check_circle));
                mTextNumberTwo.setVisibility(View.GONE);
            } else {
                mSecondStepImage.setColorFilter(ContextCompat.getColor(this, R.color.colorBlack));
                mTextNumberTwo.setVisibility(View.VISIBLE);
            }
            mSecondStepText.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        }
        if (f instanceof PaymentMethodFragment) {
            if (isThirdStepDone) {
                mThirdStepImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.red_check_circle));
                mTextNumberThree.setVisibility(View.GONE);
            } else {
                mThirdStepImage.setColorFilter(ContextCompat.getColor(this, R.color.colorOSMRed));
                mTextNumberThree.setVisibility(View.VISIBLE);
            }
            mThirdStepText.setTextColor(ContextCompat.getColor(this, R.color.colorOSMRed));
        } else {
            if (isThirdStepDone) {
                mThirdStepImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.green_hollow_check_circle));
                mTextNumberThree.setVisibility(View.GONE);
            } else {
                mThirdStepImage.setColorFilter(ContextCompat.getColor(this, R.color.colorBlack));
                mTextNumberThree.setVisibility(View.VISIBLE);
            }
            mThirdStepText.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        }
        if (f instanceof OverviewOrderFragment) {
            if (isFourthStepDone) {
                mFourthStepImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.red_check_circle));
                mTextNumberFour.setVisibility(View.GONE);
            } else {
                mFourthStepImage.setColorFilter(ContextCompat.getColor(this, R.color.colorOSMRed));
                mTextNumberFour.setVisibility(View.VISIBLE);
            }
            mFourthStepText.setTextColor(ContextCompat.getColor(this, R.color.colorOSMRed));
        } else {
            if (isFourthStepDone) {
                mFourthStepImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.green_hollow_check_circle));
                mTextNumberFour.setVisibility(View.GONE);
            } else {
                mFourthStepImage.setColorFilter(ContextCompat.getColor(this, R.color.colorBlack));
                mTextNumberFour.setVisibility(View.VISIBLE);
            }
            mFourthStepText.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        }
        // After the purchase completes, the step header and back arrow are hidden; no method here
        // shows them again.
        if (f instanceof PurchaseCompleteFragment) {
            mRelativeCheckoutStepArea.setVisibility(View.GONE);
            mImageBackArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Cancelable dialog with a message and no buttons, so the user closes it with back or by
     * tapping outside it.
     */
    private void showErrorMsg(String string){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setMessage(string);
        alertDialogBuilder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 991 is forwarded, to fragments whose simple class name is
        // OverviewOrderFragment. Other codes stop at the super call.
        switch (requestCode){
            case 991: {
                onActivityRequestResult(requestCode, resultCode, data, "OverviewOrderFragment");
                break;
            }
        }
    }

    /**
     * Compares the simple class names of the manager's top-level fragments, ignoring case; child
     * fragments are not searched. Every match gets the result. Any exception is printed and
     * swallowed, so a failing fragment does not crash the activity.
     */
    private void onActivityRequestResult(int requestCode, int resultCode, Intent data, String fragmentName){
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if(fragmentManager.getFragments().size() > 0){
                for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
                    Fragment fragment = fragmentManager.getFragments().get(i);
                    if(fragment != null && fragment.getClass().getSimpleName().equalsIgnoreCase(fragmentName)){
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On each finger-down, if an EditText has focus and the touch point lies outside its
        // visible rectangle, the field loses focus and the soft keyboard is hidden. The event is
        // then dispatched as usual, so the tap still reaches its target.
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (v instanceof EditText) {
                    Rect outRect = new Rect();
                    v.getGlobalVisibleRect(outRect);
                    // Raw coordinates are used so that the point is not relative to whichever view
                    // was touched.
                    if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        v.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    }
                }
            }
            return super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Asks for both external-storage permissions in one request under
     * MainActivity.STORAGE_PERMISSION_CODE, so the answer arrives in the first case of
     * onRequestPermissionsResult.
     */
    public void requestPermission(){
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        util.requestPermissions(permissions, MainActivity.STORAGE_PERMISSION_CODE, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When util.checkPermissions returns false for the grants, a dialog offers to ask again.
        // Other request codes go to the superclass.
        switch (requestCode){
            case MainActivity.STORAGE_PERMISSION_CODE: {
                if(!util.checkPermissions(grantResults)){
                    showErrorMessage();
                }
                break;
            }
            default:{
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Allow runs requestPermission again, so the user can be asked repeatedly until the grant
     * passes. Decline only closes the dialog.
     */
    private void showErrorMessage(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.allow, (dialog, which) -> requestPermission());
        builder.setNegativeButton(R.string.decline, (dialog, which) -> {

        });

        builder.setMessage(getString(R.string.offline_might_not_work));

        builder.show();
    }
}
