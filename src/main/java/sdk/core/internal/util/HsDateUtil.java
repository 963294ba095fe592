package sdk.core.internal.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Ages from birthdays, in whole years as BleUser counts them.
 */
public class HsDateUtil {

    /**
     * Whole years up to today, negative for a birthday in the future; 0 for null.
     */
    public static int getAge(Date birthday) {
        if (birthday == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        // The year difference alone overcounts until this year's birthday has passed. Born June
        // 1990 and asked in March 2025, the difference is 35, the birthday moved to 2025 is still
        // ahead, and the age is 34.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        birth.set(Calendar.YEAR, now.get(Calendar.YEAR));
        return birth.after(now) ? age - 1 : age;
    }

    /**
     * The date the given number of years before now.
     */
    public static Date toBirthDate(int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -years);
        return calendar.getTime();
    }

    /**
     * A null date gives the text "null", so log lines can take any date.
     */
    public static String format(Date date) {
        return date == null ? "null" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
