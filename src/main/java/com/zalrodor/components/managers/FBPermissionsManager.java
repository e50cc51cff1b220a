/*
 * Holds a fixed catalogue of Facebook login permissions, each with a localised label, a
 * description and boolean flags for visibility and requirement per plan. The catalogue is filtered
 * by the subscription type read from the preferences manager. It is built in the constructor from
 * string resources, so the application context must be available when the singleton is created.
 * getViewablePermissions returns names to show, getRequiredPermissions returns the models the
 * current plan needs, and getMissingPermissions removes the granted names from that required list.
 */
package com.zalrodor.components.managers;

import com.zalrodor.components.models.FBPermissionsModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FBPermissionsManager {
    private final static Logger logger =
            LoggerFactory.getLogger(FBPermissionsManager.class);
    private static volatile FBPermissionsManager _fpm = new FBPermissionsManager();
    public static FBPermissionsManager getInstance() { synchronized(_fpm) { return _fpm; } }

    /**
     * Keyed by permission name, which is also each model's first argument. HashMap iteration order
     * is unspecified, so lists built from its values have no fixed order.
     */
    private Map<String,FBPermissionsModel> permissionsMap = new HashMap<>();

    public FBPermissionsManager(){
        // Fourteen permissions are registered, and their labels and descriptions are resolved from
        // resources once, here.
        permissionsMap.put("email",                     new FBPermissionsModel("email", PartnerApplication.getContext().getString(R.string.fb_email), PartnerApplication.getContext().getString(R.string.fb_email_description),true, true, true, true, true, true));
        permissionsMap.put("user_friends",              new FBPermissionsModel("user_friends",PartnerApplication.getContext().getString(R.string.fb_friends), PartnerApplication.getContext().getString(R.string.fb_friends_description),true, false, false, true, false, false));
        permissionsMap.put("user_actions.books",        new FBPermissionsModel("user_actions.books",PartnerApplication.getContext().getString(R.string.fb_books), PartnerApplication.getContext().getString(R.string.fb_books_description),true, false, false, true, true, false));
        permissionsMap.put("user_actions.music",        new FBPermissionsModel("user_actions.music",PartnerApplication.getContext().getString(R.string.fb_music), PartnerApplication.getContext().getString(R.string.fb_music_description),true, false, false, true, true, false));
        permissionsMap.put("user_birthday",             new FBPermissionsModel("user_birthday",PartnerApplication.getContext().getString(R.string.fb_birthday), PartnerApplication.getContext().getString(R.string.fb_birthday_description),true, true, false, true, true, false));
        permissionsMap.put("user_education_history",    new FBPermissionsModel("user_education_history",PartnerApplication.getContext().getString(R.string.fb_education_history), PartnerApplication.getContext().getString(R.string.fb_education_history_description),true, false, false, true, false, false));
        permissionsMap.put("user_events",               new FBPermissionsModel("user_events",PartnerApplication.getContext().getString(R.string.fb_events), PartnerApplication.getContext().getString(R.string.fb_events_description),true, false, false, true, false, false));
        permissionsMap.put("user_hometown",             new FBPermissionsModel("user_hometown",PartnerApplication.getContext().getString(R.string.fb_hometown), PartnerApplication.getContext().getString(R.string.fb_hometown_description),true, false, false, true, true, false));
        permissionsMap.put("user_likes",                new FBPermissionsModel("user_likes",PartnerApplication.getContext().getString(R.string.fb_likes), PartnerApplication.getContext().getString(R.string.fb_likes_description),true, false, false, true, true, false));
        permissionsMap.put("user_location",             new FBPermissionsModel("user_location",PartnerApplication.getContext().getString(R.string.fb_location), PartnerApplication.getContext().getString(R.string.fb_location_description),false, false, false, true, false, false));
        permissionsMap.put("user_posts",                new FBPermissionsModel("user_posts",PartnerApplication.getContext().getString(R.string.fb_posts), PartnerApplication.getContext().getString(R.string.fb_posts_description),true, false, false, true, false, false));
        permissionsMap.put("user_relationships",        new FBPermissionsModel("user_relationships",PartnerApplication.getContext().getString(R.string.fb_relationships), PartnerApplication.getContext().getString(R.string.fb_relationships_description),true, false, false, true, true, false));
        permissionsMap.put("user_religion_politics",    new FBPermissionsModel("user_religion_politics",PartnerApplication.getContext().getString(R.string.fb_religion_politics), PartnerApplication.getContext().getString(R.string.fb_religion_politics_description),true, false, false, true, true, false));
        permissionsMap.put("user_work_history",         new FBPermissionsModel("user_work_history",PartnerApplication.getContext().getString(R.string.fb_work), PartnerApplication.getContext().getString(R.string.fb_work_description),true, false, false, true, false, false));
    }

    public Set<String> getViewablePermissions(){
        Set<String> set = new HashSet<>();
        // Subscription 1 uses the free visibility flag, 2 premium and 3 sneak peek, and -1 shows
        // every permission. Any other value matches nothing and gives an empty set.
        int subscription = Managers.getPreferencesManager().getSubscriptionType();

        for(FBPermissionsModel model : permissionsMap.values()){
            if ( subscription == 1 ? model.isVisibleFree() : subscription == 2 ? model.isVisiblePremium() :
                    subscription == -1 ? (true) : subscription == 3 ? model.isVisibleSneakPeek() : false)
                set.add(model.getName());
        }

        return set;
    }

    public ArrayList<FBPermissionsModel> getRequiredPermissions(){

        ArrayList<FBPermissionsModel> al = new ArrayList<FBPermissionsModel>();
        int subscription = Managers.getPreferencesManager().getSubscriptionType();
        Managers.getSubscriptionManager().isFamilyPlan(Managers.getPreferencesManager().getSubscribedSKU());

        for(FBPermissionsModel model : permissionsMap.values()){
            // Same mapping as getViewablePermissions but without the -1 case, so -1 and any
            // unknown type give an empty list.
            if ( subscription == 1 ? model.isRequiredFree() : subscription == 2 ? model.isRequiredPremium() : subscription == 3 ? model.isRequiredSneakPeek() : false)
                al.add(model);
        }

        return al;
    }

    /**
     * For each required model, scans the granted names for an exact, case-sensitive match.
     * Example: if the required list held the email and user_birthday models and grantedPermissions
     * were {"email"}, only the user_birthday model would be returned. An empty set returns every
     * required model; a null set throws once any permission is required.
     */
    public ArrayList<FBPermissionsModel> getMissingPermissions(Set<String> grantedPermissions){

        ArrayList<FBPermissionsModel> al = new ArrayList<FBPermissionsModel>();
        boolean missing = true;

        for(FBPermissionsModel permissionModel : getRequiredPermissions()){
            for(String permission : grantedPermissions){
                if(permissionModel.getName().equals(permission)){
                    missing = false;
                    break;
                }
            }
            if(missing) al.add(permissionModel);
            // Reset for the next required model; without it, one match would hide every later
            // missing permission.
            missing = true;
        }

        return al;
    }
}
