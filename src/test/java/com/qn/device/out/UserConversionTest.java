/*
 * Checks how a QNUser becomes the scale-side BleUser, and how QNBleApi.buildUser checks what the
 * app passes in. The conversion tests build users directly through initFields and toBleUser. The
 * buildUser test makes six calls and reports each verdict once to one QNResultCallback, so the
 * collected codes line up with the calls in order.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dravanex.scale.model.BleUser;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A QNUser as the scale code sees it: BleUser's age clamps, sex and athlete rule.
 */
@RunWith(RobolectricTestRunner.class)
public class UserConversionTest {

    /**
     * Goes the given number of whole years back, then one more day, so this year's birthday has
     * already passed and the full age counts exactly; without that day the age could come out one
     * short.
     */
    private static Date yearsAgo(int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -years);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTime();
    }

    private static BleUser convert(String gender, int age, int athleteType, UserShape shape, UserGoal goal) {
        QNUser user = new QNUser().initFields("u1", 170, gender, yearsAgo(age), athleteType, shape, goal, 0, 1, 1000,
                new QNIndicateConfig());
        return user.toBleUser(user, false);
    }

    @Test
    public void userBecomesBleUserWithClampedAge() {
        BleUser adult = convert("female", 35, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE);
        // "female" is gender 0 here.
        assertEquals(0, adult.getGender());
        assertEquals(170, adult.getHeight());
        assertEquals(35, adult.calcAge());
        // Out-of-range ages are clamped, not refused: 1 comes back as 3 and 95 as 80.
        assertEquals(3, convert("male", 1, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE).calcAge());
        assertEquals(80, convert("male", 95, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE).calcAge());
        // A gender other than male or female gives no BleUser at all rather than a default.
        assertNull(convert("other", 35, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE));
    }

    @Test
    public void athleteRuleTakesAgeTypeAndTrainingGoal() {
        // Athlete type 1 holds for an adult but is dropped to 0 at 16. With type 0, a strong shape
        // plus a frequent power-and-running goal still makes an athlete, while the same shape with
        // a fat-loss goal does not.
        assertEquals(1, convert("male", 30, 1, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE).getAthleteType());
        assertEquals("a minor is never an athlete", 0, convert("male", 16, 1, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE).getAthleteType());
        assertEquals(1, convert("male", 30, 0, UserShape.SHAPE_STRONG, UserGoal.POWER_OFTEN_RUN).getAthleteType());
        assertEquals(0, convert("male", 30, 0, UserShape.SHAPE_STRONG, UserGoal.GOAL_LOSE_FAT).getAthleteType());
    }

    @Test
    public void buildUserChecksWhatTheAppGives() {
        QNBleApi api = Licensed.begin();
        List<Integer> codes = new ArrayList<>();
        QNResultCallback record = (code, msg) -> codes.add(code);
        // Height 250 is clamped to 240 and the call still succeeds, recording OK. Each later call
        // fails one check, returns null and records exactly one code.
        QNUser user = api.buildUser("u1", 250, "male", yearsAgo(30), 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 1.5, 0, 0,
                new QNIndicateConfig(), record);
        assertEquals("height clamped", 240, user.getHeight());
        assertNull(api.buildUser("u1", 170, "other", yearsAgo(30), record));
        // One day (86,400,000 ms) in the future, so the birthday check fails.
        assertNull(api.buildUser("u1", 170, "male", new Date(System.currentTimeMillis() + 86_400_000L), record));
        assertNull(api.buildUser("u1", 170, "male", yearsAgo(30), 2, record));
        // A slim shape paired with no goal is refused as a shape-goal combination.
        assertNull(api.buildUser("u1", 170, "male", yearsAgo(30), UserShape.SHAPE_SLIM, UserGoal.GOAL_NONE, record));
        assertNull(api.buildUser("u1", 170, "male", yearsAgo(30), 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, -1, record));
        // Six calls give six codes in call order: OK, then gender, birthday, athlete type,
        // shape-goal, and illegal argument for the -1.
        assertEquals(Arrays.asList(CheckStatus.OK.getCode(), CheckStatus.ERROR_USER_GENDER.getCode(), CheckStatus.ERROR_USER_BIRTHDAY.getCode(),
                CheckStatus.ERROR_USER_ATHLETE_TYPE.getCode(), CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE.getCode(),
                CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode()), codes);
        Licensed.end();
    }
}
