/*
 * Inflates the app's action_items menu into a fresh PopupMenu and asks two executors what to
 * offer. MenuItemCollector turns a single row's choice into an ordered list of MenuItemBean
 * actions. SelectionMenuExecutor instead toggles the visibility of items on the menu itself for a
 * RecyclerView selection. Each test compares the resulting ids, in order, with an exact list, so
 * an added, dropped or reordered item fails it.
 */
package com.meizu.media.music.util.menuchoice.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.UserManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.util.menuchoice.multichoice.RecyclerViewChoice;
import com.meizu.media.music.util.menuchoice.multichoice.SingleItemChoice;
import com.meizu.media.music.widget.item.menu.MenuItemBean;
import com.ruiwei.media.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ruiwei.host.HostRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import flyme.support.v7.widget.MzRecyclerView;

/** Which items of action_items a row's overflow menu and the multi-select bar offer. */
@RunWith(HostRunner.class)
public class MenuVisibilityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Menu actionItems() {
        // A PopupMenu supplies a real Menu without any activity; show is never called, so the
        // anchor view only satisfies the constructor.
        Menu menu = new PopupMenu(context, new View(context)).getMenu();
        new MenuInflater(context).inflate(R.menu.action_items, menu);
        return menu;
    }

    private List<Integer> overflow(SingleItemChoice choice) {
        MenuItemCollector collector = new MenuItemCollector(context, choice);
        // updateMenu must return true on a freshly inflated menu; after that, the collector's
        // beans are read rather than the menu's visibility flags.
        assertTrue(collector.updateMenu(actionItems()));
        List<Integer> ids = new ArrayList<>();
        for (MenuItemBean bean : collector.getMenuItems()) {
            ids.add(bean.getItemAction());
        }
        return ids;
    }

    private static List<Integer> visible(Menu menu) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                ids.add(menu.getItem(i).getItemId());
            }
        }
        return ids;
    }

    @Test
    public void localSongRow() {
        // The choice value -5 is also used by the ringtone and multi-select tests, so those tests
        // look at the same kind of row from other sides.
        assertEquals(List.of(R.id.action_play_selected, R.id.action_add_to_playlist, R.id.action_delete_file,
                R.id.action_song_info, R.id.action_set_ringtone, R.id.action_multi_choice), overflow(new SingleItemChoice(-5)));
    }

    @Test
    public void ringtoneOnlyForTheSystemUser() {
        // With the shadow reporting a non-system user, only the absence of set-ringtone is
        // asserted; the rest of the list is not checked here.
        shadowOf((UserManager) context.getSystemService(Context.USER_SERVICE)).setIsSystemUser(false);
        assertFalse(overflow(new SingleItemChoice(-5)).contains(R.id.action_set_ringtone));
    }

    @Test
    public void songWhoseFileIsGoneCannotBePlayedOrShared() {
        SingleItemChoice present = new SingleItemChoice(-6);
        assertEquals(List.of(R.id.action_play_selected, R.id.action_add_to_playlist, R.id.action_share,
                R.id.action_multi_choice), overflow(present));

        // A song with type 0 and status 4, set on the choice, leaves only add-to-playlist and
        // multi-choice; the same choice value with no item also offers play and share.
        MusicContent.Song gone = new MusicContent.Song();
        gone.setType(0);
        gone.setStatus(4);
        SingleItemChoice missing = new SingleItemChoice(-6);
        missing.setItem(gone);
        assertEquals(List.of(R.id.action_add_to_playlist, R.id.action_multi_choice), overflow(missing));
    }

    @Test
    public void folderRowOffersHiding() {
        assertEquals(List.of(R.id.action_play_selected, R.id.action_filter_folder), overflow(new SingleItemChoice(-19)));
    }

    @Test
    public void multiSelectLeavesOutSingleSongItems() {
        SelectionMenuExecutor<MzRecyclerView> executor = new SelectionMenuExecutor<>(context,
                new RecyclerViewChoice(-5, new MzRecyclerView(context)));
        Menu menu = actionItems();
        assertTrue(executor.updateMenu(menu));
        // The selection bar shows play, add and delete; single-row items such as song info,
        // ringtone, share and multi-choice stay hidden.
        assertEquals(List.of(R.id.action_play_selected, R.id.action_add_to_playlist, R.id.action_delete_file), visible(menu));
        // Unchanged flags leave the menu alone.
        menu.findItem(R.id.action_share).setVisible(true);
        // A second update for the same selection returns false and leaves the manually shown share
        // item visible.
        assertFalse(executor.updateMenu(menu));
        assertTrue(menu.findItem(R.id.action_share).isVisible());
    }
}
