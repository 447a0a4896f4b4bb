/*
 * Carries the settings for one menu action. These are the dialog texts, icon and cancel flag, the
 * menu resource, extras, and the callback that ConfirmDialogListener notifies. Every field is
 * optional, and a getter returns null or false for an unset field. The exception is the menu
 * resource, which starts at 1.
 */
package com.meizu.media.music.util.menuchoice.executor;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

public final class ChoiceParams {
    private boolean cancelable;
    /**
     * Has only a getter, so here it keeps its default of null.
     */
    private String title;
    private String subtitle;
    /**
     * Has only a getter, so here it keeps its default of false.
     */
    private boolean dismissible;
    private String message;
    /**
     * May stay null, and every reader in ConfirmDialogListener checks for null before calling it.
     */
    private ChoiceCallback callback;
    private Bundle extras;
    private Drawable icon;
    private int menuResId;

    public ChoiceParams() {
        super();
        // Stays 1 unless setMenuResId replaces it.
        this.menuResId = 1;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final boolean isDismissible() {
        return this.dismissible;
    }

    public final void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public final boolean isCancelable() {
        return this.cancelable;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final String getMessage() {
        return this.message;
    }

    public final void setMenuResId(int menuResId) {
        this.menuResId = menuResId;
    }

    public final int getMenuResId() {
        return this.menuResId;
    }

    public final void setCallback(ChoiceCallback callback) {
        this.callback = callback;
    }

    public final ChoiceCallback getCallback() {
        return this.callback;
    }

    public final void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public final Bundle getExtras() {
        return this.extras;
    }

    public final void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public final Drawable getIcon() {
        return this.icon;
    }
}
