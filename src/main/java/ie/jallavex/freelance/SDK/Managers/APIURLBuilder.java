/*
 * Declares the API's HTTP endpoints as a Retrofit interface that APIManager turns into a proxy.
 * Each method names a verb and a path relative to API_URL. @Path values fill the braces, @Query
 * values are appended to the URL, and @Body objects are serialised to JSON by APIManager's Gson.
 * Every method returns an unstarted Call that the caller must execute or enqueue. The shared
 * cookie jar and APIInterceptor apply to each request. List endpoints page with skip and limit.
 */
package ie.jallavex.freelance.SDK.Managers;

import ie.jallavex.freelance.SDK.Models.CountResponse;
import ie.jallavex.freelance.SDK.Models.Device;
import ie.jallavex.freelance.SDK.Models.Job;
import ie.jallavex.freelance.SDK.Models.Production;
import ie.jallavex.freelance.SDK.Models.Requests.CreateCallRequest;
import ie.jallavex.freelance.SDK.Models.Requests.CreateJobRequest;
import ie.jallavex.freelance.SDK.Models.Requests.LoginRequest;
import ie.jallavex.freelance.SDK.Models.Requests.PushRegisterPayload;
import ie.jallavex.freelance.SDK.Models.Requests.RegisterUser;
import ie.jallavex.freelance.SDK.Models.Requests.UpdateCallRequest;
import ie.jallavex.freelance.SDK.Models.Sector;
import ie.jallavex.freelance.SDK.Models.Tag;
import ie.jallavex.freelance.SDK.Models.UpdateUser;
import ie.jallavex.freelance.SDK.Models.User;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface APIURLBuilder {

    /**
     * The Call model is written with its full package because retrofit2.Call is imported under the
     * same simple name. With skip 20 and limit 10 the request is v2/calls?skip=20&limit=10.
     */
    @GET("v2/calls")
    Call<List<ie.jallavex.freelance.SDK.Models.Call>> getUpcomingCalls(
            @Query("skip") int skip,
            @Query("limit") int limit
    );

    /**
     * Void means the response body is discarded, so success shows only in the status code.
     */
    @DELETE("job/{id}")
    Call<Void> deleteJob(
            @Path("id") int jobId
    );

    @PUT("v2/calls/{id}")
    Call<ie.jallavex.freelance.SDK.Models.Call> updateCall(
            @Path("id") int callId,
            @Body UpdateCallRequest callRequest
    );

    @GET("call/{id}")
    Call<ie.jallavex.freelance.SDK.Models.Call> getCall(
            @Path("id") int callId
    );

    @GET("v2/sectors")
    Call<List<Sector>> getSectors();

    @GET("tags")
    Call<List<Tag>> getTags(@Query("sector") int sectorId);

    /**
     * All tag ids travel in one query value, so the caller formats the list into a single string.
     */
    @GET("tag/count")
    Call<CountResponse> getNumberOfUsersForTags(@Query("tagIds") String tags);

    @GET("appUser/current")
    Call<User> currentUser();

    @GET("appUser/{id}")
    Call<User> getUser(@Path("id") int userId);

    @PUT("appUser/{id}")
    Call<User> updateUser(
            @Path("id") int userId,
            @Body UpdateUser userUpdateBody
    );

    /**
     * The map is serialised as a JSON object, so its keys become the field names of the body.
     */
    @PUT("appUser/{id}/updateCard")
    Call<User> updateSubscription (
            @Path("id") int userId,
            @Body Map<String, String> update
    );

    /**
     * Shares the appUser/search path with searchUsers but sends no query parameter.
     */
    @GET("appUser/search")
    Call<List<User>> getUsers(@Query("skip") int skip, @Query("limit") int limit);

    @GET("calls/appliedTo")
    Call<List<ie.jallavex.freelance.SDK.Models.Call>> getCallsAppliedTo(
            @Query("skip") int skip,
            @Query("limit") int limit
    );

    @GET("calls/created")
    Call<List<ie.jallavex.freelance.SDK.Models.Call>> getCreatedCalls(
            @Query("skip") int skip,
            @Query("limit") int limit
    );

    @GET("appUser/search")
    Call<List<User>> searchUsers(
            @Query("skip") int skip,
            @Query("limit") int limit,
            @Query("query") String query
    );

    /**
     * Apply and unapply are both PUTs without a body; the call id in the path is the whole
     * request.
     */
    @PUT("call/{id}/unapply")
    Call<ResponseBody> unapplyFromCall(@Path("id") int callId);

    @PUT("call/{id}/apply")
    Call<ResponseBody> applyToCall(@Path("id") int callId);

    @GET("call/{id}/applicants")
    Call<List<User>> getApplicantsForCall(
            @Path("id") int callId,
            @Query("skip") int skip,
            @Query("limit") int limit
    );

    @DELETE("call/{id}")
    Call<ResponseBody> deleteCall(@Path("id") int callId);

    /**
     * As with updateUserCalendar, the map's entries become the fields of the JSON body, and values
     * may be any type Gson can write.
     */
    @PUT("appUser/{id}/addTags")
    Call<User> updateUserTags(
            @Path("id") int userId,
            @Body Map<String, Object> body
    );

    @PUT("appUser/{id}/updatecalendar")
    Call<User> updateUserCalendar(
            @Path("id") int userId,
            @Body Map<String, Object> body
    );

    /**
     * The device token goes in the URL as the deviceToken query parameter.
     */
    @GET("logout")
    Call<ResponseBody> logout(@Query("deviceToken") String deviceToken);

    @POST("passwordReset")
    Call<ResponseBody> forgotPassword(@Body() Map<String, String> email);

    @POST("register")
    Call<User> register(@Body RegisterUser registerUser);

    @POST("login")
    Call<User> login(@Body LoginRequest loginRequest);

    @POST("job")
    Call<Job> createJob(@Body CreateJobRequest createJobRequest);

    @PUT("job/{id}")
    Call<Job> updateJob(@Path("id") int jobId, @Body CreateJobRequest createJobRequest);

    @POST("v2/calls")
    Call<ie.jallavex.freelance.SDK.Models.Call> createCall(@Body CreateCallRequest createCallRequest);

    @POST("push/register")
    Call<Device> registerForPush(@Body PushRegisterPayload pushRegisterPayload);

    @GET("v2/productions")
    Call<List<Production>> getProductions();

    /**
     * Plan ids are strings, unlike the int ids used by the other paths.
     */
    @PUT("plan/change/{id}")
    Call<User> changePlan(@Path("id") String planId);

    @POST("plan/{id}/subscribe")
    Call<User> subscribe(@Path("id") String planId, @Body Map<String, String> body);

    /**
     * Each map entry becomes a boolean field of the JSON body.
     */
    @PUT("device/{id}")
    Call<ResponseBody> updatePushSettings(@Path("id") int deviceId, @Body Map<String, Boolean> settings);
}
