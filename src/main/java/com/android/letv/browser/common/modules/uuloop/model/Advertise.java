package com.android.letv.browser.common.modules.uuloop.model;

/**
 * The advertiser of a material under review.
 */
public class Advertise {
    private String name;
    private String adPositionType;
    private String industry;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAdPositionType() {
        return adPositionType;
    }

    public void setAdPositionType(String adPositionType) {
        this.adPositionType = adPositionType;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }
}
