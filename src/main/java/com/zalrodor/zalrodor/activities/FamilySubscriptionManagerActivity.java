/*
 * Manages up to four family-plan member slots, each made of an image, an add button, a name and a
 * remove "X". On resume, initUI first resets all four slots to their empty "add member" state,
 * then setupMembersUI fetches the current members and fills slots in order. Tapping a filled
 * slot's X asks for confirmation and deletes that member; on success the same reset-then-fill
 * sequence runs again. Empty slots open the invitation screen.
 */
package com.zalrodor.zalrodor.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.FamilyManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.FacebookFriendModel;
import com.zalrodor.components.models.FamilyMemberModel;
import com.zalrodor.zalrodor.R;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FamilySubscriptionManagerActivity extends BaseActivity
{
    private static final Logger logger = LoggerFactory.getLogger(FamilySubscriptionManagerActivity.class.getSimpleName());
    private AQuery aq;

    /**
     * The member is chosen by its index in the list from the most recent fetch, and that member's
     * Facebook id is what gets deleted.
     */
    private void deleteFamilyMember(final ArrayList<FacebookFriendModel> facebookFriendModelArrayList, int position)
    {
        Managers.getFamilyManager().deleteFamilyMember(facebookFriendModelArrayList.get(position).getFacebookId(), new FamilyManager.DeleteFamilyMemberListener()
        {
            @Override
            public void networkUnavailable()
            {
                setNetworkStatus(false);
            }

            @Override
            public void onDeleteFamilyMemberListenerFailure(String message)
            {
                displayToastMessage(getString(R.string.couldnt_remove_family_member), false);
            }

            // The slots are reset before they are refilled, so the slot the removed member held
            // goes back to "add member" instead of keeping stale data.
            @Override
            public void onDeleteFamilyMemberListenerSuccess()
            {
                displayToastMessage(getString(R.string.removed_family_member_successfully), false);
                initUI();
                setupMembersUI();
                setNetworkStatus(true);
            }

            @Override
            public void onSneakPeekExpired()
            {
                sneakPeekExpired();
            }
        }, 0);
    }

    /**
     * The dialog reuses a yes/no layout and changes its text to a confirmation. The list and
     * position are captured so that "yes" deletes the member the user tapped.
     */
    private void displayDeleteMemberDialog(final ArrayList<FacebookFriendModel> facebookFriendModels, final int position)
    {
        final Dialog dialog = new Dialog(this, R.style.FullscreenTransparentTheme);
        dialog.setContentView(R.layout.main_rating_dialog);

        final Button yes = (Button) dialog.findViewById(R.id.yes_button);
        final Button no = (Button) dialog.findViewById(R.id.no_button);

        yes.setText(getString(R.string.yes));
        no.setText(getString(R.string.no));

        final TextView dialogText = (TextView) dialog.findViewById(R.id.dialog_text);
        dialogText.setText(getString(R.string.are_you_sure));

        yes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                deleteFamilyMember(facebookFriendModels, position);
                dialog.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });

        // The dialog can't be dismissed by tapping outside it or pressing back, so the user must
        // answer yes or no.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The four arrays run in parallel: index i holds the views of slot i+1, so the arrays must
     * stay the same length and order.
     */
    private void initUI()
    {
        final int[] memberImages = {R.id.memberImage1, R.id.memberImage2, R.id.memberImage3, R.id.memberImage4};
        final int[] addMemberButtons = {R.id.addMemberButton1, R.id.addMemberButton2, R.id.addMemberButton3, R.id.addMemberButton4};
        final int[] xImages = {R.id.memberRemoveX1, R.id.memberRemoveX2, R.id.memberRemoveX3, R.id.memberRemoveX4};
        final int[] memberNames = {R.id.memberName1, R.id.memberName2, R.id.memberName3, R.id.memberName4};

        for (int i = 0; i < addMemberButtons.length; i++)
        {
            aq.id(addMemberButtons[i]).clickable(true);
            aq.id(memberImages[i]).image(R.drawable.add_square_translucent);
            aq.id(xImages[i]).visibility(View.GONE);
            // The X listener is cleared along with its visibility, so a hidden X in an emptied
            // slot no longer points at an old member.
            aq.id(xImages[i]).getView().setOnClickListener(null);
            aq.id(memberNames[i]).text(getString(R.string.add_member));
        }

        aq.id(R.id.btnContinue).getView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onContinueClicked(view);
            }
        });
    }

    /**
     * Fills slots 0 to n-1 from the fetched members in the order of the subordinate map's values.
     * Slots past n keep the empty state that initUI set.
     */
    private void setupMembersUI()
    {
        Managers.getFamilyManager().getFamilyMembers(new FamilyManager.FamilyMembersResponseListener()
        {
            @Override
            public void networkUnavailable()
            {
                setNetworkStatus(false);
            }

            @Override
            public void onFamilyMembersResponseListenerFailure(String message)
            {
                displayToastMessage(getString(R.string.couldnt_get_family_members), true);
            }

            @Override
            public void onFamilyMembersResponseListenerSuccess(FamilyMemberModel familyMemberModel)
            {
                final ArrayList<FacebookFriendModel> facebookFriendModels = new ArrayList<>(familyMemberModel.getSubordinateModels().values());
                final int[] memberImages = {R.id.memberImage1, R.id.memberImage2, R.id.memberImage3, R.id.memberImage4};
                final int[] addMemberButtons = {R.id.addMemberButton1, R.id.addMemberButton2, R.id.addMemberButton3, R.id.addMemberButton4};
                final int[] xImages = {R.id.memberRemoveX1, R.id.memberRemoveX2, R.id.memberRemoveX3, R.id.memberRemoveX4};
                final int[] memberNames = {R.id.memberName1, R.id.memberName2, R.id.memberName3, R.id.memberName4};

                for (int i = 0; i < facebookFriendModels.size(); i++)
                {
                    // Each member's image is loaded from the Facebook Graph API profile-picture
                    // endpoint, built from that member's Facebook id.
                    aq.id(memberImages[i]).image("https://graph.facebook.com/" + facebookFriendModels.get(i).getFacebookId() + "/picture?type=large");
                    // A filled slot's add button is made unclickable so that tapping an existing
                    // member does not open the invitation screen.
                    aq.id(addMemberButtons[i]).getView().setClickable(false);
                    aq.id(memberNames[i]).text(facebookFriendModels.get(i).getName());
                    aq.id(xImages[i]).visibility(View.VISIBLE);

                    // The index is copied into a final local so that each listener keeps the slot
                    // number it was created for, not the loop's last value.
                    final int position = i;
                    aq.id(xImages[i]).getView().setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            displayDeleteMemberDialog(facebookFriendModels, position);
                        }
                    });
                }
                setNetworkStatus(true);
            }

            @Override
            public void onSneakPeekExpired()
            {
                sneakPeekExpired();
            }
        }, 0);
    }

    /**
     * All four add buttons lead to the same invitation screen. This screen finishes, so it is
     * rebuilt the next time it is opened.
     */
    public void onAddFamilyMemberButtonClicked(View v)
    {
        switch (v.getId())
        {
            case R.id.addMemberButton1:
            case R.id.addMemberButton2:
            case R.id.addMemberButton3:
            case R.id.addMemberButton4:
                startActivity(new Intent(this, FamilyInvitationActivity.class));
                finish();
                break;
        }
    }

    public void onBackClicked(View v)
    {
        onBackPressed();
    }

    public void onContinueClicked(View v)
    {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_family_subscription_manager);
        aq = new AQuery(this);
        aq.hardwareAccelerated11();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Managers.getAnalyticsManager().trackScreen("Family Subscription Manager Screen");

        // The reset must come before the fetch so that the fetch's results overwrite the empty
        // state, not the other way round.
        initUI();
        setupMembersUI();
    }
}
