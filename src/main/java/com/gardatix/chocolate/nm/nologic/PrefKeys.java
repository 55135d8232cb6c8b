package com.gardatix.chocolate.nm.nologic;

/**
 * Preference names and values. The settings screen writes under the KEY_* names and the services
 * read under the others; each such pair shares one key.
 */
public class PrefKeys {
    public static final String HEAD_STYLE = "HEAD_STYLE";
    /**
     * Each KEY_ alias holds the same string as the name it is set from, so the settings screen and
     * the services meet on one key.
     */
    public static final String KEY_HEAD_STYLE = HEAD_STYLE;
    /** Round is the value read when nothing is stored. */
    public static final int HEAD_STYLE_ROUND = 0;
    /**
     * Circle and round are the same value, 0.
     */
    public static final int HEAD_STYLE_CIRCLE = HEAD_STYLE_ROUND;
    public static final int HEAD_STYLE_RECT = 1;

    /** 0 default, 1 dark, 2 blue, 3 orange. */
    public static final String THEME = "THEME";
    public static final String KEY_SKIN = THEME;
    /** 0 list, 1 cards. */
    public static final String LIST_TYPE = "LIST_TYPE";

    public static final String DELETE_ON_READ = "DELETE_ON_READ";
    public static final String KEY_DELETE_AFTER_READ = DELETE_ON_READ;
    /** An index into POPUP_DELAYS. */
    public static final String POPUP_DURATION = "POPUP_DURATION";
    public static final String KEY_NOTIFICATION_TIMEOUT = POPUP_DURATION;
    public static final String CLIPBOARD_ENABLED = "CLIPBOARD_ENABLED";
    public static final String KEY_COPY_HEAD = CLIPBOARD_ENABLED;
    public static final String STOP_WHEN_EMPTY = "STOP_WHEN_EMPTY";
    public static final String KEY_AUTO_CLOSE_HEAD = STOP_WHEN_EMPTY;
    /** True leaves notifications in the shade. */
    public static final String KEY_KEEP_ON_NOTIFICATION_BAR = "KEEP_ON_NOTIFICATION_BAR";
    /** True shows the badge only, no popup. */
    public static final String KEY_SHOW_ONLY_COUNT = "SHOW_ONLY_COUNT";
    public static final String KEY_INACTIVE_TRANSPARENCY = "INACTIVE_TRANSPARENCY";
    public static final String HIDE_APP = "HIDE_APP";

    public static final int MAX_ALPHA = 255;
    /** 3, 5, 15, 30, 45, 60 s and Never, in ms; Never is the longest delay postDelayed takes safely. */
    public static final int[] POPUP_DELAYS = {3000, 5000, 15000, 30000, 45000, 60000, Integer.MAX_VALUE};
    public static final int CLIPBOARD_NOTIFICATION_ID = 1001;

    /**
     * #RRGGBB strings with no alpha part.
     */
    public static final String[] WALLPAPER_COLORS = {
            "#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5", "#2196F3", "#03A9F4", "#00BCD4",
            "#009688", "#4CAF50", "#8BC34A", "#CDDC39", "#FFEB3B", "#FFC107", "#FF9800", "#FF5722",
            "#795548", "#9E9E9E", "#607D8B", "#000000", "#FFFFFF", "#B71C1C", "#880E4F", "#4A148C",
            "#311B92", "#1A237E", "#0D47A1", "#01579B", "#006064", "#004D40", "#1B5E20", "#33691E",
            "#827717", "#F57F17", "#FF6F00", "#E65100", "#BF360C", "#3E2723"};
}
