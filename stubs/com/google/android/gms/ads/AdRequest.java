// Plain stand-in for the ad service's request: the ad service is not rebuilt here. It only holds
// the gender that the app asks for.
package com.google.android.gms.ads;

public class AdRequest
{

    public static final int GENDER_MALE = 1;

    final int iGender;

    AdRequest(int iGender) {
        this.iGender = iGender;
    }

    public static class Builder
    {

        int iGender;

        public Builder setGender(int iGender) {
            this.iGender = iGender;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(iGender);
        }
    }
}
