/*
 * Holds a saved performer's guid, Arabic and English names, group and image. getName picks one of
 * the two names from the application language, which it reads from the preferences manager on each
 * call.
 */
package com.zalrodor.components.models;

import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.util.Utils;

public class SavedPerformerModel {

    public static final String KEY_GUID = "guid";
    public static final String KEY_NAME_EN = "name_en";
    public static final String KEY_NAME_AR = "name_ar";
    public static final String KEY_GROUP = "group";
    /**
     * This key is "performerImageURL" but the value is stored in the coverImage field.
     */
    public static final String KEY_COVER_IMAGE = "performerImageURL";

    private String guid;
    private String nameAr;
    private String nameEn;
    private String group;
    private String coverImage;

    public String getCoverImage() {
        return coverImage;
    }

    public String getGroup() {
        return group;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * Returns nameAr when the application language counts as Arabic and nameEn otherwise. It does
     * not fall back to the other name when the chosen one is null.
     */
    public String getName() {
        if (Utils.getInstance().isArabicLanguage(Managers.getPreferencesManager().getApplicationLanguage()))
            return getNameAr();
        else
            return getNameEn();
    }

    public String getNameAr() {
        return nameAr;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setNameAr(String nameAr) {
        this.nameAr = nameAr;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }
}
