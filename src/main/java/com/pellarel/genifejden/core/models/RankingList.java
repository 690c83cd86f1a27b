package com.pellarel.genifejden.core.models;

import java.util.ArrayList;

/**
 * One ranking list: its type (Country, Locality, SubLocality, Route or Building), the place's name
 * and its entries.
 */
public class RankingList {
    private String type;
    private String name;
    private ArrayList<HighscoreItem> list;

    public RankingList(String aType, String aName, ArrayList<HighscoreItem> aList) {
        type = aType;
        name = aName;
        list = aList;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public ArrayList<HighscoreItem> getList() {
        return list;
    }
}
