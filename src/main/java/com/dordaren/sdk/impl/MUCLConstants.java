/*
 * Holds integer protocol codes in nested holder classes and maps a code back to a readable name by
 * reflection. getName asks findName, which scans the static final int fields of the given class
 * and then recurses into its nested classes, prefixing each nested class's simple name on the way
 * out; when nothing matches, getName returns the code in hex. Many values repeat across holders,
 * so which name comes back depends on the class passed in.
 */
package com.dordaren.sdk.impl;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Numeric constants used by the MUCL layer.
 * {@link #getName(int, Class)} resolves a value back to the name of its constant.
 */
public final class MUCLConstants {

	private MUCLConstants() {
		// UtilityClass
	}

	// Searches the static final int fields of the class, then its nested classes, for the given value
	private static String findName(int value, Class<?> clazz) {
		// Only static final int fields are considered; fields of other types, such as boxed
		// Integer or long, are skipped.
		for (Field field : clazz.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) && Modifier.isFinal(field.getModifiers())
					&& field.getType().equals(int.class)) {
				try {
					field.setAccessible(true);
					// For a static field Field.get ignores its argument, so passing clazz works;
					// the result is unboxed to int.
					int fieldValue = (Integer) field.get(clazz);
					field.setAccessible(false);
					// The first match ends the search; since getDeclaredFields returns fields in
					// no guaranteed order, a class holding two fields with one value would not
					// give a fixed answer.
					if (fieldValue != value) {
						continue;
					}
					return field.getName();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		// Example: findName(0x3000, MUCLConstants.class) reaches MeetingPoint, which returns
		// "CONFIG"; Event turns it into "MeetingPoint.CONFIG", and the top level yields
		// "Event.MeetingPoint.CONFIG". Nested classes come in no guaranteed order either.
		for (Class<?> nested : clazz.getDeclaredClasses()) {
			String name = findName(value, nested);
			if (name != null) {
				return nested.getSimpleName() + "." + name;
			}
		}
		return null;
	}

	/**
	 * Pass the narrowest holder for ambiguous values: 8 is AUTOACCEPT in MeetingPointControl,
	 * LOCKED in MeetingPointControlEvent and DEVICETYPE_CONVERSATIONS in DeviceType, so getName(8,
	 * MUCLConstants.class) may return any of them, whereas getName(8, DeviceType.class) gives
	 * "DEVICETYPE_CONVERSATIONS". Without a match, getName(0x1234, Call.class) returns "0x1234".
	 */
	public static String getName(int value, Class<?> clazz) {
		String name = findName(value, clazz);
		return TextUtils.isEmpty(name) ? "0x" + Integer.toHexString(value) : name;
	}

	public final class Event {

        public static final int CONNECTION_STATUS = 0x1100;
        public static final int AUTHENTICATION_NEEDED = 0x1200;
        public static final int URISIPSTATUS = 0x1500;

        public final class MeetingPoint {
            public static final int CONFIG = 0x3000;
            public static final int CONTROL = 0x3010;

			/**
			 * Values 0 to 2 also occur in MeetingPointControl, UserType and DeviceType, so resolve
			 * them against this class directly.
			 */
			public final class MeetingPointType {
				public static final int PERMANENT = 0;
				public static final int SCHEDULED = 1;
				public static final int ADHOC = 2;
			}

            public final class MeetingPointConfigEvent {
                public static final int CREATED = 1;
                public static final int UPDATED = 2;
                public static final int URL = 3;
                public static final int DELETED = 4;
                public static final int DETAILS = 5;
                public static final int ERROR = 128;
            }

            public final class MeetingPointControl {
                public static final int HOST = 0;
                public static final int JOIN = 1;
                public static final int ACCEPT = 2;
                public static final int DENY = 3;
                public static final int CANCEL = 4;
                public static final int STOP = 5;
                public static final int INVITE = 6;
                public static final int LOCK = 7;
                public static final int AUTOACCEPT = 8;
                public static final int DEFAULT = 9;
                public static final int LIST = 10;
            }

            /**
             * Numbering differs from MeetingPointControl: AUTOACCEPT is 8 there and 9 here,
             * DEFAULT 9 there and 10 here, so constants of the two classes must not be
             * interchanged.
             */
            public final class MeetingPointControlEvent {
                public static final int HOSTED = 1;
                public static final int ACCEPTED = 2;
                public static final int DENIED = 3;
                public static final int CANCELLED = 4;
                public static final int STOPPED = 5;
                public static final int REQUEST = 6;
                public static final int INVITED = 7;
                public static final int LOCKED = 8;
                public static final int AUTOACCEPT = 9;
                public static final int DEFAULT = 10;
                public static final int ERROR = 128;
            }
        }

        public final class ConnectionStatus {
            public static final int DISCONNECTED = 0x1110;
            public static final int SERVERUNREACHABLE = 0x1150;
            public static final int AUTHENTICATED = 0x1160;
            public static final int HAP_ERROR = 0x11A3;
            public static final int SPEEDTEST_ERROR = 0x11A4;
            public static final int SPEEDTEST_OK = 0x11A7;

            public static final int SIP_OK = 0x11C0;
            public static final int SIP_NOK = 0x11C1;
        }
    }

    public final class UserType {
        public static final int INTERNAL = 0;
        public static final int EXTERNAL = 1;
    }

    public final class DeviceType {
        /**
         * Each type is an offset from DEVICETYPE_UNKNOWN, giving 0 through 9; changing the base
         * shifts every value.
         */
        public static final int DEVICETYPE_UNKNOWN = 0;
        public static final int DEVICETYPE_PC = DEVICETYPE_UNKNOWN + 1;
        public static final int DEVICETYPE_MAC = DEVICETYPE_UNKNOWN + 2;

        public static final int DEVICETYPE_IPAD = DEVICETYPE_UNKNOWN + 3;
        public static final int DEVICETYPE_IPHONE = DEVICETYPE_UNKNOWN + 4;

        public static final int DEVICETYPE_APAD = DEVICETYPE_UNKNOWN + 5;
        public static final int DEVICETYPE_APHONE = DEVICETYPE_UNKNOWN + 6;

        public static final int DEVICETYPE_ERROR = DEVICETYPE_UNKNOWN + 7; /* For errors */
		public static final int DEVICETYPE_CONVERSATIONS = DEVICETYPE_UNKNOWN + 8;
		public static final int DEVICETYPE_LINUX = DEVICETYPE_UNKNOWN + 9;
    }

    public final class Call {
        public static final int CALL_CREATED = 0x6100;
        public static final int CALL_STATUS = 0x7100;
        public static final int VIDEO_PROFILE = 0x9210;
        public static final int VIDEO_START = 0x9230;
        public static final int VIDEO_STOP = 0x9240;
        public static final int SHARE_START = 0x9303;
        public static final int SHARE_STOP = 0x9304;

        public static final int CONFERENCE_FLOORLIST = 0x7200;

        public static final int CONFERENCE_PARTICIPANTLIST = 0x7201;

        public static final int CONFERENCE_PARTICIPANTCHANGE = 0x7202;

		public static final int SIP_ID = 0x7300;

        public final class VideoDirection {
            public static final int SEND = 0x9201;
            public static final int RECV = 0x9202;
            public static final int BOTH = 0x9203;
        }


        public final class VideoProfile {
            public static final int QVGA = 0xA101;
            public static final int CIF  = 0xA102;
            public static final int VGA  = 0xA103;
        }
        /**
         * Types count down from PHONE: HOST is 0xFFFE and ATTENDEE 0xFFFD.
         */
        public final class CallType {
            public static final int PHONE = 0xFFFF;
            public static final int HOST = PHONE - 1;
            public static final int ATTENDEE = PHONE - 2;
        }

        /**
         * Statuses are offsets from Call.CALL_STATUS (0x7100): INCOMING is 0x7110, ACTIVE_WEBRTC
         * 0x7131 and RECORD_STOPPED 0x71B0, all inside the 0x71xx range.
         */
        public final class CallStatus {
            public static final int INCOMING = CALL_STATUS + 0x10;
            public static final int RINGING = CALL_STATUS + 0x20;
            public static final int ACTIVE = CALL_STATUS + 0x30;

            public static final int ACTIVE_WEBRTC = CALL_STATUS + 0x31;

            public static final int ENDED = CALL_STATUS + 0x40;

            public static final int PROCEEDING = CALL_STATUS + 0x50;
            public static final int PAUSED = CALL_STATUS + 0x60;

            public static final int RECORD_STARTED = CALL_STATUS + 0xA0;
            public static final int RECORD_STOPPED = CALL_STATUS + 0xB0;
        }
    }

}
