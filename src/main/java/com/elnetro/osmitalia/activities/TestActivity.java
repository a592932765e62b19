/*
 * Screen that loads one quiz, lets the user answer its questions in a list, and reports a pass or
 * a fail. onCreate reads the ids from the launching Intent. It then fills the shared
 * Constants.testAnswersArrayList either from the network (getTest) or from a cached JSON row
 * (getTestOffline); both paths parse the same JSON shape and then notify the adapter. Pressing
 * send checks that each question has a choice, then swaps in an adapter built with answered set to
 * true. setPassedOrFailed saves the result online or into the local database and shows the score
 * against min_score, and going back tells the caller whether the quiz was completed.
 */
package com.elnetro.osmitalia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.adapters.TestAdapter;
import com.elnetro.osmitalia.graphics.NestedScrollView;
import com.elnetro.osmitalia.models.TestModel;
import com.elnetro.osmitalia.models.TestQuestionModel;
import com.elnetro.osmitalia.net.VolleyCallback;
import com.elnetro.osmitalia.utils.Constants;
import com.elnetro.osmitalia.utils.DatabaseHelper;
import com.elnetro.osmitalia.utils.Preferences;
import com.elnetro.osmitalia.utils.VolleyRequest;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends AppCompatActivity {

    @BindView(R.id.rv_test_questions)
    protected RecyclerView mRVquestions;

    @BindView(R.id.btn_send_test)
    protected Button mBtnSendTest;

    @BindView(R.id.test_toolbar_search_back_img)
    protected ImageView mImageBackArrow;

    @BindView(R.id.test_checkmark_image)
    protected ImageView mTestCheckmarkImage;

    @BindView(R.id.test_toolbar_text)
    public TextView mToolbarTestTextTitle;

    @BindView(R.id.text_test_title)
    public TextView mTextTitle;

    @BindView(R.id.text_test_description)
    public TextView mTextDescription;

    @BindView(R.id.container_progress)
    public RelativeLayout mProgressBar;

    @BindView(R.id.test_nested_scroll)
    public NestedScrollView mTestNested;

    private TestAdapter mTestAdapter;

    /**
     * Test to load and the lesson it belongs to, read from the "testID" and "lessonID" extras;
     * each is -1 when its extra is missing, and idLesson is only used to build the lesson key in
     * the offline branch of setPassedOrFailed.
     */
    private int testID;
    private int idLesson;
    /**
     * Pass mark, filled when the test JSON is parsed and compared with the number of correct
     * answers; it stays 0 until a load succeeds, so before then any non-negative count passes.
     */
    private int min_score;
    private FragmentManager fragmentManager;
    /**
     * Header of the test: its type is set in onCreate and the other fields when the JSON is
     * parsed, and it is what gets sent or stored as JSON on completion.
     */
    private TestModel testModel = new TestModel();

    private String userIDString;

    private DatabaseHelper myDb;

    /**
     * Route and route-object ids from the extras, -1 when absent; only the goal branch of
     * setPassedOrFailed uses them, for the goal's offline progress row.
     */
    private int routeID;
    private int routeObjectID;

    /**
     * Becomes true once send is pressed with every question answered; it puts the adapter into its
     * answered mode and is returned to the caller as "testCompletato".
     */
    private boolean answered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        ButterKnife.bind(this);
        userIDString = String.valueOf(Preferences.getUserID(this));
        testID = getIntent().getIntExtra("testID", -1);
        idLesson = getIntent().getIntExtra("lessonID", -1);
        routeID = getIntent().getIntExtra("routeID", -1);
        routeObjectID = getIntent().getIntExtra("routeObjectID", -1);
        // Type "0" marks a test reached through the current goal and "1" any other; the same flag
        // picks the goal or lesson branch when the result is saved offline.
        if(Constants.isCurrentGoal)
            testModel.setType("0");
        else
            testModel.setType("1");

        // The adapter must exist before loading starts, because getTestOffline notifies it
        // synchronously and getTest notifies it in its callback.
        initList();
        // Online status is checked once here and again in setPassedOrFailed, so a test loaded
        // offline can still be saved online, and the reverse.
        if (OSMItaliaApplication.isOnline(this)) {
            getTest();
        } else {
            getTestOffline();
        }

        mImageBackArrow.setOnClickListener(view -> onBackPressed());

        mBtnSendTest.setOnClickListener(view -> {
            // Any question whose choice position is negative (-1 after loading) counts as
            // unanswered and is set to -2, which stays negative, so a later press counts it again.
            int unanswered = 0;
            for(int j = 0; j<Constants.testAnswersArrayList.size(); j++){
                if(Constants.testAnswersArrayList.get(j).getUserChoicePosition() < 0){
                    Constants.testAnswersArrayList.get(j).setUserChoicePosition(-2);
                    unanswered++;
                }
            }
            if(unanswered > 0){
                // Redraws the list so the adapter sees the -2 marks; nothing is sent while any
                // question is unanswered.
                mTestAdapter.notifyDataSetChanged();
                AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(this);
                alertdialogBuilder.setCancelable(true);
                alertdialogBuilder.setMessage(R.string.answer_all_questions);
                // Dismissing the dialog, including by tapping outside it since it is cancelable,
                // enables the send button again.
                alertdialogBuilder.setOnDismissListener(dialog -> {
                    mBtnSendTest.setEnabled(true);
                });
                alertdialogBuilder.show();
            } else {
                answered = true;
                mBtnSendTest.setVisibility(View.GONE);
                // A new adapter over the same shared list is built with answered true, and the
                // send button is hidden, so the test cannot be submitted a second time from this
                // screen.
                mTestAdapter = new TestAdapter(TestActivity.this, Constants.testAnswersArrayList, answered);
                mRVquestions.setAdapter(mTestAdapter);
                // The scroll back to the top is posted 100 ms later on the list's message queue,
                // after the adapter swap.
                mRVquestions.postDelayed(() -> mTestNested.smoothScrollTo(0, 0), 100);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Always returns RESULT_OK; the caller learns whether the test was finished only from the
        // boolean extra. super is not called, and finish closes the screen.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("testCompletato", answered);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * The adapter is handed the shared static list, which getTest and getTestOffline clear and
     * refill in place.
     */
    private void initList(){
        mTestAdapter = new TestAdapter(TestActivity.this, Constants.testAnswersArrayList, answered);
        mRVquestions.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRVquestions.setHasFixedSize(true);
        mRVquestions.setAdapter(mTestAdapter);
    }

    /**
     * Sends the test and all answers. The spinner is hidden on an error, or when the reply has a
     * "success" key; a false one shows the error too. A reply without the key, or a
     * JSONException, leaves the spinner showing.
     */
    private void saveUserTest(TestModel test, ArrayList<TestQuestionModel> domande){
        mProgressBar.setVisibility(View.VISIBLE);
        VolleyRequest.saveTest(this, test, domande, new VolleyCallback() {

            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    if (response.has("success")) {
                        if (!response.getBoolean("success"))
                            Toast.makeText(TestActivity.this, R.string.general_error, Toast.LENGTH_LONG).show();
                        mProgressBar.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(TestActivity.this, R.string.general_error, Toast.LENGTH_LONG).show();
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    private void getTest(){
        // The spinner is hidden only when the reply has a "success" key or on a network error; a
        // missing key or a JSONException leaves it showing.
        mProgressBar.setVisibility(View.VISIBLE);
        VolleyRequest.getTest(this, testID, new VolleyCallback() {

            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    if (response.has("success")) {
                        boolean success = response.getBoolean("success");
                        // On false nothing is parsed and the list keeps its earlier contents.
                        if (success) {
                            JSONObject testObj = response.getJSONObject("test");
                            int testid = testObj.getInt("testid");
                            String name = testObj.getString("name");
                            String description = testObj.getString("description");
                            int order = testObj.getInt("order");
                            // min_score is kept in the field for setPassedOrFailed and is also
                            // copied onto every question.
                            min_score = testObj.getInt("min_score");

                            testModel.setTestid(testid);
                            testModel.setTitle(name);
                            testModel.setDescription(description);
                            testModel.setOrder(order);
                            testModel.setMin_score(min_score);

                            // Name and description may carry HTML markup, which Html.fromHtml
                            // renders.
                            mTextTitle.setText(Html.fromHtml(name));
                            mTextDescription.setText(Html.fromHtml(description));

                            JSONArray domande = testObj.getJSONArray("domande");
                            // The shared list is cleared before refilling, so a JSONException
                            // partway through leaves it holding only the questions parsed so far.
                            Constants.testAnswersArrayList.clear();
                            int numeroDomande = domande.length();

                            for (int i = 0; i < numeroDomande; i++) {
                                TestQuestionModel testQuestionModel = new TestQuestionModel();
                                JSONObject domande_objects = domande.getJSONObject(i);
                                int domandaid = domande_objects.getInt("domandaid");
                                String titoloDomanda = domande_objects.getString("testo");
                                int ordineDomanda = domande_objects.getInt("ordine");
                                int tipoDomanda = domande_objects.getInt("tipo");
                                int testidFK = domande_objects.getInt("testidfk");
                                JSONArray risposte = domande_objects.getJSONArray("risposte");
                                testQuestionModel.setQuestionID(domandaid);
                                testQuestionModel.setTestidfk(testidFK);
                                testQuestionModel.setTitle(titoloDomanda);
                                // The question text is used for both the title and the
                                // description.
                                testQuestionModel.setDescription(titoloDomanda);
                                testQuestionModel.setOrder(ordineDomanda);
                                testQuestionModel.setType(tipoDomanda);
                                testQuestionModel.setMin_score(min_score);
                                // -1 means no choice yet; the send button treats any negative
                                // value as unanswered.
                                testQuestionModel.setUserChoicePosition(-1);
                                // The answer list built from the "risposte" array is stored on the
                                // question.
                                testQuestionModel.setmAnswersList(testQuestionModel.setAnswers(risposte));
                                Constants.testAnswersArrayList.add(testQuestionModel);
                            }

                            mTestAdapter.notifyDataSetChanged();
                        }
                        mProgressBar.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(TestActivity.this, R.string.general_error, Toast.LENGTH_LONG).show();
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads the cached reply stored under "3" + testID + testID + userID, joined as text. For
     * example, test 12 and user 7 give "312127". If there is no row, nothing is parsed: the
     * spinner goes and a message says the test is not offline.
     */
    private void getTestOffline(){
        myDb = DatabaseHelper.getInstance(this);
        mProgressBar.setVisibility(View.VISIBLE);
        try {
            // The row is looked up twice with the same key and user: once to check that it exists
            // and once to read its JSON string.
            if (myDb.getJsonFromId("3" + testID + testID + userIDString, userIDString) != null) {
                JSONObject jsonObject;
                jsonObject = new JSONObject(myDb.getJsonFromId("3" + testID + testID + userIDString,
                        userIDString).getJsonString());
                // A cached reply whose "success" is missing or false parses nothing but still
                // hides the spinner.
                if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
                    JSONObject testObj = jsonObject.getJSONObject("test");
                    int testid = testObj.getInt("testid");
                    String name = testObj.getString("name");
                    String description = testObj.getString("description");
                    int order = testObj.getInt("order");
                    min_score = testObj.getInt("min_score");

                    testModel.setTestid(testid);
                    testModel.setTitle(name);
                    testModel.setDescription(description);
                    testModel.setOrder(order);
                    testModel.setMin_score(min_score);

                    mTextTitle.setText(Html.fromHtml(name));
                    mTextDescription.setText(Html.fromHtml(description));

                    // Parsing matches getTest field for field, so a change to the reply format
                    // must be made in both places.
                    JSONArray domande = testObj.getJSONArray("domande");
                    Constants.testAnswersArrayList.clear();

                    for (int i = 0; i < domande.length(); i++) {
                        TestQuestionModel testQuestionModel = new TestQuestionModel();
                        JSONObject domande_objects = domande.getJSONObject(i);
                        int domandaid = domande_objects.getInt("domandaid");
                        String titoloDomanda = domande_objects.getString("testo");
                        int ordineDomanda = domande_objects.getInt("ordine");
                        int tipoDomanda = domande_objects.getInt("tipo");
                        int testidFK = domande_objects.getInt("testidfk");
                        JSONArray risposte = domande_objects.getJSONArray("risposte");
                        testQuestionModel.setQuestionID(domandaid);
                        testQuestionModel.setTestidfk(testidFK);
                        testQuestionModel.setTitle(titoloDomanda);
                        testQuestionModel.setDescription(titoloDomanda);
                        testQuestionModel.setOrder(ordineDomanda);
                        testQuestionModel.setType(tipoDomanda);
                        testQuestionModel.setMin_score(min_score);
                        testQuestionModel.setUserChoicePosition(-1);
                        testQuestionModel.setmAnswersList(testQuestionModel.setAnswers(risposte));
                        Constants.testAnswersArrayList.add(testQuestionModel);
                    }

                    mTestAdapter.notifyDataSetChanged();
                }
                mProgressBar.setVisibility(View.GONE);
            } else {
                Toast.makeText(this, R.string.noOfflineTest, Toast.LENGTH_LONG).show();
                mProgressBar.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a finished test and shows its score as correct_answers out of the list's size.
     * Online, it sends the test header and all questions through saveUserTest; offline, it writes
     * progress and the completed test, as Gson JSON, into the local database.
     */
    public void setPassedOrFailed(int correct_answers){
        if (OSMItaliaApplication.isOnline(this)) {
            saveUserTest(testModel, Constants.testAnswersArrayList);
        } else {
            // The database is only opened when the test was loaded offline
            if (myDb == null) {
                myDb = DatabaseHelper.getInstance(this);
            }
            Gson gson = new Gson();
            String testString = gson.toJson(testModel);
            String answers = gson.toJson(Constants.testAnswersArrayList);
            // Goal tests key their progress row by route object and other tests by lesson, both as
            // "3" + id + testID + userID joined as text; for example, lesson 5, test 12 and user 7
            // give "35127". The completed-test row uses the same key as getTestOffline, and its
            // fourth argument is "1" for a goal and "0" otherwise.
            if (Constants.isCurrentGoal) {
                myDb.insertOrUpdateVideoWatchTimeGoal("3" + routeObjectID + testID + userIDString, "0", "1", userIDString,
                        "1", "0", String.valueOf(testID), String.valueOf(routeID), String.valueOf(routeObjectID));
                myDb.updateOfflineVideos("3" + testID + testID + userIDString, "0", "1",
                        new Date().toString(), userIDString, true);
                myDb.insertOfflineCompletedTest("3" + testID + testID + userIDString, testString, answers, "1", userIDString);
            } else {
                myDb.insertOrUpdateVideoWatchTime("3" + idLesson + testID + userIDString, "0", "1", userIDString,
                        "1", "0", String.valueOf(idLesson));
                myDb.updateOfflineVideos("3" + testID + testID + userIDString, "0", "1",
                        new Date().toString(), userIDString, false);
                myDb.insertOfflineCompletedTest("3" + testID + testID + userIDString, testString, answers, "0", userIDString);
            }
        }

        // The description becomes the score line, formatted with the correct count and the total
        // number of questions.
        mTextDescription.setText(getString(R.string.correct_answers, correct_answers, Constants.testAnswersArrayList.size()));
        // Passing needs at least min_score correct answers: with min_score 3, three correct
        // answers pass and two fail.
        if (correct_answers >= min_score) {
            mTextTitle.setText(getString(R.string.passed));
            mTextTitle.setTextColor(ContextCompat.getColor(this, R.color.colorOSMGreen));
            mTestCheckmarkImage.setVisibility(View.VISIBLE);
            Picasso.get().load(R.drawable.check_green).into(mTestCheckmarkImage);
        } else {
            mTextTitle.setText(getString(R.string.failed));
            mTextTitle.setTextColor(ContextCompat.getColor(this, R.color.colorOSMRed));
            mTestCheckmarkImage.setVisibility(View.VISIBLE);
            Picasso.get().load(R.drawable.clos).into(mTestCheckmarkImage);
            // Only the fail icon gets the red tint.
            mTestCheckmarkImage.setColorFilter(ContextCompat.getColor(this, R.color.colorOSMRed));
        }
    }

}
