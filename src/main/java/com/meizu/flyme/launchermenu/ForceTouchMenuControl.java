/*
 * Keeps a static in-memory list of launcher menu items for the calling app, loaded once from a
 * content provider and changed by manageData under a lock. After each change the provider is
 * rewritten asynchronously: a delete runnable and then an insert runnable are posted on one
 * background HandlerThread shared by every instance. Items become ContentValues with titles as
 * JSON text, icons as PNG bytes and intents as URI strings. loadFromProvider parses those columns
 * back. The constructor loads data before the handler exists, and every later operation posts
 * through that handler.
 */
package com.meizu.flyme.launchermenu;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class ForceTouchMenuControl {
    static final Uri CONTENT_URI = Uri.parse("content://com.meizu.flyme.launcher.forcetouch/forcetouch");
    /**
     * Every runnable is posted with this token, so removeCallbacks cancels only pending posts made
     * here.
     */
    final Object handlerToken = new Object();
    /**
     * Shared with both runnables, so provider writes and in-memory edits never overlap for the
     * same controller.
     */
    final Object lock = new Object();
    private Object initLock = new Object();
    /**
     * Total slots; the launcher's fixed count for this app is subtracted to get menuLimit.
     */
    private int maxItems = 5;
    private int menuLimit = 0;
    /**
     * Static, so every controller instance reads and edits the same list, and it survives new
     * instances.
     */
    static ArrayList<LauncherMenuItem> dataBase = new ArrayList<LauncherMenuItem>();
    /**
     * Overwritten with a fresh copy each time AddDataRunnable runs.
     */
    static ArrayList<LauncherMenuItem> backUpDataBase = new ArrayList<LauncherMenuItem>();
    Context context;
    private final HandlerThread thread;
    private static HandlerThread sharedThread;
    private Handler handler;
    Runnable addRunnable = new AddDataRunnable(this);
    Runnable deleteAllRunnable = new DeleteAllRunnable(this);

    public ForceTouchMenuControl(Context _context) {
        // Runs before the fields below are set, so initDataBase must use its parameter rather than
        // the context field.
        initDataBase(_context);
        context = _context;
        thread = obtainSharedThread();
        handler = new ForceTouchHandler(this, thread.getLooper());
    }

    /**
     * Synchronized and static, so concurrent constructors start at most one thread and all
     * handlers share its looper.
     */
    private static synchronized HandlerThread obtainSharedThread() {
        if (sharedThread == null) {
            sharedThread = new HandlerThread("3Dflyme_touch");
            sharedThread.start();
        }
        return sharedThread;
    }

    /**
     * Any exception returns null, which AddDataRunnable treats as "skip this item".
     */
    final ContentValues toContentValues(Context context, LauncherMenuItem launcherMenuItem) {
        try {
            ContentValues values = new ContentValues();
            values.put("packageName", context.getPackageName());
            // Stores the title JSON as text; loadFromProvider rebuilds it with new JSONObject.
            values.put("title", launcherMenuItem.getMainVarData() == null ? null : launcherMenuItem.getMainVarData().toString());
            values.put("subtitle", launcherMenuItem.getSubVarData() == null ? null : launcherMenuItem.getSubVarData().toString());
            values.put("priority", launcherMenuItem.getPriority());
            values.put("type", launcherMenuItem.getType());
            values.put("iconfonticon", launcherMenuItem.getIconFont());
            values.put("tag", launcherMenuItem.getTag());
            // A custom icon is rendered to a bitmap and then PNG-encoded; with no icon the column
            // is null.
            values.put("drawableicon", launcherMenuItem.getCustomIcon() == null ? null : bitmapToBytes(drawableToBitmap(launcherMenuItem.getCustomIcon())));
            values.put("intent", launcherMenuItem.getIntent() == null ? null : launcherMenuItem.getIntent().toUri(0));
            return values;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Opaque drawables get the 2-byte RGB_565 format; anything with transparency keeps alpha
        // in ARGB_8888.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // A drawable with no intrinsic size reports -1, which makes createBitmap throw;
        // toContentValues catches that.
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Builds items from every provider row whose packageName matches this app; rows of other
     * packages are read and ignored.
     */
    protected ArrayList<LauncherMenuItem> loadFromProvider(Context context) {
        ArrayList<LauncherMenuItem> list = new ArrayList<LauncherMenuItem>();
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, null, null, null, null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (cursor.getString(cursor.getColumnIndex("packageName")).equals(context.getPackageName())) {
                        LauncherMenuItem tmpItem = new LauncherMenuItem();
                        // Title text that is not valid JSON throws to the outer catch, which ends
                        // the scan and returns the items built so far.
                        JSONObject obj = new JSONObject((String) cursor.getString(cursor.getColumnIndex("title")));
                        String[] args = extractArgs(obj);
                        // Errors from here through the subtitle are caught locally, so a bad title
                        // id or subtitle still keeps the row.
                        try {
                            Object titleId = obj.get("titleId");
                            // Integer ids use the int overload and String ids the String overload;
                            // any other type leaves the title unset.
                            if (titleId instanceof Integer) {
                                tmpItem.setMainVarData(((Integer) titleId).intValue(), args);
                            } else if (titleId instanceof String) {
                                tmpItem.setMainVarData((String) titleId, args);
                            }

                            if (cursor.getString(cursor.getColumnIndex("subtitle")) != null) {
                                obj = new JSONObject((String) cursor.getString(cursor.getColumnIndex("subtitle")));
                                args = extractArgs(obj);
                                Object subTitleId = obj.get("subTitleId");
                                if (subTitleId instanceof Integer) {
                                    tmpItem.setSubVarData(((Integer) subTitleId).intValue(), args);
                                } else if (subTitleId instanceof String) {
                                    tmpItem.setSubVarData((String) subTitleId, args);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        tmpItem.setIconFont(cursor.getString(cursor.getColumnIndex("iconfonticon")));
                        tmpItem.setPriority(cursor.getInt(cursor.getColumnIndex("priority")));
                        tmpItem.setType(cursor.getString(cursor.getColumnIndex("type")));
                        tmpItem.setTag(cursor.getString(cursor.getColumnIndex("tag")));
                        if (cursor.getBlob(cursor.getColumnIndex("drawableicon")) != null) {
                            tmpItem.setCustomIcon(bytesToDrawable(cursor.getBlob(cursor.getColumnIndex("drawableicon"))));
                        } else {
                            tmpItem.setCustomIcon(null);
                        }

                        // Intent.parseUri reverses the toUri(0) string written by toContentValues.
                        if (cursor.getString(cursor.getColumnIndex("intent")) != null) {
                            tmpItem.setIntent(Intent.parseUri(cursor.getString(cursor.getColumnIndex("intent")), 0));
                        } else {
                            tmpItem.setIntent(null);
                        }
                        list.add(tmpItem);
                    }

                }
            }
        } catch (Exception e) {
            // Errors in any later column also end the scan early; the cursor is still closed in
            // finally.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Collects the JSON values as string arguments, with one slot per key, so the id key also
     * takes a slot.
     */
    private String[] extractArgs(JSONObject obj) {
        String[] args = new String[obj.length()];
        try {
            int count = 0;
            Iterator<String> iterator = obj.keys();
            String value = null;
            while (iterator.hasNext()) {
                String key = iterator.next();
                // id keys reuse the previous value
                if (!key.equals("titleId") && !key.equals("subTitleId")) {
                    value = obj.getString(key);
                }
                // Example: keys titleId then a:"x" give [null, "x"]; keys a:"x" then titleId give
                // ["x", "x"]. The order follows the JSONObject key iteration.
                args[count] = value;
                count++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return args;
    }

    /**
     * Any decoding exception gives null, which the caller stores as "no custom icon".
     */
    private Drawable bytesToDrawable(byte[] bytes) {
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, (BitmapFactory.Options) null);
            return new BitmapDrawable(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the number of fixed menu entries the launcher keeps for this app, stored under the
     * app's package name in the launcher's "fixCount" preferences.
     */
    protected int readFixCount(Context context) {
        try {
            Context launcherContext = context.createPackageContext("com.meizu.flyme.launcher", 2);
            SharedPreferences sp = launcherContext.getSharedPreferences("fixCount", 1);
            int count = sp.getInt(context.getPackageName(), 0);
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            // A missing launcher package or preference file counts as zero fixed entries.
            return 0;
        }
    }

    private void initDataBase(Context context) {
        synchronized (initLock) {
            // Loads only while the static list is empty, so later instances reuse the list already
            // in memory.
            if (dataBase.isEmpty() || dataBase.size() == 0) {
                dataBase = new ArrayList<LauncherMenuItem>(loadFromProvider(context));
            }
            // Example: 5 slots minus a fixed count of 2 gives menuLimit 3. A fixed count above 5
            // makes it negative, and ADD then adds nothing.
            menuLimit = maxItems - readFixCount(context);
            Log.w("ForceTouchMenuControl", "tmpDataBase initDataBase = " + dataBase);
        }


    }


    /**
     * Applies one operation to the static list under lock and returns that list itself, not a
     * copy, even when the operation throws.
     */
    public ArrayList<LauncherMenuItem> manageData(Context context, ArrayList<LauncherMenuItem> list, String[] tags, MenuOperation operation) {
        synchronized (lock) {
            try {
                Log.w("ForceTouchMenuControl", "dataManage tmpDataBase = " + dataBase);
                switch (operation) {
                    case ADD:
                        boolean needUpdate = false;
                        // Considers at most menuLimit incoming items; with limit 3 and 5 items,
                        // only the first 3 are checked.
                        int size = list.size() > menuLimit ? menuLimit : list.size();
                        // Adding happens only while the stored count is below the limit when the
                        // call starts.
                        if (dataBase.size() < menuLimit) {
                            for (int i = 0; i < size; i++) {
                                // Items lacking an intent, a title, or any icon (font or custom)
                                // are logged and dropped.
                                if (list.get(i).getIntent() == null || list.get(i).getMainVarData() == null || (list.get(i).getIconFont() == null && list.get(i).getCustomIcon() == null)) {
                                    Log.d("ForceTouchMenuControl", "add list.get(i) = " + list.get(i));
                                    Log.d("ForceTouchMenuControl", "the title or intent or icon or tag is null!");
                                } else {
                                    boolean isExist = false;
                                    // An item counts as a duplicate if any stored item shares its
                                    // title id, or has the same intent URI, MIME type and data.
                                    if (dataBase.size() > 0) {
                                        for (LauncherMenuItem item : dataBase) {
                                            if (item.getMainVarData().get("titleId") != Integer.valueOf(-1) && item.getMainVarData().get("titleId") != "" &&
                                                    TextUtils.equals(String.valueOf(item.getMainVarData().get("titleId")), String.valueOf(list.get(i).getMainVarData().get("titleId")))) {
                                                isExist = true;
                                            }
                                            if (TextUtils.equals(String.valueOf(item.getIntent().toUri(0)), String.valueOf(list.get(i).getIntent().toUri(0)))
                                                    && TextUtils.equals(item.getIntent().getType(), list.get(i).getIntent().getType())
                                                    && TextUtils.equals(String.valueOf(item.getIntent().getData()), String.valueOf(list.get(i).getIntent().getData()))) {
                                                isExist = true;
                                            }
                                        }
                                    }
                                    if (!isExist) {
                                        dataBase.add(list.get(i));
                                        needUpdate = true;
                                    } else {
                                        Log.d("ForceTouchMenuControl", "the data:" + list.get(i) + " is exist!");
                                    }
                                }
                            }
                        }

                        Log.w("ForceTouchMenuControl", "tmpDataBase add = " + dataBase);
                        // The provider is rewritten only if at least one item was actually added.
                        if (needUpdate) {
                            updateDataBase();
                        }
                        break;
                    case DELETE:
                        // Removes every stored item whose tag equals any of the given tags; a null
                        // tags array throws to the outer catch, so nothing is removed or posted.
                        for (int i = 0; i < tags.length; i++) {
                            try {
                                Iterator<LauncherMenuItem> iter = dataBase.iterator();
                                while (iter.hasNext()) {
                                    LauncherMenuItem item = iter.next();
                                    if (item.getTag().equals(tags[i])) {
                                        iter.remove();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Log.w("ForceTouchMenuControl", "tmpDataBase DELETE= " + dataBase);
                        // Posted even if no tag matched, so the provider is rewritten anyway.
                        updateDataBase();
                        break;
                    case UPDATE:
                        // Only stored items whose tag matches an incoming item change; incoming
                        // items with unknown tags are not added.
                        for (LauncherMenuItem item : list) {
                            for (LauncherMenuItem tem : dataBase) {
                                if (item.getTag().equals(tem.getTag())) {
                                    // An invalid incoming item is skipped only for this stored
                                    // match; other pairs still update.
                                    if (item.getIntent() == null || item.getMainVarData() == null || (item.getIconFont() == null && item.getCustomIcon() == null) || item.getTag() == null) {
                                        Log.d("ForceTouchMenuControl", "UPDATE list.get(i) = " + item);
                                        Log.d("ForceTouchMenuControl", "the title or intent  or icon or tag is null!");
                                    } else {
                                        if (item.getTag().equals(tem.getTag())) {
                                            if (item.getMainVarData() != null) {
                                                // Title and subtitle are rebuilt from their id plus
                                                // the arguments extracted from the incoming JSON.
                                                // Intent, icons, priority and type are copied, and
                                                // the stored tag is kept.
                                                Object id = item.getMainVarData().get("titleId");
                                                if (id instanceof Integer) {
                                                    tem.setMainVarData(((Integer) id).intValue(), item.getMainVarData() == null ? null : extractArgs(item.getMainVarData()));
                                                } else if (id instanceof String) {
                                                    tem.setMainVarData((String) id, item.getMainVarData() == null ? null : extractArgs(item.getMainVarData()));
                                                }
                                            } else {
                                                Log.d("ForceTouchMenuControl", "item.getMainVarData() !== null");
                                            }

                                            if (item.getSubVarData() != null) {
                                                Object id = item.getSubVarData().get("subTitleId");
                                                if (id instanceof Integer) {
                                                    tem.setSubVarData(((Integer) id).intValue(), item.getSubVarData() == null ? null : extractArgs(item.getSubVarData()));
                                                } else if (id instanceof String) {
                                                    tem.setSubVarData((String) id, item.getSubVarData() == null ? null : extractArgs(item.getSubVarData()));
                                                }
                                            } else {
                                                Log.d("ForceTouchMenuControl", "tem.getSubVarData() !== null");
                                            }
                                            tem.setIntent(item.getIntent());
                                            tem.setIconFont(item.getIconFont());
                                            tem.setCustomIcon(item.getCustomIcon());
                                            tem.setPriority(item.getPriority());
                                            tem.setType(item.getType());
                                        }
                                    }
                                }
                            }
                        }
                        Log.w("ForceTouchMenuControl", "tmpDataBase update= " + dataBase);
                        updateDataBase();
                        break;
                    case QUERY:

                        break;
                    case DELETEALL:
                        // Clears memory right away, cancels any pending rewrite, and posts only
                        // the delete, so no re-insert follows.
                        dataBase.clear();
                        handler.removeCallbacks(deleteAllRunnable, handlerToken);
                        handler.removeCallbacks(addRunnable, handlerToken);
                        Log.w("ForceTouchMenuControl", "tmpDataBase DELETEALL= " + dataBase);
                        handler.postAtTime(deleteAllRunnable, handlerToken, SystemClock.uptimeMillis() + 250);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The live static list is returned, so callers see later changes and can change it
            // outside the lock.
            return dataBase;
        }
    }

    /**
     * Cancels any pending delete and insert, then schedules a new pair. Several changes within 250
     * ms therefore produce one rewrite.
     */
    private void updateDataBase() {
        handler.removeCallbacks(deleteAllRunnable, handlerToken);
        handler.removeCallbacks(addRunnable, handlerToken);
        // The delete runs at +250 ms and the insert at +500 ms. Both run on the one looper thread
        // in that order, so the old rows go before the current list is inserted.
        handler.postAtTime(deleteAllRunnable, handlerToken, SystemClock.uptimeMillis() + 250);
        handler.postAtTime(addRunnable, handlerToken, SystemClock.uptimeMillis() + 500);
        Log.w("ForceTouchMenuControl", "updateDataBase tmpDataBase= " + dataBase);
        Log.w("ForceTouchMenuControl", "updateDataBase backUpDabaBase= " + backUpDataBase);
    }



}
