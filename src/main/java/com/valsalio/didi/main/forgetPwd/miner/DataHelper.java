/*
 * Static helpers that turn raw mining and location values into display text or resource ids.
 * Status codes and type codes map to string resources, and an amount string is scaled into
 * satoshis. A decimal-hours string is formatted as hours:mm:ss, and an AMapLocation is joined into
 * one address line. None of them keeps state.
 */
package com.valsalio.didi.main.forgetPwd.miner;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.valsalio.didi.R;

import java.math.BigDecimal;

public class DataHelper {
    // 获取状态
    public static String getMineStatus(Context context, int status) {
        // Only codes 1, 2 and 3 have text, and any other code returns an empty string instead of
        // an error.
        if (status == 1) {
            return context.getString(R.string.no_start);
        } else if (status == 2) {
            return context.getString(R.string.in_mining);
        } else if (status == 3) {
            return context.getString(R.string.mine_have_end);
        } else {
            return "";
        }
    }


    public static String getMineCon(Context context, String con) {
        if (TextUtils.isEmpty(con)) {
            return "";
        }
        // A null or empty amount returns "" above. A non-numeric amount makes BigDecimal throw
        // NumberFormatException, which is not caught here.
        if (new BigDecimal(con).compareTo(BigDecimal.ZERO) == 0) {
            return "0 " + context.getString(R.string.satoshis);
        } else {
            // Multiplying by 100000000 converts whole units to satoshis. For example, "0.00012"
            // becomes 12000.00000, stripTrailingZeros turns it into 1.2E+4, and toPlainString
            // prints it as "12000".
            return new BigDecimal(con).multiply(new BigDecimal("100000000")).stripTrailingZeros().toPlainString() + " " + context.getString(R.string.satoshis);
        }
    }

    /**
     * 将小时转为分和秒
     */
    public static String formTime(String str) {
        try {
            // This stays at zero minutes unless the fraction is above zero, so input without a "."
            // or with a zero fraction such as "2.0" gives whole hours.
            String[] arrMin = {"0"};
            String[] arryHour = str.split("\\.");
            // The fraction after the first dot becomes the part of an hour. For example, "1.25"
            // gives 0.25, which is 15.0 minutes with a zero fraction, so the result is "1:15:00".
            String xiaoHour = arryHour.length > 1 ? "0." + arryHour[1] : "0";
            double minsFloat = 0;
            double secFloat = 0;
            if (Double.parseDouble(xiaoHour) > 0) {
                minsFloat = Double.parseDouble(xiaoHour) * 60;
                if (String.valueOf(minsFloat).indexOf(".") != -1) {
                    arrMin = String.valueOf(minsFloat).split("\\.");
                    String rfbb = "0." + arrMin[1];
                    if (Double.parseDouble(rfbb) > 0) {
                        secFloat = Double.parseDouble(rfbb) * 60;
                    }
                }
            }
            return arryHour[0] + ":" + String.format("%02d", Integer.parseInt(arrMin[0])) + ":" + String.format("%02d", (int) secFloat);
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    public static String getCityName(AMapLocation aMapLocation) {
        String name;
        StringBuffer sb = new StringBuffer();
        // The parts are joined with no separators. When the province equals the city, the province
        // is left out so the name does not appear twice.
        if (aMapLocation.getProvince().equals(aMapLocation.getCity())) {//如果省份和城市名相同，则不重复叠加
            name = sb.append(aMapLocation.getCountry()).append(aMapLocation.getCity()).append(aMapLocation.getDistrict()).append(aMapLocation.getStreet()).append(aMapLocation.getStreetNum()).toString();//获取当前所在位置的详细位置
        } else {
            name = sb.append(aMapLocation.getCountry()).append(aMapLocation.getProvince()).append(aMapLocation.getCity()).append(aMapLocation.getDistrict()).append(aMapLocation.getStreet()).append(aMapLocation.getStreetNum()).toString();//获取当前所在位置的详细位置
        }
        return name;
    }

    public static int getMineName(int type) {
        // Codes 0, 1 and 2 map to mine_type_three, mine_type_two and mine_type_one, in reverse
        // order.
        if (type == 0) {
            return R.string.mine_type_three;
        } else if (type == 1) {
            return R.string.mine_type_two;
        } else if (type == 2) {
            return R.string.mine_type_one;
        } else {
            // Returns 0, which Android never assigns as a resource id, so callers must check for
            // it before resolving the id.
            return 0;
        }
    }
}
