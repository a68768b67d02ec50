/*
 * Holds one log post: the target URL and JSON body set by LogPostExecutor, plus the status code
 * and attempt count that LogPost and the executor write back.
 */
package com.android.letv.browser.common.modules.lelogpost;

public class RecordInformation {
    private String mIdentifyUrl;
    private String jsonString;
    /**
     * Stays 0 until a post gets a status; the executor treats any value other than 200, 0
     * included, as a failure.
     */
    private int responseCode;
    private String resultString;
    private int postLogTimes;

    public RecordInformation(){
    }

    public String getmIdentifyUrl() {
        return mIdentifyUrl;
    }

    public void setmIdentifyUrl(String mIdentifyUrl) {
        this.mIdentifyUrl = mIdentifyUrl;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResultString() {
        return resultString;
    }

    public void setResultString(String resultString) {
        this.resultString = resultString;
    }

    public int getPostLogTimes() {
        return postLogTimes;
    }

    public void setPostLogTimes(int postLogTimes) {
        this.postLogTimes = postLogTimes;
    }
}
