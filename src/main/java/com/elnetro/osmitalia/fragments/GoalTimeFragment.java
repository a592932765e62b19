/*
 * Lets the user pick a weekly study time and a deadline for the goal built inside a parent
 * GoalsFragment. Dragging either SeekBar updates its label and moves a hint box along the track.
 * Releasing a bar stores its value in the parent's createGoalModel and enables the continue button
 * only when both bars are above zero. The continue button writes the formatted texts, the minutes
 * and the deadline date into the model, then pushes GoalOverviewFragment onto the parent's back
 * stack. The static helpers turn minutes and weeks into Italian text, and weeks into a dd/MM/yyyy
 * date.
 */
package com.elnetro.osmitalia.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.utils.Util;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Fragment with the goal study time selector
 */

public class GoalTimeFragment extends Fragment {

    /**
     * Study-time progress counts 15-minute steps; deadline progress counts weeks.
     */
    @BindView(R.id.seekbar_goal_study_time)
    public SeekBar mSeekbarStudyTime;
    @BindView(R.id.seekbar_goal_deadline)
    public SeekBar mSeekbarDeadline;
    @BindView(R.id.textView_study_time)
    protected TextView mTextViewStudyTime;
    @BindView(R.id.textView_deadline)
    protected TextView mTextViewDeadline;
    @BindView(R.id.button_goal_time_next)
    protected Button mButtonContinue;
    @BindView(R.id.linear_hintbox_deadline)
    protected RelativeLayout mHintBoxDeadline;
    @BindView(R.id.linear_hintbox_study_time)
    protected RelativeLayout mHintBoxStudyTime;
    @BindView(R.id.text_slider_weekly_time)
    protected TextView mTvSliderWeeklyTime;

    GoalsFragment goalsFragment;
    private Context context;
    /**
     * Holds the last label text built by the study-time listener.
     */
    private String showTime = "";

    public GoalTimeFragment() {
    }

    public static GoalTimeFragment newInstance() {
        GoalTimeFragment fragment = new GoalTimeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goal_time, container, false);
        ButterKnife.bind(this, view);
        // The parent must be a GoalsFragment, since its createGoalModel receives the values chosen
        // here.
        goalsFragment = (GoalsFragment) getParentFragment();

        mSeekbarStudyTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                //Adjust the hint box's position to fit the track line
                int seekBarPadding = 20;
                // The track width is estimated from the full screen width minus 20 dp of padding
                // on each side and the thumb offset at both ends, rather than measured from the
                // SeekBar itself.
                int seekbarWidth = getScreenWidth() - Util.dpToPx(seekBarPadding * 2) - (2 * seek.getThumbOffset());

                // Multiplying before dividing keeps integer precision: on a 900 px track with a
                // max of 20, progress 10 gives 450 px.
                int seekbarProgressPixels = (seekbarWidth * progress) / seek.getMax();
                // The box starts at the left padding plus the progress offset and half the thumb
                // offset, then shifts left by 36 dp.
                mHintBoxStudyTime.setX(Util.dpToPx(seekBarPadding) + seekbarProgressPixels + ((float) seek.getThumbOffset() / 2) - Util.dpToPx(36));
                // Progress 5 gives 75 minutes, so the hours label is used and the text becomes
                // 1:15; progress 2 gives 30 minutes and 00:30. Minutes are multiples of 15, so
                // they already have two digits.
                int minutesPerWeek = progress * 15;
                if (minutesPerWeek >= 60) {
                    mTvSliderWeeklyTime.setText(R.string.goals_hoursWeekly);
                } else {
                    mTvSliderWeeklyTime.setText(R.string.goals_minutesWeekly);
                }
                int hours = minutesPerWeek / 60;
                int minutes = minutesPerWeek % 60;

                if (hours > 0 && minutes > 0) {
                    showTime = hours + ":" + minutes;
                } else if (hours > 0) {
                    showTime = hours + ":" + "00";
                } else if (minutes > 0) {
                    showTime = "00" + ":" + minutes;
                } else {
                    showTime = "00:00";
                }
                mTextViewStudyTime.setText(showTime);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
                // The model is updated only on release, and a bar at zero leaves the previously
                // stored minutes in place.
                if (seek.getProgress() != 0)
                    goalsFragment.createGoalModel.setGoalStudyTime(mSeekbarStudyTime.getProgress() * 15);

                // Continue stays disabled while either bar is at zero.
                if (mSeekbarDeadline.getProgress() != 0 && seek.getProgress() != 0) {
                    enableContinueButton(true);
                } else {
                    enableContinueButton(false);
                }
            }
        });

        mSeekbarDeadline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                //Adjust the hint box's position to fit the track line
                int seekBarPadding = 20;
                int seekbarWidth = getScreenWidth() - Util.dpToPx(seekBarPadding * 2) - (2 * seek.getThumbOffset());
                int seekbarProgressPixels = (seekbarWidth * progress) / seek.getMax();
                // The deadline label shows the raw number of weeks.
                mTextViewDeadline.setText(String.valueOf(progress));
                mHintBoxDeadline.setX(Util.dpToPx(seekBarPadding) + seekbarProgressPixels + ((float) seek.getThumbOffset() / 2) - Util.dpToPx(36));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
                // The stored deadline is in weeks; the continue button later turns it into text
                // and a date.
                if (seek.getProgress() != 0)
                    goalsFragment.createGoalModel.setGoalDeadline(mSeekbarDeadline.getProgress());

                if (mSeekbarStudyTime.getProgress() != 0 && seek.getProgress() != 0) {
                    enableContinueButton(true);
                } else {
                    enableContinueButton(false);
                }
            }
        });

        mButtonContinue.setOnClickListener(v -> {
            if (goalsFragment != null) {
                // The four model values are recomputed from the bars on each tap, so they match
                // what is shown even if no drag has ended since the initial values were set.
                goalsFragment.createGoalModel.setGoalStudyTimeText(formatHoursAndMinutes(mSeekbarStudyTime.getProgress() * 15));
                goalsFragment.createGoalModel.setGoalStudyTime(mSeekbarStudyTime.getProgress() * 15);
                goalsFragment.createGoalModel.setGoalDeadlineText(formatWeeksInMonths(mSeekbarDeadline.getProgress()));
                // The deadline date counts from today with no extra days.
                goalsFragment.createGoalModel.setGoalDeadLineInDate(weeksFromNow(mSeekbarDeadline.getProgress(), 0));

                // The overview goes on the back stack so that Back returns to this step.
                goalsFragment.fragmentManager.beginTransaction()
                        .replace(R.id.goal_company_fragment_container, new GoalOverviewFragment())
                        .addToBackStack(null).commitAllowingStateLoss();

            }
        });

        //Set initial values
        mSeekbarStudyTime.setProgress(2);
        // Setting progress after the listeners are attached lets onProgressChanged fill the labels
        // and place the hint boxes. The starting deadline of 10 weeks becomes 2 mesi e 2 settimane
        // when the user continues.
        mSeekbarDeadline.setProgress(10);
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) context).relativeLayout.setVisibility(View.VISIBLE);
        ((MainActivity) context).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) context).toolbarCourses.setVisibility(View.GONE);
        ((MainActivity) context).collapse_toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) context).mToolbarBackArow.setVisibility(View.VISIBLE);
        ((MainActivity) context).mTvCoachTitle.setText(R.string.perseverance_works);
        ((MainActivity) context).mTvCoach1.setText(R.string.half_hour);
        ((MainActivity) context).mCoachImg.getLayoutParams().width = Util.dpToPx(135);

        // The image is resized to 135 by 170 dp, which matches the width set just above.
        Picasso.get().load(R.drawable.coach_goals).resize(Util.dpToPx(135), Util.dpToPx(170)).into(((MainActivity) context).mCoachImg);

        //Check returning values
        if (mSeekbarDeadline.getProgress() != 0 && mSeekbarStudyTime.getProgress() != 0) {
            // On returning to this step, the button state is recomputed from the bars using the
            // same rule as the release handlers.
            enableContinueButton(true);
        } else {
            enableContinueButton(false);
        }
    }

    /**
     * Enable or disable the next button depending on the user having chosen the income values or not
     *
     * @param enabled boolean to set the button's lifecycle
     */
    public void enableContinueButton(boolean enabled) {
        // The disabled state is shown at half opacity as well as blocking taps.
        if (!enabled) {
            mButtonContinue.setAlpha(0.5f);
            mButtonContinue.setEnabled(false);
        } else {
            mButtonContinue.setAlpha(1f);
            mButtonContinue.setEnabled(true);
        }
    }

    public static int getScreenWidth() {
        // This reads the system display metrics, so the value is the full screen width in pixels,
        // whatever the fragment's layout.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Format time to text. E.g. 70 minutes returns 1 hour and 10 minutes a week
     *
     * @param totalMins minutes
     * @return Formatted text with hours and minutes
     */
    public static String formatHoursAndMinutes(int totalMins) {
        // 75 gives "1 ora e 15 minuti a settimana", 60 gives "1 ora a settimana", and 0 gives an
        // empty string.
        int mins = totalMins % 60;
        // 'a settimana' is added to the hours part only when the minutes are zero; otherwise the
        // minutes part carries it, so it appears once.
        int hours = totalMins / 60;
        String hoursText = "";
        String minutesText = "";
        String withAnd = "";
        if (hours > 1) {
            hoursText = hours + " ore";
        } else if (hours == 1) {
            hoursText = hours + " ora";
        }
        if (hours >= 1 && mins >= 1)
            withAnd = " e ";
        if (hours >= 1 && mins == 0)
            hoursText += " a settimana";
        if (mins > 1) {
            minutesText = mins + " minuti a settimana";
        } else if (mins == 1) {
            minutesText = mins + " minuto a settimana";
        }
        return hoursText + withAnd + minutesText;
    }

    /**
     * Format weeks to text. E.g. 7 weeks returns 1 month and 3 weeks
     *
     * @param weeks weeks
     * @return Formatted text with months and weeks
     */
    public static String formatWeeksInMonths(int weeks) {
        // A month counts as exactly 4 weeks: 9 gives 2 mesi e 1 settimana, 4 gives 1 mese, and 0
        // gives an empty string.
        int weeksInMonths = weeks % 4;
        int months = weeks / 4;
        String monthsText = "";
        String weeksText = "";
        String withAnd = "";
        if (months > 1) {
            monthsText = months + " mesi";
        } else if (months == 1) {
            monthsText = months + " mese";
        }
        if (months >= 1 && weeksInMonths >= 1)
            withAnd = " e ";
        if (weeksInMonths > 1) {
            weeksText = weeksInMonths + " settimane";
        } else if (weeksInMonths == 1) {
            weeksText = weeksInMonths + " settimana";
        }

        return monthsText + withAnd + weeksText;
    }

    /**
     * Compute the date a number of weeks and days from now, formatted as dd/MM/yyyy
     *
     * @param weeks weeks
     * @param days  additional days
     * @return Date a number of weeks and days from Now
     */
    private String weeksFromNow(int weeks, int days) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
        Calendar cal = Calendar.getInstance();
        // For example, 10 weeks and 0 days add 70 days, and Calendar.add carries the result over
        // into later months and years.
        int totalDays = weeks * 7 + days;
        try {
            cal.add(Calendar.DATE, totalDays);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dateFormat.format(cal.getTime());
    }
}
