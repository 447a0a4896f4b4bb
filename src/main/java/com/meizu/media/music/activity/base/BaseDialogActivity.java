package com.meizu.media.music.activity.base;

import flyme.support.v7.app.AppCompatActivity;

/**
 * Base of the activities that only show a dialog over whatever is behind them; the manifest gives
 * them a transparent theme without an action bar.
 */
public abstract class BaseDialogActivity extends AppCompatActivity {
}
