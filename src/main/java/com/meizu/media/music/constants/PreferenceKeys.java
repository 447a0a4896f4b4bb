/*
 * The version code prefixes the key, e.g. "12000018push_switch_status", so each app version keeps
 * its own switch value.
 */
package com.meizu.media.music.constants;

public class PreferenceKeys {

    //新消息推送开关状态
    public static final String PUSH_SWITCH_OFF = AppContextHolder.VERSION_CODE + "push_switch_status";
}
