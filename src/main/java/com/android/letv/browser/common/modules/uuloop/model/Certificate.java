/*
 * Collects certificate strings, qualification ids and brand authorising ids in three lists that
 * only grow; nothing here removes duplicates or validates entries.
 */
package com.android.letv.browser.common.modules.uuloop.model;

import java.util.ArrayList;
import java.util.List;

public class Certificate {
    
    private List<String> certificate = new ArrayList<String>();
    private List<String> qualificationIds = new ArrayList<String>();
    private List<String> brandAuthorizingIds = new ArrayList<String>();
    
    public void addCertificate(String certificate) {
        this.certificate.add(certificate);
    }

    public void addQualificationId(String qualificationId) {
        this.qualificationIds.add(qualificationId);
    }
    
    public void addBrandAuthorizingId(String brandAuthorizingId) {
        this.brandAuthorizingIds.add(brandAuthorizingId);
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller show up in this
     * object.
     */
    public List<String> getCertificate() {
        return certificate;
    }

    public List<String> getQualificationIds() {
        return qualificationIds;
    }

    public List<String> getBrandAuthorizingIds() {
        return brandAuthorizingIds;
    }
    
    /**
     * Reports only the sizes, for example "certificate = 2 qualificationIds = 0
     * brandAuthorizingIds = 1".
     */
    public String testPrintCount() {
        return "certificate = " + certificate.size() + " qualificationIds = " + qualificationIds.size() + " brandAuthorizingIds = " + brandAuthorizingIds.size();
    }
}
