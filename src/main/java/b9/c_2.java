/*
 * Exposes one method, a(), which returns a raw, untyped Set.
 */
package b9;

import java.util.Set;

public interface c_2 {
    Set a();
}
