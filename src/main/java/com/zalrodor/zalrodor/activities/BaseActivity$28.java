/*
 * Runnable that refreshes the smart radio preview title on its held activity.
 */
package com.zalrodor.zalrodor.activities;

class BaseActivity$28 implements Runnable
{
    BaseActivity activity;

    @Override
    public void run()
    {
        activity.initSmartRadioPreviewTitle();
    }
}
