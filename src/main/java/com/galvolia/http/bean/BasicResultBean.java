package com.galvolia.http.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The token answer of an OAuth2 client-credentials request.
 */
public class BasicResultBean {
    /**
     * Gson fills this from the JSON key access_token; it stays null when the key is absent.
     */
    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
