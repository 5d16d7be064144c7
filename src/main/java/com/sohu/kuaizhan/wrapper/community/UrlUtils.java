package com.sohu.kuaizhan.wrapper.community;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tells which of the known video sites a link points to.
 */
public class UrlUtils {

    public static final int TYPE_SOHU = 1;
    public static final int TYPE_TUDOU = 2;
    public static final int TYPE_YOUKU = 3;
    public static final int TYPE_TENCENT = 4;

    /**
     * An optional http or https scheme, a host with a dot and a letter ending, then an optional
     * path, query, fragment or port. matches() needs the whole trimmed text to fit this pattern.
     */
    private static final Pattern LINK = Pattern.compile("(?:https?://)?([\\w.-]+\\.[a-z]+)(?:[/?#:]\\S*)?",
            Pattern.CASE_INSENSITIVE);

    /**
     * Domains of the video sites, in the order of the types that getVideoType gives: 1 sohu,
     * 2 tudou, 3 youku, 4 tencent.
     */
    private static final String[] VIDEO_DOMAINS = {"tv.sohu.com", "tudou.com", "youku.com", "v.qq.com"};

    /**
     * The video site the link belongs to, by its host: 1 sohu, 2 tudou, 3 youku, 4 tencent, or -1
     * for text that is not a link to one of them.
     */
    public static int getVideoType(String url) {
        // url must not be null.
        Matcher matcher = LINK.matcher(url.trim());
        if (matcher.matches()) {
            String host = matcher.group(1).toLowerCase(Locale.US);
            for (int i = 0; i < VIDEO_DOMAINS.length; i++) {
                if (host.equals(VIDEO_DOMAINS[i]) || host.endsWith("." + VIDEO_DOMAINS[i])) {
                    // Types start at 1, so VIDEO_DOMAINS must stay in the order of the TYPE_
                    // constants.
                    return i + 1;
                }
            }
        }
        return -1;
    }
}
