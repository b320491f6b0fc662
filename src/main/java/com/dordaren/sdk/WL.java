/*
 * Gates logging through one static threshold, LOG_LVL, which is ERROR by default and decides
 * whether each v, d, i, w or e call reaches android.util.Log. The levels reuse Log's numeric
 * priorities, from VERBOSE lowest to ERROR highest, so a message passes when its level is at least
 * the threshold. Each level has plain, Throwable and format overloads.
 */
package com.dordaren.sdk;

import android.util.Log;

public class WL{
    private static final String TAG = "LOG";
    /**
     * Every log call reads this value, and only the two setLogLevel overloads change it.
     */
    private static int LOG_LVL = Log.ERROR;

    public static final int  VERBOSE = Log.VERBOSE, DEBUG = Log.DEBUG, INFO = Log.INFO, WARN = Log.WARN, ERROR = Log.ERROR;

    /**
     * Only the exact uppercase names match; null or any other string, such as "debug", returns
     * early and neither changes the level nor logs.
     */
    public static void setLogLevel(String strLvl)
    {
        if("VERBOSE".equals(strLvl)){
            LOG_LVL = VERBOSE;
        }else if("DEBUG".equals(strLvl)){
            LOG_LVL = DEBUG;
        }else if("INFO".equals(strLvl)){
            LOG_LVL = INFO;
        }else if("WARN".equals(strLvl)){
            LOG_LVL = WARN;
        }else if("ERROR".equals(strLvl)){
            LOG_LVL = ERROR;
        }else{
            return;
        }
        Log.i(TAG, "Changing log level to "+strLvl+"("+LOG_LVL+")");
    }

    /**
     * Out-of-range values are ignored, but the message is still logged with the unchanged level,
     * so setLogLevel(99) keeps ERROR and logs 6. That Log.i call is not gated by the threshold.
     */
    public static void setLogLevel(int lvl)
    {
        if(lvl >= VERBOSE && lvl <= ERROR)
            LOG_LVL = lvl;
        Log.i(TAG, "Changing log level to "+LOG_LVL);
    }

    /**
     * With the threshold at WARN, isLoggable(Log.INFO) is false and isLoggable(Log.ERROR) is true.
     */
    public static boolean isLoggable(int lvl) {
        return lvl >= LOG_LVL;
    }

    public static void v(String tag, String text){
        if(VERBOSE >= LOG_LVL)
            Log.v(tag, text);
    }
    public static void d(String tag, String text){
        if(DEBUG >= LOG_LVL)
            Log.d(tag, text);
    }
    public static void i(String tag, String msg) {
        if(INFO >= LOG_LVL)
            Log.i(tag, msg);
    }
    public static void w(String tag, String msg) {
        if(WARN >= LOG_LVL)
            Log.w(tag, msg);
    }
    public static void e(String tag, String msg) {
        if(ERROR >= LOG_LVL)
            Log.e(tag, msg);
    }
    public static void v(String tag, String text, Throwable tr){
        if(VERBOSE >= LOG_LVL)
            Log.v(tag, text, tr);
    }
    public static void d(String tag, String text, Throwable tr){
        if(DEBUG >= LOG_LVL)
            Log.d(tag, text, tr);
    }
    public static void i(String tag, String msg, Throwable tr) {
        if(INFO >= LOG_LVL)
            Log.i(tag, msg, tr);
    }
    public static void w(String tag, String msg, Throwable tr) {
        if(WARN >= LOG_LVL)
            Log.w(tag, msg, tr);
    }
    public static void e(String tag, String msg, Throwable tr) {
        if(ERROR >= LOG_LVL)
            Log.e(tag, msg, tr);
    }
    /**
     * String.format runs only after the level check passes, so suppressed messages are never
     * formatted; a malformed format still throws once it passes.
     */
    public static void v(String tag, String format, Object... args){
        if(VERBOSE >= LOG_LVL)
            Log.v(tag, String.format(format, args));
    }
    public static void d(String tag, String format, Object... args){
        if(DEBUG >= LOG_LVL)
            Log.d(tag, String.format(format, args));
    }
    public static void i(String tag, String format, Object... args) {
        if(INFO >= LOG_LVL)
            Log.i(tag, String.format(format, args));
    }
    public static void w(String tag, String format, Object... args) {
        if(WARN >= LOG_LVL)
            Log.w(tag, String.format(format, args));
    }
    public static void e(String tag, String format, Object... args) {
        if(ERROR >= LOG_LVL)
            Log.e(tag, String.format(format, args));
    }
}
