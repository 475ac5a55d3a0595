/*
 * Declares the user service's endpoints for Retrofit: authorizing, reading categories, joining and
 * reading one user. Each method returns a Call that the caller must enqueue or execute. The
 * getUser method sends the token as the Authorization header and puts the id in the path, so 42
 * requests /api/users/42.
 */
package com.elrerel.crp.retrofit;

import com.elrerel.crp.crpmodel.AuthDto;
import com.elrerel.crp.crpmodel.CrpUserDto;
import com.elrerel.crp.crpmodel.CrpUserModel;
import com.elrerel.crp.crpmodel.TokenModel;
import com.elrerel.crp.crpmodel.UserCategory;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface CrpUserApi {
    @POST("/api/auth/authorize/")
    Call<TokenModel> authorize(@Body AuthDto authDto);

    @GET("/api/meta/categories")
    Call<UserCategory> getCategories();

    @POST("/api/users/")
    Call<CrpUserModel> join(@Body CrpUserDto crpUserDto);

    @GET("/api/users/{userId}")
    Call<CrpUserModel> getUser(@Header("Authorization") String user_token, @Path("userId") int userId);
}
