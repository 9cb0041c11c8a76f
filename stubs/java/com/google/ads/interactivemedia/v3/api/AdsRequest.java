/*
 * Stand-in for the IMA ad SDK (com.google.ads.interactivemedia.v3; the versions served have another
 * API), with only what AdsDFPController calls:
 * a request for the ads of a VAST answer.
 */
package com.google.ads.interactivemedia.v3.api;

public final class AdsRequest {

    private String adsResponse;
    private AdDisplayContainer adDisplayContainer;

    AdsRequest() {
    }

    public void setAdsResponse(String adsResponse) {
        this.adsResponse = adsResponse;
    }

    public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
        this.adDisplayContainer = adDisplayContainer;
    }

    String getAdsResponse() {
        return adsResponse;
    }

    AdDisplayContainer getAdDisplayContainer() {
        return adDisplayContainer;
    }
}
