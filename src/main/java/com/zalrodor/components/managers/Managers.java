/*
 * Gives static getters for the app's managers, and each one delegates to that manager's
 * getInstance on every call, with nothing cached here. The class has no state and cannot be
 * instantiated. None of the manager types is imported, so every one resolves to a class in this
 * same package.
 */
package com.zalrodor.components.managers;

/**
 * Static access point to the managers. Each getter hands out the manager's single instance.
 */
public final class Managers {

    /**
     * The private constructor keeps the class to its static getters.
     */
    private Managers() {
    }

    public static ActionAnalyticsManager getActionAnalyticsManager() {
        return ActionAnalyticsManager.getInstance();
    }

    /**
     * The getter name differs from the class it returns, GoogleAnalyticsManager.
     */
    public static GoogleAnalyticsManager getAnalyticsManager() {
        return GoogleAnalyticsManager.getInstance();
    }

    /**
     * The "are you still there" check runs on the master thread.
     */
    public static MasterThreadManager getAreYouStillThereManager() {
        // The getter name differs from the returned type, MasterThreadManager, so a search for
        // either name alone misses the other.
        return MasterThreadManager.getInstance();
    }

    public static AuthenticationManager getAuthenticationManager() {
        return AuthenticationManager.getInstance();
    }

    public static BrowseAudioTrackManager getBrowseAudioTrackManager() {
        return BrowseAudioTrackManager.getInstance();
    }

    public static CPAudioTrackManager getCPAudioTrackManager() {
        return CPAudioTrackManager.getInstance();
    }

    public static ComplexAnalyticsManager getComplexAnalyticsManager() {
        return ComplexAnalyticsManager.getInstance();
    }

    public static ConnectionIntegrityManager getConnectionIntegrityManager() {
        return ConnectionIntegrityManager.getInstance();
    }

    public static CountryManager getCountryManager() {
        return CountryManager.getInstance();
    }

    public static CustomPlaylistManager getCustomPlaylistManager() {
        return CustomPlaylistManager.getInstance();
    }

    public static CustomPlaylistSongManager getCustomPlaylistSongManager() {
        return CustomPlaylistSongManager.getInstance();
    }

    public static CustomPlaylistTagManager getCustomPlaylistTagManager() {
        return CustomPlaylistTagManager.getInstance();
    }

    public static CustomTagManager getCustomTagManager() {
        return CustomTagManager.getInstance();
    }

    public static DetailsManager getDetailsManager() {
        return DetailsManager.getInstance();
    }

    public static EncryptionManager getEncryptionManager() {
        return EncryptionManager.getInstance();
    }

    public static FBPermissionsManager getFBPermissionsManager() {
        return FBPermissionsManager.getInstance();
    }

    public static FamilyManager getFamilyManager() {
        return FamilyManager.getInstance();
    }

    public static ForYouManager getForYouManager() {
        return ForYouManager.getInstance();
    }

    public static GeoFenceManager getGeoFenceManager() {
        return GeoFenceManager.getInstance();
    }

    public static HistoryManager getHistoryManager() {
        return HistoryManager.getInstance();
    }

    public static HomeViewManager getHomeViewManager() {
        return HomeViewManager.getInstance();
    }

    public static LanguageManager getLanguageManager() {
        return LanguageManager.getInstance();
    }

    public static LikeStatusManager getLikeStatusManager() {
        return LikeStatusManager.getInstance();
    }

    public static LikedTracksManager getLikedTracksManager() {
        return LikedTracksManager.getInstance();
    }

    public static MobileDataManager getMobileDataManager() {
        return MobileDataManager.getInstance();
    }

    /**
     * Resolves to this package's NotificationManager, not android.app.NotificationManager;
     * importing the Android class here would break this line.
     */
    public static NotificationManager getNotificationManager() {
        return NotificationManager.getInstance();
    }

    public static OfflineModeManager getOfflineModeManager() {
        return OfflineModeManager.getInstance();
    }

    /**
     * The getter name drops the "Multi" of its return type, MultiPartnerManager.
     */
    public static MultiPartnerManager getPartnerManager() {
        return MultiPartnerManager.getInstance();
    }

    public static PassportManager getPassportManager() {
        return PassportManager.getInstance();
    }

    /**
     * Returns PlaybackServiceManager, although the getter name omits "Service".
     */
    public static PlaybackServiceManager getPlaybackManager() {
        return PlaybackServiceManager.getInstance();
    }

    public static PlaylistManager getPlaylistManager() {
        return PlaylistManager.getInstance();
    }

    public static PreferencesManager getPreferencesManager() {
        return PreferencesManager.getInstance();
    }

    public static PublicIPManager getPublicIPManager() {
        return PublicIPManager.getInstance();
    }

    /**
     * The getter is singular but the class is PurchasesManager.
     */
    public static PurchasesManager getPurchaseManager() {
        return PurchasesManager.getInstance();
    }

    public static RecentCustomPlaylistManager getRecentCustomPlaylistManager() {
        return RecentCustomPlaylistManager.getInstance();
    }

    public static RecentPlaylistManager getRecentPlaylistManager() {
        return RecentPlaylistManager.getInstance();
    }

    public static RecentTrackManager getRecentTrackManager() {
        return RecentTrackManager.getInstance();
    }

    public static RecommenderEngineAudioTrackManager getRecommenderEngineAudioTrackManager() {
        return RecommenderEngineAudioTrackManager.getInstance();
    }

    public static RecommenderEngineManager getRecommenderEngineManager() {
        return RecommenderEngineManager.getInstance();
    }

    public static SavedPlaylistManager getSavedPlaylistManager() {
        return SavedPlaylistManager.getInstance();
    }

    public static SearchAlbumManager getSearchAlbumManager() {
        return SearchAlbumManager.getInstance();
    }

    public static SearchArtistManager getSearchArtistManager() {
        return SearchArtistManager.getInstance();
    }

    /**
     * Resolves to this package's SearchManager, not android.app.SearchManager.
     */
    public static SearchManager getSearchManager() {
        return SearchManager.getInstance();
    }

    public static SneakPeekManager getSneakPeekManager() {
        return SneakPeekManager.getInstance();
    }

    /**
     * Named getSongManager but returns GetSongManager.
     */
    public static GetSongManager getSongManager() {
        return GetSongManager.getInstance();
    }

    public static SubscriptionManager getSubscriptionManager() {
        return SubscriptionManager.getInstance();
    }

    public static TimeOfDayUIManager getTimeOfDayUIManager() {
        return TimeOfDayUIManager.getInstance();
    }

    public static TrackManager getTrackManager() {
        return TrackManager.getInstance();
    }

    public static TrackSkipsManager getTrackSkipsManager() {
        return TrackSkipsManager.getInstance();
    }

    public static UserSettingsManager getUserSettingsManager() {
        return UserSettingsManager.getInstance();
    }

    /**
     * Like every getter above, any creation or threading rule belongs to the manager's
     * getInstance, not to this class.
     */
    public static VersionManager getVersionManager() {
        return VersionManager.getInstance();
    }
}
