/*
 * Builds every server address by joining a fixed path onto one of two bases. The bases are read
 * afresh on each call, so a system property set at run time takes effect on the next address
 * built.
 */
package kr.co.Obvatec.network;

import kr.co.obvatec.Constants;

/**
 * Server addresses. The web and API bases come from Constants, without the trailing slash, unless
 * the system properties "outback.web.url" and "outback.api.url" name others (the start command and
 * the tests point them at the stub API server on this machine).
 */
public class ServerApis {

    /**
     * API endpoints: each keeps only its path and joins it to the API base when getUrl is called.
     */
    public enum OutbackAPI {
        LOGIN("/api/login.do"),
        LOGOUT("/api/logout.do"),
        APP_INIT("/api/appInit.do"),
        BOOMERANG("/api/boomerang.do");

        private final String path;

        OutbackAPI(String path) {
            this.path = path;
        }

        public String getUrl() {
            return getServerApiUrl() + path;
        }
    }

    /**
     * Reads the property and falls back to the default when it is not set. It then drops one
     * trailing slash, so "api/" becomes "api", and joining a path that starts with a slash leaves
     * a single slash between them. A base ending in two slashes keeps one.
     */
    private static String base(String property, String defaultUrl) {
        String url = System.getProperty(property, defaultUrl);
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static String getMainPageUrl() {
        return base("outback.web.url", Constants.OUTBACK_URL);
    }

    public static String getServerApiUrl() {
        return base("outback.api.url", Constants.OUTBACK_API_URL);
    }

    /**
     * All the page addresses below join their path to the web base, not the API base.
     */
    public static String getWebviewMainUrl() {
        return getMainPageUrl() + "/main.do";
    }

    public static String getWebviewMainUrl2() {
        return getMainPageUrl() + "/index.do";
    }

    public static String getWebviewJoinUrl() {
        return getMainPageUrl() + "/member/join.do";
    }

    public static String getFindIdUrl() {
        return getMainPageUrl() + "/member/findId.do";
    }

    public static String getFindPwUrl() {
        return getMainPageUrl() + "/member/findPw.do";
    }

    public static String getFacebookUrl() {
        return getMainPageUrl() + "/member/facebookChange.do";
    }

    public static String getBoomerangJoinUrl() {
        return getMainPageUrl() + "/boomerang/join.do";
    }

    public static String getWebviewSetmenuUrl() {
        return getMainPageUrl() + "/menu/setMenu.do";
    }

    public static String getWebviewStoreUrl() {
        return getMainPageUrl() + "/store/findStore.do";
    }

    public static String getWebviewMypageUrl() {
        return getMainPageUrl() + "/mypage/main.do";
    }
}
