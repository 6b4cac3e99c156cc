/*
 * Loads country calling codes and names from two parallel array resources into two lists, starting
 * at a given index, so callers can read both lists by the same position.
 */
package net.zaltatro.uuwifi.util;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

import net.zaltatro.suixingmao.R;

/**
 * 从数组资源读取国家电话码与名称；最后一项为“其他”（手动输入国家码）
 */
public class CountryListLoader {
    private final ArrayList<Integer> countryCodes = new ArrayList<>();
    private final ArrayList<String> countryNames = new ArrayList<>();

    /**
     * @param first 从第几项开始读
     */
    public CountryListLoader(Context context, int first) {
        Resources resources = context.getResources();
        int[] codes = resources.getIntArray(R.array.country_codes);
        String[] names = resources.getStringArray(R.array.country_names);
        // Stops at the shorter array, so codes and names stay paired index for index; a first at
        // or past either length leaves both lists empty.
        for (int i = first; i < codes.length && i < names.length; i++) {
            countryCodes.add(codes[i]);
            countryNames.add(names[i]);
        }
    }

    public ArrayList<Integer> getCountryCodes() {
        return countryCodes;
    }

    public ArrayList<String> getCountryNames() {
        return countryNames;
    }
}
