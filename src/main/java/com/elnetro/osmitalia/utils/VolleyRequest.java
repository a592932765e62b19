/*
 * Sends each of the app's calls to its web service as an HTTP POST and hands the reply to a
 * VolleyCallback. Every method first asks LoginHelper.getTokenString for a token. Only inside that
 * callback does it read access_token, build the body and queue the request, so nothing is sent
 * until a token result arrives. Most methods post a JSON object through a Volley JsonObjectRequest
 * that carries the token in a Bearer Authorization header and is queued on RequestHandler;
 * sendOrder uses that handler's addToRequestQueuePayment instead. performRegistration and
 * editPersonalInfo post a multipart form through OkHttp and parse the reply themselves. Many
 * bodies also carry LogHelper.getCurrentLog under the key log.
 */
package com.elnetro.osmitalia.utils;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elnetro.osmitalia.models.PaymentDataModel;
import com.elnetro.osmitalia.models.TestModel;
import com.elnetro.osmitalia.models.TestQuestionModel;
import com.elnetro.osmitalia.models.User;
import com.elnetro.osmitalia.net.RequestHandler;
import com.elnetro.osmitalia.net.VolleyCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields: every method is static and builds its own body, headers and request object, so
 * calls share nothing here and may run in any order or overlap.
 */
public class VolleyRequest {

    /**
     * Posts email, password, loginDate and the notification id to the login endpoint. The JSON
     * reply goes to callback.onSuccessResponse and a Volley error to onErrorResponse. The Bearer
     * token comes from LoginHelper before the call, not from this login's reply.
     */
    public static void performLogin(final Context context, String email, String password, String loginDate, final VolleyCallback callback) {
        // The whole request is built inside this callback because it needs the token carried by
        // result; the same pattern repeats in every method below.
        LoginHelper.getTokenString(context, result -> {
            try {
                // getString throws JSONException when result has no access_token. The catch at the
                // end then prints it and returns before any request exists, so neither callback
                // method is called for that call.
                String token = result.getString("access_token");

                final String url = "https://app.training.example/web/web-service/login";
                // JsonObjectRequest serialises this object as the POST body. JSON keys are case
                // sensitive, so every key here and in the methods below must stay exactly as
                // written for the endpoint to find its value.
                JSONObject postParams = new JSONObject();

                postParams.put("email", email);
                postParams.put("password", password);
                postParams.put("login_date", loginDate);
                // appid comes from Preferences.getUserNotificationId, which takes no context;
                // logout sends the same key from the same source.
                postParams.put("appid", Preferences.getUserNotificationId());

                // Passing a JSONObject body with Method.POST makes Volley send it as the request
                // body. The success lambda forwards the JSONObject Volley parsed from the reply
                // without reading it. The error lambda hands over the VolleyError.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> callback.onSuccessResponse(response), error -> {
                    // printStackTrace only writes to the log. The same VolleyError, which can hold
                    // the network response Volley captured, is then passed to the caller, which
                    // decides what to show.
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                }) {

                    // Volley asks for headers when it performs the request, so this anonymous
                    // subclass closes over token from the enclosing callback. Each call builds a
                    // fresh map holding the JSON content type and the Bearer token.
                    @Override
                    public Map<String, String> getHeaders() {
                        // A new HashMap on each call means no header map is shared between
                        // requests, or between repeated getHeaders calls for one request.
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };


                // Until this line the request exists only as an object. Adding it through
                // RequestHandler is the step that queues it, and the reply then returns through
                // the two lambdas above.
                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Loads the home page data for the stored user by posting iduser and the current log. The
     * reply is passed on as Volley parsed it.
     */
    public static void getHomePage(final Context context, final VolleyCallback callback){

        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/home";
                JSONObject postParams = new JSONObject();
                postParams.put("iduser", Preferences.getUserID(context));
                // getCurrentLog is read while the body is built inside the token callback. The
                // value sent therefore reflects the moment the token result arrives, not the
                // moment getHomePage was called.
                postParams.put("log", LogHelper.getCurrentLog(context));

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Loads one training by courseID. Because courseID is an int, it is sent as a JSON number, so
     * courseID 12 posts id: 12, not the string "12".
     */
    public static void getCourseInfo(final Context context, final int courseID, final VolleyCallback callback){

        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/get-training";
                JSONObject postParams = new JSONObject();
                // The training goes under the plain key id, while the stored user id travels
                // separately under iduser.
                postParams.put("id", courseID);
                postParams.put("iduser", Preferences.getUserID(context));
                postParams.put("log", LogHelper.getCurrentLog(context));

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);

            }catch (JSONException e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Records a like on the item named by type and idfk. value is posted exactly as the caller
     * passes it, so the endpoint alone gives it meaning. pressFavourite builds a body with the
     * same five keys for a different endpoint.
     */
    public static void pressLike(Context context, String type, int idfk, int value, final VolleyCallback callback){
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/like";
                JSONObject postParams = new JSONObject();
                postParams.put("iduser", Preferences.getUserID(context));
                postParams.put("type", type);
                // idfk and value are ints and go as JSON numbers, type as a string; none of them
                // is checked here before sending.
                postParams.put("idfk", idfk);
                postParams.put("value", value);
                postParams.put("log", LogHelper.getCurrentLog(context));

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * The body is key for key the same as pressLike's: iduser, type, idfk, value and log. Only the
     * endpoint differs, so a change to one body shape has a counterpart in the other.
     */
    public static void pressFavourite(Context context, String type, int idfk, int value, final VolleyCallback callback){
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/favorite";
                JSONObject postParams = new JSONObject();
                postParams.put("iduser", Preferences.getUserID(context));
                postParams.put("type", type);
                postParams.put("idfk", idfk);
                postParams.put("value", value);
                postParams.put("log", LogHelper.getCurrentLog(context));

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Sends an activity log entry for the stored user. page, action and type are strings posted as
     * given, and trainingid is the only field that may be left out of the body.
     */
    public static void startLog(Context context, String action, String type, String page, String trainingid, final VolleyCallback callback){
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/log";
                JSONObject postParams = new JSONObject();
                postParams.put("iduser", Preferences.getUserID(context));
                postParams.put("page", page);
                postParams.put("action", action);
                postParams.put("type", type);

                // Util.isEmpty decides whether trainingid is sent at all. When it reports empty,
                // the key is absent from the body rather than present with an empty value.
                if(!Util.isEmpty(trainingid)) {
                    postParams.put("trainingid", trainingid);
                }

                postParams.put("log", LogHelper.getCurrentLog(context));

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Reports time spent on one lesson. idlesson and completed go as JSON numbers, but seconds is
     * the caller's string. For example, seconds "90" is posted as "90" with quotes, not as the
     * number 90.
     */
    public static void sendLogLesson(final Context context, int idlesson, String seconds, int completed, final VolleyCallback callback){
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/log-course-lesson";
                JSONObject postParams = new JSONObject();
                postParams.put("iduser", Preferences.getUserID(context));
                postParams.put("idlesson", idlesson);
                // seconds keeps whatever format the caller built, since it is not parsed into a
                // number here.
                postParams.put("seconds", seconds);
                // The parameter is named completed but the key is complete; logRouteLesson uses
                // the key completed, so the two bodies are not interchangeable.
                postParams.put("complete", completed);
                postParams.put("log", LogHelper.getCurrentLog(context));
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Uploads a batch of stored lesson logs in one request. array is nested under logs as the
     * caller built it, so each element must already have the shape the offline endpoint reads.
     */
    public static void sendAllLogs(final Context context, JSONArray array, final VolleyCallback callback){
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/log-lesson-offline";
                JSONObject postParams = new JSONObject();
                // Unlike the single-lesson calls, no iduser key is added at the top level; the
                // body is only logs and log.
                postParams.put("logs", array);
                postParams.put("log", LogHelper.getCurrentLog(context));

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Same body shape as sendAllLogs, logs plus log, posted to the route-lesson offline endpoint
     * instead; the caller supplies route log entries in array.
     */
    public static void sendAllRouteLogs(final Context context, JSONArray array, final VolleyCallback callback){
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/log-route-lesson-offline";
                JSONObject postParams = new JSONObject();
                postParams.put("logs", array);
                postParams.put("log", LogHelper.getCurrentLog(context));

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Searches the explore catalogue for the stored user. Unlike most calls here, this body has no
     * log key.
     */
    public static void getExplore(final Context context, final String search, final boolean filter, final boolean startValue, final VolleyCallback callback){
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/get-explore";
                JSONObject postParams = new JSONObject();
                postParams.put("iduser", Preferences.getUserID(context));
                // If search is null, JSONObject.put removes the key instead of storing a null, so
                // the server then receives no search field at all.
                postParams.put("search", search);
                // filter is a boolean and is sent as JSON true or false under myTrainings, unlike
                // no_log in logRouteLesson, which is converted to 1 or 0.
                postParams.put("myTrainings", filter);

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Loads one course within a category for the stored user. The keys here use camel case,
     * idUser, idCourse and idCategory, unlike the lower-case iduser most other calls send.
     */
    public static void getSingleCourse(final Context context, final int idCourse, final int idCategory, final VolleyCallback callback){
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/get-course";
                JSONObject postParams = new JSONObject();
                // The user id key is idUser with a capital U here; the stored id is the same value
                // other calls send as iduser.
                postParams.put("idUser", Preferences.getUserID(context));
                postParams.put("idCourse", idCourse);
                postParams.put("idCategory", idCategory);
                postParams.put("log", LogHelper.getCurrentLog(context));

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Lists routes of one numeric type for the stored user; this body carries no log key.
     */
    public static void getRoutes(Context context, final int type, final VolleyCallback callback) {
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/get-routes";
                JSONObject postParams = new JSONObject();
                postParams.put("iduser", Preferences.getUserID(context));
                // type is an int and goes as a JSON number.
                postParams.put("type", type);
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Loads the stored user's routes from the get-user-routes endpoint using iduser and log; the
     * reply is passed on as Volley parsed it.
     */
    public static void getCurrentGoals(final Context context, final VolleyCallback callback) {
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/get-user-routes";
                JSONObject postParams = new JSONObject();
                postParams.put("iduser", Preferences.getUserID(context));
                postParams.put("log", LogHelper.getCurrentLog(context));

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> callback.onSuccessResponse(response), error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };


                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();

            }
        });
    }

    /**
     * Creates or updates a user route. The route fields go in a nested user_route object, while
     * update is posted beside it at the top level as the int the caller passes.
     */
    public static void saveGoal(final Context context, final int idRoute, final String date,final int studyTime,final int reminder, final int update, final VolleyCallback callback) {
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/save-user-route";

                JSONObject postParams = new JSONObject();
                // The nested object mixes camel-case keys, userIdFk and routeIdFk, with snake-case
                // study_time, and each must stay as written. For example, idRoute 7 and studyTime
                // 30 yield user_route: {routeIdFk: 7, study_time: 30, ...}.
                JSONObject userRouteObject = new JSONObject();
                userRouteObject.put("userIdFk", Preferences.getUserID(context));
                userRouteObject.put("routeIdFk", idRoute);
                // date is posted as the caller's string without parsing or checking, so its format
                // is whatever the caller builds.
                userRouteObject.put("expiration", date);
                userRouteObject.put("study_time", studyTime);
                userRouteObject.put("reminder", reminder);

                // update, reminder and studyTime are ints and go as JSON numbers; nothing here
                // limits their range.
                postParams.put("update", update);
                postParams.put("user_route", userRouteObject);
                postParams.put("log", LogHelper.getCurrentLog(context));

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> callback.onSuccessResponse(response), error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };


                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Removes one user route, identified by the stored user id and routeID.
     */
    public static void deleteGoal(final Context context, final int routeID, final VolleyCallback callback) {
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/delete-user-route";

                JSONObject postParams = new JSONObject();
                // Like getSingleCourse, this body uses the camel-case keys idUser and idRoute.
                postParams.put("idUser", Preferences.getUserID(context));
                postParams.put("idRoute", routeID);
                postParams.put("log", LogHelper.getCurrentLog(context));

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> callback.onSuccessResponse(response), error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };


                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Asks the server to send the registration mail again.
     */
    public static void resendConfirmationMail(final Context context, final String email, final VolleyCallback callback) {
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/send-mail-registration";

                JSONObject postParams = new JSONObject();
                // The body holds only email and log, so this call depends on no stored user id.
                postParams.put("email", email);
                postParams.put("log", LogHelper.getCurrentLog(context));

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> callback.onSuccessResponse(response), error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };


                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });


    }

    /**
     * Sets the reminder value for a single route of the stored user, sent under lower-case userid
     * and routeid.
     */
    public static void changeRouteReminder(final Context context,final int routeId, final int reminder, final VolleyCallback callback) {
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/change-route-reminder";
                JSONObject postParams = new JSONObject();
                postParams.put("userid", Preferences.getUserID(context));
                postParams.put("routeid", routeId);
                // reminder is an int sent as a JSON number; its allowed values are not checked
                // here.
                postParams.put("reminder", reminder);
                postParams.put("log", LogHelper.getCurrentLog(context));
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Posts one reminder value for the stored user to the change-all endpoint.
     */
    public static void changeAllRouteReminder(final Context context,final int reminder, final VolleyCallback callback) {
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/change-all-reminder";
                JSONObject postParams = new JSONObject();
                postParams.put("userid", Preferences.getUserID(context));
                // Compared with changeRouteReminder, only routeid is missing from the body;
                // userid, reminder and log are built the same way.
                postParams.put("reminder", reminder);
                postParams.put("log", LogHelper.getCurrentLog(context));
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Loads the detail of one of the user's routes, sent as lower-case iduser and idroute.
     */
    public static void getRouteDetail(Context context, final int routeId, final VolleyCallback callback) {
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/get-user-route-detail";
                JSONObject postParams = new JSONObject();
                postParams.put("iduser", Preferences.getUserID(context));
                // routeId is an int and goes as a JSON number under idroute.
                postParams.put("idroute", routeId);
                postParams.put("log", LogHelper.getCurrentLog(context));
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;


                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * routeId is sent as routeid and routeObjectId as routeobjectid. progress goes under completed
     * and secondi under seconds.
     */
    public static void logRouteLesson(final Context context, final int routeId, final int routeObjectId, final int progress, final String secondi, final boolean no_log, final VolleyCallback callback){
        // The token lookup wraps the whole build, as in the methods above; the key mapping is
        // listed in the comment on this method.
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/log-route-lesson";

                JSONObject postParams = new JSONObject();

                postParams.put("iduser", Preferences.getUserID(context));
                postParams.put("routeid", routeId);
                postParams.put("routeobjectid", routeObjectId);
                // secondi stays a string, so "45" is posted with quotes, while progress goes as a
                // number.
                postParams.put("seconds", secondi);
                postParams.put("completed", progress);
                // The boolean is sent as the number 1 or 0, not as JSON true or false like
                // getExplore's myTrainings. For example, no_log true posts no_log: 1 and false
                // posts no_log: 0.
                if(no_log) {
                    postParams.put("no_log", 1);
                }else{
                    postParams.put("no_log", 0);
                }
                postParams.put("log", LogHelper.getCurrentLog(context));

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }){

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Loads the stored user's profile by posting userid and log.
     */
    public static void getUserDetail(Context context, final VolleyCallback callback) {
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/get-user-detail";

                JSONObject postParams = new JSONObject();

                // This endpoint takes the user id under lower-case userid, unlike the iduser key
                // of the home and course calls.
                postParams.put("userid", Preferences.getUserID(context));
                postParams.put("log", LogHelper.getCurrentLog(context));
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;


                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Registers a new account with an OkHttp multipart form rather than a Volley JSON request. The
     * form can hold the optional JPEG photo part added below. The reply is parsed here and given
     * to the same VolleyCallback.
     */
    public static void performRegistration(final Context context, final User user, String register_date, final VolleyCallback callback){
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/register-user";

                // Each addFormDataPart adds one text field. Non-string values go through
                // String.valueOf, so a value of 1 becomes the text "1". prefix and privacy are
                // posted as the fixed texts "105" and "1" on every registration.
                MultipartBody.Builder requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("name", user.getName())
                        .addFormDataPart("surname", user.getSurname())
                        .addFormDataPart("phone", user.getPhone())
                        .addFormDataPart("email", user.getEmail())
                        .addFormDataPart("passwd", user.getPassword())
                        .addFormDataPart("prefix", String.valueOf(105))
                        .addFormDataPart("company", user.getCompany())
                        .addFormDataPart("company_role", user.getCompany_role())
                        .addFormDataPart("privacy", String.valueOf(1))
                        .addFormDataPart("adempimenti", String.valueOf(user.getAdempimenti()))
                        .addFormDataPart("logTerm", String.valueOf(user.getLog()))
                        .addFormDataPart("comunicazioni", String.valueOf(user.getComunicazioni()))
                        .addFormDataPart("register_date", register_date)

                        ;

                // The photo part is added only when the user holds a bitmap. Util.compressBitmap's
                // result becomes the part's body, labelled image/jpeg with the file name
                // image_profile.jpeg.
                if (user.getUserPhotoBitmap() != null){
                    MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
                    requestBody.addFormDataPart("photo", "image_profile.jpeg", RequestBody.create(Util.compressBitmap(user.getUserPhotoBitmap()), MEDIA_TYPE_JPG));
                }

                // build() fixes the list of parts; anything added to requestBody after this line
                // would not be in requestProfile.
                RequestBody requestProfile = requestBody.build();

                // The token goes in the same Bearer Authorization header the Volley requests use,
                // and the multipart body is posted to the register endpoint.
                Request request = new Request.Builder()
                                .url(url)
                                .post(requestProfile)
                                .addHeader("Content-Type","application/json")
                                .addHeader("Authorization", "Bearer "+token)
                                .build();

                // A new OkHttpClient serves this call alone. It shares nothing with the Volley
                // queue, so whatever RequestHandler configures does not apply to this request.
                OkHttpClient client = new OkHttpClient();

                // enqueue returns at once and runs the call on an OkHttp worker thread. The
                // callback methods below, and so the VolleyCallback, run on that background
                // thread; a caller that touches views must switch threads itself.
                client.newCall(request).enqueue(new Callback() {
                    // Network failures, such as no connection or a timeout, reach onErrorResponse
                    // with null, since there is no VolleyError for an IOException. Callers
                    // therefore have to accept a null error.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        call.cancel();
                        callback.onErrorResponse(null);
                    }

                    // OkHttp calls onResponse for any HTTP status, including 4xx and 5xx, so an
                    // error reply whose body is valid JSON still reaches onSuccessResponse. The
                    // caller must read the JSON to tell the two apart.
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {

                            if (response.body() != null) {
                                // body().string() reads the whole body once and it cannot be read
                                // again, so the text is parsed straight into a JSONObject.
                                JSONObject json = new JSONObject(response.body().string());

                                callback.onSuccessResponse(json);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // a body that is not JSON (an error page) is a failure too
                            callback.onErrorResponse(null);
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Asks whether email is already registered. The reply is passed on as Volley parsed it and is
     * not interpreted here.
     */
    public static void checkEmail(final Context context, final String email, final VolleyCallback callback){
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/check-email-unique";
                JSONObject postParams = new JSONObject();
                postParams.put("email", email);
                postParams.put("log", LogHelper.getCurrentLog(context));
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * Updates the profile through the same multipart and OkHttp path as performRegistration. The
     * differences: iduser is added from Preferences, privacy comes from the user instead of the
     * fixed 1, and passwd is optional.
     */
    public static void editPersonalInfo(final Context context, final User user, final VolleyCallback callback){
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/edit-profile";
                MultipartBody.Builder requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("name", user.getName())
                        .addFormDataPart("iduser", String.valueOf(Preferences.getUserID(context)))
                        .addFormDataPart("surname", user.getSurname())
                        .addFormDataPart("email", user.getEmail())
                        .addFormDataPart("phone", user.getPhone())
                        .addFormDataPart("prefix", String.valueOf(105))
                        .addFormDataPart("company", user.getCompany())
                        .addFormDataPart("privacy", String.valueOf(user.getPrivacy()))
                        .addFormDataPart("adempimenti", String.valueOf(user.getAdempimenti()))
                        .addFormDataPart("logTerm", String.valueOf(user.getLog()))
                        .addFormDataPart("comunicazioni", String.valueOf(user.getComunicazioni()))
                        .addFormDataPart("company_role", user.getCompany_role());

                // the password is only sent when the user changed it
                if(!Util.isEmpty(user.getPassword())) {
                    requestBody.addFormDataPart("passwd", user.getPassword());
                }

                if (user.getUserPhotoBitmap() != null){
                    MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
                    requestBody.addFormDataPart("photo", "image_profile.jpeg", RequestBody.create(Util.compressBitmap(user.getUserPhotoBitmap()), MEDIA_TYPE_JPG));
                }

                RequestBody requestProfile = requestBody.build();

                Request request = new Request.Builder()
                        .url(url)
                        .post(requestProfile)
                        .addHeader("Content-Type","application/json")
                        .addHeader("Authorization", "Bearer "+token)
                        .build();

                // As in performRegistration, a separate OkHttpClient is built for this call; the
                // same threading applies, and a null error reaches the caller on network failure.
                OkHttpClient client = new OkHttpClient();

                // The reply handling matches performRegistration's: any HTTP status with a JSON
                // body counts as success, and a non-JSON body or a network failure gives
                // onErrorResponse(null).
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        call.cancel();
                        callback.onErrorResponse(null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            if (response.body() != null) {
                                JSONObject json = new JSONObject(response.body().string());
                                callback.onSuccessResponse(json);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // a body that is not JSON (an error page) is a failure too
                            callback.onErrorResponse(null);
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Sends a support message. The contact fields come from user rather than Preferences, and no
     * user id is posted, only email, phone, name, the message text and log.
     */
    public static void sendSupport(final Context context, User user, String text, final VolleyCallback callback){
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/support";
                JSONObject postParams = new JSONObject();
                // If any of these user getters returns null, put removes that key, so the server
                // simply receives fewer fields.
                postParams.put("email", user.getEmail());
                postParams.put("phone", user.getPhone());
                postParams.put("name", user.getName());
                postParams.put("message", text);
                postParams.put("log", LogHelper.getCurrentLog(context));

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);

            }catch(JSONException e){
                e.printStackTrace();
            }
        });
    }

    /**
     * Saves billing data for the stored user. Each PaymentDataModel getter is copied to its own
     * key, for example getProvince to prov, getNation_id to countryidfk and getReceiver_code to
     * recipient_code.
     */
    public static void createBillData(final Context context, final PaymentDataModel dataModel, final VolleyCallback callback){
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/edit-bill-data";

                JSONObject postParams = new JSONObject();

                postParams.put("userid", Preferences.getUserID(context));
                // type receives getUser_type unchanged here, whereas sendOrder maps that same text
                // to the number 1 or 2.
                postParams.put("type", dataModel.getUser_type());
                postParams.put("name", dataModel.getName());
                postParams.put("surname", dataModel.getSurname());
                postParams.put("business_name", dataModel.getBussiness_name());
                postParams.put("address", dataModel.getAddress());
                postParams.put("cap", dataModel.getCap());
                postParams.put("city", dataModel.getCity());
                postParams.put("pec", dataModel.getPec());
                postParams.put("prov", dataModel.getProvince());
                postParams.put("phone", dataModel.getPhone());
                postParams.put("num", dataModel.getNum());
                // A getter that returns null drops its key from the body, because JSONObject.put
                // removes a key whose value is null.
                postParams.put("countryidfk", dataModel.getNation_id());
                postParams.put("cf", dataModel.getCF());
                postParams.put("piva", dataModel.getPiva());
                postParams.put("recipient_code", dataModel.getReceiver_code());
                postParams.put("log", LogHelper.getCurrentLog(context));

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * Loads billing data for the stored user by posting userid and log.
     */
    public static void getBillData(Context context, final VolleyCallback callback){
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/get-bill-data";

                JSONObject postParams = new JSONObject();

                postParams.put("userid", Preferences.getUserID(context));
                postParams.put("log", LogHelper.getCurrentLog(context));
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Requests password recovery for email; like resendConfirmationMail, the body carries no
     * stored user id.
     */
    public static void recoverPassword(final Context context, final String email, final VolleyCallback callback){
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/recover-password";

                JSONObject postParams = new JSONObject();

                postParams.put("email", email);
                postParams.put("log", LogHelper.getCurrentLog(context));

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Loads one test by its id. No user id is sent, only testid and log.
     */
    public static void getTest(final Context context, final int testId, final VolleyCallback callback) {
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/get-test";

                JSONObject postParams = new JSONObject();

                // testId is an int and goes as a JSON number under testid.
                postParams.put("testid", testId);
                postParams.put("log", LogHelper.getCurrentLog(context));

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Uploads a test: a test object built from testModel plus a domande array with one entry per
     * question, each holding its own risposte array of answers.
     */
    public static void saveTest(final Context context, final TestModel testModel, final ArrayList<TestQuestionModel> listQuestion, final VolleyCallback callback) {
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/save-user-test";

                JSONObject postParams = new JSONObject();
                final JSONArray domande = new JSONArray();

                JSONObject quizModel = new JSONObject();
                // title and description are sent as name and description, and order, status,
                // min_score and type as the model returns them.
                quizModel.put("name", testModel.getTitle());
                quizModel.put("description", testModel.getDescription());
                quizModel.put("order", testModel.getOrder());
                quizModel.put("status", testModel.getStatus());
                quizModel.put("min_score", testModel.getMin_score());
                quizModel.put("userIdFk", Preferences.getUserID(context));
                // fatherIdFk takes testModel's getTestid, while userIdFk comes from Preferences,
                // not from the model.
                quizModel.put("fatherIdFk", testModel.getTestid());
                quizModel.put("type", testModel.getType());

                postParams.put("test", quizModel);


                // Questions are copied in list order. For example, two questions with 3 and 4
                // answers yield domande with two objects whose risposte arrays hold 3 and 4
                // entries. An empty list still sends domande as an empty array.
                for (int i = 0; i < listQuestion.size(); i++) {
                    JSONObject domandaModel = new JSONObject();
                    domandaModel.put("testo", listQuestion.get(i).getTitle());
                    domandaModel.put("tipo", listQuestion.get(i).getType());
                    domandaModel.put("ordine", listQuestion.get(i).getOrder());
                    // rispostaIdFk is the question's own getAnswerID, stored beside its answers,
                    // each of which carries its own rispostaid.
                    domandaModel.put("rispostaIdFk", listQuestion.get(i).getAnswerID());
                    final JSONArray risposte = new JSONArray();

                    // getmAnswersList() is called again for the bound and for each field, so it
                    // must return the same list every time for the fields of answer j to line up.
                    for (int j = 0; j < listQuestion.get(i).getmAnswersList().size(); j++) {
                        JSONObject risposta = new JSONObject();
                        risposta.put("rispostaid", listQuestion.get(i).getmAnswersList().get(j).getAnswerID());
                        risposta.put("testo", listQuestion.get(i).getmAnswersList().get(j).getText());
                        risposta.put("esatta", listQuestion.get(i).getmAnswersList().get(j).getCorrect());
                        risposta.put("ordine", listQuestion.get(i).getmAnswersList().get(j).getPosition());
                        risposte.put(risposta);
                    }

                    domandaModel.put("risposte", risposte);

                    // JSONArray.put appends, so index i in domande matches index i in
                    // listQuestion.
                    domande.put(domandaModel);
                }

                // log is added after the questions; key order in a JSON object does not matter to
                // the body's meaning.
                postParams.put("domande", domande);
                postParams.put("log", LogHelper.getCurrentLog(context));

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Records an order for a pass. It sends email, price, the pass id as passidfk, the payment
     * nonce as transactionid and the buyer's name, together with fixed values for prefix,
     * countryidfk, payment_method, iva and apple that do not depend on model.
     */
    public static void sendOrder(final Context context, PaymentDataModel model, final VolleyCallback callback){
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/save-order";

                JSONObject postParams = new JSONObject();

                postParams.put("email", model.getEmail());
                postParams.put("prefix", 105);
                postParams.put("countryidfk", 105);
                // payment_method is the string "2", while the other fixed values are numbers, so
                // the JSON holds "2" in quotes.
                postParams.put("payment_method",  "2");
                postParams.put("price", model.getPrice());
                postParams.put("useridfk", Preferences.getUserID(context));
                // passidfk comes from getSub_id and transactionid from getPaymentNonce; both are
                // posted as the model returns them.
                postParams.put("passidfk", model.getSub_id());
                postParams.put("transactionid", model.getPaymentNonce());
                postParams.put("iva", 22);
                postParams.put("apple", 0);
                postParams.put("name", model.getName());
                postParams.put("surname", model.getSurname());

                // user_type is derived from the text of getUser_type. "Persona Fisica" gives 1;
                // "Persona Giuridica" gives 2 and also adds company from getBussiness_name. equals
                // is case sensitive, so any other text sends neither user_type nor company.
                if(model.getUser_type().equals("Persona Fisica")){
                    postParams.put("user_type", 1);
                }else if(model.getUser_type().equals("Persona Giuridica")){
                    postParams.put("company", model.getBussiness_name());
                    postParams.put("user_type", 2);
                }

                postParams.put("cf", model.getCF());
                postParams.put("phone", model.getPhone());
                postParams.put("log", LogHelper.getCurrentLog(context));

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                // Unlike every other Volley call here, the order goes through
                // addToRequestQueuePayment, so whatever RequestHandler sets up for payment
                // requests applies only to this one.
                RequestHandler.getInstance(context).addToRequestQueuePayment(context, jsonObjectRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Loads the list of passes. The body carries only log, with no user id.
     */
    public static void getPasses(Context context, final VolleyCallback callback) {

        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/get-passes";

                JSONObject postParams = new JSONObject();

                postParams.put("log", LogHelper.getCurrentLog(context));

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Logs the stored user out by sending userid and the same appid that performLogin sends; this
     * body has no log key.
     */
    public static void logout(final Context context, final VolleyCallback callback) {
        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/logout";
                JSONObject postParams = new JSONObject();
                postParams.put("userid", Preferences.getUserID(context));
                // Nothing in this method clears stored preferences; any local cleanup after logout
                // is up to the caller.
                postParams.put("appid", Preferences.getUserNotificationId());
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Asks the server for a payment code for model's price and buyer details.
     */
    public static void getStripeCode(Context context, PaymentDataModel model, final VolleyCallback callback) {

        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/get-stripe-code";
                JSONObject postParams = new JSONObject();
                postParams.put("price", model.getPrice());
                postParams.put("email", model.getEmail());
                // The buyer's name and surname go under nome and cognome here, while
                // createBillData sends them as name and surname.
                postParams.put("nome", model.getName());
                postParams.put("cognome", model.getSurname());
                // company is always put, so it is dropped only when getBussiness_name returns
                // null, since put removes a null value.
                postParams.put("company", model.getBussiness_name());
                postParams.put("log", LogHelper.getCurrentLog(context));
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Loads the passes that belong to the stored user by posting userid and log.
     */
    public static void getUserPasses(Context context,final VolleyCallback callback) {

        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");

                final String url = "https://app.training.example/web/web-service/get-user-passes";
                JSONObject postParams = new JSONObject();
                postParams.put("userid", Preferences.getUserID(context));
                postParams.put("log", LogHelper.getCurrentLog(context));
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Loads a message from the demo-message endpoint.
     */
    public static void getMessage(Context context, final VolleyCallback callback) {

        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/get-demo-message";
                JSONObject postParams = new JSONObject();
                // The body is an empty JSON object, so the server receives no user id and no log,
                // only the Authorization header.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Loads notifications for the stored userid; this body has no log key.
     */
    public static void getNotifications(Context context, final VolleyCallback callback) {

        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");
                final String url = "https://app.training.example/web/web-service/get-notifications";

                JSONObject postParams = new JSONObject();
                postParams.put("userid", Preferences.getUserID(context));

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Searches by text, a tag list and two numeric ranges: min_training and max_training go as
     * fromTraining and toTraining, min_lesson and max_lesson as fromLesson and toLesson.
     */
    public static void searchWithTags(Context context, String text, ArrayList<String> tags, int min_training, int max_training, int min_lesson, int max_lesson, final VolleyCallback callback) {

        LoginHelper.getTokenString(context, result -> {
            try {
                String token = result.getString("access_token");

                final String url = "https://app.training.example/web/web-service/search-tags";
                JSONObject postParams = new JSONObject();
                postParams.put("userid", Preferences.getUserID(context));
                postParams.put("search", text);
                postParams.put("fromTraining", min_training);
                postParams.put("toTraining", max_training);
                postParams.put("fromLesson", min_lesson);
                postParams.put("toLesson", max_lesson);

                // Tags are copied into a JSONArray in list order, so ["a", "b"] is sent as tags:
                // ["a", "b"]. An empty list still sends tags: [] rather than leaving the key out.
                final JSONArray arrayTags = new JSONArray();

                for(int i=0;i<tags.size();i++){
                    arrayTags.put(tags.get(i));
                }

                postParams.put("tags", arrayTags);
                postParams.put("log", LogHelper.getCurrentLog(context));

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                        response -> {
                            callback.onSuccessResponse(response);
                            return;
                        }, error -> {
                    error.printStackTrace();
                    callback.onErrorResponse(error);
                    return;
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token); //add the token here
                        return headers;
                    }
                };

                RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

}
