/*
 * Lists country names and returns the tapped country as a CountryInfo under RESULT_CODE_COUNTRY.
 * Codes and names come as two parallel lists from CountryListLoader, matched by position.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.model.CountryInfo;
import net.zaltatro.suixingmao.R;
import net.zaltatro.uuwifi.ActivityConstants;
import net.zaltatro.uuwifi.util.CountryListLoader;

/**
 * 选择国家，把所选的国家交回
 */
public class CountriesListActivity extends BaseActivity {

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_countries_list);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        CountryListLoader loader = new CountryListLoader(this, 0);
        // codes and names share indexes, so position picks the matching pair. Both lists must have
        // the same length.
        final ArrayList<Integer> codes = loader.getCountryCodes();
        final ArrayList<String> names = loader.getCountryNames();
        ListView listView = findViewById(R.id.lv_countries);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The code and the name at the same position go back together.
                data.putExtra(ActivityConstants.IntentExtras.EXTRA_COUNTRY,
                        new CountryInfo(codes.get(position), names.get(position)));
                // The caller must check for RESULT_CODE_COUNTRY, not RESULT_OK.
                setResult(ActivityConstants.IntentExtras.RESULT_CODE_COUNTRY, data);
                finish();
            }
        });
    }

    @Override
    protected void onBack() {
        // Back leaves without calling setResult, so the caller gets RESULT_CANCELED and no data.
        finish();
    }
}
