package com.gardatix.chocolate.nm.nologic;

/**
 * An installed app as the block and disable screens list it.
 */
public class AppInfo {
    /**
     * packageName is the key into the block and disable maps; appName is only displayed.
     */
    public String packageName;
    public String appName;
}
