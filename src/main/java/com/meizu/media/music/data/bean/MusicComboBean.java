package com.meizu.media.music.data.bean;

/**
 * A membership plan offered to the user, as the server sends it in the user info; the app keeps
 * the plans but reads nothing from them.
 */
public class MusicComboBean {
}
