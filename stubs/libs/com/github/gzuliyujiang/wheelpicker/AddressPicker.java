// Stand-in for com.github.gzuliyujiang.wheelpicker.AddressPicker: a dialog with province, city and
// county wheels over the bundled regions.json; OK reports the chosen three to the listener.
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.github.gzuliyujiang.wheelpicker.contract.OnAddressPickedListener;
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity;
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity;
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AddressPicker {

    /** Mode 0: province, city and county; any other mode leaves out the county wheel (county null). */
    private int addressMode;
    private final Activity activity;
    private OnAddressPickedListener listener;
    private final List<ProvinceEntity> provinces = loadRegions();

    public AddressPicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only mode 0 is told apart here. Every other mode, including the library's city-and-county
     * mode 2, shows the province and city wheels and reports a null county.
     */
    public void setAddressMode(int addressMode) {
        this.addressMode = addressMode;
    }

    public void setOnAddressPickedListener(OnAddressPickedListener listener) {
        this.listener = listener;
    }

    public void show() {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        NumberPicker provinceWheel = wheel(row), cityWheel = wheel(row), countyWheel = wheel(row);
        countyWheel.setVisibility(addressMode == 0 ? View.VISIBLE : View.GONE);
        fill(provinceWheel, names(provinces));
        Runnable citiesChanged = () -> fill(countyWheel, names(city(provinceWheel, cityWheel).getCountyList()));
        Runnable provinceChanged = () -> {
            fill(cityWheel, names(provinces.get(provinceWheel.getValue()).getCityList()));
            citiesChanged.run();
        };
        provinceChanged.run();
        provinceWheel.setOnValueChangedListener((p, oldVal, newVal) -> provinceChanged.run());
        cityWheel.setOnValueChangedListener((p, oldVal, newVal) -> citiesChanged.run());
        new AlertDialog.Builder(activity)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    if (listener == null) {
                        return;
                    }
                    CityEntity city = city(provinceWheel, cityWheel);
                    CountyEntity county = addressMode == 0 ? city.getCountyList().get(countyWheel.getValue()) : null;
                    listener.onAddressPicked(provinces.get(provinceWheel.getValue()), city, county);
                })
                .show();
    }

    private CityEntity city(NumberPicker provinceWheel, NumberPicker cityWheel) {
        return provinces.get(provinceWheel.getValue()).getCityList().get(cityWheel.getValue());
    }

    private NumberPicker wheel(LinearLayout row) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setWrapSelectorWheel(false);
        row.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private static void fill(NumberPicker picker, String[] names) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(0);
    }

    private static String[] names(List<?> entities) {
        List<String> names = new ArrayList<>();
        for (Object entity : entities) {
            names.add(entity instanceof ProvinceEntity ? ((ProvinceEntity) entity).getName()
                    : entity instanceof CityEntity ? ((CityEntity) entity).getName()
                    : ((CountyEntity) entity).getName());
        }
        return names.toArray(new String[0]);
    }

    private static List<ProvinceEntity> loadRegions() {
        try (Reader reader = new InputStreamReader(
                AddressPicker.class.getResourceAsStream("regions.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, new TypeToken<List<ProvinceEntity>>() {
            }.getType());
        } catch (Exception e) {
            throw new IllegalStateException("regions.json missing from the class path", e);
        }
    }
}
