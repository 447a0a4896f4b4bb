package com.meizu.media.music.util.menuchoice.choice;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.media.music.util.menuchoice.executor.AbsMenuExecutor;
import com.meizu.media.music.util.menuchoice.multichoice.BaseChoice;
import com.meizu.media.music.util.menuchoice.multichoice.ItemFilter;
import com.ruiwei.media.music.R;

import flyme.support.v7.widget.MultiChoiceView;
import flyme.support.v7.widget.TwoStateTextView;

/**
 * The action mode of a list in multi-choice: its bar shows how many rows are checked (with "select
 * all"), or, with a custom title, a cancel button, a title and a finish button; its menu is the
 * executor's menu, shown by the choice's flag bits and enabled while checked rows can take it.
 * A picked item runs on every checked row. Subclasses tie it to one kind of list (T).
 *
 * The selected count counts checked rows; the enabled count counts those whose song can be acted
 * on (status 1), while the status check is on.
 */
public abstract class AbsMultiChoice<T> {
    private final Activity activity;
    private final AbsMenuExecutor executor;
    /** Whether the menu's items show as buttons on the bar rather than in its overflow. */
    private final boolean actionView;
    /** Whether a drag on from the long press that starts the choice checks the rows passed. */
    private final boolean linkAbleFull;
    private final BaseChoice<? extends T> choice;
    private ActionMode actionMode;
    private Menu menu;
    private MultiChoiceView multiChoiceView;
    private TwoStateTextView twoStateTextView;
    private boolean customTitle;
    private boolean statusCheckEnabled = true;
    private int enabledCount;
    private int selectedCount;

    /**
     * filter is not used here: which rows can be checked is the choice's own affair.
     */
    public AbsMultiChoice(Activity activity, AbsMenuExecutor executor, boolean actionView, boolean linkAbleFull,
                          ItemFilter filter, BaseChoice<? extends T> choice) {
        this.activity = activity;
        this.executor = executor;
        this.actionView = actionView;
        this.linkAbleFull = linkAbleFull;
        this.choice = choice;
    }

    /** Ends the multi-choice of the list. */
    public abstract void exitMultiChoice();

    /** Counts the row at position in or out and updates the menu for checkedCount rows. */
    public abstract void updateEnabled(Menu menu, int checkedCount, int position, boolean isChecked);

    public abstract void setDragEnabled(boolean enable);

    /** Fills a new action mode: the executor's menu and the bar. */
    protected void initActionMode(ActionMode mode, Menu menu) {
        this.actionMode = mode;
        this.menu = menu;
        reset();
        mode.getMenuInflater().inflate(executor.getMenuResId(), menu);
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setShowAsAction(actionView ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER);
        }
        setDragEnabled(linkAbleFull);
        mode.setCustomView(customTitle ? createCustomTitle(mode) : createMultiChoiceView());
    }

    private View createMultiChoiceView() {
        multiChoiceView = new MultiChoiceView(activity);
        multiChoiceView.setTitle(activity.getString(R.string.select));
        twoStateTextView = new TwoStateTextView(activity);
        multiChoiceView.addView(twoStateTextView, 0);
        return multiChoiceView;
    }

    private View createCustomTitle(final ActionMode mode) {
        final TextView cancel = new TextView(activity);
        final TextView title = new TextView(activity);
        LinearLayout bar = new LinearLayout(activity) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // Cancel and the title take the bar's text colour, as its back arrow does; finish keeps its own.
                TypedArray colors = ((View) getParent()).getContext().obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
                cancel.setTextColor(colors.getColorStateList(0));
                title.setTextColor(colors.getColorStateList(0));
                colors.recycle();
            }
        };
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPaddingRelative(0, 0, activity.getResources().getDimensionPixelSize(R.dimen.fragment_list_padding), 0);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked(mode);
            }
        });
        title.setGravity(Gravity.CENTER);
        TextView finish = new TextView(activity);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinishClicked();
            }
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(finish);
        onTitleViewCreated(title);
        onFinishViewCreated(finish);
        return bar;
    }

    /** A check change from the list: counts, menu and title follow it. */
    protected void onItemCheckedChanged(ActionMode mode, int position, boolean checked) {
        int checkedCount = choice.getCheckedItemCount();
        updateEnabled(menu, checkedCount, position, checked);
        if (twoStateTextView != null) {
            twoStateTextView.setSelectedCount(checkedCount);
        }
        if (multiChoiceView != null) {
            multiChoiceView.setTitle(checkedCount > 0
                    ? activity.getString(com.meizu.media.common.R.string.mz_action_bar_multi_choice_title, checkedCount)
                    : activity.getString(R.string.select));
        }
    }

    /**
     * Items act only with a row checked, and, while the status check is on, with at least one of
     * them playable. Share takes a single song.
     */
    protected void updateMenuState(Menu menu, int checkedCount, int enabledCount, int selectedCount, boolean statusCheckEnabled) {
        if (menu == null) {
            return;
        }
        boolean enabled = checkedCount > 0 && (!statusCheckEnabled || enabledCount > 0);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setEnabled(item.getItemId() == R.id.action_share ? enabled && checkedCount == 1 : enabled);
        }
    }

    /** Runs the picked item on all checked rows (position -1). */
    protected boolean onMenuItemClicked(MenuItem item) {
        return executor.onMenuItemSelected(item.getItemId(), -1, 0);
    }

    protected void onActionModeDestroyed() {
        actionMode = null;
        menu = null;
        multiChoiceView = null;
        twoStateTextView = null;
        reset();
    }

    /** Applies the choice's flag bits to the menu. */
    protected boolean prepareMenu(Menu menu) {
        return executor.updateMenu(menu);
    }

    /** Starts the counts over, for a new action mode or new data under it. */
    public void reset() {
        enabledCount = 0;
        selectedCount = 0;
        statusCheckEnabled = true;
        executor.setProgress(-1);
    }

    /** Replaces the bar's count and select-all with cancel, title and finish views. */
    public void setCustomTitle(boolean customTitle) {
        this.customTitle = customTitle;
    }

    public void onCancelClicked(ActionMode mode) {
        exitMultiChoice();
    }

    public void onFinishClicked() {
        exitMultiChoice();
    }

    public void onTitleViewCreated(TextView view) {
    }

    public void onFinishViewCreated(TextView view) {
        view.setText(android.R.string.ok);
    }

    public final BaseChoice<? extends T> getChoice() {
        return choice;
    }

    public final Activity getActivity() {
        return activity;
    }

    public final ActionMode getActionMode() {
        return actionMode;
    }

    public final MultiChoiceView getMultiChoiceView() {
        return multiChoiceView;
    }

    public final TwoStateTextView getTwoStateTextView() {
        return twoStateTextView;
    }

    public final int getEnabledCount() {
        return enabledCount;
    }

    public final void setEnabledCount(int count) {
        enabledCount = count;
    }

    public final int getSelectedCount() {
        return selectedCount;
    }

    public final void setSelectedCount(int count) {
        selectedCount = count;
    }

    public final boolean isStatusCheckEnabled() {
        return statusCheckEnabled;
    }

    public final void setStatusCheckEnabled(boolean enabled) {
        statusCheckEnabled = enabled;
    }
}
