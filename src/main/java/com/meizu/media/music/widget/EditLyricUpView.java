/*
 * Sliding-up panel that previews one candidate lyric as a centered list, with a single button that
 * either saves that lyric for a song or clears the song's lyric link. setInfo must be called
 * first: it records the song path, candidate index and local flag, parses lyric text when given a
 * song bean, fills the adapter and picks the button label. A click runs saveOrStopLyric on a
 * background task, which writes the lyric database row and possibly a lyric file. Back on the UI
 * side it reloads the lyric loader, broadcasts a change and hides the panel. Join-point
 * descriptors built in the static initializer feed the exception reporting inside setInfo.
 */
package com.meizu.media.music.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.data.bean.SongInfoBean;
import com.meizu.media.music.feature.playback.holder.LyricLoader;
import com.meizu.media.music.util.LocalBroadcastUtils;
import com.meizu.media.music.util.LyricUtils;
import com.meizu.media.music.util.MusicInfoUtils;
import com.meizu.media.music.util.MusicPathUtils;
import com.meizu.media.music.util.ParallelAsyncTask;
import com.meizu.media.music.widget.lyric.LrcContent;
import com.meizu.media.music.widget.lyric.LrcParser;
import com.ruiwei.media.music.R;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class EditLyricUpView extends SlidingUpLayout implements View.OnClickListener{
    /**
     * Created once in initChildView and refilled by every setInfo call.
     */
    private EditLyricAdatper mAdapter;

    /**
     * Song path: the key for the database lookups and the source of the lyric file names and
     * folders.
     */
    private String mUrl;
    /**
     * Raw lyric text, set only from a SongInfoBean in setInfo; the save branch writes this text to
     * the file.
     */
    private String mLyric = null;

    /**
     * Index of the shown candidate; 0 together with mHasLocal means the built-in lyric is kept and
     * no file is written.
     */
    private int mIndex;
    /**
     * Chooses the save branch over clearing the lyric url, and also chooses the button label.
     */
    private boolean mSave = false;
    private boolean mHasLocal = false;

    private TextView mSaveText;

	static {
		// The descriptors must exist before any setInfo call reports an exception, so they are
		// built when the class loads.
		ajc$preClinit();
	}

	/**
	 * Body the closure runs when the around advice proceeds; it only prints the stack trace.
	 */
	static final void printExceptionStackTrace(EditLyricUpView view, Exception e, JoinPoint joinPoint) {
		e.printStackTrace();
	}

	/**
	 * Builds static descriptors for the catch clause in setInfo, the execution of setInfo and the
	 * printStackTrace call, which the catch block passes to ExceptionReporter.
	 */
	private static void ajc$preClinit() {
		Factory injectClass = new Factory("EditLyricUpView.java", EditLyricUpView.class);
		exceptionHandlerPoint = injectClass.makeSJP("exception-handler", injectClass.makeCatchClauseSig("com.meizu.media.music.widget.EditLyricUpView", "java.lang.Exception", "e"), 96);
		methodExecutionPoint = injectClass.makeESJP("method-execution", injectClass.makeMethodSig("1", "setInfo", "com.meizu.media.music.widget.EditLyricUpView", "boolean:java.lang.String:int:java.lang.Object:boolean", "used:url:index:content:hasLocal", "", "void"), 85);
		printStackTraceCallPoint = injectClass.makeSJP("method-call", injectClass.makeMethodSig("1", "printStackTrace", "java.lang.Exception", "", "", "", "void"), 97);
	}

	private static JoinPoint.StaticPart exceptionHandlerPoint;
	private static JoinPoint.EnclosingStaticPart methodExecutionPoint;
	private static JoinPoint.StaticPart printStackTraceCallPoint;

	public EditLyricUpView(Context context) {
		super(context);
		initChildView();
	}

	public EditLyricUpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initChildView();
	}

	private void initChildView() {
		// Expects mSlidingView to already hold the inflated panel, because each constructor calls
		// this right after the super constructor.
		ListView lv = (ListView)mSlidingView.findViewById(android.R.id.list);
		// The list gets the same converted width as the adapter's mMaxWidth, so the adapter's
		// shrink-to-fit measurement matches the visible column.
		int item0W = Utils.convertDimension(740); 
        // The cast requires the list's parent to be a LinearLayout; any other parent type throws
        // ClassCastException here.
        LinearLayout.LayoutParams paras = (LinearLayout.LayoutParams)lv.getLayoutParams();
        paras.width = item0W;
        paras.gravity = Gravity.CENTER;
        lv.setVerticalScrollBarEnabled(false);
        lv.setDivider(null);
        if (mAdapter == null) {
            mAdapter = new EditLyricAdatper(mContext);
        }
        lv.setAdapter(mAdapter);
        mSaveText = (TextView)mSlidingView.findViewById(R.id.item0);
        // Default label until setInfo picks one.
        mSaveText.setText(mContext.getResources().getString(R.string.save_btn_text));
        mSaveText.setOnClickListener(this);
	}
	@SuppressLint("InflateParams")
    @Override
    protected View onCreateView() {
        // Inflated with a null parent, so the root's layout params are not applied here.
        return mInflater.inflate(R.layout.lrc_pre_view_layout, null);
    }

	/**
	 * content may be already-parsed LrcContent or a SongInfoBean whose mLyric text is parsed here.
	 * Any other type, or null, leaves the preview content null.
	 */
	public void setInfo(boolean used, String url, int index, Object content, boolean hasLocal) throws Throwable {
	    mUrl = url;
	    mIndex = index;
	    mHasLocal = hasLocal;
	    LrcContent currentLyricContent = null;
        if (content instanceof LrcContent) {
            currentLyricContent = (LrcContent)content;
        } else if (content instanceof SongInfoBean) {
            try {
                mLyric = ((SongInfoBean)content) == null ? null : ((SongInfoBean)content).mLyric;
                if (!Utils.isEmpty(mLyric)) {
                    // The text is turned into bytes before parsing, so an encoding failure also
                    // lands in the catch below.
                    currentLyricContent = LrcParser.parseContent(mLyric.getBytes("UNICODE"));
                }
            } catch (Exception e) {
                // A parse or encoding exception is not rethrown: it is reported, then handed to
                // the around advice as a stack-trace closure, and setInfo goes on with null
                // content while mLyric keeps the text.
                com.meizu.aspect.exception.ExceptionReporter.aspectOf().reportException(Factory.makeJP(exceptionHandlerPoint, this, null, e),e);
                com.meizu.aspect.exception.ExceptionReporter.aspectOf().aroundPrintStackTrace(new EditLyricUpView$AjcClosure1(new Object[]{this,e,Factory.makeJP(printStackTraceCallPoint, this, e)}).linkClosureAndJoinPoint(4112),methodExecutionPoint);
            }
        }
        
        mAdapter.setData(LyricUtils.getLyricLines(currentLyricContent));
        // Save mode unless candidate 0 is the one in use. With used=true and index=0, mSave is
        // false and the top label shows. With used=false and index=0, or with any nonzero index,
        // mSave is true.
        mSave = ((mIndex != 0 || !used) ? true : false);
        mSaveText.setText(mSave ? R.string.save_btn_text : R.string.top_btn_text);
	}

    @Override
    public void onClick(View v) {
        doLyricAction();
    }
    
    /**
     * The database and file work runs off the UI thread. The refresh and hide run afterwards even
     * when saveOrStopLyric returned early without writing.
     */
    private void doLyricAction() {
        new ParallelAsyncTask() {

            @Override
            protected void doInBackground() {
                saveOrStopLyric();
            }

            @Override
            protected void onPostExecute() {
                notifyChanged();
                hide();
            }
        }.execute();
    }
    
    private void saveOrStopLyric() {
        // Makes sure a lyric row exists: if none exists for the path, the song is fetched and a
        // new row keyed by its id is saved. A missing song ends the method with nothing written.
        MusicContent.SongLyric songLyric = MusicDatabaseHelper.getSongExtraByPath(mContext, mUrl);
        if (songLyric == null) {
            MusicContent.Song song = MusicDatabaseHelper.getOrCreateSongByAddress(mContext, mUrl, false);
            if (song == null) {
                return;
            }
            songLyric = new MusicContent.SongLyric();
            songLyric.setSongKey(song.mId);
            songLyric.save(mContext);
        }
        // Clearing only nulls the stored url; any lyric file on disk stays.
        if (!mSave) {
            //stop lyric, just update db
            songLyric.setLyricUrl(null);
            songLyric.update(mContext, songLyric.toContentValues());
            return;
        } else {
            //save lyric to file, update db
            MusicContent.Song song = MusicDatabaseHelper.getOrCreateSongByAddress(mContext, mUrl, false);
            if (song == null) {
                return;
            }
            String fileNameNoExt = MusicInfoUtils.getFileNameWithoutExtension(mUrl);
            // Candidate file names built from the song tags and the file name, candidate folders,
            // then the first path that exists.
            String[] names = LyricUtils.buildLyricFileNames(song.getTitle(), song.getArtist(), song.getAlbum(), fileNameNoExt);
            String[] lyricPathofFileNames = LyricUtils.getLyricUrls(mContext, mUrl, true);
            String lyricPath = MusicInfoUtils.findExistingPath(lyricPathofFileNames, names);
            //if the lyric is built in lyric, and user do not select others, just do not save lyric to file. 
            if (mHasLocal && mIndex == 0) {
                // Keeps a found file path, otherwise stores the builtInLyricKey marker, so the
                // built-in lyric is referenced rather than copied.
                songLyric.setLyricUrl((lyricPath == null) ? LyricUtils.builtInLyricKey : lyricPath);
                songLyric.update(mContext, songLyric.toContentValues());
                return;
            }
            
            // Takes the first non-empty candidate name in array order.
            String preferName = "";
            if (names != null) {
                for (String name : names) {
                    if (!TextUtils.isEmpty(name)) {
                        preferName = name;
                        break;
                    }
                }
            }
            
            // Writes next to an existing lyric file when one was found, otherwise into the default
            // lyric directory.
            String path = MusicPathUtils.getLyricDir();
            if (lyricPath != null) {
                path = MusicInfoUtils.getDirectoryPath(lyricPath);
            }
            
            if (preferName != null) {
                String savedLyricFile = LyricUtils.saveLyricToFile(path, preferName, mLyric);
                // The row is updated only when a saved path comes back; a null return leaves the
                // stored url unchanged.
                if (savedLyricFile != null) {
                    songLyric.setLyricUrl(savedLyricFile);
                    songLyric.update(mContext, songLyric.toContentValues());
                }
            }
        }
    }

    private void notifyChanged() {
        // Tells the shared lyric loader and local broadcast receivers that this song's lyric
        // changed.
        LyricLoader.getInstance().reload();
        LocalBroadcastUtils.sendBroadcastAction("mz.music.action.LYRIC_CHANGE");
    }
    
    /**
     * Rows are plain TextViews, disabled for clicks, with each line's text size shrunk until it
     * fits mMaxWidth.
     */
    private class EditLyricAdatper extends BaseAdapter {
        private Context mContext;
        private List<String> mLrcContent;
        private int mMaxWidth;
        private Paint mPaint;
        /**
         * The 18 is replaced in the constructor by the dimension resource, in pixels.
         */
        private int mTextSize = 18;
        private AbsListView.LayoutParams mLayoutParams = null;
        private int mPaddingTop;

        public EditLyricAdatper(Context context) {
            mContext = context;
            mPaint = new Paint();
            mMaxWidth = Utils.convertDimension(740);
            mTextSize = EditLyricUpView.this.getResources().getDimensionPixelSize(R.dimen.editlrcfragment_preview_textsize);
            mPaddingTop = EditLyricUpView.this.getResources().getDimensionPixelOffset(R.dimen.editlrcfragment_preview_item_paddingtop);
            mLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        }
        
        public void setData(List<String> lrcContent) {
            mLrcContent = lrcContent;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports zero rows until setData gets a non-null list.
            return mLrcContent == null ? 0 : mLrcContent.size();
        }

        @Override
        public Object getItem(int position) {
            return mLrcContent == null ? null : mLrcContent.get(position);
        }
        
        @Override
        public boolean isEnabled(int position) {
            // Preview only: no row can be clicked or selected.
            return false;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = null;
            
            // A recycled TextView is reused as is; styling is applied only to new views, so reuse
            // keeps it.
            if (convertView != null && (convertView instanceof TextView)) {
                tv = (TextView)convertView;
            } else {
                tv = new TextView(mContext);
                tv.setLayoutParams(mLayoutParams);
                tv.setPadding(0, mPaddingTop, 0, 0);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                tv.setTextColor(getResources().getColor(R.color.black_50));
                tv.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            }
            
            String str = mLrcContent.get(position);
            mPaint.setTextSize(mTextSize);
            // shrink the text step by step until the line fits the maximum width
            if ((double)mPaint.measureText(str) > mMaxWidth) {
                // Tries sizes of 1.25*i sp for i from 15 down to 1 (18.75sp down to 1.25sp),
                // converted to pixels for measuring, and uses the first that fits. For example, if
                // 17.5sp is too wide and 16.25sp fits, the row gets 16.25sp. If none fits, the
                // view keeps its earlier size.
                for (int i = 15; i > 0; i--) {
                    mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1.25f * i, getResources().getDisplayMetrics()));
                    if ((double)mPaint.measureText(str) <= mMaxWidth) {
                        tv.setTextSize(1.25f * i);
                        break;
                    }
                }
            } else {
                // A line that fits gets the resource size in pixels, which also undoes any shrunk
                // size on a recycled view.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            }
            
            tv.setText(str);
            return tv;
        }

    }
}
