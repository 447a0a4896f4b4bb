package com.meizu.flyme.launchermenu;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the launcher shortcut menu. Its title and subtitle are JSON objects as the
 * launcher's provider stores them: the key "titleId" (or "subTitleId") holds a string resource id
 * or the text itself, and each non-null format argument follows under its index ("0", "1", ...),
 * the order ForceTouchMenuControl.extractArgs reads them back in.
 */
public class LauncherMenuItem {
    private JSONObject mainVarData;
    private JSONObject subVarData;
    private int priority;
    private String type;
    private String iconFont;
    private String tag;
    private Drawable customIcon;
    private Intent intent;

    public JSONObject getMainVarData() {
        return mainVarData;
    }

    public void setMainVarData(int titleId, String[] args) {
        mainVarData = varData("titleId", titleId, args);
    }

    public void setMainVarData(String title, String[] args) {
        mainVarData = varData("titleId", title, args);
    }

    public JSONObject getSubVarData() {
        return subVarData;
    }

    public void setSubVarData(int subTitleId, String[] args) {
        subVarData = varData("subTitleId", subTitleId, args);
    }

    public void setSubVarData(String subTitle, String[] args) {
        subVarData = varData("subTitleId", subTitle, args);
    }

    private static JSONObject varData(String idKey, Object id, String[] args) {
        JSONObject data = new JSONObject();
        try {
            data.put(idKey, id);
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    if (args[i] != null) {
                        data.put(String.valueOf(i), args[i]);
                    }
                }
            }
        } catch (JSONException e) {
            // put throws only for a null key or a non-finite number, neither of which occurs here
        }
        return data;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIconFont() {
        return iconFont;
    }

    public void setIconFont(String iconFont) {
        this.iconFont = iconFont;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Drawable getCustomIcon() {
        return customIcon;
    }

    public void setCustomIcon(Drawable customIcon) {
        this.customIcon = customIcon;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
