/*
 * Carries one device report: IMEI, operator, model, timezone, service plan and OS as strings, plus
 * a list of MobileDataLocationModel entries and a list of app names. The constructor takes every
 * value at once, and the getters and setters read or replace single fields with no checks or
 * conversion. Each KEY_MOBILE_ constant is named after one field, but no method here uses them.
 */
package com.zalrodor.components.models;

import java.util.ArrayList;

public class MobileDataModel {
    public final static String KEY_MOBILE_IMEI = "mobile_imei";
    public final static String KEY_MOBILE_OPERATOR = "mobile_operator";
    public final static String KEY_MOBILE_MODEL = "mobile_model";
    public final static String KEY_MOBILE_TIMEZONE = "mobile_timezone";
    public final static String KEY_MOBILE_SERVICE_PLAN = "mobile_service_plan";
    public final static String KEY_MOBILE_OS = "mobile_os";
    public final static String KEY_MOBILE_LOCATION = "mobile_location";
    public final static String KEY_MOBILE_APPS = "mobile_apps";

    private String imei;
    private String operator;
    private String model;
    private String timezone;
    private String servicePlan;
    private String os;
    /**
     * The constructor and setLocations keep the caller's list reference, so later edits to that
     * list show through getLocations; the same holds for apps.
     */
    private ArrayList<MobileDataLocationModel> locations;
    /**
     * Null is accepted for either list, as for every string field; nothing here replaces it with
     * an empty list.
     */
    private ArrayList<String> apps;

    /**
     * Arguments come in field order, imei first and apps last. The six strings share one type, so
     * swapped arguments compile without error.
     */
    public MobileDataModel(String imei, String operator, String model, String timezone, String servicePlan, String os, ArrayList<MobileDataLocationModel> locations, ArrayList<String> apps) {
        this.imei = imei;
        this.operator = operator;
        this.model = model;
        this.timezone = timezone;
        this.servicePlan = servicePlan;
        this.os = os;
        this.locations = locations;
        this.apps = apps;
    }

    public ArrayList<String> getApps() {
        return apps;
    }

    public String getImei() {
        return imei;
    }

    public ArrayList<MobileDataLocationModel> getLocations() {
        return locations;
    }

    public String getModel() {
        return model;
    }

    public String getOperator() {
        return operator;
    }

    public String getOs() {
        return os;
    }

    public String getServicePlan() {
        return servicePlan;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setApps(ArrayList<String> apps) {
        this.apps = apps;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLocations(ArrayList<MobileDataLocationModel> locations) {
        this.locations = locations;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setServicePlan(String servicePlan) {
        this.servicePlan = servicePlan;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
