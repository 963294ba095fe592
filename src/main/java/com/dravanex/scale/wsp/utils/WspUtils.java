/*
 * Static helpers for scale communication: two tables turn a resolution code into a kilogram or
 * pound step, decodeWeight scales a raw reading by a step, a BleUser and BleScale are copied into
 * the UserInfo sent to the scale, and coordinate strings are checked and reformatted.
 */
package com.dravanex.scale.wsp.utils;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.wsp.model.send.UserInfo;
import com.dravanex.utils.QNWspLogger;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描  述: Wsp工具类
 */
public class WspUtils {
    /**
     * Optional sign, up to three digits, an optional dot, then at least one digit; only the shape
     * is checked, so "999.9" matches.
     */
    private static final String LATLONG = "^[-+]?\\d{0,3}\\.?\\d+$";

    /**
     * Codes 1 to 7 map to kilogram steps from 0.5 down to 0.005; any other code falls through to
     * 0.0, which would make decodeWeight return 0.
     */
    public static double transWeightKGRatio(int number) {
        double result = 0.00;
        switch (number) {
            case 1:
                result = 0.5;
                break;
            case 2:
                result = 0.2;
                break;
            case 3:
                result = 0.1;
                break;
            case 4:
                result = 0.05;
                break;
            case 5:
                result = 0.02;
                break;
            case 6:
                result = 0.01;
                break;
            case 7:
                result = 0.005;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Same code range as the kilogram table, but each step is one place coarser: code 3 gives 0.2
     * lb against 0.1 kg.
     */
    public static double transWeightLBRatio(int number) {
        double result = 0.00;
        switch (number) {
            case 1:
                result = 1.0;
                break;
            case 2:
                result = 0.5;
                break;
            case 3:
                result = 0.2;
                break;
            case 4:
                result = 0.1;
                break;
            case 5:
                result = 0.05;
                break;
            case 6:
                result = 0.02;
                break;
            case 7:
                result = 0.01;
                break;
            default:
                break;
        }
        return result;
    }

    public static UserInfo transBleUserToUserInfo(BleUser bleUser, BleScale bleScale) {
        UserInfo userInfo = new UserInfo();
        userInfo.setHeight(bleUser.getHeight());
        userInfo.setUserIndex(bleUser.getUserIndex());
        userInfo.setGender(transBleUserGenderToUserInfoGender(bleUser.getGender()));
        userInfo.setAge(bleUser.calcAge());
        userInfo.setKey(bleUser.getUserKey());
        int algorithm = bleUser.getAlgorithm();
        if (bleScale.isSupportWSPEight()) {
            if (!bleUser.isEightScaleUseQuadMethod() || !bleScale.isEightScaleSupportQuadMethod()) {
                //如果体脂八电极只支持双电极,而用户算法设置的不是双电极,则强制采用宏动双电极.或者算法中设置的为四电极,但是实际不支持四电极,则强制为双电极算法
                algorithm = 7;
            }
        }
        userInfo.setAlgorithm(algorithm);
        userInfo.setDate(bleUser.getBirthday());
        userInfo.setSportLevel(bleUser.getSportLevel());
        userInfo.setCloseMeasureBodyFat(bleUser.isCloseMeasureBodyFat());
        userInfo.setHideIndicator(bleUser.isHideIndicator());
        userInfo.setHideWeight(bleUser.isHideWeight());
        userInfo.setCloseHeartRate(bleUser.isCloseHeartRate());
        userInfo.setBleTransfer(bleUser.isBleTransfer());
        return userInfo;
    }

    /**
     * Inverts the gender code: 0 becomes 1 and 1 becomes 0; anything else is logged and falls back
     * to 0.
     */
    private static int transBleUserGenderToUserInfoGender(int gender) {
        int userInfoGender = 0;
        if (gender == 0) {
            userInfoGender = 1;
        } else if (gender == 1) {
            userInfoGender = 0;
        } else {
            QNWspLogger.e("BleUser 传入的性别错误，设置默认为男");
        }
        return userInfoGender;
    }

    /**
     * Multiplies first, then divides by 10 until the value is at most 300, e.g. 12345 at step 0.1
     * gives 1234.5, then 123.45; exactly 300 and negative values are left as they are.
     */
    public static double decodeWeight(int originWeight, double weightRatio) {
        double ratioWeight = 0;
        ratioWeight = originWeight * weightRatio;
        while (ratioWeight > 300) {
            ratioWeight = ratioWeight / 10;
        }
        return ratioWeight;
    }

    public static boolean isLatOrLong(String latOrLong) {
        // The pattern is compiled again on every call, and a null argument throws from matcher().
        Pattern pattern = Pattern.compile(LATLONG);
        Matcher matcher = pattern.matcher(latOrLong);
        return matcher.matches();// 返回true表示是数字；false表示不是数字
    }

    /**
     * A valid latitude or longitude in the form the scale takes: six decimals, e.g. "+22.5" gives
     * "22.500000".
     */
    public static String normalizeLatOrLong(String latOrLong) {
        // Locale.US keeps a dot as the decimal separator on any device locale; parseDouble throws
        // on non-numeric text, while any string passing isLatOrLong parses.
        return String.format(Locale.US, "%.6f", Double.parseDouble(latOrLong));
    }
}
