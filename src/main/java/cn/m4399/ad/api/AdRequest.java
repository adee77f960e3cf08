/*
 * Fluent builder over one AdRequestParams: each with-method writes one targeting field into it and
 * returns this. transform hands that same params object out. Gender carries a short code that
 * toString returns instead of the constant name.
 */
package cn.m4399.ad.api;

import android.support.annotation.NonNull;

import cn.m4399.ad.model.provider.AdRequestParams;

import java.util.Set;

public final class AdRequest {
    private final AdRequestParams params;

    public AdRequest() {
        params = new AdRequestParams();
    }

    /**
     * Returns the live object rather than a snapshot, so with-calls made afterwards still change
     * what earlier callers hold.
     */
    public AdRequestParams transform() {
        return params;
    }

    public AdRequest withGender(Gender gender) {
        params.setGender(gender);

        return this;
    }

    public AdRequest withBirthDay(int birthday) {
        params.setBirthday(birthday);

        return this;
    }

    public AdRequest withKeywords(Set<String> keywords) {
        params.setKeywords(keywords);

        return this;
    }

    public AdRequest withUserId(String userId) {
        params.setUserId(userId);

        return this;
    }

    public enum Gender {
        Male("M"),
        Female("F"),
        Other("O"),
        Unknown("");

        private String mIdentity;

        Gender(String identity) {
            mIdentity = identity;
        }

        @NonNull
        public String toString() {
            return mIdentity;
        }
    }

}
