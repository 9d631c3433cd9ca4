/*
 * View identifier constants for the cw_ entries, restart, reverse, radial and linear, held as ints
 * in a class whose private constructor blocks instances.
 */
package mobi.alriro.shimmer;

public final class R$id {

  public static final int cw_0 = 2131362472;

  public static final int restart = 2131363468;

  public static final int reverse = 2131363471;

  public static final int cw_270 = 2131362474;

  public static final int radial = 2131363429;

  public static final int cw_90 = 2131362475;

  public static final int linear = 2131363112;

  public static final int cw_180 = 2131362473;

  private R$id() {}

}
