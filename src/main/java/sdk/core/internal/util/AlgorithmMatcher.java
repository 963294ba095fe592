package sdk.core.internal.util;

import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

/**
 * Chooses the body-data algorithm for a user's shape and goal, and turns an algorithm into the code
 * a user scale takes.
 */
public class AlgorithmMatcher {

    /**
     * -1 for a pair that can't be used (only one of shape and goal chosen), 10 for a training
     * goal, 0 otherwise; 0 and 10 leave the device's own algorithm in force.
     */
    public static int match(UserShape shape, UserGoal goal) {
        boolean noShape = shape == null || shape == UserShape.SHAPE_NONE;
        boolean noGoal = goal == null || goal == UserGoal.GOAL_NONE;
        // Choosing nothing is a usable pair that keeps the device's own algorithm.
        if (noShape && noGoal) {
            return 0;
        }
        // Exactly one of the two was chosen.
        if (noShape || noGoal) {
            return -1;
        }
        return isTrainingGoal(goal) ? 10 : 0;
    }

    /**
     * True for a pair that means sport mode: then an adult counts as an athlete.
     */
    public static boolean matches(UserShape shape, UserGoal goal) {
        return match(shape, goal) == 10;
    }

    /**
     * The user scale's code for an algorithm: the inverse of SimpleScaleUserInfo's mapping, plus
     * 10 for an athlete. Eight electrodes (7) become 17 for an athlete; other codes stay.
     */
    public static int convertAlgorithm(int athleteType, int algorithm) {
        // The index is the algorithm and the value is the scale code. For example, algorithm 1
        // gives 6, and algorithm 7 gives 7, or 17 for an athlete.
        int[] scaleCode = {0, 6, 3, 1, 2, 4, 5, 7};
        // Codes 0 and below, or past 7, come back unchanged and without the athlete offset.
        if (algorithm < 1 || algorithm >= scaleCode.length) {
            return algorithm;
        }
        return scaleCode[algorithm] + (athleteType == 1 ? 10 : 0);
    }

    private static boolean isTrainingGoal(UserGoal goal) {
        return goal == UserGoal.POWER_OFTEN_EXERCISE || goal == UserGoal.POWER_LITTLE_EXERCISE
                || goal == UserGoal.POWER_OFTEN_RUN;
    }
}
