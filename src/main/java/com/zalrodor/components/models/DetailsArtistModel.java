/*
 * Extends ArtistModel with one extra flag saying whether the artist is saved, with "saved" as its
 * key. The flag is a boxed Boolean, so it is null until setSaved is called. Everything else is
 * inherited unchanged.
 */
package com.zalrodor.components.models;

public class DetailsArtistModel extends ArtistModel {
    public static final String KEY_SAVED = "saved";

    ////////////////
    // Properties //
    ///////////////
    private Boolean saved;

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                          Getters                               //
    //                                                              //
    /////////////////////////////////////////////////////////////////
    public Boolean isSaved() {
        // Returns null if setSaved was never called. Callers that unbox the result, as
        // DetailsModel.isPerformerSaved does, need it set first, because unboxing null throws
        // NullPointerException.
        return saved;
    }

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                          Setters                               //
    //                                                              //
    /////////////////////////////////////////////////////////////////
    public void setSaved(Boolean saved) {
        this.saved = saved;
    }
}
