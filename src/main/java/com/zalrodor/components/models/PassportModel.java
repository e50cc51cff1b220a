/*
 * Holds a passport record: its own id, a partner id, region and identity strings, and a premium
 * flag that starts false and changes only through setPremium. The KEY_IDENTITY_* and KEY_REGION_*
 * constants name string values for identity and region. Nothing here checks stored values against
 * those constants, so any string passed to the constructor or setters is kept exactly as given.
 */
package com.zalrodor.components.models;

public class PassportModel {

    public final static String KEY_IDENTITY_CLASSIC = "Classic";
    public final static String KEY_IDENTITY_SHAABY = "Shaaby";
    public final static String KEY_IDENTITY_POPULAR = "Popular";
    public final static String KEY_IDENTITY_YOUNG = "Young";
    public final static String KEY_IDENTITY_INTELLECT = "Intellect";
    public final static String KEY_IDENTITY_HOLY = "Holy";
    public final static String KEY_IDENTITY_HOLY_BOTH = "Holy Both";
    public final static String KEY_IDENTITY_HOLY_CHRISTIAN = "Holy Christian";
    public final static String KEY_IDENTITY_HOLY_MUSLIM = "Holy Muslim";
    public final static String KEY_REGION_EGYPT = "Egypt";
    public final static String KEY_REGION_IRAQ = "Iraq";
    public final static String KEY_REGION_MAGHREB = "Maghreb";
    public final static String KEY_REGION_LEVANT = "Levant";
    public final static String KEY_REGION_ARABIA = "Arabia";
    public final static String KEY_REGION_AFRICA = "Horn of Africa";

    private int modelId;
    private int partnerId;
    private String region;
    private String identity;

    /**
     * The constructor does not set this flag, so every new passport starts as non-premium until
     * setPremium(true) is called.
     */
    private boolean isPremium;

    public PassportModel(int modelId, int partnerId, String region, String identity){
        this.modelId = modelId;
        this.partnerId = partnerId;
        this.region = region;
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }

    public int getModelId() {
        return modelId;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public String getRegion() {
        return region;
    }

    public boolean isPremium() {
        return isPremium;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }

    public void setPremium(boolean premium) {
        isPremium = premium;
    }

    /**
     * The region is stored as given; it is not checked against the KEY_REGION_* constants.
     */
    public void setRegion(String region) {
        this.region = region;
    }
}
