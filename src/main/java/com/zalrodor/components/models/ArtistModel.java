/*
 * Holds one artist record: an int id, a guid, and an Arabic and an English name. The KEY_*
 * constants are string keys named after each field. There is no constructor, so a model is filled
 * through its setters. getName chooses between the two names according to the application language
 * read from preferences at each call. The same object can therefore return a different name after
 * the language changes.
 */
package com.zalrodor.components.models;

import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.util.Utils;

public class ArtistModel {
    public static final String KEY_GUID = "guid";
    public static final String KEY_ID = "id";
    public static final String KEY_NAME_AR = "nameAr";
    public static final String KEY_NAME_EN = "nameEn";

    ////////////////
    // Properties //
    ///////////////
    private String guid;
    /**
     * Stays 0 until setId is called.
     */
    private int id;
    private String nameAr;
    private String nameEn;

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                          Getters                               //
    //                                                              //
    /////////////////////////////////////////////////////////////////
    public String getGuid() {
        return guid;
    }

    public int getId() {
        return id;
    }

    /**
     * The preference lookup runs on every call, and nothing is cached. If the chosen name was
     * never set, null is returned, with no fallback to the other language.
     */
    public String getName() {
        // Each artist has an Arabic and an English name
        // Based on the application language we will return the appropriate name
        DisplayLanguage currentLang = Managers.getPreferencesManager().getApplicationLanguage();

        // Utils decides which languages count as Arabic. Any language it rejects, such as ENGLISH
        // or FRENCH, gets the English name.
        if (Utils.getInstance().isArabicLanguage(currentLang)) {
            return getNameAr();
        } else {
            return getNameEn();
        }
    }

    public String getNameAr() {
        return nameAr;
    }

    public String getNameEn() {
        return nameEn;
    }

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                          Setters                               //
    //                                                              //
    /////////////////////////////////////////////////////////////////

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNameAr(String nameAr) {
        this.nameAr = nameAr;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }
}
