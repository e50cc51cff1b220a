package com.zalrodor.components.models;

/**
 * One device location in a MobileDataModel. No member is read or set anywhere yet.
 */
public class MobileDataLocationModel {
}
