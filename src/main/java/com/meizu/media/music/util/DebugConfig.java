/*
 * Holds process-wide static switches for debug mode, preview mode and GSLB, and flips them on
 * request with a toast. restoreSettings reads the saved debug and preview flags from
 * SharedPrefManager store 3 and reapplies debug logging. Debug mode is saved each time it is
 * applied and preview mode when toggled. The GSLB switch lives only in memory, so it is enabled
 * again on each process start.
 */
package com.meizu.media.music.util;

import android.os.Looper;
import android.util.Log;
import android.util.Printer;

import com.meizu.media.common.utils.Utils;

/**
 * 调试和功能开关
 */
public class DebugConfig {

    public static boolean debugMode = false;
    public static boolean previewMode = false;
    public static boolean gslbEnabled = true;

    /**
     * 恢复用户设置的开关状态
     */
    public static void restoreSettings() {
        loadDebugMode();
        loadPreviewMode();
    }

    /**
     * 打开/关闭调试模式
     */
    public static void toggleDebugMode() {
        DebugConfig.debugMode = !DebugConfig.debugMode;
        // applyDebugMode both saves the new flag and reconfigures logging, so no separate save is
        // needed here.
        applyDebugMode(DebugConfig.debugMode);
        ToastHelper.showToastText(DebugConfig.debugMode ? "DEBUG模式已打开" : "DEBUG模式已关闭");
    }

    /**
     * 打开/关闭预览模式
     */
    public static void togglePreviewMode() {
        DebugConfig.previewMode = !DebugConfig.previewMode;
        savePreviewMode(DebugConfig.previewMode);
        ToastHelper.showToastText(DebugConfig.previewMode ? "预览模式已打开" : "预览模式已关闭");
    }

    /**
     * 打开/关闭GSLB
     */
    public static void toggleGslb() {
        DebugConfig.gslbEnabled = !DebugConfig.gslbEnabled;
        ToastHelper.showToastText(DebugConfig.gslbEnabled ? "gslb enabled" : "gslb disabled");
    }

    private static void loadDebugMode() {
        DebugConfig.debugMode = SharedPrefManager.getBoolean(3, "music_debug_mode", false);
        applyDebugMode(DebugConfig.debugMode);
    }

    private static void loadPreviewMode() {
        DebugConfig.previewMode = SharedPrefManager.getBoolean(3, "music_preview_mode", false);
    }

    private static void savePreviewMode(final boolean on) {
        SharedPrefManager.setBoolean(3, "music_preview_mode", on);
    }

    /**
     * The log file location and SHOW_LOG are set in both branches, so logging stays on even with
     * debug off. Only saving logs to file and slow-message tracing on the main looper depend on
     * the flag.
     */
    private static void applyDebugMode(final boolean debug) {
        SharedPrefManager.setBoolean(3, "music_debug_mode", debug);
        //日志输出
        Utils.setLogFileLocation(Utils.getExternalStorageDirectory() + "/Android/data/com.meizu.media.music/");
        Utils.SHOW_LOG = true;
        if (debug) {
            Utils.SAVE_LOG_TO_FILE = true;

            // The main Looper prints a ">>>" line before dispatching each message and another line
            // after it. This printer times the gap and logs an error when it exceeds 500 ms. For
            // example, dispatch at 1000 and finish at 1700 logs "700!!!!! Too slow:" followed by
            // the dispatch line.
            Looper.getMainLooper().setMessageLogging(new Printer() {
                long lastDispatchTime = -1;
                String lastMessage = null;
                @Override
                public void println(String s) {
                    if (s.startsWith(">>>")) {
                        lastDispatchTime = System.currentTimeMillis();
                        lastMessage = s;
                    } else {
                        long now = System.currentTimeMillis();
                        if (now - lastDispatchTime > 500) {
                            Log.e("MusicDeal", (now - lastDispatchTime) + "!!!!! Too slow:" + lastMessage);
                        }
                    }
                }
            });
        } else {
            Utils.SAVE_LOG_TO_FILE = false;
            // Passing null removes the timing printer installed in the debug branch.
            Looper.getMainLooper().setMessageLogging(null);
        }
    }
}
