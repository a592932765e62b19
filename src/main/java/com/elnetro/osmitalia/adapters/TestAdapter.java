/*
 * Shows a quiz either as questions to answer or as a review of given answers, chosen once by the
 * answered flag passed to the constructor. In question mode each row builds a RadioGroup with one
 * button per answer and writes the user's pick into both the TestQuestionModel and the matching
 * entry of Constants.testAnswersArrayList. In review mode each row turns green or red by comparing
 * the stored choice with the answer marked correct, counts correct rows, and reports the count to
 * the hosting TestActivity when the last row binds. The context must therefore be that activity.
 */
package com.elnetro.osmitalia.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.TestActivity;
import com.elnetro.osmitalia.models.TestAnswerModel;
import com.elnetro.osmitalia.models.TestQuestionModel;
import com.elnetro.osmitalia.utils.Constants;
import com.elnetro.osmitalia.utils.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class TestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * Row view types. getItemViewType picks one of them for every row from the answered flag, so
     * all holders in one adapter are of a single kind.
     */
    private static final int TYPE_ANSWERED = 0;
    private static final int TYPE_NOT_ANSWERED = 1;
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<TestQuestionModel> mTestQuestionsArrayList;
    private static long mLastClickTime;

    /**
     * Fixed at construction; it decides both the view type of every row and the branch
     * onBindViewHolder takes, so the holder cast there always matches the holder created.
     */
    private boolean answered;

    /**
     * Incremented during binding for each reviewed question whose chosen answer is the correct
     * one, once per question however often its row binds. The total is reported to TestActivity
     * when the last row binds.
     */
    private int correctAnswers = 0;
    /**
     * Set.add returns false for a position already present, which is what stops a row that binds
     * again from incrementing correctAnswers twice.
     */
    private final Set<Integer> countedPositions = new HashSet<>();

    public class LayoutNotAnswerHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.text_question_not_answered_title)
        public TextView mQuestionTitle;

        @BindView(R.id.radio_group_question_not_answered)
        public RadioGroup mRadioGroupAnswers;

        @BindView(R.id.layout_not_answered)
        public LinearLayout mTestLinear;

        /**
         * Refilled with the question's answers on each bind; the child index of a checked radio
         * button is used as an index into this list.
         */
        ArrayList<TestAnswerModel> mAnswersList = new ArrayList<>();

        LayoutNotAnswerHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public class LayoutAnswerHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.text_question_answered_title)
        protected TextView mTextQuestionTitle;

        @BindView(R.id.text_question_answered_right_answer)
        protected TextView mTextRightAnswer;

        @BindView(R.id.text_question_answered_wrong_answer)
        protected TextView mTextWrongAnswer;

        @BindView(R.id.layout_answered)
        public LinearLayout mTestLinear;

        @BindView(R.id.linear_wrong_answer)
        public LinearLayout mLinearWrongAnswer;

        /**
         * Refilled with the question's answers on each bind; it is indexed by both the loop
         * counter and the stored user choice.
         */
        ArrayList<TestAnswerModel> mAnswersList = new ArrayList<>();

        LayoutAnswerHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public TestAdapter(Context mContext, ArrayList<TestQuestionModel> testQuestions, boolean answered) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(this.mContext);
        this.mTestQuestionsArrayList = testQuestions;
        this.answered = answered;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == TYPE_ANSWERED) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.test_answer_given_row_layout, parent, false);
            return new LayoutAnswerHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.test_question_row_layout, parent, false);
            return new LayoutNotAnswerHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TestQuestionModel testQuestion = mTestQuestionsArrayList.get(position);

        if (answered) {
            if (testQuestion != null) {
                final LayoutAnswerHolder layoutAnswerHolder = (LayoutAnswerHolder) holder;

                layoutAnswerHolder.mTextQuestionTitle.setText(Html.fromHtml(testQuestion.getTitle()));
                // Cleared first because the holder may last have shown another question.
                layoutAnswerHolder.mAnswersList.clear();
                layoutAnswerHolder.mAnswersList.addAll(testQuestion.getmAnswersList());

                final int answerListSize = layoutAnswerHolder.mAnswersList.size();
                for (int i = 0; i < answerListSize; i++) {
                    TestAnswerModel testAnswer = layoutAnswerHolder.mAnswersList.get(i);

                    // Only the answer flagged 1 drives the row's look, and the loop index is
                    // compared with the stored choice, so that choice is an index into this list.
                    // Example: with the correct answer at index 2, a choice of 2 gives a green
                    // row, while a choice of 0 gives a red row showing answer 0 as the wrong one.
                    if (testAnswer.getCorrect() == 1) {

                        if (testQuestion.getUserChoicePosition() == i) {

                            if (countedPositions.add(position)) correctAnswers++;
                            layoutAnswerHolder.mTestLinear.setBackground(mContext.getDrawable(R.drawable.question_border_green));
                            layoutAnswerHolder.mLinearWrongAnswer.setVisibility(View.GONE);
                        } else {
                            layoutAnswerHolder.mTestLinear.setBackground(mContext.getDrawable(R.drawable.question_border_red));
                            layoutAnswerHolder.mLinearWrongAnswer.setVisibility(View.VISIBLE);
                            layoutAnswerHolder.mTextWrongAnswer.setText(Html.fromHtml(layoutAnswerHolder.mAnswersList.get(testQuestion.getUserChoicePosition()).getText()));
                        }

                        layoutAnswerHolder.mTextRightAnswer.setText(Html.fromHtml(testAnswer.getText()));
                    }
                }

                // Runs every time the last row binds and passes the count reached so far, which
                // covers only rows bound by then; the cast needs mContext to be a TestActivity.
                if (position == mTestQuestionsArrayList.size() - 1)
                    ((TestActivity) mContext).setPassedOrFailed(correctAnswers);
            }
        } else {
            if (testQuestion != null) {
                final LayoutNotAnswerHolder layoutNotAnswerHolder = (LayoutNotAnswerHolder) holder;

                layoutNotAnswerHolder.mQuestionTitle.setText(Html.fromHtml(testQuestion.getTitle()));
                layoutNotAnswerHolder.mAnswersList.clear();
                layoutNotAnswerHolder.mAnswersList.addAll(testQuestion.getmAnswersList());

                // Drops the buttons from an earlier bind before adding this question's answers, so
                // each button's child index equals its answer's index in mAnswersList.
                layoutNotAnswerHolder.mRadioGroupAnswers.removeAllViews();

                final int answerListSize = layoutNotAnswerHolder.mAnswersList.size();
                for (int i = 0; i < answerListSize; i++) {

                    TestAnswerModel testAnswer = layoutNotAnswerHolder.mAnswersList.get(i);

                    final RadioButton radioButton = new RadioButton(mContext);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, Util.dpToPx(5), 0, Util.dpToPx(5));
                    radioButton.setLayoutParams(layoutParams);
                    // A fresh id per button lets the RadioGroup track the checked button, since
                    // the group identifies its buttons by id.
                    radioButton.setId(View.generateViewId());
                    radioButton.setTextSize(15.0f);

                    // The addition runs before the concatenation, so an answer at position 2
                    // yields "3. " followed by its text, and the HTML result is joined in as plain
                    // text.
                    Spannable spannable = new SpannableString(testAnswer.getPosition() + 1 + ". " + Html.fromHtml(testAnswer.getText()));
                    // colors the first three characters, i.e. the numbering prefix
                    spannable.setSpan(new ForegroundColorSpan(Color.RED), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    radioButton.setText(spannable);
                    // The right-to-left direction puts the radio circle on the right side of the
                    // answer text.
                    radioButton.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

                    layoutNotAnswerHolder.mRadioGroupAnswers.addView(radioButton);
                }

                // Set before the saved choice is restored below, so restoring it with setChecked
                // fires this listener too and writes the same choice back.
                layoutNotAnswerHolder.mRadioGroupAnswers.setOnCheckedChangeListener((radioGroup, id) ->
                {
                    // Turns the checked button's id into its child index, which equals the
                    // answer's index in mAnswersList. Example: checking the third button stores 2
                    // in the question and the id of answer 2 in the shared answers list.
                    int checked = layoutNotAnswerHolder.mRadioGroupAnswers.indexOfChild(layoutNotAnswerHolder.mRadioGroupAnswers.findViewById(layoutNotAnswerHolder.mRadioGroupAnswers.getCheckedRadioButtonId()));
                    testQuestion.setUserChoicePosition(checked);

                    // Constants.testAnswersArrayList is read at the same position as the questions
                    // list, so it must hold an entry for every question row.
                    Constants.testAnswersArrayList.get(position).setAnswerID(layoutNotAnswerHolder.mAnswersList.get(checked).getAnswerID());
                });

                // A negative choice means no answer yet: -1 leaves the row plain and -2 draws a
                // red border, while any other negative value keeps whatever background the holder
                // already had.
                if (testQuestion.getUserChoicePosition() < 0) {

                    if(testQuestion.getUserChoicePosition() == -1)
                    {
                        layoutNotAnswerHolder.mTestLinear.setBackground(null);
                    }

                    if(testQuestion.getUserChoicePosition() == -2)
                    {
                        layoutNotAnswerHolder.mTestLinear.setBackground(mContext.getDrawable(R.drawable.question_border_red));
                    }
                }
                else {
                    // A choice of 0 or more is the child index of the button to check, and it must
                    // be lower than the number of answers or getChildAt returns null.
                    RadioButton rb = (RadioButton) layoutNotAnswerHolder.mRadioGroupAnswers.getChildAt(testQuestion.getUserChoicePosition());
                    rb.setChecked(true);

                    layoutNotAnswerHolder.mTestLinear.setBackground(null);
                }

                layoutNotAnswerHolder.mRadioGroupAnswers.setShowDividers(RadioGroup.SHOW_DIVIDER_MIDDLE);
                // Draws the system horizontal divider between the answer buttons only, not before
                // the first or after the last.
                layoutNotAnswerHolder.mRadioGroupAnswers.setDividerDrawable(mContext.getResources().getDrawable(android.R.drawable.divider_horizontal_textfield, mContext.getTheme()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return (mTestQuestionsArrayList != null && !mTestQuestionsArrayList.isEmpty()) ?
                mTestQuestionsArrayList.size() : 0;
    }


    @Override
    public int getItemViewType(int position)
    {
        if (answered)
            return TYPE_ANSWERED;
        else
            return TYPE_NOT_ANSWERED;
    }
}
