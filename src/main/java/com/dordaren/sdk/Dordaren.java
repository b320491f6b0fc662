package com.dordaren.sdk;

import android.content.Context;

import com.dordaren.sdk.event.DordarenEventBus;
import com.dordaren.sdk.exception.DordarenIllegalArgumentException;
import com.dordaren.sdk.impl.MuclStatic;

/**
 * @brief Main starting point
 */
@SuppressWarnings("unused")
public final class Dordaren {
    /**
     * @cond
     * @brief Dordaren Library version
     */
    public static final int VERSION_MAJOR = 5,
                            VERSION_MINOR = 2,
                            VERSION_REVISION = 544;
	/** @endcond*/

    // Private stuff
    private Dordaren() {

    }
    /**
     * Created once at class load, so eventBus() returns this same instance before and after
     * initialize().
     */
    private static final DordarenEventBus EVENT_BUS = new DordarenEventBus();

	/**
     * @brief Initialize the Dordaren SDK
     *
     * This method is used for initializing the Dordaren SDK.
     * Calling this method is mandatory before interacting with the Dordaren SDK.
     *
     * @param appId Your Dordaren App ID
     * @param context Android App Context
     *
     * @return void
     *
     * @throws DordarenIllegalArgumentException If appId is null
     * @throws DordarenIllegalArgumentException If context is null
     *
     * @retval void
     */
	public static void initialize(String appId, Context context) {
		// Both arguments are checked before MuclStatic.initialize is reached; with both null, the
		// appId message is the one thrown.
		if (appId == null) {
			throw new DordarenIllegalArgumentException("appId must not be null");
		}
		if (context == null) {
			throw new DordarenIllegalArgumentException("context must not be null");
		}
		MuclStatic.initialize(appId, context);
	}

    /**
     * @brief Obtain the <b>DordarenEngine</b> instance.
     *
     * This method is used once the <b>DordarenEngine</b> has been initialized.
     * @return <b><i>DordarenEngine</i></b>currently loaded, or null to denote that the instance was not yet intialized.
     */
	public static DordarenEngine instance() {
		// Callers must handle null until initialize has run.
		return MuclStatic.instance();
	}

    /**
     * @brief Obtain the <b>DordarenEventBus</b> instance.
     *
     * @return <b><i>DordarenEventBus</i></b>never returns null.
     */
	public static DordarenEventBus eventBus() {
		return EVENT_BUS;
	}

    /**
     * @brief Setup log level.
     *
     * The <i><b>lvl</i></b> parameter can be one of the WL.<b>VERBOSE DEBUG INFO WARN ERROR</b> static constants.<br>
     * Ordered by less important first, all levels greater than or equal to the parameter passed will be displayed.<br>
     * WL.<b>ERROR</b> is set by default.
     *
     * @param lvl 		Either VERBOSE DEBUG INFO WARN ERROR constants
     *
     * @return <b>void</b>
     *
     * @retval <b>void</b>
     */
    public static void setLogLevel(int lvl)
    {
        // Values outside WL.VERBOSE..WL.ERROR are ignored and the current level is kept, though a
        // log line is still written.
        WL.setLogLevel(lvl);
    }

    /**
     * @deprecated Disconnects from Dordaren server.
     */
    @Deprecated
    public static void disconnect() {
        MuclStatic.disconnect();
    }

    /**
	 * @brief Obtain the current instance status.
	 *
	 * @return the <b><i>Status</i></b> enum available inside the DordarenEngine interface
	 */
	public static DordarenEngine.Status getEngineStatus() {
        return MuclStatic.getEngineStatus();
    }

    /**
     * @cond
     *
     * Make sure native library is loaded.
     *
     */
    public static void ensureNativeLoad() {
        MuclStatic.ensureNativeLoad();
    }
    /**
     * @endcond
     */

    /**
     * @brief Return the SDK version "MAJOR.MINOR.REVISION".
     *
     * @return '.' separated <i><b>String</b></i> {major,minor,revision}.
     */
    public static String getVersionSDK()
    {
        // With the constants above this yields "5.2.544".
        return VERSION_MAJOR+"."+VERSION_MINOR+"."+VERSION_REVISION;
    }

    /**
     * @brief Return full build version.
     *
     * @return the engine's full version, or the SDK version if the engine is not initialized.
     */
    public static String getVersionFull(Context context)
    {
        // A null context throws even when no engine exists and the context would go unused.
        if (context == null) {
            throw new DordarenIllegalArgumentException("context must not be null");
        }
        DordarenEngine engine = MuclStatic.instance();
        // Without an engine the result is the same as getVersionSDK().
        return engine == null ? getVersionSDK() : engine.getVersionFull(context);
    }
}
