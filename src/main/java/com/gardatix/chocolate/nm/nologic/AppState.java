package com.gardatix.chocolate.nm.nologic;

/**
 * The head's current style and list type (the theme setting), shared in the process.
 */
public class AppState {
    private static final AppState instance = new AppState();
    /**
     * One instance per process; the values do not outlive it.
     */
    public int headStyle;
    public int listType;

    public static AppState getInstance() {
        return instance;
    }
}
