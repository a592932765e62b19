/*
 * Shows an introductory slideshow: a custom first page, three fixed slides about video controls,
 * and an offline-mode slide that is added only when neither storage permission is granted. In that
 * same case Done asks for both storage permissions, and otherwise it closes the screen; the screen
 * also closes as soon as any permission result arrives. Skip and the back key do not close the
 * screen directly but show a dialog whose single button closes the tutorial.
 */
package com.elnetro.osmitalia.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.fragments.FirstPageTutorialFragment;
import com.elnetro.osmitalia.utils.Util;
import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends AppIntro2 {

    /**
     * Helper built in onCreate and used only to request permissions.
     */
    private Util util;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        util = new Util(this);
        setFlowAnimation();

        addSlide(new FirstPageTutorialFragment());

        SliderPage sliderPage2 = new SliderPage();
        sliderPage2.setTitle(getString(R.string.tutorial_minimizeVideoTitle));
        sliderPage2.setDescription(getString(R.string.tutorial_minimizeVideoText));
        sliderPage2.setImageDrawable(R.drawable.slide_tutorial);
        // All the slides share the same background colour.
        sliderPage2.setBgColor(Color.parseColor("#C5103C"));
        addSlide(AppIntroFragment.newInstance(sliderPage2));

        SliderPage sliderPage3 = new SliderPage();
        sliderPage3.setTitle(getString(R.string.tutorial_videoControlsTitle));
        sliderPage3.setDescription(getString(R.string.tutorial_videoControlsText));
        sliderPage3.setImageDrawable(R.drawable.double_tap_tutorial);
        sliderPage3.setBgColor(Color.parseColor("#C5103C"));
        addSlide(AppIntroFragment.newInstance(sliderPage3));

        SliderPage sliderPage4 = new SliderPage();
        sliderPage4.setTitle(getString(R.string.tutorial_moreControlsTitle));
        sliderPage4.setDescription(getString(R.string.tutorial_moreControlsText));
        sliderPage4.setImageDrawable(R.drawable.help_tutorial);
        sliderPage4.setBgColor(Color.parseColor("#C5103C"));
        addSlide(AppIntroFragment.newInstance(sliderPage4));

        // Both checks must fail for the extra slide to be added: if only one storage permission is
        // missing, the slide is left out.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {


            SliderPage sliderPage5 = new SliderPage();
            sliderPage5.setTitle(getString(R.string.tutorial_offlineModeTitle));
            sliderPage5.setDescription(getString(R.string.tutorial_offlineModeText));
            sliderPage5.setImageDrawable(R.drawable.coach3);
            sliderPage5.setBgColor(Color.parseColor("#C5103C"));
            addSlide(AppIntroFragment.newInstance(sliderPage5));
        }

        // Skip is shown and the progress button is enabled; pressing skip leads to showMessage
        // rather than closing.
        showSkipButton(true);
        setProgressButtonEnabled(true);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // The base handling runs first, then the exit dialog decides whether the screen closes.
        showMessage();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Same condition as the offline slide: with either permission granted, Done simply closes
        // the screen.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission();
        } else {
            finish();
        }
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

    public void requestPermission() {
        List<String> permissionsToAsk = new ArrayList<>();
        permissionsToAsk.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionsToAsk.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Both permissions are asked for together under MainActivity's storage request code.
        util.requestPermissions(permissionsToAsk, MainActivity.STORAGE_PERMISSION_CODE, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Closes whatever the request code or the grant results are, so refusing does not keep the
        // tutorial open.
        finish();
    }

    @Override
    public void onBackPressed() {
        showMessage();
    }

    private void showMessage(){
        // The image is set as the dialog's custom view, under an empty message.
        ImageView view = new ImageView(this);
        view.setImageResource(R.drawable.help_tutorial_exit);
        // The dialog has only a positive button; cancelable is left at its default, so tapping
        // outside dismisses it and the tutorial stays open.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.tutorial_exitTutorial))
                .setMessage("")
                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(getString(R.string.tutorial_closeTutorial), (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .setView(view)
                .create()
                .show();
    }
}
