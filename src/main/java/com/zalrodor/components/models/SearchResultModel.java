/*
 * Holds one entry in a search result list: cover image, English and Arabic names, guid and a
 * details string. The constructor sets all of them at once, and each can be changed through its
 * setter. getName asks the preferences manager for the application language on each call and
 * returns the Arabic name when Utils treats that language as Arabic, else the English one.
 */
package com.zalrodor.components.models;

import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.util.Utils;

public class SearchResultModel {

   /**
    * Package-private fields, so classes in this package can read or write them without the
    * setters.
    */
   String coverImage;
   String nameEn;
   String nameAr;
   String guid;
   String details;

    public SearchResultModel(String coverImage, String nameEn, String nameAr, String guid, String details) {
        this.coverImage = coverImage;
        this.nameEn = nameEn;
        this.nameAr = nameAr;
        this.guid = guid;
        this.details = details;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getName() {
        if (Utils.getInstance().isArabicLanguage(
                Managers.getPreferencesManager().getApplicationLanguage())) {
            return getNameAr();
        } else {
            return getNameEn();
        }
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getNameAr() {
        return nameAr;
    }

    public void setNameAr(String nameAr) {
        this.nameAr = nameAr;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public static final String KEY_COVER_IMAGE = "photo";
    /**
     * The English name uses the bare key name, while the Arabic one uses name_ar.
     */
    public static final String KEY_NAME_EN = "name";
    public static final String KEY_NAME_AR = "name_ar";
    public static final String KEY_GUID = "guid";
    public static final String KEY_DETAILS = "details";

}
