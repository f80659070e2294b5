/*
 * Holds a name with its pinyin and an uppercase initial, which becomes "#" when it is not A to Z,
 * and orders entries so lettered names sort by pinyin, ignoring case, before all "#" entries.
 */
package com.valsalio.didi.main.contact;

import com.valsalio.didi.utils.Cn2Spell;

public class UserTest implements Comparable<UserTest> {

    private String name;
    private String pinyin;
    private String firstLetter;

    public UserTest() {

    }

    public UserTest(String name) {
        this.name = name;
        pinyin = Cn2Spell.getPinYin(name);

        // An empty pinyin would make substring throw here.
        firstLetter = pinyin.substring(0, 1).toUpperCase();
        if (!firstLetter.matches("[A-Z]")) {
            firstLetter = "#";
        }
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    @Override
    public int compareTo(UserTest user) {
        // Two "#" entries, or two lettered ones, fall back to pinyin order.
        if (firstLetter.equals("#") && !user.getFirstLetter().equals("#")) {
            return 1;
        } else if (!firstLetter.equals("#") && user.getFirstLetter().equals("#")) {
            return -1;
        } else {
            return pinyin.compareToIgnoreCase(user.getPinyin());
        }
    }
}
