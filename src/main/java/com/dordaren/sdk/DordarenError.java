package com.dordaren.sdk;

/**
 * <div><b>DordarenError</b> describes an error by its code and description.<br>
 */
public interface DordarenError {

    /**
     * @brief Get integer describing the error
     *
     * @return code error.
     */
    int code();

    /**
     * @brief Get string describing the error
     *
     * @return description of error.
     */
    String description();

    /**
     * DordarenError descriptions.
     */
    final class Desc
    {
        /**
         *  <i>The user connection </i>
         */
        public static final String NETWORK_ERROR = "Could not connect to server",
                                   BAD_APIKEY = "The dordaren App ID is incorrect",
                                   BAD_USERID = "The user ID does not comply with the Dordaren naming rules";
        @Deprecated
        public static final String NOT_CONNECTED = "An authentication was attempted althought the client is not connected";
        @Deprecated
        public static final String ALREADY_AUTHENTICATED = "An authentication was attempted althought the application is already identified";
        /**
         * Each Desc string pairs with the Code constant of the same name, so add or rename both
         * together.
         */
        public static final String NETWORK_LOST = "Disconnected: lost network connection",
                                   CLOSED = "Disconnected",
                                   SIP_NOK = "Something went wrong on the server during authentication. Are you sure of the userID?";
    }

    /**
     * DordarenError codes.
     */
    final class Code
    {
        /**
         * <i>dordaren interface Init</i>
         */
        private static final int _INIT                  = 0x100;
        /**
         * Codes group by range: 0x1xx init, 0x2xx connection, 0x3xx authentication; e.g.
         * BAD_APIKEY = 0x100 + 2 = 0x102.
         */
        public static final int NETWORK_ERROR            = _INIT+1,
                                BAD_APIKEY               = _INIT+2,
                                BAD_USERID               = _INIT+3;
        /**
         * Deprecated codes keep 0x104 and 0x105, so a new init code must start at 0x106 to avoid
         * colliding.
         */
        @Deprecated
        public static final int NOT_CONNECTED            = _INIT+4;
        @Deprecated
        public static final int ALREADY_AUTHENTICATED    = _INIT+5;
        /**
         * <i>The user connection in backend</i>
         */
        private static final int _CONN                  = 0x200;
        /**
         * NETWORK_LOST is 0x201 and CLOSED is 0x202.
         */
        public static final int NETWORK_LOST            = _CONN+1,
                                CLOSED                  = _CONN+2;
        /**
         * <i> Authentication process</i>
         */
        private static final int _AUTH                  = 0x300;
        /**
         * SIP_NOK is 0x301.
         */
        public static final int SIP_NOK                 = _AUTH+1;
    }
}
