package app.message;

import java.util.ArrayList;
import java.util.List;

/**
 * Array utilities.
 */
public abstract class ArrayFlatten {
    /**
     * Flattens nested arrays.
     *
     * @param splat arrays to flatten, may contain nested arrays
     * @return flattened array
     */
    public static Object[] flatten(final Object[] splat) {
        final List<Object> flatList = new ArrayList<Object>();
        // Flattening is depth-first and recursive: {1, {2, {3}}, null} becomes {1, 2, 3, null}.
        // Only Object[] is unpacked, so an int[] stays one element; a null input yields an empty
        // array.
        if (splat != null) {
            for (final Object element : splat) {
                if (element instanceof Object[]) {
                    final Object[] flatArray = flatten((Object[]) element);
                    for (final Object flat: flatArray) {
                        flatList.add(flat);
                    }
                }
                else {
                    flatList.add(element);
                }
            }
        }
        return flatList.toArray();
    }
}
