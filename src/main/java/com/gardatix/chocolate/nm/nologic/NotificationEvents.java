package com.gardatix.chocolate.nm.nologic;

/**
 * Events between NLService and ChatHeadService on the EventBus.
 */
public class NotificationEvents {
    /** From the chat head: cancel this notification in the shade. */
    public static class KeyReceivedEvent {
        /**
         * The constructor keeps the reference it is given, so the sender and the receivers share
         * one object.
         */
        public final NotificationInfo notificationInfo;

        public KeyReceivedEvent(NotificationInfo notificationInfo) {
            this.notificationInfo = notificationInfo;
        }
    }

    /** From the listener: this notification was removed from the shade. */
    public static class NotificationKeyEvent {
        /**
         * Shared by reference, like KeyReceivedEvent's field.
         */
        public final NotificationInfo notification;

        public NotificationKeyEvent(NotificationInfo notification) {
            this.notification = notification;
        }
    }

    /** From the chat head: cancel all notifications. */
    public static class ClearAllEvent {
    }
}
