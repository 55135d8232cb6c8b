package com.gardatix.chocolate.nm.libs.a;

/**
 * Told by TrashManager when the head is dropped on the trash, or comes to rest elsewhere.
 */
public interface StopListener {
    /**
     * Called on a release over the trash; onHeadReleased does not follow.
     */
    void stopSelfNow();

    /** moved: the head is still moving; false once it rests at x, y. */
    void onHeadReleased(boolean moved, int x, int y);
}
