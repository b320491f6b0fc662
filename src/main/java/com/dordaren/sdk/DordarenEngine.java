package com.dordaren.sdk;

import android.content.Context;

/**
 * Obtained through Dordaren.instance(), which returns null before Dordaren.initialize;
 * Dordaren.getVersionFull depends on that null to fall back to the SDK version string.
 */
public interface DordarenEngine {
    /**
     * Dordaren.getEngineStatus returns one of these values; new constants shift ordinals, so persist
     * or compare by name rather than ordinal.
     */
    enum Status {UNDEFINED, INITIALIZING, CONNECTED, AUTHENTICATING, AUTHENTICATED, NETWORK_LOST, DISCONNECTING }

    /**
     * @brief User Type
     * A user can be of two types: EXTERNAL or INTERNAL.<br>
     * It is passed when you authenticate.
     */
    enum UserType { EXTERNAL, INTERNAL }

    /**
     * @brief Start authenticating process with a <i><b>userid</i></b> and
     * the user type describing the user.<br>
     * Check UserType for more information about it.
     *
     * @param context      Android App Context
     * @param userId       The user DordarenID of the logged user
     * @param userType     The type of the user
     *
     * @return void
     *
     * @retval <b>void</b>
     */
    void authenticate(Context context, String userId, UserType userType);

    /**
     * @deprecated Authenticate using a user ID.<br>
     * <br>
     * @param userId       The user DordarenID of the logged user
     * @param userType     The type of the user
     * @param deviceType   The type of the device
     *
     * @return void
     *
     * @retval <b>void</b>
     */
    @Deprecated
    void authenticate(String userId, UserType userType, int deviceType);

    /**
     * @brief Disconnects from current Dordaren Account if previously connected.
     *
     * @return void
     *
     * @retval <b>void</b>
     */
    void disconnect();

    /**
     * @brief Override video encoding parameters
     *
     * @param maxFps            maximum frame rate
     * @param maxBitrate        maximum video bitrate
     * @param resolutionDivider divider of the video resolution
     *
     * @return void
     *
     * @retval void
     */
    void overrideEncodingParameters(int maxFps, int maxBitrate, int resolutionDivider);

    /**
     * @brief Override video encoding parameters (advanced)
     *
     * @param encoderComplexity encoder complexity
     * @param encoderBitrate    encoder bitrate
     * @param encoderAllocation encoder allocation
     *
     * @return void
     *
     * @retval void
     */
    void overrideEncodingParametersAdvanced(int encoderComplexity, int encoderBitrate, int encoderAllocation);

    /**
     * @brief Get presence state without opening a call.
     *
     * @retval <b>void</b>
     */
    void getStatus(String contactId);

    /**
     * @brief Create a call to the given contact ID.
     *
     * @retval <b>void</b>
     */
    void createCall(String id);

    /**
     * @brief Create a call
     *
     * @param id			    Valid contact ID.
     * @param startingOptions	Starting options.
     *
     * Create a call from a call starting info object and a valid string contact id destination.
     * @see DordarenCall.StartingOptions
     *
     * @retval <b>void</b>
     */
    void createCall(String id, DordarenCall.StartingOptions startingOptions);

    /**
     * @brief Obtain a <i><b>DordarenCall</i></b>.
     *
     * Obtain a valid <i><b>DordarenCall</i></b> object using the valid a <i><b>DordarenCall</i></b> ID.
     *
     * @param cid       <i><b>DordarenCall</i></b> ID, positive number only.
     *
     * @return <i><b>DordarenCall</i></b> instance.
     *
     * @retval <i><b>DordarenCall</i></b> instance.
     */
    DordarenCall getCall(int cid);

    /**
     * @return <i><b>DordarenCall</i></b> that is currently ONGOING, null if no ongoing <i><b>DordarenCall</i></b>.
     */
    DordarenCall getCurrentCall();

    /**
     * @return true if the client is authenticated
     */
    @Deprecated
    boolean isAuthenticated();

    /**
     * @return true if a call can be created
     */
    @Deprecated
    boolean canCreateCall();

    /**
     * @param msg            	Data to send
     * @param contact        	Contact to send the data to
     *
     * @return <i>(true)</i> message was successfully delivered to the network plugin, <i>(false)</i> otherwise.
     */
    boolean sendDataToContact(byte[] msg, String contact);

    /**
     * @param msg            	Data to reply
     * @param id             	Id of the received message to reply to
     *
     * @return <i>(true)</i> message was successfully delivered to the network plugin, <i>(false)</i> otherwise.
     */
    boolean replyDataToContact(byte[] msg, int id);

    /**
     * @param id id of the already existing meeting point
     */
    void findMeetingPoint(String id);

    /**
     * @param name   Name of the user to be displayed to other user terminals
     */
    void setDisplayName(String name);

    /**
     * @return the name displayed to other user terminals
     */
    String getDisplayName();

    /**
     * Notify the application is going to background
     */
    void goToBackground();

    /**
     * Notify the application is now in foreground
     */
    void goToForeground();

    /**
     * Query counterpart to goToBackground and goToForeground above.
     */
    boolean isInBackground();

    /**
     * @return String field, full dordarenLib version
     */
    String getVersionFull(Context context);
}
