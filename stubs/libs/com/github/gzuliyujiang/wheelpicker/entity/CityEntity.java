// Stand-in for com.github.gzuliyujiang.wheelpicker.entity.CityEntity: a city and its counties (from regions.json).
package com.github.gzuliyujiang.wheelpicker.entity;

import java.util.ArrayList;
import java.util.List;

public class CityEntity {

    private String name;
    private List<CountyEntity> countyList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<CountyEntity> getCountyList() {
        return countyList;
    }
}
