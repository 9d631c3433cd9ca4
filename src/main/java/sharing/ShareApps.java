package sharing;

/**
 * Packages of the apps the share screens offer by name.
 */
public class ShareApps {
    public static final String TWITTER = "com.twitter.android";
    public static final String WHATSAPP = "com.whatsapp";
    public static final String FACEBOOK = "com.facebook.katana";
    public static final String MESSENGER = "com.facebook.orca";
    public static final String INSTAGRAM = "com.instagram.android";
}
