/*
 * Shows the user's current subscription plan and profile image on a screen that only offers
 * closing. onCreateView inflates the layout and sets the nav bar to a title and back button. Each
 * onResume calls initControls, which reads the SKU from the fragment arguments, requests SKU
 * details from the subscription manager, and fills the plan text when that SKU is found. It also
 * wires the close button and sets the profile image.
 */
package com.zalrodor.zalrodor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalrodor.components.inappbilling.SkuDetails;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.SubscriptionManager;
import com.zalrodor.zalrodor.R;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PremiumSubscriptionMemberFragment extends BaseFragment {
    private static final Logger logger = LoggerFactory.getLogger(PremiumSubscriptionMemberFragment.class.getSimpleName());
    private View view;
    private AQuery aq;
    /**
     * Callers put the SKU of the current subscription in the fragment arguments under this key.
     */
    public static final String KEY_SUBSCRIPTION_SKU = "KEY_SUBSCRIPTION_SKU";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("onCreateView");
        this.view = inflater.inflate(R.layout.fragment_premium_subscription_member, container, false);
        this.aq=new AQuery(getActivity());

        //Initialize the  Nav bar
        AQuery navBarAquery = new AQuery(navBarView);
        navBarAquery.id(R.id.navBarActionText).visibility(View.GONE);
        navBarAquery.id(R.id.navBarActionImage).visibility(View.GONE);
        navBarAquery.id(R.id.navBarTitle).text(getString(R.string.subscription_plans));
        navBarAquery.id(R.id.navBarBackButton).visibility(View.VISIBLE);
        navBarAquery.id(R.id.navBarActionButton).visibility(View.GONE);

        return view;
    }

    /**
     * Runs on every resume, so listeners are set again and a new SKU details request is made each
     * time.
     */
    private void initControls(){
        Bundle bundle=getArguments();
        // With no arguments no request is made and the plan text keeps whatever the layout gives
        // it.
        if(bundle != null) {
            // Final so the anonymous listener below can capture it.
            final String sku=bundle.getString(KEY_SUBSCRIPTION_SKU);

            Managers.getSubscriptionManager().getSKUDetails(new SubscriptionManager.SubscriptionSKUDetailsListener() {
                @Override
                public void OnFailure(String error) {
                    logger.error(error);
                }

                @Override
                public void OnSuccess(Map<String,SkuDetails> skuDetailsMap) {
                    // The map is keyed by SKU; if this SKU is absent the text is left unchanged.
                    SkuDetails skuDetails=skuDetailsMap.get(sku);
                    if(skuDetails != null) {
                        String subscriptionInfo;
                        // The label comes from the plan type, e.g. a family SKU gives the
                        // family_plan string, a line break, then the store description.
                        if(Managers.getSubscriptionManager().isFamilyPlan(sku))
                            subscriptionInfo=getString(R.string.family_plan)+"\n"+ skuDetails.getDescription();
                        else
                            subscriptionInfo=getString(R.string.individual)+"\n"+ skuDetails.getDescription();
                        ((TextView)(aq.id(R.id.txtCurrentSubscriptionPlan).getView())).setText(subscriptionInfo);

                    }
                }
            });
        }
        this.aq.id(R.id.btnCurrentSubscriptionPlanClose).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        aq.id(R.id.profileImage).image(Managers.getPreferencesManager().getFacebookProfileImage());
        // Returning true consumes every touch on this layout, so it is not handled elsewhere.
        this.aq.id(R.id.llySubscriptionStatus).getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    @Override
    public void onActionClicked(View view) {

    }

    @Override
    public void onResume() {
        super.onResume();
        initControls();
    }
}
