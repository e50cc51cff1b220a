package com.zalrodor.components.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zalrodor.components.models.MobileDataLocationModel;
import com.zalrodor.components.models.MobileDataModel;

import java.util.ArrayList;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes a snapshot of the device for the server. The backend offers no endpoint for device data,
 * so updateMobileData only logs the snapshot and reports that nothing was sent.
 */
public class MobileDataManager {
    private static final Logger logger = LoggerFactory.getLogger(MobileDataManager.class);
    private static volatile MobileDataManager _mdm = new MobileDataManager();

    public interface UpdateMobileDataListener {
        void onUpdateMobileDataListenerFailure(String errorMessage);
    }

    public static MobileDataManager getInstance() {
        synchronized (_mdm) {
            return _mdm;
        }
    }

    /**
     * The IMEI is read only when the phone-state permission is granted, and is null otherwise.
     * Service plan, locations and apps have no source on the device and stay empty.
     */
    public MobileDataModel collectMobileData(Activity activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        String operator = "";
        if (telephonyManager != null) {
            try {
                imei = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                logger.info("collectMobileData: no permission to read the device id");
            }
            operator = telephonyManager.getNetworkOperatorName();
        }
        return new MobileDataModel(imei, operator, Build.MODEL, TimeZone.getDefault().getID(), "",
                "Android " + Build.VERSION.RELEASE, new ArrayList<MobileDataLocationModel>(), new ArrayList<String>());
    }

    public void updateMobileData(String imei, MobileDataModel mobileDataModel, UpdateMobileDataListener listener, int retryCount) {
        logger.trace("updateMobileData");
        logger.info("updateMobileData: no endpoint for device data, nothing sent (model " + mobileDataModel.getModel()
                + ", os " + mobileDataModel.getOs() + ")");
        if (listener != null) {
            listener.onUpdateMobileDataListenerFailure("No endpoint for device data");
        }
    }
}
