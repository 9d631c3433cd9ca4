/*
 * Holds the package names of five social and messaging apps, as named by the fields. The fields
 * are public, static and not final, so any code can reassign them.
 */
package share;

public abstract class SocialPackages {
    public static String instagramPackage = "com.instagram.android";
    public static String facebookPackage = "com.facebook.katana";
    public static String twitterPackage = "com.twitter.android";
    public static String whatsappPackage = "com.whatsapp";
    public static String messengerPackage = "com.facebook.orca";
}
