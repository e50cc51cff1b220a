package com.zalrodor.zalrodor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrodor.components.managers.FamilyManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.host.AppTest;
import com.zalrodor.host.Host;
import com.zalrodor.host.HostApplication;
import com.zalrodor.zalrodor.activities.BrowseActivity;
import com.zalrodor.zalrodor.activities.CustomPlaylistActivity;
import com.zalrodor.zalrodor.activities.FBPermissionsActivity;
import com.zalrodor.zalrodor.activities.FamilyInvitationActivity;
import com.zalrodor.zalrodor.activities.FamilySubscriptionManagerActivity;
import com.zalrodor.zalrodor.activities.ForYouActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.activities.PremiumSubscriptionActivity;
import com.zalrodor.zalrodor.activities.PremiumSubscriptionFamilyMemberActivity;
import com.zalrodor.zalrodor.activities.SneakPeekActivity;
import com.zalrodor.zalrodor.activities.SplashActivity;
import com.zalrodor.zalrodor.activities.SubscriptionOptionsActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 9 to 14: the free or premium choice, the sneak peek trial, buying premium and the family plan. */
public class SubscriptionJobsTest extends AppTest {
    private static final String USER = "100000000000001"; // the local Facebook user
    private static final String ALEX = "100000000000002"; // one of the user's friends
    private static final String FAMILY_SKU = "com.zalrodor.family_one_month5";

    /** Job 9: where the country offers free and premium but no trial, the user picks free and goes on as a free user. */
    @Test
    public void freeChoiceEntersAppAsFreeUser() {
        signIn(23.59, 58.41, "OM"); // Muscat
        SubscriptionOptionsActivity options = startNext(SubscriptionOptionsActivity.class);
        assertTrue(shown(options, R.id.subscriptionOptionsPremiumButton));
        tap(options.findViewById(R.id.subscriptionOptionsFreeButton));
        startNext(SplashActivity.class);
        assertNotNull(nextStarted(FBPermissionsActivity.class)); // free use needs more Facebook permissions
        assertEquals(1, Managers.getPreferencesManager().getSubscriptionType());
    }

    /**
     * Job 10: a new user gets the trial at sign-in and the main screen tells the days left; the first station
     * after the welcome one offers the plans, and "Not now" leads to the trial screen.
     */
    @Test
    public void trialUserSeesDaysLeft() {
        signIn(HostApplication.LATITUDE, HostApplication.LONGITUDE, "AE");
        MenuActivity menu = startNext(MenuActivity.class);
        assertEquals(3, Managers.getPreferencesManager().getSubscriptionType());
        assertTrue(shown(menu, R.id.sneakPeekLayout));
        assertEquals("7", text(menu, R.id.txtDaysRemaining));
        ListeningJobsTest.savePassports(ListeningJobsTest.PASSPORTS);
        tap(menu.findViewById(R.id.btnBrowse));
        BrowseActivity browse = startNext(BrowseActivity.class);
        assertTrue(Host.waitFor(() -> Managers.getPartnerManager().getPartner() != null, WAIT));
        ListeningJobsTest.tap((RecyclerView) browse.findViewById(R.id.playlist_list_view), true);
        PremiumSubscriptionActivity page = startNext(PremiumSubscriptionActivity.class);
        assertTrue(shown(page, R.id.btnSkip));
        tap(page.findViewById(R.id.btnSkip));
        assertTrue(shown(startNext(SneakPeekActivity.class), R.id.txtYouStillHave));
    }

    /** Job 10: a screen opened from the menu within the banner's 5 seconds; the banner still hides itself. */
    @Test
    public void trialBannerHidesAfterMenuIsLeft() {
        signIn(HostApplication.LATITUDE, HostApplication.LONGITUDE, "AE");
        MenuActivity menu = startNext(MenuActivity.class);
        assertTrue(shown(menu, R.id.sneakPeekLayout));
        tap(menu.findViewById(R.id.btnCustomPlaylists));
        startNext(CustomPlaylistActivity.class);
        menu.setNetworkStatus(true); // as the menu's replies still in flight do, once the user has left it
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, menu.findViewById(R.id.sneakPeekLayout).getVisibility());
    }

    /** Jobs 10 and 11: once the trial has run out, a screen behind it sends the user to the premium page. */
    @Test
    public void expiredTrialLeadsToPremiumPage() {
        System.setProperty("standin.trialDays", "0"); // read by the stand-in backend on each call
        try {
            signIn(HostApplication.LATITUDE, HostApplication.LONGITUDE, "AE");
            MenuActivity menu = startNext(MenuActivity.class);
            assertEquals(-1, Managers.getPreferencesManager().getSubscriptionType());
            tap(menu.findViewById(R.id.btnForYou));
            startNext(ForYouActivity.class);
            Intent premium = nextStarted(PremiumSubscriptionActivity.class);
            assertTrue(premium != null && premium.getBooleanExtra("sneakPeekExpired", false));
        } finally {
            System.clearProperty("standin.trialDays");
        }
    }

    /** Job 11: in a premium-only country the plans page opens; the store refuses the purchase and the user stays unpaid. */
    @Test
    public void premiumPurchaseIsRefusedByTheStore() {
        signIn(25.29, 51.53, "QA"); // Doha
        PremiumSubscriptionActivity page = plansPage();
        assertTrue(text(page, R.id.txtIndividualPrice).startsWith("$4.99/"));
        tap(page.findViewById(R.id.btnIndividualSubscription));
        assertTrue(page.findViewById(R.id.individualSubscriptionCheck).isShown());
        assertEquals(page.getString(R.string.lbl_subscribe), text(page, R.id.btnStartSubscription));
        tap(page.findViewById(R.id.btnStartSubscription)); // the store answers at once
        tap(page.findViewById(R.id.btnArrowForward)); // ends the selection's endless glow before the looper runs
        assertNull(toast());
        assertFalse(page.isFinishing());
        assertNull(Shadows.shadowOf(app()).getNextStartedActivity());
        assertEquals(-1, Managers.getPreferencesManager().getSubscriptionType());
        assertEquals("", Managers.getPreferencesManager().getSubscribedSKU());
    }

    /** Job 12: a would-be family member is asked for the friends permission, and told once it is given. */
    @Test
    public void familyMemberGivesFriendsPermission() {
        signIn(25.29, 51.53, "QA");
        tap(plansPage().findViewById(R.id.btnExistingFamilySubscription));
        Intent next = nextStarted(PremiumSubscriptionFamilyMemberActivity.class);
        assertNotNull(next);
        ActivityController<PremiumSubscriptionFamilyMemberActivity> member =
                Robolectric.buildActivity(PremiumSubscriptionFamilyMemberActivity.class, next).setup();
        assertTrue(shown(member.get(), R.id.llyGivePermission));
        tap(member.get().findViewById(R.id.txtGivePermissionButton));
        member.pause().resume(); // back from the Facebook login
        assertTrue(shown(member.get(), R.id.llyPermissionGranted));
        assertEquals(member.get().getString(R.string.lbl_your_family_plan_organiser_can_now),
                ((TextView) ((ViewGroup) member.get().findViewById(R.id.llyPermissionGranted)).getChildAt(0)).getText().toString());
    }

    /** Job 13: a family head sees the members and removes one. */
    @Test
    public void familyHeadRemovesMember() {
        signInAsFamilyHead();
        final boolean[] added = new boolean[1];
        Managers.getFamilyManager().addFamilyMember(ALEX, new FamilyManager.AddFamilyMemberRequestListener() {
            public void networkUnavailable() {
            }

            public void onAddFamilyMemberRequestListenerFailure(String message) {
            }

            public void onAddFamilyMemberRequestListenerSuccess() {
                added[0] = true;
            }

            public void onSneakPeekExpired() {
            }
        }, 0);
        assertTrue(Host.waitFor(() -> added[0], WAIT));
        FamilySubscriptionManagerActivity family = familyScreen();
        assertTrue(shown(family, R.id.memberRemoveX1));
        assertEquals("Alex Rivera", text(family, R.id.memberName1));
        tap(family.findViewById(R.id.memberRemoveX1));
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(confirm.findViewById(R.id.yes_button));
        assertTrue(Host.waitFor(() -> family.getString(R.string.removed_family_member_successfully).equals(toast()), WAIT));
        assertEquals(family.getString(R.string.add_member), text(family, R.id.memberName1));
    }

    /** Job 14: a family head invites a Facebook friend from an empty slot and finds the friend in the family. */
    @Test
    public void familyHeadInvitesFriend() {
        signInAsFamilyHead();
        FamilySubscriptionManagerActivity family = familyScreen();
        tap(family.findViewById(R.id.addMemberButton1));
        FamilyInvitationActivity invitation = startNext(FamilyInvitationActivity.class);
        RecyclerView friends = invitation.findViewById(R.id.facebookFriendsRecyclerView);
        ((TextView) invitation.findViewById(R.id.edtSearchText)).setText("alex");
        assertTrue(Host.waitFor(() -> friends.getAdapter().getItemCount() == 1 && friends.getChildCount() == 1, WAIT));
        // the session has expired meanwhile: it is renewed on the way, and only the success is told
        Managers.getAuthenticationManager().getAuthenticationModel().setAccessToken("expired");
        int toasts = ShadowToast.shownToastCount();
        tap(friends.getChildAt(0).findViewById(R.id.inviteButton));
        FamilySubscriptionManagerActivity updated = startNext(FamilySubscriptionManagerActivity.class);
        assertEquals(invitation.getString(R.string.added_family_member_successfully), toast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(Host.waitFor(() -> "Alex Rivera".equals(text(updated, R.id.memberName1)), WAIT));
    }

    /** Signs in from the splash screen with the device in the given country. */
    private static void signIn(double latitude, double longitude, String country) {
        Host.locate(app(), latitude, longitude);
        SplashActivity splash = start(SplashActivity.class, new Intent());
        assertTrue(shown(splash, R.id.fbLoginButtonSplashScreen));
        assertTrue(Host.waitFor(() -> country.equals(Managers.getCountryManager().getCountryModel().getIso2()), WAIT));
        tap(splash.findViewById(R.id.fbLoginButtonSplashScreen));
    }

    /** A trial user at the main screen whose family plan the server knows of (bought in the store). */
    private static void signInAsFamilyHead() {
        signIn(HostApplication.LATITUDE, HostApplication.LONGITUDE, "AE");
        assertNotNull(nextStarted(MenuActivity.class));
        try {
            ClassLoader.getSystemClassLoader().loadClass("standin.backend.TestPurchase")
                    .getMethod("record", String.class, String.class, String.class).invoke(null, USER, FAMILY_SKU, "test-token");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The family screen, started with the intent of the menu's family item. The item shows only for a family plan
     * the store reports, and with no licence key in this build no store purchase is verified.
     */
    private static FamilySubscriptionManagerActivity familyScreen() {
        return start(FamilySubscriptionManagerActivity.class, new Intent(app(), FamilySubscriptionManagerActivity.class));
    }

    /** The premium plans page the app opened, once its plans are shown. */
    private static PremiumSubscriptionActivity plansPage() {
        PremiumSubscriptionActivity page = startNext(PremiumSubscriptionActivity.class);
        TextView price = page.findViewById(R.id.txtIndividualPrice);
        assertTrue(Host.waitFor(() -> price.getText().length() > 0, WAIT));
        return page;
    }

    /** Starts the activity of the given class that the app has started, as the system would. */
    private static <T extends Activity> T startNext(Class<T> type) {
        Intent next = nextStarted(type);
        assertNotNull(type.getSimpleName() + " not started", next);
        return start(type, next);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString();
    }
}
