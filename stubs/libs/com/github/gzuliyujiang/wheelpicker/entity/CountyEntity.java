// Stand-in for com.github.gzuliyujiang.wheelpicker.entity.CountyEntity: a county/district (from regions.json).
package com.github.gzuliyujiang.wheelpicker.entity;

public class CountyEntity {

    private String name;

    public String getName() {
        return name;
    }
}
