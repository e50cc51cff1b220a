/*
 * Pairs a UserSettingsBlobModel with a record id, a user id and a modification time, and names the
 * string keys for those four parts.
 */
package com.zalrodor.components.models;

public class UserSettingsModel {
	
	/**
	 * Key names only, since nothing in this class reads them.
	 */
	public static final String KEY_ID                  = "id";
	public static final String KEY_MODIFIED            = "modified";
	public static final String KEY_USER_SETTINGS       = "user_settings";
	public static final String KEY_USER                = "user";
	
	private int    id;
	private int    user;
	private long   modifiedDate;
	
	private UserSettingsBlobModel userSettingsBlobModel;
	
	/**
	 * Builds an empty record: both ids are zero, modifiedDate is -1 rather than 0, and the blob is
	 * null. Callers must check the blob before using it.
	 */
	public UserSettingsModel() {
		this.id                  = 0;
		this.user                = 0;
		this.modifiedDate        = -1;
		this.userSettingsBlobModel = null;
	}
	
	/**
	 * Stores the blob by reference, so later changes to that object show through
	 * getUserSettingsBlobModel.
	 */
	public UserSettingsModel(int id, int user, long modifiedDate,
			UserSettingsBlobModel userSettingsBlobModel) {
		this.id                  = id;
		this.user                = user;
		this.modifiedDate        = modifiedDate;
		this.userSettingsBlobModel = userSettingsBlobModel;
	}
	
	public int getId() {
		return id;
	}
	
	public long getModifiedDate() {
		return modifiedDate;
	}
	
	public int getUser() {
		return user;
	}
	
	public UserSettingsBlobModel getUserSettingsBlobModel() {
		return userSettingsBlobModel;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setModifiedDate(long modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	
	public void setUser(int user) {
		this.user = user;
	}
	
	public void setUserSettingsBlobModel(UserSettingsBlobModel userSettingsBlobModel) {
		this.userSettingsBlobModel = userSettingsBlobModel;
	}
}
