/*
 * Receives a menu action's lifecycle: start and finish per mode, each item's check outcome,
 * clearing, and the executed result with its item key and extras.
 */
package com.meizu.media.music.util.menuchoice.executor;

import android.os.Bundle;

public interface ChoiceCallback {
    void onItemChecked(int position, boolean checked);

    void onCleared();

    void onExecuted(AbsMenuExecutor executor, int result, int mode, long itemKey, Bundle extras);

    void onStart(int mode);

    void onFinish(int mode);
}
