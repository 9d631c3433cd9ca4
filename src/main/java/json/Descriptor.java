/*
 * Combines the Keyed and Listed contracts and adds getSource, which returns a JsonSource.
 */
package json;

import codec.Keyed;
import codec.Listed;

public interface Descriptor extends Keyed, Listed {
    JsonSource getSource();
}
