/*
 * String helpers for server addresses: joining path segments, trimming a base URL and telling host
 * names from IP addresses.
 */
package com.zalvodex.app.core.util;

/**
 * 接口地址拼接
 */
public class ApiUtil {

    /**
     * 拼接地址：各段之间只留一个 "/"，空段跳过，最后一段的结尾 "/" 保留
     * 例：UrlCombine("http://h:8080/", "/app", "sys/connectServer") -> "http://h:8080/app/sys/connectServer"
     */
    public static String UrlCombine(String... parts) {
        StringBuilder url = new StringBuilder();
        for (String part : parts) {
            if (StringUtil.isEmpty(part)) continue;
            String p = part.trim();
            // The first non-empty part is appended as is. Slashes are normalised only where later
            // parts are joined.
            if (url.length() == 0) {
                url.append(p);
                continue;
            }
            while (p.startsWith("/")) p = p.substring(1);
            while (url.length() > 0 && url.charAt(url.length() - 1) == '/') url.setLength(url.length() - 1);
            // A part made only of slashes adds one '/', so ('a', '/') gives 'a/'.
            if (p.isEmpty()) {
                url.append('/');
                continue;
            }
            url.append('/').append(p);
        }
        return url.toString();
    }

    /**
     * 服务器根地址：去掉结尾的 "/"，端口为空（"http://ip:" 或 "http://ip:null"）时去掉端口
     */
    public static String getBasUrl(String url) {
        if (url == null) return "";
        String base = url.trim();
        while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        if (base.endsWith(":null")) base = base.substring(0, base.length() - 5);
        if (base.endsWith(":")) base = base.substring(0, base.length() - 1);
        return base;
    }

    /**
     * 是否为域名（而非 IP 地址）
     */
    public static boolean isDomain(String host) {
        if (StringUtil.isEmpty(host)) return false;
        if (host.matches("\\d{1,3}(\\.\\d{1,3}){3}") || host.contains(":")) return false;
        // Dot-separated labels of letters, digits and inner hyphens, with the last label starting
        // with a letter; so 'example.com' and also 'localhost' give true.
        return host.matches("([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)*[A-Za-z]([A-Za-z0-9-]*[A-Za-z0-9])?");
    }
}
