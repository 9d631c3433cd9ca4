package mobi.alriro.collagequick.utils;

/**
 * The one setting that points the code's placeholder server addresses (the CMS at material.example
 * and its sibling hosts, the file hosts, the GIPHY API, the music catalogue) at another server,
 * such as the stand-in that runs on this machine. When the system property "collagequick.server"
 * holds a base URL like http://127.0.0.1:8080, a URL of one of those hosts is rewritten to
 * base + "/" + host + path; otherwise, and for every other host, the code's own address stands.
 */
public final class ServerHosts {

    public static final String PROPERTY = "collagequick.server";

    private ServerHosts() {
    }

    /**
     * Returns the address to call for the given one.
     */
    public static String map(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        int end = url.indexOf('/', start + 3);
        String host = end < 0 ? url.substring(start + 3) : url.substring(start + 3, end);
        if (!host.endsWith(".example") && !host.equals("api.giphy.com")) {
            return url;
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + "/" + host + (end < 0 ? "/" : url.substring(end));
    }
}
