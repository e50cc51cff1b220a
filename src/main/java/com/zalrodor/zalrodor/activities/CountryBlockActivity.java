package com.zalrodor.zalrodor.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.zalrodor.zalrodor.R;

/**
 * Shown when the service is not offered in the user's country, or when the country could not be
 * found (extra "unknownCountry").
 */
public class CountryBlockActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_block);

        if (getIntent().getBooleanExtra("unknownCountry", false)) {
            ((TextView) findViewById(R.id.countryBlockText)).setText(R.string.country_block_unknown);
        }
    }
}
