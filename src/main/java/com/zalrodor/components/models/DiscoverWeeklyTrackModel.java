/*
 * Pairs a track with its position in a list and orders instances by that position. Sorting a list
 * of them gives ascending order. It implements raw Comparable, so compareTo casts its argument,
 * and comparing with any other type throws ClassCastException.
 */
package com.zalrodor.components.models;

import android.support.annotation.NonNull;

public class DiscoverWeeklyTrackModel implements Comparable {
    public static final String KEY_ORDER = "order";

    ////////////////
    // Properties //
    ///////////////
    private int order;
    /**
     * The track plays no part in comparison, so two entries with the same order compare as equal
     * whatever their tracks.
     */
    private TrackModel track;

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                       Constructor                              //
    //                                                              //
    /////////////////////////////////////////////////////////////////
    public DiscoverWeeklyTrackModel(int order, TrackModel track) {
        this.order = order;
        this.track = track;
    }

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                      Overriden Methods                        //
    //                                                              //
    /////////////////////////////////////////////////////////////////
    @Override
    public int compareTo(@NonNull Object another) {
        // Uses Integer.compareTo instead of subtracting, so extreme values cannot overflow. For
        // example, order 3 against 7 is negative, so 3 sorts first. Equal orders give 0.
        return Integer.valueOf(order).compareTo(((DiscoverWeeklyTrackModel)another).order);
    }

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                          Getters                               //
    //                                                              //
    /////////////////////////////////////////////////////////////////
    public int getOrder() {
        return order;
    }

    public TrackModel getTrack() {
        return track;
    }

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                          Setters                               //
    //                                                              //
    /////////////////////////////////////////////////////////////////
    public void setOrder(int order) {
        // Changing the order does not move the item within an already sorted list, so the list
        // must be sorted again.
        this.order = order;
    }

    public void setTrack(TrackModel track) {
        this.track = track;
    }
}
