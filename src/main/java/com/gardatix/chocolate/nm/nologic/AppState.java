package com.gardatix.chocolate.nm.nologic;

/**
 * The head's current style, theme and list type, shared in the process.
 */
public class AppState {
    private static final AppState instance = new AppState();
    public int headStyle;
    public int theme;
    public int listType;

    public static AppState getInstance() {
        return instance;
    }
}
