/*
 * AlphabetIndexer that places cursor rows in alphabet sections through AlphabetSectionHelper.
 * compare matches a row's key against the collation key of each section letter. When a name column
 * is given, getSectionForPosition uses a section key built from the pinyin initial of the name's
 * first character instead of the sorted column's value. Results for characters that convert to
 * pinyin are cached per first character.
 */
package com.meizu.media.music.util;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;
import android.widget.AlphabetIndexer;

import com.meizu.media.common.utils.HanziToPinyin;
import com.meizu.media.music.util.alphabet.AlphabetSectionHelper;
import com.meizu.aspect.exception.ExceptionReporter;

import java.util.ArrayList;
import java.util.HashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MusicAlphabetIndexer extends AlphabetIndexer {

    private static JoinPoint.StaticPart exceptionPoint = null;

    private final AlphabetSectionHelper keyComparator;

    private int nameColumn = -1;
    /**
     * Created only by the four-argument constructor. That is the only constructor that sets
     * nameColumn, and sectionKeyFor runs only when nameColumn is set, so a null cache is never
     * read.
     */
    private HashMap<String, String> pinyinCache;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("MusicAlphabetIndexer.java", MusicAlphabetIndexer.class);
        exceptionPoint = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.MusicAlphabetIndexer", "java.lang.Exception", "e"), 59);
    }
    
    public MusicAlphabetIndexer(Cursor cursor, int sortedColumnIndex, CharSequence alphabet) {
        super(cursor, sortedColumnIndex, alphabet);
        keyComparator = new AlphabetSectionHelper(alphabet);
    }

    public MusicAlphabetIndexer(Cursor cursor, int sortedColumnIndex, int nameColumnIndex, CharSequence alphabet) {
        this(cursor, sortedColumnIndex, alphabet);
        nameColumn = nameColumnIndex;
        pinyinCache = new HashMap();
    }
    
    @Override
    protected int compare(String word, String letter) {
        // An empty or null word sorts before every letter.
        if (TextUtils.isEmpty(word)) {
            return -1;
        }
        String collationKey;
        try {
            collationKey = DatabaseUtils.getCollationKey(letter);
        } catch (Exception e) {
            JoinPoint joinPoint = Factory.makeJP(exceptionPoint, this, null, e);
            ExceptionReporter.aspectOf().onExceptionCaught(joinPoint, e);
            if(DebugConfig.debugMode) {
                MLog.logInfo("MzMusic",  "compare exception: " + e.getMessage());
            }
            return -1;
        }
        return keyComparator.compareKeys(word, collationKey);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (mDataCursor == null || mDataCursor.isClosed()) {
            return 0;
        }

        // The cursor is shared, so its position is saved here and restored after reading. If
        // position is out of range, titleKey stays null and is passed on as null.
        int savedCursorPos = mDataCursor.getPosition();
        String titleKey = null;
        if (mDataCursor.moveToPosition(position)) {
            titleKey = mDataCursor.getString(mColumnIndex);
            // With a name column, the sorted column's value is overwritten by the key derived from
            // the name.
            if (nameColumn != -1) {
                titleKey = sectionKeyFor(mDataCursor.getString(nameColumn));
            }
        }
        mDataCursor.moveToPosition(savedCursorPos);

        return keyComparator.getSectionIndex(titleKey);
    }

    private String sectionKeyFor(String title) {
        String sortKey = title.substring(0, 1);
        // The cache is keyed by the first character only, so every title starting with the same
        // character gets the same key.
        String cachePinyin = pinyinCache.get(sortKey);
        if (cachePinyin != null) {
            return cachePinyin;
        }
        String key;
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(sortKey);
        if (tokens != null && tokens.size() > 0) {
            HanziToPinyin.Token token = tokens.get(0);
            String c = token.target.toUpperCase().substring(0, 1);
            // A pinyin initial outside A–Z, after upper-casing, is replaced by an empty string
            // before the key is built. For example, a target of "zhang" gives "Z".
            if (!c.matches("[A-Z]")) {
                c = "";
            }
            key = SortKeyUtils.AudioKeys.keyFor(c);
            pinyinCache.put(sortKey, key);
        } else {
            key = SortKeyUtils.AudioKeys.keyFor(sortKey);
        }
        Log.d("Rovan", "title = " + title + ", nameKey = " + key);
        return key;
    }
}
