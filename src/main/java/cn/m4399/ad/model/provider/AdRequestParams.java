/*
 * Holds the user's targeting values and writes them as query params onto the ad request url.
 */
package cn.m4399.ad.model.provider;

import android.net.Uri;
import android.text.TextUtils;

import cn.m4399.ad.api.AdRequest;

import java.util.Set;

/**
 * The user's targeting params, sent with each ad request.
 */
public class AdRequestParams {
    private AdRequest.Gender mGender = AdRequest.Gender.Unknown;
    private int mBirthday;
    private Set<String> mKeywords;
    private String mUserId;

    public void setGender(AdRequest.Gender gender) {
        mGender = gender;
    }

    public void setBirthday(int birthday) {
        mBirthday = birthday;
    }

    public void setKeywords(Set<String> keywords) {
        mKeywords = keywords;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    /**
     * Each value is always written, even when unset: birthday as 0, keywords as "" when null,
     * otherwise joined with commas (a set of "a" and "b" gives "a,b" in the set's iteration
     * order), and uid as "" when null.
     */
    void appendTo(Uri.Builder builder) {
        builder.appendQueryParameter("gender", mGender.toString())
                .appendQueryParameter("birthday", String.valueOf(mBirthday))
                .appendQueryParameter("keywords", mKeywords == null ? "" : TextUtils.join(",", mKeywords))
                .appendQueryParameter("uid", mUserId == null ? "" : mUserId);
    }
}
