/*
 * A mutable record for one country: ids and codes, names, access flags and a weekends array. All
 * fourteen fields are set by the constructor, and each has a getter and a setter. The KEY_*
 * constants give snake_case string keys for the camelCase fields. Numeric-looking codes such as
 * numCode, callingCode and unMember are kept as strings. Nothing validates or cross-checks the
 * values.
 */
package com.zalrodor.components.models;

public class CountryModel {

    /**
     * Keys map to fields by meaning, not by identical spelling. For example, "numcode" matches
     * numCode, "un_member" matches unMember, and "calling_code" matches callingCode.
     */
    public static final String KEY_CALLING_CODE = "calling_code";
    public static final String KEY_CCTLD = "cctld";
    public static final String KEY_ID = "id";
    public static final String KEY_ISO2 = "iso2";
    public static final String KEY_ISO3 = "iso3";
    public static final String KEY_LONG_NAME = "long_name";
    public static final String KEY_NUMCODE = "numcode";
    public static final String KEY_SHORT_NAME = "short_name";
    public static final String KEY_UN_MEMBER = "un_member";
    public static final String KEY_BLOCKED = "blocked";
    public static final String KEY_ALLOW_PREMIUM = "allow_premium";
    public static final String KEY_ALLOW_FREE = "allow_free";
    public static final String KEY_WEEKENDS = "weekends";
    public static final String KEY_ALLOW_SNEAK_PEEK = "allow_sneak_peek";

    ////////////////
    // Properties //
    ///////////////
    private int id;
    private String iso2;
    private String shortName;
    private String longName;
    private String iso3;
    /**
     * Kept as a String, so text such as "004" stays as written. Integer.parseInt would turn it
     * into 4.
     */
    private String numCode;
    /**
     * A String rather than a boolean, and this class does not interpret it.
     */
    private String unMember;
    private String callingCode;
    private String cctld;
    /**
     * The four boolean flags are independent. Nothing here stops, for example, blocked and
     * allowFree from both being true.
     */
    private boolean blocked;
    private boolean allowPremium;
    private boolean allowFree;
    /**
     * The meaning of the numbers is not defined here. The array is stored and returned by
     * reference.
     */
    private int[] weekends;
    private boolean allowSneakPeek;

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                       Constructor                              //
    //                                                              //
    /////////////////////////////////////////////////////////////////
    public CountryModel(int id, String iso2, String shortName, String longName, String iso3, String numCode, String unMember, String callingCode, String cctld, boolean blocked, boolean allowPremium, boolean allowFree, int[] weekends, boolean allowSneakPeek) {
        // The fourteen positional parameters include runs of the same type: five Strings from iso2
        // to numCode, and booleans from blocked to allowFree. Swapping neighbours compiles but
        // silently misassigns. Note that allowSneakPeek comes last, after weekends.
        this.id = id;
        this.iso2 = iso2;
        this.shortName = shortName;
        this.longName = longName;
        this.iso3 = iso3;
        this.numCode = numCode;
        this.unMember = unMember;
        this.callingCode = callingCode;
        this.cctld = cctld;
        this.blocked = blocked;
        this.allowPremium = allowPremium;
        this.allowFree = allowFree;
        this.weekends = weekends;
        this.allowSneakPeek = allowSneakPeek;
    }

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                          Getters                               //
    //                                                              //
    /////////////////////////////////////////////////////////////////
    public String getCallingCode() {
        return callingCode;
    }

    public String getCctld() {
        return cctld;
    }

    public int getId() {
        return id;
    }

    public String getIso2() {
        return iso2;
    }

    public String getIso3() {
        return iso3;
    }

    public String getLongName() {
        return longName;
    }

    public String getNumCode() {
        return numCode;
    }

    public String getShortName() {
        return shortName;
    }

    public String getUnMember() {
        return unMember;
    }

    public int[] getWeekends() {
        // Returns the stored array itself, so writing into it changes this model.
        return weekends;
    }

    public boolean isAllowFree() {
        return allowFree;
    }

    public boolean isAllowPremium() {
        return allowPremium;
    }

    public boolean isAllowSneakPeek() {
        return allowSneakPeek;
    }

    public boolean isBlocked() {
        return blocked;
    }

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                          Setters                               //
    //                                                              //
    /////////////////////////////////////////////////////////////////
    public void setAllowFree(boolean allowFree) {
        this.allowFree = allowFree;
    }

    public void setAllowPremium(boolean allowPremium) {
        this.allowPremium = allowPremium;
    }

    public void setAllowSneakPeek(boolean allowSneakPeek) {
        this.allowSneakPeek = allowSneakPeek;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setCallingCode(String callingCode) {
        this.callingCode = callingCode;
    }

    public void setCctld(String cctld) {
        this.cctld = cctld;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIso2(String iso2) {
        this.iso2 = iso2;
    }

    public void setIso3(String iso3) {
        this.iso3 = iso3;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public void setNumCode(String numCode) {
        this.numCode = numCode;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setUnMember(String unMember) {
        this.unMember = unMember;
    }

    public void setWeekends(int[] weekends) {
        // Keeps the caller's array, not a copy, so later edits by the caller are visible here.
        this.weekends = weekends;
    }
}
