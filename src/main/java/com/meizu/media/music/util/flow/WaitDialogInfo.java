package com.meizu.media.music.util.flow;

/**
 * What WaitDialog shows: a title and the texts of its positive, negative and (optional) neutral
 * buttons.
 */
public class WaitDialogInfo {
    private final String title;
    private final String positiveText;
    private final String negativeText;
    private final String neutralText;

    public WaitDialogInfo(String title, String positiveText, String negativeText, String neutralText) {
        this.title = title;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.neutralText = neutralText;
    }

    public String getTitle() {
        return title;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public String getNeutralText() {
        return neutralText;
    }
}
