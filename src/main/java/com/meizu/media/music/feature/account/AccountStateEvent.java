package com.meizu.media.music.feature.account;

/**
 * Posted when the signed-in account changes; subscribers reload what depends on it.
 */
public class AccountStateEvent {
}
