package math;

/**
 * Maps a value from one range onto another in a straight line.
 */
public final class ValueMapper {

    private ValueMapper() {
    }

    /**
     * value in inMin..inMax taken to the same place in outMin..outMax; for example 0 in -100..100
     * gives 50 in 0..100. An empty input range gives outMin.
     */
    public static float mapRange(float value, float inMin, float inMax, float outMin, float outMax) {
        if (inMax == inMin) {
            return outMin;
        }
        return outMin + (value - inMin) * (outMax - outMin) / (inMax - inMin);
    }
}
