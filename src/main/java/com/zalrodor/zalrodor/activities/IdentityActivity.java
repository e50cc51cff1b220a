/*
 * Lets the user pick the app's display language from a list of rows, or hand the choice back to
 * automatic selection. onCreate binds every row and the back button. languageClickListener turns
 * the clicked view id into a DisplayLanguage and passes it to onLanguageClicked, which either
 * shows a coming-soon toast or applies the language and reopens MenuActivity in a fresh task.
 * onResume redraws the selected-language badge and wires the auto-language switch, whose state is
 * the inverse of the stored user-selected flag. Turning that switch on schedules SplashActivity
 * through AlarmManager and then ends the process.
 */
package com.zalrodor.zalrodor.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.DisplayLanguage;
import com.zalrodor.zalrodor.R;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdentityActivity extends BaseActivity {
	private static final Logger logger = LoggerFactory.getLogger(IdentityActivity.class.getSimpleName());
	private AQuery aq;
	/**
	 * Languages in this list get a toast from onLanguageClicked instead of being applied. It
	 * starts empty and this class never adds to it, so as written every click reaches
	 * setApplicationLanguage.
	 */
	private ArrayList<DisplayLanguage> comingSoonLanguages = new ArrayList<DisplayLanguage>();

	@Override
	public void onBackPressed() {
		// Ends only this screen. Both the system back key and btnBack arrive here.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq = new AQuery(this);
		// Setup Layout
		setContentView(R.layout.activity_identity);

		// All 34 rows share one listener, and it is already set because it is a field initializer
		// that runs with the instance, before onCreate. A new row needs a line here and a matching
		// case in languageClickListener, or its click falls through to the default branch and only
		// logs.
		aq.id(R.id.identityIndonesian).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityArabia).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityEgypt).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityEnglish).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityJapanese).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityKorean).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityFrench).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityGerman).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identitySudan).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityItalian).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityLeMaghreb).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityLevant).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityPortuguese).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityArabicClassical).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identitySpanish).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identitySwedish).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityBengali).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityTurkish).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityChinese).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityPersian).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityUrdu).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityIndia).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityPunjabi).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityRussian).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityHausa).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityDutch).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityDanish).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityNorwegian).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityFinnish).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityGreek).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityArmenian).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityIraq).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityKurdish).getView().setOnClickListener(languageClickListener);
		aq.id(R.id.identityMalay).getView().setOnClickListener(languageClickListener);

		//setting back button
		aq.id(R.id.btnBack).getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		Managers.getAnalyticsManager().trackScreen("Identity Screen");
		// Runs on every resume, so coming back to this screen shows the current language. Below,
		// the switch is set to checked before its listener is attached, so restoring the state on
		// each resume does not fire the listener or restart the app.
		setSelectedLanguageUI();
		//Initialize the auto language switch
		((Switch)aq.id(R.id.swAutoLanguageSetting).getView()).setChecked(!Managers.getPreferencesManager().isUserLanguageSelected());
		((Switch)aq.id(R.id.swAutoLanguageSetting).getView()).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The switch means "automatic", so the stored flag is its negation. For example,
				// checking the switch stores false for user-selected.
				Managers.getPreferencesManager().setUserLanguageSelected(!isChecked);
				if(isChecked){
					// Only switching to automatic restarts the app. Switching it off just stores
					// the flag and keeps the current language until a row is tapped.
					restartApp();
				}
			}
		});

	}

	/**
	 * A coming-soon language returns right after the toast and changes nothing. Any other language
	 * is handed to the language manager before the menu is restarted.
	 */
	private void onLanguageClicked(DisplayLanguage language) {
		//if coming soon language, show coming soon toast
		if(comingSoonLanguages.contains(language)) {
			//show toast
			displayToastMessage(getString(R.string.coming_soon), false);
			return;
		}

		//not coming soon language
		Managers.getLanguageManager().setApplicationLanguage(language, true);
		//Start the menu in a new task so it picks up the language update
		Intent intent = new Intent(IdentityActivity.this, MenuActivity.class);
		// CLEAR_TASK together with NEW_TASK empties the current task, so no screen built with the
		// old language stays on the back stack and MenuActivity becomes its root.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * Maps view ids to languages. Several ids do not share their language's name, for example
	 * identityIndia maps to HINDI, identityArabia to ARABIC_SAUDI and identityLeMaghreb to
	 * ARABIC_MOROCCO.
	 */
	final View.OnClickListener languageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.identityIndonesian:
					onLanguageClicked(DisplayLanguage.INDONESIAN);
					break;
				case R.id.identityArabia:
					onLanguageClicked(DisplayLanguage.ARABIC_SAUDI);
					break;
				case R.id.identityEgypt:
					onLanguageClicked(DisplayLanguage.ARABIC_EGYPT);
					break;
				case R.id.identityEnglish:
					onLanguageClicked(DisplayLanguage.ENGLISH);
					break;
				case R.id.identityJapanese:
					onLanguageClicked(DisplayLanguage.JAPANESE);
					break;
				case R.id.identityKorean:
					onLanguageClicked(DisplayLanguage.KOREAN);
					break;
				case R.id.identityFrench:
					onLanguageClicked(DisplayLanguage.FRENCH);
					break;
				case R.id.identityGerman:
					onLanguageClicked(DisplayLanguage.GERMAN);
					break;
				case R.id.identitySudan:
					onLanguageClicked(DisplayLanguage.ARABIC_SUDAN);
					break;
				case R.id.identityItalian:
					onLanguageClicked(DisplayLanguage.ITALIAN);
					break;
				case R.id.identityLeMaghreb:
					onLanguageClicked(DisplayLanguage.ARABIC_MOROCCO);
					break;
				case R.id.identityLevant:
					onLanguageClicked(DisplayLanguage.ARABIC_LEVANT);
					break;
				case R.id.identityArabicClassical:
					onLanguageClicked(DisplayLanguage.ARABIC);
					break;
				case R.id.identityPortuguese:
					onLanguageClicked(DisplayLanguage.PORTUGUESE);
					break;
				case R.id.identitySpanish:
					onLanguageClicked(DisplayLanguage.SPANISH);
					break;
				case R.id.identitySwedish:
					onLanguageClicked(DisplayLanguage.SWEDISH);
					break;
				case R.id.identityBengali:
					onLanguageClicked(DisplayLanguage.BENGALI);
					break;
				case R.id.identityTurkish:
					onLanguageClicked(DisplayLanguage.TURKISH);
					break;
				case R.id.identityChinese:
					onLanguageClicked(DisplayLanguage.CHINESE);
					break;
				case R.id.identityPersian:
					onLanguageClicked(DisplayLanguage.PERSIAN);
					break;
				case R.id.identityUrdu:
					onLanguageClicked(DisplayLanguage.URDU);
					break;
				case R.id.identityIndia:
					onLanguageClicked(DisplayLanguage.HINDI);
					break;
				case R.id.identityPunjabi:
					onLanguageClicked(DisplayLanguage.PUNJABI);
					break;
				case R.id.identityRussian:
					onLanguageClicked(DisplayLanguage.RUSSIAN);
					break;
				case R.id.identityHausa:
					onLanguageClicked(DisplayLanguage.HAUSA);
					break;
				case R.id.identityDutch:
					onLanguageClicked(DisplayLanguage.DUTCH);
					break;
				case R.id.identityDanish:
					onLanguageClicked(DisplayLanguage.DANISH);
					break;
				case R.id.identityNorwegian:
					onLanguageClicked(DisplayLanguage.NORWEGIAN);
					break;
				case R.id.identityFinnish:
					onLanguageClicked(DisplayLanguage.FINNISH);
					break;
				case R.id.identityGreek:
					onLanguageClicked(DisplayLanguage.GREEK);
					break;
				case R.id.identityArmenian:
					onLanguageClicked(DisplayLanguage.ARMENIAN);
					break;
				case R.id.identityIraq:
					onLanguageClicked(DisplayLanguage.ARABIC_IRAQ);
					break;
				case R.id.identityKurdish:
					onLanguageClicked(DisplayLanguage.KURDISH);
					break;
				case R.id.identityMalay:
					onLanguageClicked(DisplayLanguage.MALAY);
					break;
				default:
					// Reached only by a view that uses this listener but has no case above.
					// Nothing is applied.
					logger.error("Language unsupported");
					break;
			}
		}
	};

	/**
	 * Restart the application completely using AlarmManager in a few milliseconds
	 */
	private void restartApp() {
		Intent mStartActivity = new Intent(IdentityActivity.this, SplashActivity.class);
		int mPendingIntentId = 0;
		// Request code 0 and no flags. The PendingIntent is held by the system, so it outlives
		// this process.
		PendingIntent mPendingIntent = PendingIntent.getActivity(IdentityActivity.this, mPendingIntentId, mStartActivity, 0);
		AlarmManager mgr = (AlarmManager) IdentityActivity.this.getSystemService(Context.ALARM_SERVICE);
		// RTC counts in wall-clock time, so the alarm is due 2 ms from now. It fires after the
		// exit below has already taken the process down.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2, mPendingIntent);
		// Ends the whole process at once instead of only finishing activities. The alarm set above
		// then starts the app again at SplashActivity.
		System.exit(2);
	}

	/**
	 * Set selected language UI elements.
	 */
	private void setSelectedLanguageUI() {
		// The background and the label both come from the language manager's current selection, so
		// they always describe the same language.
		aq.id(R.id.identitySelected).background(Managers.getLanguageManager().getSelectedLanguageBackground());
		aq.id(R.id.identitySelected).text(Managers.getLanguageManager().getSelectedLanguageString());
	}

}
