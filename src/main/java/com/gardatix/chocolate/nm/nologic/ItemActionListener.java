package com.gardatix.chocolate.nm.nologic;

/**
 * Callbacks from the lists: app toggles for the app screens, row actions for the chat head
 * (action 1 read, 2 delete). Each implementer writes only its own.
 */
public interface ItemActionListener {
    /**
     * Both callbacks default to doing nothing, so a missed override fails silently.
     */
    default void onAppToggled(String packageName, int position, boolean checked) {
    }

    default void onItemAction(String key, int action, boolean performOnBackground) {
    }
}
