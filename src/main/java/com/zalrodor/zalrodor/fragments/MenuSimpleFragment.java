/*
 * Shows the simple menu screen. onCreateView inflates the layout and turns the base class's
 * navBarView into a two-option view selector. onResume runs on every return to the screen: it
 * records menu mode 0, wires each menu button to start its activity, loads the profile picture and
 * dims the buttons that need the network while offline. Tapping the left selector swaps this
 * fragment for MenuGridFragment, with a back-stack entry so Back returns here.
 */
package com.zalrodor.zalrodor.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.util.ImageShaperDownloaderTask;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BrowseActivity;
import com.zalrodor.zalrodor.activities.CustomPlaylistActivity;
import com.zalrodor.zalrodor.activities.ForYouActivity;
import com.zalrodor.zalrodor.activities.SearchActivity;
import com.zalrodor.zalrodor.activities.UserProfileActivity;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuSimpleFragment extends BaseFragment {
    private static final Logger logger = LoggerFactory.getLogger(MenuSimpleFragment.class.getSimpleName());

    /**
     * Built on the host activity, so ids resolve against the activity's view hierarchy; it is only
     * assigned in onCreateView, so onResume relies on that having run first.
     */
    private AQuery aq;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("onCreateView");

        view = inflater.inflate(R.layout.fragment_menu_simple, container, false);
        aq = new AQuery(getActivity());

        // Nav Bar
        AQuery navBar = new AQuery(navBarView);
        // The bar is also reconfigured by other fragments, so every element this screen does not
        // use is hidden explicitly and only the selector layout is shown, with the advanced label
        // active on the left and the basic label inactive on the right.
        navBar.id(R.id.navBarActionText).visibility(View.GONE);
        navBar.id(R.id.navBarActionImage).visibility(View.GONE);
        navBar.id(R.id.navBarTitle).text("");
        navBar.id(R.id.navBarBackButton).visibility(View.GONE);
        navBar.id(R.id.navBarActionButton).visibility(View.GONE);
        navBar.id(R.id.viewSelectorLayout).visibility(View.VISIBLE);
        navBar.id(R.id.selectorTextLeft).text(getString(R.string.menu_view_advanced));
        navBar.id(R.id.selectorTextLeft).background(R.drawable.selector_active_left);
        navBar.id(R.id.selectorTextRight).text(getString(R.string.menu_view_basic));
        navBar.id(R.id.selectorTextRight).background(R.drawable.selector_inactive_right);

        return view;
    }

    private Bitmap getCircularBitmap(Bitmap bitmap)
    {
        Bitmap circularBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circularBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return circularBitmap;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Written on every resume, so coming back here through the back stack records this mode
        // again.
        Managers.getPreferencesManager().setMenuMode(0);

        // Listeners are set in onResume, and each setOnClickListener call replaces the previous
        // one, so repeated resumes do not stack handlers.
        aq.id(R.id.btnBrowse).getView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        BrowseActivity.class);

                startActivity(intent);
            }
        });

        // Only attempted when a non-empty profile image value is stored; otherwise the profile
        // view keeps whatever image it already shows.
        if(Managers.getPreferencesManager().getFacebookProfileImage() != null
                && !Managers.getPreferencesManager().getFacebookProfileImage().equals("")) {
            if(!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
                new ImageShaperDownloaderTask(aq.id(R.id.profileImage).getImageView(),
                        true, Managers.getOfflineModeManager().getBaseOfflineStorageDirectory(),
                        Managers.getPreferencesManager().getFacebookUserId(), null).execute(Managers.getPreferencesManager().getFacebookProfileImage());
            } else {
                // The path is the directory string with the user id and .jpg appended directly, so
                // a directory of /data/offline/ and user id 42 give /data/offline/42.jpg; when no
                // such file exists the image is left unchanged.
                File imgFile = new File(Managers.getOfflineModeManager().getBaseOfflineStorageDirectory() + Managers.getPreferencesManager().getFacebookUserId() +".jpg");
                if(imgFile.exists()){
                    aq.id(R.id.profileImage).getImageView().setImageURI(Uri.fromFile(imgFile));
                }
            }
        }
        aq.id(R.id.btnProfile).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        UserProfileActivity.class);
                startActivity(intent);
            }
        });

        // Both playlist buttons open CustomPlaylistActivity and differ only in the long VIEW_ID
        // extra, 1 here and 2 for the next button.
        aq.id(R.id.btnCustomPlaylists).getView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        CustomPlaylistActivity.class);
                intent.putExtra("VIEW_ID", 1L);
                startActivity(intent);
            }
        });
        aq.id(R.id.btnMyPlaylists).getView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        CustomPlaylistActivity.class);
                intent.putExtra("VIEW_ID", 2L);
                startActivity(intent);
            }
        });

        aq.id(R.id.btnForYou).getView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        ForYouActivity.class);
                startActivity(intent);
            }
        });
        aq.id(R.id.btnSearch).getView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        SearchActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_up);
            }
        });
        // Offline, the three buttons get alpha 0.6 but keep their listeners; the else branch
        // restores full opacity so a resume after reconnecting does not leave them dimmed.
        if(Managers.getOfflineModeManager().isOfflineModeEnabled()) {
            aq.id(R.id.btnForYou).getView().setAlpha(0.6f);
            aq.id(R.id.btnBrowse).getView().setAlpha(0.6f);
            aq.id(R.id.btnSearch).getView().setAlpha(0.6f);
        }else{
            aq.id(R.id.btnForYou).getView().setAlpha(1f);
            aq.id(R.id.btnBrowse).getView().setAlpha(1f);
            aq.id(R.id.btnSearch).getView().setAlpha(1f);
        }
        // The right selector is the current screen, so its listener is cleared.
        navBarView.findViewById(R.id.selectorTextRight).setOnClickListener(null);

        navBarView.findViewById(R.id.selectorTextLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuGridFragment menuFragment = new MenuGridFragment();

                // The grid fragment receives the bar looked up by id in the activity before it
                // replaces this fragment in menu_fragment; the back-stack entry mgf lets Back
                // restore this screen.
                menuFragment.setNavBarControl(getActivity().findViewById(R.id.navBar));

                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.menu_fragment, menuFragment).addToBackStack("mgf").commit();
            }
        });
    }

    @Override
    public void onActionClicked(View view) {
        // Nothing to do yet
    }
}
