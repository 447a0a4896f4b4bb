package com.meizu.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.meizu.update.util.Logger;
import com.meizu.update.util.PluginConfigItem;
import com.meizu.update.util.PluginUpdateConfig;
import com.meizu.update.util.PluginUpdateInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the maker's update SDK class com.meizu.update.ServerManager, the client of the
 * update server. That server can't be had; its local replacement is an update description named
 * by the Java system property {@code update.description}: a UTF-8 properties file with
 * {@code versionCode}, {@code versionName}, {@code notes} and optionally {@code package} (the
 * package it offers, by default the checking app's own). An update is reported only when
 * versionCode is higher than the version code the PackageManager has installed for that package.
 * No property or no file means no update; an unreadable file or a versionCode that is not a
 * number is a failed request (null).
 */
public class ServerManager {
    public static final String DESCRIPTION_PROPERTY = "update.description";

    /** The app's own check, used by UpdateCheckWorker. */
    public static UpdateInfo checkUpdate(Context context) {
        try {
            return compare(context, readDescription(), context.getPackageName(), new UpdateInfo());
        } catch (IOException | NumberFormatException e) {
            Logger.warn("update description unreadable: " + e);
            return null;
        }
    }

    public static List<PluginUpdateInfo> checkUpdateForPlugin(Context context, PluginUpdateConfig config) {
        try {
            Properties description = readDescription();
            List<PluginUpdateInfo> results = new ArrayList<PluginUpdateInfo>();
            for (PluginConfigItem item : config.getPluginItems()) {
                PluginUpdateInfo info = new PluginUpdateInfo();
                info.mPluginName = item.getPackageName();
                results.add(compare(context, description, item.getPackageName(), info));
            }
            return results;
        } catch (IOException | NumberFormatException e) {
            Logger.warn("update description unreadable: " + e);
            return null;
        }
    }

    private static <T extends UpdateInfo> T compare(Context context, Properties description,
            String packageName, T info) {
        if (description == null
                || !packageName.equals(description.getProperty("package", context.getPackageName()).trim())) {
            return info;
        }
        long offered = Long.parseLong(description.getProperty("versionCode", "").trim());
        long installed;
        try {
            installed = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Only an installed package can be updated.
            return info;
        }
        if (offered > installed) {
            info.mExistsUpdate = true;
            info.mVersionName = description.getProperty("versionName");
            info.mVersionDesc = description.getProperty("notes");
        }
        return info;
    }

    private static Properties readDescription() throws IOException {
        String path = System.getProperty(DESCRIPTION_PROPERTY);
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        Properties description = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            description.load(reader);
        }
        return description;
    }
}
