/*
 * Exercises the annotation-driven table mapping. Task declares its columns by annotation, and its
 * SCHEMA creates the table, writes a row, reads it back into a new object and deletes it, all in
 * an in-memory database. A separate test uses CustomFolder to show that a folder path added twice
 * is stored once and can be removed.
 */
package com.meizu.media.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EntrySchemaTest {

    @Entry.Table("task")
    public static class Task extends Entry {
        /**
         * Built once from the annotated fields; this schema creates the table and maps rows to and
         * from Task objects.
         */
        static final EntrySchema SCHEMA = new EntrySchema(Task.class);
        /**
         * url is the only column marked unique.
         */
        @Column(value = "url", unique = true)
        public String url;
        @Column("size")
        public long size;
        @Column("state")
        public int state;
        @Column("done")
        public boolean done;
        @Column("title")
        public String title;
    }

    @Test
    public void customFoldersAreStoredOncePerDirectory() {
        CustomFolder.createInstance(RuntimeEnvironment.getApplication());
        CustomFolder folders = CustomFolder.getInstance();
        folders.addFolder("/sdcard/Music");
        // Adding the same path a second time adds no second entry, which is why the count below is
        // two.
        folders.addFolder("/sdcard/Music");
        folders.addFolder("/sdcard/Download");
        List<CustomFolder.FolderEntry> all = folders.getAllFolders();
        assertEquals(2, all.size());
        assertTrue(folders.isFolderAdded("/sdcard/Download"));
        folders.removeFolder("/sdcard/Download");
        assertFalse(folders.isFolderAdded("/sdcard/Download"));
    }

    @Test
    public void rowsComeBackFieldForField() {
        // A null path gives an in-memory database that exists only for this test.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        Task.SCHEMA.createTables(db);
        Task task = new Task();
        task.url = "http://example.invalid/a.mp3";
        // Five billion is above the int range, so this shows the long column is not truncated.
        task.size = 5_000_000_000L;
        task.state = 3;
        task.done = true;
        Task.SCHEMA.insertOrReplace(db, task);
        // The insert writes the new row id back into the object.
        assertTrue(task.mId > 0);

        List<Task> read = Task.SCHEMA.queryAllObjects(db, Task.class);
        assertEquals(1, read.size());
        Task back = read.get(0);
        assertEquals(task.mId, back.mId);
        assertEquals(task.url, back.url);
        assertEquals(5_000_000_000L, back.size);
        assertEquals(3, back.state);
        assertTrue(back.done);
        // title was never set, so it reads back as null.
        assertNull(back.title);

        assertTrue(Task.SCHEMA.deleteWithId(db, task.mId));
        assertTrue(Task.SCHEMA.queryAllObjects(db, Task.class).isEmpty());
    }
}
