package android.util;

/**
 * Stand-in for android.util.FloatMath, which the Android SDK dropped in API 23: float versions
 * of java.lang.Math, for the photo galleries' pinch distance.
 */
public class FloatMath {

    private FloatMath() {
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }
}
