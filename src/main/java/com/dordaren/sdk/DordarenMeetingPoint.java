/*
 * Declares a meeting point that can be called or joined, with enums for its kind, lifecycle state
 * and mode.
 */
package com.dordaren.sdk;

@SuppressWarnings("unused")
public interface DordarenMeetingPoint {
    enum Type {
        PERMANENT(0), SCHEDULED(1), ADHOC(2);

        /**
         * Maps the stored int back to its constant, so 1 gives SCHEDULED; any value outside 0 to 2
         * returns null, so callers must check for null.
         */
        public static DordarenMeetingPoint.Type fromValue(int value) {
            switch (value) {
                case 0:
                    return PERMANENT;
                case 1:
                    return SCHEDULED;
                case 2:
                    return ADHOC;
            }
            return null;
        }

        Type(int value) {
            this.value = value;
        }

        final public int value;
    }

    enum State { IDLE, CREATING, SEARCHING, GETTING, UPDATING, DELETING, DELETED }

    enum Mode { DEFAULT, LOCK, AUTO_ACCEPT }

    String getId();
    void call();
    void join();
}
