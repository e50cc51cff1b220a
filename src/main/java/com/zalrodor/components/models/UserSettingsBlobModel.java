/*
 * Holds one user's app preferences as a plain bag of values: display language, first-launch and
 * dialog flags, the id orderings of several menus, view modes, alarm and sleep-timer choices,
 * listening statistics, playback qualities and passport entries. Only the constructor reads
 * outside state. It copies three playback preferences from the preferences manager, so a fresh
 * instance starts from the device's stored choices. Every other field starts at its Java default
 * and is filled through the setters. Getters and setters do no checking or copying, so whoever
 * fills the object decides what each value means.
 */
package com.zalrodor.components.models;

import com.zalrodor.components.managers.Managers;

import java.util.ArrayList;

public class UserSettingsBlobModel {
	
	/**
	 * Null until setDisplayLanguage is called, because the constructor does not set it.
	 */
	private DisplayLanguage   displayLanguage;
	/**
	 * All four flags start false on a new instance, including isFirstLaunch, so a caller that
	 * wants a first launch must set it true itself.
	 */
	private boolean           subscriptionShown, isFirstLaunch, ratingDialogShown, isSneakPeekShownOnce;   
	/**
	 * Each ordering list is null until its setter runs, so readers must handle null as well as an
	 * empty list.
	 */
	private ArrayList<Long>   settingsOrder, menuOrder;
	/**
	 * Null by default, like the lists above, and kept as the very list object passed in, so
	 * changing that list later changes what this model holds.
	 */
	private ArrayList<Long>	  CPMenuOrder, CPHomeOrder, mostPlayedMenuOrder, recentMenuOrder;
	/**
	 * Every counter and mode here starts at zero. The alarm time is kept as two separate ints,
	 * hour and minute, and the alarm's active state is an int, not a boolean.
	 */
	private int               menuMode, CPViewMode, menuViewMode, settingsViewMode, totalDownloadedTracks, 
							  alarmSelectedTimeHour, alarmSelectedTimeMinute, alarmIsActive, alarmSnooze,
							  alarmHorizontalListPosition, sleepTimerSelectedIndex;
	/**
	 * Accumulated listening time as a long, zero on a new instance.
	 */
	private long			  totalListeningTime;
	/**
	 * Recent searches are held as one string, not a list, so their format is set by whoever calls
	 * setRecentSearches.
	 */
	private String            recentSearches;
				  			  
	/**
	 * These three are the only fields given non-default starting values, and they come from the
	 * preferences manager in the constructor.
	 */
	private int               resumeLastPlayed, streamingQuality, downloadQuality;
	private boolean           kenBurnsSetting;
	
	/**
	 * The alarm's chosen media is described by these five strings, each null until set.
	 */
	private String alarmStationCollection;
	private String alarmPlaylistCollection;
	private String alarmTrackCollection;
	private String alarmMediaContentType;
	private String alarmMediaContentId;
	
	/**
	 * Null until setPassportModels is called, and kept by reference like the other lists.
	 */
	private ArrayList<PassportModel> passportModels;
	
	/**
	 * Reads the preferences manager at construction, so Managers must be ready before any instance
	 * is built. Later changes to those preferences do not reach an instance that already exists.
	 */
	public UserSettingsBlobModel() {
		resumeLastPlayed = Managers.getPreferencesManager().getResumeLastPlayed();
		streamingQuality = Managers.getPreferencesManager().getStreamingQuality();
		downloadQuality  = Managers.getPreferencesManager().getDownloadQuality();
	}
	
	public int getAlarmHorizontalListPosition() {
		return alarmHorizontalListPosition;
	}
	
	public int getAlarmIsActive() {
		return alarmIsActive;
	}
	
	public String getAlarmMediaContentId() {
		return alarmMediaContentId;
	}
	
	public String getAlarmMediaContentType() {
		return alarmMediaContentType;
	}
	
	public String getAlarmPlaylistCollection() {
		return alarmPlaylistCollection;
	}
	
	public int getAlarmSelectedTimeHour() {
		return alarmSelectedTimeHour;
	}
	
	public int getAlarmSelectedTimeMinute() {
		return alarmSelectedTimeMinute;
	}
	
	public int getAlarmSnooze() {
		return alarmSnooze;
	}
	
	public String getAlarmStationCollection() {
		return alarmStationCollection;
	}
	
	public String getAlarmTrackCollection() {
		return alarmTrackCollection;
	}
	
	/**
	 * Returns the stored list itself, not a copy, so edits made by the caller change this model's
	 * ordering.
	 */
	public ArrayList<Long> getCPHomeOrder() {
		return CPHomeOrder;
	}
	
	public ArrayList<Long> getCPMenuOrder() {
		return CPMenuOrder;
	}
	
	public int getCPViewMode() {
		return CPViewMode;
	}
	
	public DisplayLanguage getDisplayLanguage() {
		return displayLanguage;
	}
	
	public int getDownloadQuality() {
		return downloadQuality;
	}
	
	public boolean getKenBurnsSetting() {
		return kenBurnsSetting;
	}
	
	public int getMenuMode() {
		return menuMode;
	}
	
	public ArrayList<Long> getMenuOrder() {
		return menuOrder;
	}
	
	public int getMenuViewMode() {
		return menuViewMode;
	}
	
	public ArrayList<Long> getMostPlayedMenuOrder() {
		return mostPlayedMenuOrder;
	}
	
	public ArrayList<PassportModel> getPassportModels() {
		return passportModels;
	}
	
	public ArrayList<Long> getRecentMenuOrder() {
		return recentMenuOrder;
	}
	
	public String getRecentSearches() {
		return recentSearches;
	}
	
	public int getResumeLastPlayed() {
		return resumeLastPlayed;
	}
	
	public ArrayList<Long> getSettingsOrder() {
		return settingsOrder;
	}
	
	public int getSettingsViewMode() {
		return settingsViewMode;
	}
	
	public int getSleepTimerSelectedIndex() {
		return sleepTimerSelectedIndex;
	}
	
	public int getStreamingQuality() {
		return streamingQuality;
	}
	
	public boolean getSubscriptionShown() {
		return subscriptionShown;
	}
	
	public long getTotalListeningTime() {
		return totalListeningTime;
	}
	
	/**
	 * Reads the same field that setFirstLaunch writes.
	 */
	public boolean isFirstLaunch() {
		return isFirstLaunch;
	}
	
	public boolean isRatingDialogShown() {
		return ratingDialogShown;
	}
	
	public boolean isSneakPeekShownOnce() {
		return isSneakPeekShownOnce;
	}
	
	public void setAlarmHorizontalListPosition(int alarmHorizontalListPosition) {
		this.alarmHorizontalListPosition = alarmHorizontalListPosition;
	}
	
	public void setAlarmIsActive(int alarmIsActive) {
		this.alarmIsActive = alarmIsActive;
	}
	
	public void setAlarmMediaContentId(String alarmMediaContentId) {
		this.alarmMediaContentId = alarmMediaContentId;
	}
	
	public void setAlarmMediaContentType(String alarmMediaContentType) {
		this.alarmMediaContentType = alarmMediaContentType;
	}
	
	public void setAlarmPlaylistCollection(String alarmPlaylistCollection) {
		this.alarmPlaylistCollection = alarmPlaylistCollection;
	}
	
	public void setAlarmSelectedTimeHour(int alarmSelectedTimeHour) {
		this.alarmSelectedTimeHour = alarmSelectedTimeHour;
	}
	
	public void setAlarmSelectedTimeMinute(int alarmSelectedTimeMinute) {
		this.alarmSelectedTimeMinute = alarmSelectedTimeMinute;
	}
	
	public void setAlarmSnooze(int alarmSnooze) {
		this.alarmSnooze = alarmSnooze;
	}
	
	public void setAlarmStationCollection(String alarmStationCollection) {
		this.alarmStationCollection = alarmStationCollection;
	}
	
	public void setAlarmTrackCollection(String alarmTrackCollection) {
		this.alarmTrackCollection = alarmTrackCollection;
	}
	
	public void setCPHomeOrder(ArrayList<Long> cPHomeOrder) {
		CPHomeOrder = cPHomeOrder;
	}
	
	public void setCPMenuOrder(ArrayList<Long> cPMenuOrder) {
		CPMenuOrder = cPMenuOrder;
	}
	
	public void setCPViewMode(int cPViewMode) {
		CPViewMode = cPViewMode;
	}
	
	public void setDisplayLanguage(DisplayLanguage displayLanguage) {
		this.displayLanguage = displayLanguage;
	}
	
	public void setDownloadQuality(int downloadQuality) {
		this.downloadQuality = downloadQuality;
	}
	
	public void setFirstLaunch(boolean isFirstLaunch) {
		this.isFirstLaunch = isFirstLaunch;
	}
	
	public void setKenBurnsSetting(boolean kenBurnsSetting) {
		this.kenBurnsSetting = kenBurnsSetting;
	}
	
	public void setMenuMode(int menuMode) {
		this.menuMode = menuMode;
	}
	
	public void setMenuOrder(ArrayList<Long> menuOrder) {
		this.menuOrder = menuOrder;
	}
	
	public void setMenuViewMode(int menuViewMode) {
		this.menuViewMode = menuViewMode;
	}
	
	public void setMostPlayedMenuOrder(ArrayList<Long> mostPlayedMenuOrder) {
		this.mostPlayedMenuOrder = mostPlayedMenuOrder;
	}
	
	public void setPassportModels(ArrayList<PassportModel> passportModels) {
		this.passportModels = passportModels;
	}
	
	public void setRatingDialogShown(boolean ratingDialogShown) {
		this.ratingDialogShown = ratingDialogShown;
	}
	
	public void setRecentMenuOrder(ArrayList<Long> recentMenuOrder) {
		this.recentMenuOrder = recentMenuOrder;
	}
	
	public void setRecentSearches(String recentSearches) {
		this.recentSearches = recentSearches;
	}
	
	public void setResumeLastPlayed(int resumeLastPlayed) {
		this.resumeLastPlayed = resumeLastPlayed;
	}
	
	public void setSettingsOrder(ArrayList<Long> settingsOrder) {
		this.settingsOrder = settingsOrder;
	}
	
	public void setSettingsViewMode(int settingsViewMode) {
		this.settingsViewMode = settingsViewMode;
	}
	
	public void setSleepTimerSelectedIndex(int sleepTimerSelectedIndex) {
		this.sleepTimerSelectedIndex = sleepTimerSelectedIndex;
	}
	
	public void setSneakPeekShownOnce(boolean isSneakPeekShownOnce) {
		this.isSneakPeekShownOnce = isSneakPeekShownOnce;
	}
	
	public void setStreamingQuality(int streamingQuality) {
		this.streamingQuality = streamingQuality;
	}
	
	public void setSubscriptionShown(boolean subscriptionShown) {
		this.subscriptionShown = subscriptionShown;
	}
	
	public void setTotalDownloadedTracks(int totalDownloadedTracks) {
		this.totalDownloadedTracks = totalDownloadedTracks;
	}
	
	public void setTotalListeningTime(long totalListeningTime) {
		this.totalListeningTime = totalListeningTime;
	}
}
