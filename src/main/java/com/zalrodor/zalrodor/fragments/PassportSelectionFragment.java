/*
 * Lets the user pick one region and then identities in it, each region and identity pair resolving
 * to a PassportModel from the passport manager. Chosen passports collect in selectedPassports,
 * keyed by model id. initialPassports holds the saved set and decides the confirm button's colour.
 * activePassportsState marks which identity layouts are ready in the current region. onResume
 * loads ready passports and saved selections and wires the views. Each click then runs the region
 * chain (clearAllSelections, activateReadyIdentities, toggleGuideLayout, setupSelectedIdentities)
 * or toggleIdentity, then refreshes the button. addIdentity saves the selection, moves on and
 * posts analytics.
 */
package com.zalrodor.zalrodor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.PassportManager;
import com.zalrodor.components.models.ActionAnalyticsModel;
import com.zalrodor.components.models.PassportModel;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements OnClickListener so that one onClick handles every region layout, identity layout, the
 * cancel button and the add button, all registered in onResume.
 */
public class PassportSelectionFragment extends BaseFragment implements View.OnClickListener {

    private static final Logger logger = LoggerFactory.getLogger(PassportSelectionFragment.class.getSimpleName());

    /**
     * Display states passed to setIdentityState to pick the drawable and the entry recorded in
     * activePassportsState for an identity.
     */
    private static final int STATE_SELECTED = 0;
    private static final int STATE_ACTIVE = 1;
    private static final int STATE_INACTIVE = 2;

    /**
     * Identity names compared with PassportModel.getIdentity() in activateReadyIdentities and
     * looped over in clearAllSelections; the umbrella "Holy" is not in this list and is handled
     * separately by both methods.
     */
    private static final String[] allIdentities = {"Young","Classic","Intellect","Popular","Shaaby","Holy Muslim","Holy Christian","Holy Both"};

    private AQuery aq;
    private View view;
    /**
     * Stays null until onResume fills it; onClick ignores every click while it is null, which also
     * keeps getReadyPassportsByRegion from iterating null.
     */
    private ArrayList<PassportModel> readyPassportModels = null;
    /**
     * Ensures the guide prompts are swapped only on the first region click of this fragment
     * instance, so a later region click does not re-show a prompt an identity click has hidden.
     */
    private boolean guideToggled = false;
    /**
     * Guards the listener registration in onResume so resuming repeatedly does not re-register the
     * same handlers.
     */
    private boolean listenersSet = false;
    /**
     * Set by each region click and used by every getPassport lookup behind the identity buttons,
     * so identity clicks act on the most recently tapped region.
     */
    private String activeRegion = "";
    BaseActivity baseActivity;
    /**
     * Key is PassportModel.getModelId(); entries survive region changes, so passports picked in
     * several regions accumulate here until addIdentity saves them.
     */
    private Map<Integer,PassportModel> selectedPassports = new HashMap<>();
    /**
     * Snapshot of the saved passports taken in onResume, compared with selectedPassports to tell
     * whether the user has changed anything.
     */
    private Map<Integer,PassportModel> initialPassports = new HashMap<>();
    /**
     * Key is the identity layout's resource id; false means the identity is not ready in the
     * current region, and a missing key means no region has set it yet, which onClick treats as
     * clickable.
     */
    private Map<Integer,Boolean> activePassportsState = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("onCreateView");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_passport_selection, container, false);
        // Built on the activity rather than on view, so aq.id lookups resolve ids through the
        // activity's view hierarchy, including views outside this fragment's layout.
        aq = new AQuery(getActivity());
        // Requires the host activity to be a BaseActivity; any other host throws
        // ClassCastException here.
        baseActivity = ((BaseActivity)getActivity());
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActionClicked(View view) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Seeds the ready list from the partner ids cached in preferences, so region clicks work
        // before the network reply arrives.
        readyPassportModels = Managers.getPassportManager().initReadyPassports(Managers.getPreferencesManager().getReadyPartners());
        // Asynchronous refresh: on success the ready list is rebuilt from the fresh ids and those
        // ids are cached for the next start.
        Managers.getPassportManager().getReadyPartners(new PassportManager.ReadyPartnerResponseListener() {
            @Override
            public void onReadyPartnerResponseListenerSuccess(ArrayList<Integer> readyPartners) {
                // Replaces the list only for later region clicks; identities already drawn for the
                // current region are not re-evaluated until a region is tapped again.
                readyPassportModels = Managers.getPassportManager().initReadyPassports(readyPartners);
                Managers.getPreferencesManager().setReadyPartners(readyPartners);
                baseActivity.setNetworkStatus(true);
            }

            @Override
            public void onSneakPeekExpired() {
                baseActivity.sneakPeekExpired();
            }

            @Override
            public void onReadyPartnerResponseListenerFailure(String message) {
                // On failure only a log entry is written and the cached ready list from the
                // earlier step stays in use.
                logger.error("Ready partners request failed: {}", message);
            }

            @Override
            public void networkUnavailable() {
                baseActivity.setNetworkStatus(false);
            }
        },0);

        // Get saved passports from preferences
        ArrayList<PassportModel> preferenceSelectedPasports = Managers.getPreferencesManager().getSavedPassports();
        // Only initialPassports is cleared; selectedPassports keeps unsaved picks from before the
        // pause. Example: unsaved picks {3,5}, saved {5} gives selected {3,5}, initial {5}, so the
        // button turns green.
        initialPassports.clear();
        for (PassportModel passport:preferenceSelectedPasports){
            selectedPassports.put(passport.getModelId(),passport);
            initialPassports.put(passport.getModelId(),passport);
        }

        // Run right after restoring selections so the count and colour match the restored set
        // before any click.
        updateIdentityButton();

        // The flag is never reset, so these handlers are attached once for the lifetime of this
        // fragment instance.
        if (!listenersSet){
            aq.id(R.id.arabiaLayout).getView().setOnClickListener(this);
            aq.id(R.id.egyptLayout).getView().setOnClickListener(this);
            aq.id(R.id.africaLayout).getView().setOnClickListener(this);
            aq.id(R.id.iraqLayout).getView().setOnClickListener(this);
            aq.id(R.id.levantLayout).getView().setOnClickListener(this);
            aq.id(R.id.maghrebLayout).getView().setOnClickListener(this);
            aq.id(R.id.youngLayout).getView().setOnClickListener(this);
            aq.id(R.id.shaabyLayout).getView().setOnClickListener(this);
            aq.id(R.id.popularLayout).getView().setOnClickListener(this);
            aq.id(R.id.intellectLayout).getView().setOnClickListener(this);
            aq.id(R.id.holyLayout).getView().setOnClickListener(this);
            aq.id(R.id.classicLayout).getView().setOnClickListener(this);
            aq.id(R.id.holyMuslimLayout).getView().setOnClickListener(this);
            aq.id(R.id.holyChristianLayout).getView().setOnClickListener(this);
            aq.id(R.id.cancelButton).getView().setOnClickListener(this);
            aq.id(R.id.add_identity_button).getView().setOnClickListener(this);
            listenersSet = true;
        }

        // Set up navigation bar

        navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // A second AQuery scoped to the nav bar view, so these ids are looked up inside the nav
        // bar only.
        AQuery navBar = new AQuery(navBarView);
        navBar.id(R.id.navBarActionText).visibility(View.GONE);
        navBar.id(R.id.navBarBackImage).image(R.drawable.back);
        navBar.id(R.id.viewSelectorLayout).visibility(View.GONE);

        // The menu action appears only once at least one passport has been saved.
        if (Managers.getPreferencesManager().getSavedPassports().size()>0){
            navBar.id(R.id.navBarActionImage).visibility(View.VISIBLE);
            navBar.id(R.id.navBarActionImage).image(R.drawable.menu);
            navBar.id(R.id.navBarActionButton).visibility(View.VISIBLE);
            navBarView.findViewById(R.id.navBarActionButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),MenuActivity.class);
                    getActivity().startActivity(intent);
                }
            });
        }else{
            navBar.id(R.id.navBarActionImage).visibility(View.GONE);
            navBar.id(R.id.navBarActionButton).visibility(View.GONE);
            // Clearing the listener as well as hiding the button leaves no handler from an earlier
            // resume, when passports existed, attached to it.
            navBarView.findViewById(R.id.navBarActionButton).setOnClickListener(null);
        }

    }


    @Override
    public void onClick(View v) {
        // Holds the identity name passed to toggleIdentity and isSelected; region cases leave it
        // unused.
        String identity = "";

        // Clicks before onResume has built the ready list are dropped, including the final button
        // refresh.
        if (this.readyPassportModels == null){
            return;
        }
        switch (v.getId()){
            // Region cases run in a fixed order: reset every image and state, enable only ready
            // identities, set activeRegion, swap the guide once, then overlay selected drawables.
            // setupSelectedIdentities must come after activateReadyIdentities, or the active
            // drawables would overwrite the selected ones.
            case R.id.arabiaLayout:
                clearAllSelections();
                aq.id(R.id.arabiaImage).image(R.drawable.arabia_active);
                activateReadyIdentities("Arabia");
                this.activeRegion = "Arabia";
                toggleGuideLayout();
                setupSelectedIdentities();
                break;
            case R.id.egyptLayout:
                clearAllSelections();
                aq.id(R.id.egyptImage).image(R.drawable.egypt_active);
                activateReadyIdentities("Egypt");
                this.activeRegion = "Egypt";
                toggleGuideLayout();
                setupSelectedIdentities();
                break;
            case R.id.africaLayout:
                clearAllSelections();
                aq.id(R.id.africaImage).image(R.drawable.africa_active);
                // Region strings must equal PassportModel.getRegion() exactly, since
                // getReadyPassportsByRegion and getPassport compare with equals.
                activateReadyIdentities("Horn of Africa");
                this.activeRegion = "Horn of Africa";
                toggleGuideLayout();
                setupSelectedIdentities();
                break;
            case R.id.iraqLayout:
                clearAllSelections();
                aq.id(R.id.iraqImage).image(R.drawable.iraq_active);
                activateReadyIdentities("Iraq");
                this.activeRegion = "Iraq";
                toggleGuideLayout();
                setupSelectedIdentities();
                break;
            case R.id.levantLayout:
                clearAllSelections();
                aq.id(R.id.levantImage).image(R.drawable.levant_active);
                activateReadyIdentities("Levant");
                this.activeRegion = "Levant";
                toggleGuideLayout();
                setupSelectedIdentities();
                break;
            case R.id.maghrebLayout:
                clearAllSelections();
                aq.id(R.id.maghrebImage).image(R.drawable.maghreb_active);
                activateReadyIdentities("Maghreb");
                this.activeRegion = "Maghreb";
                toggleGuideLayout();
                setupSelectedIdentities();
                break;
            case R.id.youngLayout:
                // containsKey is checked before get so the Boolean is never unboxed from null; an
                // explicit false shows the coming-soon toast and leaves the selection unchanged.
                if (activePassportsState.containsKey(R.id.youngLayout) && activePassportsState.get(R.id.youngLayout)==false){
                    ((BaseActivity)getActivity()).displayToastMessage(getString(R.string.coming_soon),true);
                    break;
                }
                identity = "Young";
                toggleIdentity(identity);
                // Hides the choose-identity prompt after any identity click, even when
                // toggleIdentity returned without changing anything.
                aq.id(R.id.chooseIdentityLayout).getView().setVisibility(View.GONE);
                break;
            case R.id.shaabyLayout:
                if (activePassportsState.containsKey(R.id.shaabyLayout) && activePassportsState.get(R.id.shaabyLayout)==false){
                    ((BaseActivity)getActivity()).displayToastMessage(getString(R.string.coming_soon),true);
                    break;
                }
                identity = "Shaaby";
                toggleIdentity(identity);
                aq.id(R.id.chooseIdentityLayout).getView().setVisibility(View.GONE);
                break;
            case R.id.popularLayout:
                if (activePassportsState.containsKey(R.id.popularLayout) && activePassportsState.get(R.id.popularLayout)==false){
                    ((BaseActivity)getActivity()).displayToastMessage(getString(R.string.coming_soon),true);
                    break;
                }
                identity = "Popular";
                toggleIdentity(identity);
                aq.id(R.id.chooseIdentityLayout).getView().setVisibility(View.GONE);
                break;
            case R.id.intellectLayout:
                if (activePassportsState.containsKey(R.id.intellectLayout) && activePassportsState.get(R.id.intellectLayout)==false){
                    ((BaseActivity)getActivity()).displayToastMessage(getString(R.string.coming_soon),true);
                    break;
                }
                identity = "Intellect";
                toggleIdentity(identity);
                aq.id(R.id.chooseIdentityLayout).getView().setVisibility(View.GONE);
                break;
            case R.id.holyLayout:
                if (activePassportsState.containsKey(R.id.holyLayout) && activePassportsState.get(R.id.holyLayout)==false){
                    ((BaseActivity)getActivity()).displayToastMessage(getString(R.string.coming_soon),true);
                    break;
                }
                // The umbrella "Holy" either opens the holy sub-picker, when neither holy variant
                // is selected, or clears both variants; see the "Holy" case in toggleIdentity.
                identity = "Holy";
                toggleIdentity(identity);
                aq.id(R.id.chooseIdentityLayout).getView().setVisibility(View.GONE);
                break;
            case R.id.classicLayout:
                if (activePassportsState.containsKey(R.id.classicLayout) && activePassportsState.get(R.id.classicLayout)==false){
                    ((BaseActivity)getActivity()).displayToastMessage(getString(R.string.coming_soon),true);
                    break;
                }
                identity = "Classic";
                toggleIdentity(identity);
                aq.id(R.id.chooseIdentityLayout).getView().setVisibility(View.GONE);
                break;
            case R.id.holyMuslimLayout:
                if (activePassportsState.containsKey(R.id.holyMuslimLayout) && activePassportsState.get(R.id.holyMuslimLayout)==false){
                    ((BaseActivity)getActivity()).displayToastMessage(getString(R.string.coming_soon),true);
                    break;
                }
                identity = "Holy Muslim";
                toggleIdentity(identity);
                // The sub-picker closes only if the variant really became selected. If the premium
                // check blocked it, the picker stays open for another choice or Cancel.
                if (!isSelected(activeRegion,identity)){
                    break;
                }
                aq.id(R.id.holyImage).image(R.drawable.holy_selected);
                aq.id(R.id.holySelectionLayout).getView().setVisibility(View.GONE);
                aq.id(R.id.passportMainLayout).getView().setVisibility(View.VISIBLE);
                aq.id(R.id.add_identity_button).getView().setVisibility(View.VISIBLE);
                break;
            case R.id.holyChristianLayout:
                if (activePassportsState.containsKey(R.id.holyChristianLayout) && activePassportsState.get(R.id.holyChristianLayout)==false){
                    ((BaseActivity)getActivity()).displayToastMessage(getString(R.string.coming_soon),true);
                    break;
                }
                identity = "Holy Christian";
                toggleIdentity(identity);
                if (!isSelected(activeRegion,identity)){
                    break;
                }
                aq.id(R.id.holyImage).image(R.drawable.holy_selected);
                aq.id(R.id.holySelectionLayout).getView().setVisibility(View.GONE);
                aq.id(R.id.passportMainLayout).getView().setVisibility(View.VISIBLE);
                aq.id(R.id.add_identity_button).getView().setVisibility(View.VISIBLE);
                break;
            // Cancel closes the holy sub-picker and restores the main layout without touching
            // selectedPassports.
            case R.id.cancelButton:
                aq.id(R.id.holySelectionLayout).getView().setVisibility(View.GONE);
                aq.id(R.id.passportMainLayout).getView().setVisibility(View.VISIBLE);
                aq.id(R.id.add_identity_button).getView().setVisibility(View.VISIBLE);
                break;
            case R.id.add_identity_button:
                addIdentity();
                break;
        }
        // Every click that passes the null guard ends here, so the button's count and colour
        // always follow the latest selection.
        updateIdentityButton();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * For each name in allIdentities, an identity counts as ready if any ready passport in the
     * region has that identity. Example: a region with ready Young and Holy Christian enables
     * Young, Holy and Holy Christian and disables the rest. The umbrella is only ever enabled
     * here, so the caller must run clearAllSelections first to reset it.
     */
    private void activateReadyIdentities(String region){
        ArrayList<PassportModel> activePassports = getReadyPassportsByRegion(region);
        for (int i = 0;i<allIdentities.length;i++){
            boolean ready = false;
            // The loop has no break, so duplicate ready entries for one identity just set ready to
            // true again.
            for (int j = 0;j<activePassports.size();j++) {
                if (allIdentities[i].equals(activePassports.get(j).getIdentity())){
                    ready = true;
                }
            }
            if (ready){
                // Any ready holy variant also enables the umbrella "Holy" button that opens the
                // variant picker.
                if (allIdentities[i].contains("Holy")){
                    setIdentityState("Holy",STATE_ACTIVE);
                }
                setIdentityState(allIdentities[i],STATE_ACTIVE);
            }else{
                setIdentityState(allIdentities[i],STATE_INACTIVE);
            }
        }
    }

    /**
     * On the first region click, the choose-accent prompt is replaced by the choose-identity
     * prompt.
     */
    private void toggleGuideLayout(){
        if (!guideToggled){
            aq.id(R.id.chooseAccentLayout).getView().setVisibility(View.GONE);
            aq.id(R.id.chooseIdentityLayout).getView().setVisibility(View.VISIBLE);
            guideToggled = true;
        }
    }

    /**
     * Adds or removes the passport for activeRegion and this identity. When no such passport
     * exists, nothing changes, except that the umbrella "Holy" proceeds with holyPassportId -1.
     */
    private void toggleIdentity(String identity){
        // holyPassportId is the found passport's model id, or -1 when none exists; every case
        // below except "Holy" uses it as the key into selectedPassports.
        PassportModel passport = getPassport(activeRegion,identity);
        int holyPassportId = -1;
        if (passport!=null){
            holyPassportId = passport.getModelId();
        }
        // Only the umbrella "Holy" may go on without a passport of its own, because its case looks
        // up the two variants itself.
        if (passport==null && !identity.equals("Holy")){
            return;
        }
        // The premium check applies only when adding, and blocks a premium passport when the
        // subscription type equals 1. Removing an already selected premium passport is never
        // blocked.
        if (getPassport(activeRegion,identity)!=null) {
            if (selectedPassports.containsKey(holyPassportId)==false) {
                if (passport.isPremium() && Managers.getPreferencesManager().getSubscriptionType()==1){
                    ((BaseActivity)getActivity()).displayToastMessage(getString(R.string.premium_only),false);
                    return;
                }
            }
        }
        // Simple identities flip the selection: absent means add and show the selected drawable,
        // present means remove and show the active drawable.
        switch (identity){
            case "Young":
                if (selectedPassports.containsKey(holyPassportId)==false){
                    selectedPassports.put(holyPassportId,passport);
                    aq.id(R.id.youngImage).image(R.drawable.young_selected);
                }else{
                    selectedPassports.remove(holyPassportId);
                    aq.id(R.id.youngImage).image(R.drawable.young_active);
                }
                break;
            case "Shaaby":
                if (selectedPassports.containsKey(holyPassportId)==false){
                    selectedPassports.put(holyPassportId,passport);
                    aq.id(R.id.shaabyImage).image(R.drawable.shaaby_selected);
                }else{
                    selectedPassports.remove(holyPassportId);
                    aq.id(R.id.shaabyImage).image(R.drawable.shaaby_active);
                }
                break;
            case "Popular":
                if (selectedPassports.containsKey(holyPassportId)==false){
                    selectedPassports.put(holyPassportId,passport);
                    aq.id(R.id.popularImage).image(R.drawable.popular_selected);
                }else{
                    selectedPassports.remove(holyPassportId);
                    aq.id(R.id.popularImage).image(R.drawable.popular_active);
                }
                break;
            case "Intellect":
                if (selectedPassports.containsKey(holyPassportId)==false){
                    selectedPassports.put(holyPassportId,passport);
                    aq.id(R.id.intellectImage).image(R.drawable.intellect_selected);
                }else{
                    selectedPassports.remove(holyPassportId);
                    aq.id(R.id.intellectImage).image(R.drawable.intellect_active);
                }
                break;
            // A variant that does not exist in this region keeps key -1. Example: Holy Muslim id
            // 12 selected and no Christian passport means the else branch removes 12 and resets
            // the umbrella image to holy_active.
            case "Holy":
                int holyMuslimId = -1;
                int holyChristianId = -1;
                PassportModel holyMusPassport = getPassport(activeRegion,"Holy Muslim");
                PassportModel holyChristPassport = getPassport(activeRegion,"Holy Christian");
                if (holyMusPassport!=null) {
                    holyMuslimId = getPassport(activeRegion, "Holy Muslim").getModelId();
                }
                if (holyChristPassport!=null){
                    holyChristianId = getPassport(activeRegion, "Holy Christian").getModelId();
                }

                // With neither variant selected, the sub-picker is shown and the main layout, add
                // button and both guide prompts are hidden until a variant or Cancel is clicked.
                if (selectedPassports.containsKey(holyMuslimId)==false && selectedPassports.containsKey(holyChristianId)==false) {
                    aq.id(R.id.holySelectionLayout).getView().setVisibility(View.VISIBLE);
                    aq.id(R.id.passportMainLayout).getView().setVisibility(View.INVISIBLE);
                    aq.id(R.id.add_identity_button).getView().setVisibility(View.INVISIBLE);
                    aq.id(R.id.chooseAccentLayout).getView().setVisibility(View.INVISIBLE);
                    aq.id(R.id.chooseIdentityLayout).getView().setVisibility(View.INVISIBLE);
                }else{
                    if (selectedPassports.containsKey(holyMuslimId)){
                        selectedPassports.remove(holyMuslimId);
                    }
                    if (selectedPassports.containsKey(holyChristianId)){
                        selectedPassports.remove(holyChristianId);
                    }
                    aq.id(R.id.holyImage).image(R.drawable.holy_active);
                }
                break;

            case "Classic":
                if (selectedPassports.containsKey(holyPassportId)==false){
                    selectedPassports.put(holyPassportId,passport);
                    aq.id(R.id.classicImage).image(R.drawable.classic_selected);
                }else{
                    selectedPassports.remove(holyPassportId);
                    aq.id(R.id.classicImage).image(R.drawable.classic_active);
                }
                break;
            // The holy variants are add-only here; they are deselected through the umbrella "Holy"
            // case, which removes both together.
            case "Holy Muslim":
                if (selectedPassports.containsKey(holyPassportId)==false){
                    selectedPassports.put(holyPassportId,passport);
                    aq.id(R.id.holyImage).image(R.drawable.holy_selected);
                }
                break;
            case "Holy Both":
                if (selectedPassports.containsKey(holyPassportId)==false){
                    selectedPassports.put(holyPassportId,passport);
                    aq.id(R.id.holyImage).image(R.drawable.holy_selected);
                }
                break;
            case "Holy Christian":
                if (selectedPassports.containsKey(holyPassportId)==false){
                    selectedPassports.put(holyPassportId,passport);
                    aq.id(R.id.holyImage).image(R.drawable.holy_selected);
                }
                break;

        }

    }

    /**
     * The label shows the selection count. The button is green only when selectedPassports differs
     * from initialPassports by Map.equals, which compares keys and mapped models. Example: saved
     * {5} plus a new pick 7 shows "(2)" in green; removing 7 again turns it gray.
     */
    private void updateIdentityButton(){
        if (selectedPassports.size()>0){
            aq.id(R.id.txtAddIdentity).text(getString(R.string.add_identity)+" ("+selectedPassports.size()+")");
            if (!selectedPassports.equals(initialPassports)){
                aq.id(R.id.add_identity_button).background(R.drawable.rounded_corner_background_green_passport);
            }else{
                aq.id(R.id.add_identity_button).background(R.drawable.rounded_corner_background_gray_passport);
            }
        }else{
            aq.id(R.id.txtAddIdentity).text(getString(R.string.add_identity));
            aq.id(R.id.add_identity_button).background(R.drawable.rounded_corner_background_gray_passport);
        }
    }

    /**
     * Does nothing when the selection is empty. Otherwise it writes the whole selection to
     * preferences, replacing the saved list when one exists, then navigates and posts analytics.
     */
    private void addIdentity(){
        if (selectedPassports.size()>0) {
            if (Managers.getPreferencesManager().getSavedPassports() != null) {
                Managers.getPreferencesManager().setSavedPassports(new ArrayList<>(selectedPassports.values()));
            } else {
                Managers.getPreferencesManager().addSavedPassports(new ArrayList<>(selectedPassports.values()));
            }
            // A non-empty saved id string leads to PassportListFragment in the passport_fragment
            // container; otherwise MenuActivity is started.
            if (!Managers.getPreferencesManager().getSavedPassportsIDsString().equals("")) {
                PassportListFragment frag = new PassportListFragment();
                // The list fragment receives the activity's nav bar view so it can drive the same
                // bar this fragment configured.
                frag.setNavBarControl(getActivity().findViewById(R.id.navBar));
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.passport_fragment, frag).commit();
            } else {
                Intent intent = new Intent(getActivity(),MenuActivity.class);
                getActivity().startActivity(intent);
            }

            // Analytics (Passport Selection)
            for (Map.Entry<Integer, PassportModel> entry : selectedPassports.entrySet()){
                PassportModel passport = entry.getValue();
                ActionAnalyticsModel actionAnalyticsModel = new ActionAnalyticsModel(ActionAnalyticsModel.ACTION_ADDED,ActionAnalyticsModel.TARGET_PASSPORT,passport.getRegion()+"-"+passport.getIdentity());
                Managers.getActionAnalyticsManager().postAnalytics(actionAnalyticsModel,0);
            }
        }
    }

    /**
     * Linear scan of all passport models returning the first exact match of region and identity,
     * or null when none matches.
     */
    private PassportModel getPassport(String region,String identity){
        ArrayList<PassportModel> passports = Managers.getPassportManager().getPassportModels();
        for(PassportModel passport:passports){
            if (passport.getRegion().equals(region) && passport.getIdentity().equals(identity)){
                return passport;
            }
        }
        return null;
    }

    /**
     * True only if the passport exists in the region and its model id is a key of
     * selectedPassports.
     */
    private boolean isSelected(String region,String identity){
        PassportModel passport = getPassport(region,identity);
        return passport!=null && selectedPassports.containsKey(passport.getModelId());
    }

    /**
     * Maps the name to an index, then the index to that identity's image and layout. A name
     * matching no case, such as "Holy Both", leaves -1 and changes nothing. Inactive swaps the
     * drawable and records false but leaves the layout clickable, so onClick reads the map to show
     * the coming-soon toast.
     */
    private void setIdentityState(String identity,int state){
        int identityValue = -1;
        switch (identity){
            case "Young":
                identityValue = 0;
                break;
            case "Popular":
                identityValue = 1;
                break;
            case "Classic":
                identityValue = 2;
                break;
            case "Shaaby":
                identityValue = 3;
                break;
            case "Holy":
                identityValue = 4;
                break;
            case "Intellect":
                identityValue = 5;
                break;
            case "Holy Muslim":
                identityValue = 6;
                break;
            case "Holy Christian":
                identityValue = 7;
                break;
        }
        switch (identityValue){
            case 0:
                if (state == STATE_ACTIVE) {
                    aq.id(R.id.youngImage).image(R.drawable.young_active);
                    aq.id(R.id.youngLayout).getView().setClickable(true);
                    this.activePassportsState.put(R.id.youngLayout, true);
                }else if (state == STATE_INACTIVE) {
                    aq.id(R.id.youngImage).image(R.drawable.young_inactive);
                    this.activePassportsState.put(R.id.youngLayout, false);
                }else if (state == STATE_SELECTED) {
                    aq.id(R.id.youngImage).image(R.drawable.young_selected);
                    aq.id(R.id.youngLayout).getView().setClickable(true);
                    this.activePassportsState.put(R.id.youngLayout, true);
                }
                break;
            case 1:
                if (state == STATE_ACTIVE) {
                    aq.id(R.id.popularImage).image(R.drawable.popular_active);
                    aq.id(R.id.popularLayout).getView().setClickable(true);
                    this.activePassportsState.put(R.id.popularLayout, true);
                }else if (state == STATE_INACTIVE) {
                    aq.id(R.id.popularImage).image(R.drawable.popular_inactive);
                    this.activePassportsState.put(R.id.popularLayout, false);
                }else if (state == STATE_SELECTED) {
                    aq.id(R.id.popularImage).image(R.drawable.popular_selected);
                    aq.id(R.id.popularLayout).getView().setClickable(true);
                    this.activePassportsState.put(R.id.popularLayout, true);
                }
                break;
            case 2:
                if (state == STATE_ACTIVE) {
                    aq.id(R.id.classicImage).image(R.drawable.classic_active);
                    aq.id(R.id.classicLayout).getView().setClickable(true);
                    this.activePassportsState.put(R.id.classicLayout, true);
                }else if (state == STATE_INACTIVE) {
                    aq.id(R.id.classicImage).image(R.drawable.classic_inactive);
                    this.activePassportsState.put(R.id.classicLayout, false);
                }else if (state == STATE_SELECTED) {
                    aq.id(R.id.classicImage).image(R.drawable.classic_selected);
                    aq.id(R.id.classicLayout).getView().setClickable(true);
                    this.activePassportsState.put(R.id.classicLayout, true);
                }
                break;
            case 3:
                if (state == STATE_ACTIVE) {
                    aq.id(R.id.shaabyImage).image(R.drawable.shaaby_active);
                    aq.id(R.id.shaabyLayout).getView().setClickable(true);
                    this.activePassportsState.put(R.id.shaabyLayout, true);
                }else if (state == STATE_INACTIVE) {
                    aq.id(R.id.shaabyImage).image(R.drawable.shaaby_inactive);
                    this.activePassportsState.put(R.id.shaabyLayout, false);
                }else if (state == STATE_SELECTED) {
                    aq.id(R.id.shaabyImage).image(R.drawable.shaaby_selected);
                    aq.id(R.id.shaabyLayout).getView().setClickable(true);
                    this.activePassportsState.put(R.id.shaabyLayout, true);
                }
                break;
            case 4:
                if (state == STATE_ACTIVE) {
                    aq.id(R.id.holyImage).image(R.drawable.holy_active);
                    aq.id(R.id.holyLayout).getView().setClickable(true);
                    this.activePassportsState.put(R.id.holyLayout, true);
                }else if (state == STATE_INACTIVE) {
                    aq.id(R.id.holyImage).image(R.drawable.holy_inactive);
                    this.activePassportsState.put(R.id.holyLayout, false);
                }else if (state == STATE_SELECTED) {
                    aq.id(R.id.holyImage).image(R.drawable.holy_selected);
                    aq.id(R.id.holyLayout).getView().setClickable(true);
                    this.activePassportsState.put(R.id.holyLayout, true);
                }
                break;
            case 5:
                if (state == STATE_ACTIVE) {
                    aq.id(R.id.intellectImage).image(R.drawable.intellect_active);
                    aq.id(R.id.intellectLayout).getView().setClickable(true);
                    this.activePassportsState.put(R.id.intellectLayout, true);
                }else if (state == STATE_INACTIVE) {
                    aq.id(R.id.intellectImage).image(R.drawable.intellect_inactive);
                    this.activePassportsState.put(R.id.intellectLayout, false);
                }else if (state == STATE_SELECTED) {
                    aq.id(R.id.intellectImage).image(R.drawable.intellect_selected);
                    aq.id(R.id.intellectLayout).getView().setClickable(true);
                    this.activePassportsState.put(R.id.intellectLayout, true);
                }
                break;
            // The holy variants have no selected branch, so STATE_SELECTED leaves their sub-picker
            // images unchanged.
            case 6:
                if (state == STATE_ACTIVE) {
                    aq.id(R.id.holyMuslimImage).image(R.drawable.holy_muslim);
                    aq.id(R.id.holyMuslimLayout).getView().setClickable(true);
                    this.activePassportsState.put(R.id.holyMuslimLayout, true);
                }else if (state == STATE_INACTIVE) {
                    aq.id(R.id.holyMuslimImage).image(R.drawable.holy_muslim_inactive);
                    this.activePassportsState.put(R.id.holyMuslimLayout, false);
                }
                break;
            case 7:
                if (state == STATE_ACTIVE) {
                    aq.id(R.id.holyChristianImage).image(R.drawable.holy_christian);
                    aq.id(R.id.holyChristianLayout).getView().setClickable(true);
                    this.activePassportsState.put(R.id.holyChristianLayout, true);
                }else if (state == STATE_INACTIVE) {
                    aq.id(R.id.holyChristianImage).image(R.drawable.holy_christian_inactive);
                    this.activePassportsState.put(R.id.holyChristianLayout, false);
                }
                break;
        }
    }

    /**
     * All six region images go inactive, so only the tapped region is shown active once the caller
     * sets its image.
     */
    private void clearAllSelections(){
        aq.id(R.id.arabiaImage).image(R.drawable.arabia_inactive);
        aq.id(R.id.egyptImage).image(R.drawable.egypt_inactive);
        aq.id(R.id.africaImage).image(R.drawable.africa_inactive);
        aq.id(R.id.iraqImage).image(R.drawable.iraq_inactive);
        aq.id(R.id.levantImage).image(R.drawable.levant_inactive);
        aq.id(R.id.maghrebImage).image(R.drawable.maghreb_inactive);
        aq.id(R.id.youngImage).image(R.drawable.young_inactive);
        aq.id(R.id.popularImage).image(R.drawable.popular_inactive);
        aq.id(R.id.classicImage).image(R.drawable.classic_inactive);
        aq.id(R.id.shaabyImage).image(R.drawable.shaaby_inactive);
        aq.id(R.id.holyImage).image(R.drawable.holy_inactive);
        aq.id(R.id.intellectImage).image(R.drawable.intellect_inactive);
        aq.id(R.id.holyChristianImage).image(R.drawable.holy_christian_inactive);
        aq.id(R.id.holyMuslimImage).image(R.drawable.holy_muslim_inactive);
        // Records false for every identity layout and the umbrella, so a region where an identity
        // is not ready cannot keep a true left by the previous region.
        for (String identity:allIdentities){
            setIdentityState(identity,STATE_INACTIVE);
        }
        setIdentityState("Holy",STATE_INACTIVE);
    }

    /**
     * Up to seven lookups for the active region; regions missing an identity yield null entries,
     * which the loop skips.
     */
    private void setupSelectedIdentities(){
        ArrayList<PassportModel> passports = new ArrayList<>();
        passports.add(getPassport(activeRegion,"Young"));
        passports.add(getPassport(activeRegion,"Popular"));
        passports.add(getPassport(activeRegion,"Classic"));
        passports.add(getPassport(activeRegion,"Shaaby"));
        passports.add(getPassport(activeRegion,"Holy Muslim"));
        passports.add(getPassport(activeRegion,"Holy Christian"));
        passports.add(getPassport(activeRegion,"Intellect"));
        for (PassportModel passport:passports){
            if (passport!=null){
                if (selectedPassports.containsKey(passport.getModelId())) {
                    switch (passport.getIdentity()) {
                        case "Young":
                            aq.id(R.id.youngImage).image(R.drawable.young_selected);
                            break;
                        case "Popular":
                            aq.id(R.id.popularImage).image(R.drawable.popular_selected);
                            break;
                        case "Classic":
                            aq.id(R.id.classicImage).image(R.drawable.classic_selected);
                            break;
                        case "Shaaby":
                            aq.id(R.id.shaabyImage).image(R.drawable.shaaby_selected);
                            break;
                        // Either holy variant being selected marks the umbrella button as
                        // selected.
                        case "Holy Christian":
                        case "Holy Muslim":
                            aq.id(R.id.holyImage).image(R.drawable.holy_selected);
                            break;

                        case "Intellect":
                            aq.id(R.id.intellectImage).image(R.drawable.intellect_selected);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Filters the ready list to one region; it relies on readyPassportModels being non-null, which
     * the guard in onClick ensures.
     */
    private ArrayList<PassportModel> getReadyPassportsByRegion(String region){
        ArrayList<PassportModel> readyPassportsByRegion = new ArrayList<>();
        for (PassportModel passport:this.readyPassportModels){
            if (passport.getRegion().equals(region)){
                readyPassportsByRegion.add(passport);
            }
        }
        return readyPassportsByRegion;
    }

    /**
     * Returns, in their original order, the elements of passports whose partner id equals none in
     * excludedPassports, comparing each against all excluded entries.
     */
    private ArrayList<PassportModel> passportsNotInList(ArrayList<PassportModel> passports,ArrayList<PassportModel> excludedPassports) {
        ArrayList<PassportModel> outputList = new ArrayList<>();
        for (int i = 0;i<passports.size();i++){
            boolean excluded = false;
            for (int j = 0;j<excludedPassports.size();j++){
                if (passports.get(i).getPartnerId()==excludedPassports.get(j).getPartnerId()){
                    excluded = true;
                    break;
                }
            }
            if (excluded==false){
                outputList.add(passports.get(i));
            }
        }
        return outputList;
    }
}
