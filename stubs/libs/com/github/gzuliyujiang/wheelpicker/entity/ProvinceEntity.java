// Stand-in for com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity: a province and its cities (from regions.json).
package com.github.gzuliyujiang.wheelpicker.entity;

import java.util.ArrayList;
import java.util.List;

public class ProvinceEntity {

    private String name;
    private List<CityEntity> cityList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<CityEntity> getCityList() {
        return cityList;
    }
}
