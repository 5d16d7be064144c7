/*
 * Declares the forum endpoints as a Retrofit interface; getTags fetches one forum's tag list and
 * decodes it into Tag objects.
 */
package com.sohu.kuaizhan.wrapper.sdk.service;

import com.sohu.kuaizhan.wrapper.community.model.Tag;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The forum server's calls, made through ClubApi.
 */
public interface ClubService {

    /**
     * community_id is put into the path, URL-encoded by Retrofit.
     */
    @GET("club/apiv1/forums/{community_id}/tags")
    Call<List<Tag>> getTags(@Path("community_id") String communityId);
}
