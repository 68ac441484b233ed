/*
 * Holds one entry of the "notice" array in the front-page questionnaire response, filled by Gson,
 * which matches the upper-case field names to the JSON keys.
 */
package cn.com.torlario.yuoa.adv;

/**
 * The activity reads only FILEPATH and ID. The other values are kept as received, with dates and
 * times as plain strings.
 */
public class AdvNotice {

    private String QUESSCOPECODE;
    private String ISREQUIRED;
    private String PUBLISHTIME;
    private String VALIDSTARTDATE;
    private int ROW_NUM;
    /**
     * Relative path appended to YUOAConfig.URL_FILE to load the page image.
     */
    private String FILEPATH;
    /**
     * Sent back as quesId when the button on the last page is pressed.
     */
    private String ID;
    private String QUESTITLE;
    private String VALIDENDDATE;

    public String getQUESSCOPECODE() {
        return QUESSCOPECODE;
    }

    public void setQUESSCOPECODE(String QUESSCOPECODE) {
        this.QUESSCOPECODE = QUESSCOPECODE;
    }

    public String getISREQUIRED() {
        return ISREQUIRED;
    }

    public void setISREQUIRED(String ISREQUIRED) {
        this.ISREQUIRED = ISREQUIRED;
    }

    public String getPUBLISHTIME() {
        return PUBLISHTIME;
    }

    public void setPUBLISHTIME(String PUBLISHTIME) {
        this.PUBLISHTIME = PUBLISHTIME;
    }

    public String getVALIDSTARTDATE() {
        return VALIDSTARTDATE;
    }

    public void setVALIDSTARTDATE(String VALIDSTARTDATE) {
        this.VALIDSTARTDATE = VALIDSTARTDATE;
    }

    public int getROW_NUM() {
        return ROW_NUM;
    }

    public void setROW_NUM(int ROW_NUM) {
        this.ROW_NUM = ROW_NUM;
    }

    public String getFILEPATH() {
        return FILEPATH;
    }

    public void setFILEPATH(String FILEPATH) {
        this.FILEPATH = FILEPATH;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getQUESTITLE() {
        return QUESTITLE;
    }

    public void setQUESTITLE(String QUESTITLE) {
        this.QUESTITLE = QUESTITLE;
    }

    public String getVALIDENDDATE() {
        return VALIDENDDATE;
    }

    public void setVALIDENDDATE(String VALIDENDDATE) {
        this.VALIDENDDATE = VALIDENDDATE;
    }
}
