/*
 * Static entry point to the engine layer. Loading the class loads the native library, and
 * initialize checks permissions, reads launch-URI options and calls Mucl.init while no instance is
 * set. The engine instance lives in a static field that setInstance assigns; instance,
 * getEngineStatus and disconnect read it. A launch URI with a hap parameter supplies a suffix for
 * the host address. That suffix is stored only while no engine exists; otherwise the app schedules
 * its own restart and kills its process.
 */
package com.dordaren.sdk.impl;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.dordaren.sdk.WL;
import com.dordaren.sdk.DordarenEngine;
import com.dordaren.sdk.exception.DordarenPermissionRequiredException;
import com.dordaren.sdk.exception.DordarenRuntimeException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the static access to the MUCL layer.
 *
 */
public final class MuclStatic {

	public static void ensureNativeLoad() {} //calling it triggers the static initializer that loads the native library

	private static final String TAG  = "MUCL-INTERNAL-JAVA";

	protected static final String KEY_HAP = "hap";
	protected static final String KEY_VERBOSE = "verbose";
	protected static final String KEY_LOG_LVL = "log_lvl";

	static {
		try {
			// A link failure is rethrown as the SDK's runtime exception from the static
			// initializer, so loading this class fails.
			System.loadLibrary("DordarenSDK");
            WL.i(TAG, "Loading DordarenSDK native library for process pid=%d", android.os.Process.myPid());
        } catch (UnsatisfiedLinkError e) {
			throw new DordarenRuntimeException("Unable to load native library");
        }
	}

	private static Mucl mucl;
	/**
	 * Starts empty; a launch URI's hap value replaces it, and getHap appends it to HAP.
	 */
	private static String hapSuffix = "";
	private static final String HAP = "http://hap1.sdk-host.example/driver5/";

	/**
	 * Every one of these must be granted, or initialize throws before doing any other work.
	 */
	private static Set<String> requiredPermissions = new HashSet<String>(Arrays.asList(
			android.Manifest.permission.INTERNET,
			android.Manifest.permission.READ_PHONE_STATE,
			android.Manifest.permission.RECORD_AUDIO,
			android.Manifest.permission.CAMERA,
			android.Manifest.permission.MODIFY_AUDIO_SETTINGS
	));

	private MuclStatic() {}

	public static DordarenEngine instance() {
		return mucl;
	}

	public static DordarenEngine.Status getEngineStatus() {
		// Returns UNDEFINED while no instance has been set.
		return mucl == null ? DordarenEngine.Status.UNDEFINED : mucl.getEngineStatus();
	}

	/**
	 *
	 * @param token		The application id.
	 *
	 * @param context	Android context
	 *
	 */
	public static synchronized void initialize(String token, Context context) {
		// Runs first, so a missing permission throws before logging, URI handling or engine
		// creation.
		verifyPermissions(context);

		WL.d(TAG, "initialize(appId=%s)", token);
		checkURI(context);
		// Because the method is synchronized, concurrent calls make this check one at a time. Once
		// an instance exists, later calls only rerun the checks.
		if (mucl == null) {
			Mucl.init(token, context);
		}
	}

	@Deprecated
	public static void disconnect() {
		if (mucl != null) {
			mucl.disconnect();
		}
	}

	protected static synchronized void setInstance(Mucl mucl) {
		MuclStatic.mucl = mucl;
	}

	private static void checkURI(Context context) {
		// Only an Activity has a launching intent whose data URI can carry the options.
		if (!(context instanceof Activity)) return;

		Uri uri = ((Activity) context).getIntent().getData();
		if (uri == null) return;

		String hap = uri.getQueryParameter(KEY_HAP);

		// The log level is applied from the URI even without hap. A missing verbose parameter
		// parses as false.
		WL.setLogLevel(uri.getQueryParameter(KEY_LOG_LVL));
		boolean verbose = Boolean.valueOf(uri.getQueryParameter(KEY_VERBOSE));

		if (hap != null) {
			// With an engine already set, the new host is not applied in place. A launch intent
			// carrying the same URI is scheduled through AlarmManager 100 ms ahead, then the
			// current process is killed.
			if (mucl != null) {
				WL.w(TAG, "need to restart app with: %s", uri.toString());
				// manually restart the app
				Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				mStartActivity.setData(uri);
				PendingIntent mPendingIntent = PendingIntent.getActivity(context, 1111, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				// Stored before initialize reaches Mucl.init further down.
				hapSuffix = hap;
				WL.d(TAG, "HAP is set to: %s", getHap());
				if (verbose) {
					Toast.makeText(context, "HAP: " + getHap(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@SuppressWarnings("javadoc")
	protected static String getHap() {
		return HAP + hapSuffix;
	}

	private static void verifyPermissions(Context context) {
		PackageManager pm = context.getPackageManager();
		boolean failed = false;

		StringBuilder missingPermissions = new StringBuilder();
		String packageName = context.getPackageName();

		// Collects every missing permission, one per line, so the exception names them all at
		// once.
		for (String permission : requiredPermissions) {
			if (pm.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED) {
				failed = true;
				missingPermissions.append("\n").append(permission);
			}
		}

		if (failed) {
			throw new DordarenPermissionRequiredException(
				"The DordarenEngine requires the following permissions in your AndroidManifest.xml file:"
				+ missingPermissions.toString()
			);
		}
	}
}
