/*
 * Describes one analytics event as an action code, a target code and a free-text target name. The
 * int constants form two separate numbering spaces, TARGET_* and ACTION_*, both starting at 1. The
 * same number therefore means different things depending on whether it is stored as the action or
 * the target. Instances are mutable holders, and nothing checks that a stored value matches any of
 * the constants.
 */
package com.zalrodor.components.models;

public class ActionAnalyticsModel
{
    //////////////
    // Targets //
    //////////////
    public static final int TARGET_SONG          = 1;
    public static final int TARGET_STATION       = 2;
    public static final int TARGET_OTHER         = 3;
    public static final int TARGET_BUTTON        = 4;
    public static final int TARGET_APP           = 5;
    public static final int TARGET_USER          = 6;
    public static final int TARGET_TAG           = 7;
    public static final int TARGET_FACEBOOK      = 8;
    public static final int TARGET_LANGUAGE      = 9;
    public static final int TARGET_LYRICS        = 10;
    public static final int TARGET_MELODY         = 11;
    public static final int TARGET_ARTIST         =12;
    public static final int TARGET_SCREEN         =13;
    public static final int TARGET_PASSPORT               = 14;
    public static final int TARGET_SUBSCRIPTION = 15;
    /**
     * Target codes run from 1 to 16 with no gaps or repeats. Giving two targets the same number
     * would make them indistinguishable in stored events.
     */
    public static final int TARGET_SNEAK_PEEK = 16;

    ///////////////
    // Actions  //
    /////////////
    public static final int ACTION_SHARE = 1;
    public static final int ACTION_LIKE = 2;
    public static final int ACTION_LOGOUT = 3;
    public static final int ACTION_LOGIN = 4;
    public static final int ACTION_DISLIKE = 5;
    public static final int ACTION_DURATION = 6;
    public static final int ACTION_UNLIKE = 7;
    public static final int ACTION_SELECT = 8;
    public static final int ACTION_CONFIG = 9;
    public static final int ACTION_ERROR = 10;
    public static final int ACTION_REPEAT = 11;
    public static final int ACTION_SKIP = 12;
    public static final int ACTION_PLAY = 13;
    public static final int ACTION_OTHER = 14;
    public static final int ACTION_TIMESPENT = 15;
    public static final int ACTION_OPENED = 16;
    public static final int ACTION_CLICKED = 17;
    public static final int ACTION_ADDED = 18;
    public static final int ACTION_DELETED = 19;
    public static final int ACTION_DEBUG = 20;
    /**
     * Action codes run from 1 to 21 with no gaps or repeats, independently of the target codes.
     */
    public static final int ACTION_LOG_IP = 21;

    /**
     * Meant to hold one of the ACTION_* values, but any int is accepted.
     */
    private int action;
    /**
     * Meant to hold one of the TARGET_* values. Note that ACTION_LIKE and TARGET_STATION are both
     * 2.
     */
    private int target;
    /**
     * A free-text label for the target. It may be null, since nothing here checks it.
     */
    private String targetName;

    /**
     * The action comes first and the target second. Both are ints, so swapping them compiles
     * silently. For example, new ActionAnalyticsModel(ACTION_LIKE, TARGET_SONG, name) stores
     * action 2 and target 1.
     */
    public ActionAnalyticsModel(int action, int target, String targetName) {
        this.action = action;
        this.target = target;
        this.targetName = targetName;
    }

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                     Getters                                   //
    //                                                              //
    /////////////////////////////////////////////////////////////////
    public int getAction() {
        return action;
    }

    public int getTarget() {
        return target;
    }

    public String getTargetName() {
        return targetName;
    }

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                      Setters                                  //
    //                                                              //
    /////////////////////////////////////////////////////////////////
    public void setAction(int action) {
        // No range check is done, so a value such as 99 that matches no constant is stored as is.
        this.action = action;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }
}
