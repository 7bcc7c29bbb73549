// Stand-in for the maker's common alarm-model library (com.talrivex.common.tags), not served by
// any registry: reads the tags in an alarm's specificProblems, "real text@#~BEGINother info",
// where the other info holds tagged values such as "@#EMSSNA42@#EMSSNZ" or "@#ADDTA...@#ADDTZ".
package com.talrivex.common.tags;

public final class SpUtils {

    private static final String OTHERBEGIN = "@#~BEGIN";

    private SpUtils() {
    }

    /** The text before "@#~BEGIN" (all of it when there is none). */
    public static String getReadSpFromOrgSp(String orgSp) {
        if (orgSp == null) {
            return null;
        }
        int pos = orgSp.indexOf(OTHERBEGIN);
        return pos == -1 ? orgSp : orgSp.substring(0, pos);
    }

    /** The text after "@#~BEGIN", or "null" when there is none. */
    public static String getOtherInfoFromOrgSp(String orgSp) {
        if (orgSp == null) {
            return null;
        }
        int pos = orgSp.indexOf(OTHERBEGIN);
        return pos == -1 ? "null" : orgSp.substring(pos + OTHERBEGIN.length());
    }

    /** The text between the first tagBgn and the tagEnd after it; "" when either is missing. */
    public static String getTagValue(String text, String tagBgn, String tagEnd) {
        if (text == null) {
            return "";
        }
        int bgn = text.indexOf(tagBgn);
        if (bgn == -1) {
            return "";
        }
        bgn += tagBgn.length();
        int end = text.indexOf(tagEnd, bgn);
        return end == -1 ? "" : text.substring(bgn, end);
    }

    /** The EMS serial number of the alarm (@#EMSSNA...@#EMSSNZ). */
    public static String getEMSSN(String text) {
        return getTagValue(text, "@#EMSSNA", "@#EMSSNZ");
    }

    /** The additional text (@#ADDTA...@#ADDTZ). */
    public static String getADDT(String text) {
        return getTagValue(text, "@#ADDTA", "@#ADDTZ");
    }

    /** The device (NE) type (@#ADDDA...@#ADDDZ). */
    public static String getADDD(String text) {
        return getTagValue(text, "@#ADDDA", "@#ADDDZ");
    }
}
