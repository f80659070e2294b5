/*
 * Maps a level number from 1 to 10 to that level's badge drawable id. Any other value, including 0
 * and negative numbers, falls back to the level 1 badge.
 */
package com.valsalio.didi.main.forgetPwd.miner;

import com.valsalio.didi.R;

public class GetLevelImg {
    public static int getLevelResourcesImg(int position){
        switch (position) {
            case 1:
                return R.drawable.ic_level_1;
            case 2:
                return R.drawable.ic_level_2;
            case 3:
                return R.drawable.ic_level_3;
            case 4:
                return R.drawable.ic_level_4;
            case 5:
                return R.drawable.ic_level_5;
            case 6:
                return R.drawable.ic_level_6;
            case 7:
                return R.drawable.ic_level_7;
            case 8:
                return R.drawable.ic_level_8;
            case 9:
                return R.drawable.ic_level_9;
            case 10:
                return R.drawable.ic_level_10;
                // Levels out of range show the first badge instead of failing.
                default:
                    return R.drawable.ic_level_1;
        }
    }
}
