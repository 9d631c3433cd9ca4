/*
 * Two drawable resource identifiers held as int constants in a class that cannot be instantiated.
 */
package mobi.alriro.shimmer;

public final class R$drawable {

  public static final int spot_mask = 2131231755;

  public static final int mask = 2131231491;

  private R$drawable() {}

}
