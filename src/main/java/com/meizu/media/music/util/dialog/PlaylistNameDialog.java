/*
 * Shows a dialog with one text field for naming a playlist, either creating a new one (type 1) or
 * renaming an existing one (type 2). The constructor fills the field in the background with a
 * generated default name or the stored name. Each edit starts a background check that enables,
 * disables or relabels the confirm button. Confirming runs the create or rename on a background
 * thread and passes the new playlist id or the new name to the listener. The listener is read only
 * when that task finishes, so it may be set after construction.
 */
package com.meizu.media.music.util.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.util.CommonUtils;
import com.meizu.media.music.util.PlaylistHelper;
import com.meizu.media.music.widget.FilterEditText;
import com.ruiwei.media.music.R;

@SuppressLint("StaticFieldLeak")
public class PlaylistNameDialog extends AlertDialog {

	/**
	 * Read when a confirm task finishes, not when it starts; while it is null the result is
	 * dropped.
	 */
	private OnNameSelectedListener listener;
	/**
	 * Stays null when the constructor gets a type other than 1 or 2, because the layout is then
	 * never inflated.
	 */
	private FilterEditText nameEdit;
	/**
	 * Must be assigned before the watcher is attached, because every text change writes the
	 * counter into it.
	 */
	private TextView tipView;
	/** The name of this playlist. */
	private String currentName;
	/** The id of this playlist. */
	private long playlistId;
	
	/**
	 * Runs on every edit, including the setText done by the default-name task, so both the counter
	 * and the confirm button follow the field.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

        // Holds the latest check; each new edit cancels the previous one so only the newest name
        // decides the button state.
        private AsyncTask<String, Void, String> validationTask;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
            // AlertDialog creates its buttons only when first shown, so before that this is null
            // and only the counter is updated.
            final Button okButton = getButton(BUTTON_POSITIVE);
            final String text = nameEdit.getText().toString();
            if (okButton != null) {
                // Cancelling here keeps a slow lookup for an earlier name from overwriting the
                // state for the current text.
                if (validationTask != null) {
                    validationTask.cancel(true);
                    validationTask = null;
                }
                // 检查名字是否已存在，更新确定按钮的状态和文字
                validationTask = new AsyncTask<String, Void, String>() {

                    @Override
                    protected String doInBackground(String ... params) {
                        String name = params[0];
                        // An empty name, or in rename mode the unchanged current name, yields
                        // null, which disables confirm; in create mode currentName stays null, so
                        // only emptiness counts here.
                        if (Utils.isEmpty(name) || CommonUtils.isEqual(name, currentName)) {
                            return null;
                        } else {
                            // A name already in use gives the overwrite label, so confirm stays
                            // enabled but warns; any other name gives the standard OK label.
                            if (MusicDatabaseHelper.getPlaylistByName(getContext().getApplicationContext(), name) != null) {
                                return getContext().getApplicationContext().getResources().getString(R.string.create_playlist_overwrite_text);
                            } else {
                                return getContext().getApplicationContext().getResources().getString(android.R.string.ok);
                            }
                        }
                    }

                    @Override
                    protected void onPostExecute(String message) {
                        showValidation(message);
                    }

                    private void showValidation(String message) {
                        // Guards against a result from a task that a later edit replaced.
                        if (isCancelled()) {
                            return;
                        }
                        // Null disables the button and keeps its last label; e.g. typing "Rock"
                        // while a playlist named "Rock" exists enables it with the overwrite text,
                        // and clearing the field then disables it.
                        if (Utils.isEmpty(message)) {
                            okButton.setEnabled(false);
                        } else {
                            okButton.setEnabled(true);
                            okButton.setText(message);
                        }
                    }
                }.execute(nameEdit.getText().toString());
            }
            // Uses the current length, e.g. a 12-character name shows "12/30"; the length filter
            // keeps it at 30 or less.
            tipView.setText(text.length() + "/30");
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     *
     * @param context 上下文
     * @param type 创建列表名的编辑框还是修改列表名的编辑框
     *           1：创建列表，2：修改列表名
     * @param defaultName 默认名字
     * @param playlistId 播放列表id
     */
	public PlaylistNameDialog(final Context context, final int type, final String defaultName, final long playlistId) {
        super(context);
		setCanceledOnTouchOutside(false);
		// Any other type leaves the dialog with no title, view or buttons, and nameEdit stays
		// null.
		if (type == 1 || type == 2) {
	        //设置编辑框按钮显示文字
			if (type == 1) {
	            setTitle(context.getText(R.string.create_playlist_title));
	            setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        new AsyncTask<String, Void, String>() {
                            @Override
                            protected String doInBackground(String... params) {
                                String name = params[0];
                                // Only a positive id counts as success, and it is passed on as a
                                // decimal string, e.g. 42 becomes "42".
                                long id = PlaylistHelper.resolvePlaylistId(getContext().getApplicationContext(), name);
                                if (id > 0) {
                                    return String.valueOf(id);
                                } else {
                                    return null;
                                }
                            }

                            @Override
                            protected void onPostExecute(String s) {
                                notifyResult(s);
                            }

                            private void notifyResult(String id) {
                                if (!Utils.isEmpty(id) && listener != null) {
                                    listener.onNameSelected(String.valueOf(id));
                                }
                            }
                        }.execute(nameEdit.getFilterText());
                        // Runs as soon as the task is started, so the keyboard closes while the
                        // lookup is still running.
                        hideInputMethod();
					}
				});
	        } else {
	        	// 编辑列表名
	        	this.playlistId = playlistId;
	        	setTitle(R.string.rename_playlist);
	            setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        new AsyncTask<String, Void, String>() {
                            @Override
                            protected String doInBackground(String... params) {
                                String name = params[0];
                                // On success the listener gets the saved name rather than an id.
                                if (PlaylistHelper.renamePlaylist(getContext().getApplicationContext(), name, PlaylistNameDialog.this.playlistId)) {
                                    return name;
                                } else {
                                    return null;
                                }
                            }

                            @Override
                            protected void onPostExecute(final String name) {
                                notifyResult(name);
                            }

                            private void notifyResult(String name) {
                                if (!Utils.isEmpty(name) && listener != null) {
                                    listener.onNameSelected(name);
                                }
                            }
                        }.execute(nameEdit.getFilterText());
                    }
		        });
	            // In rename mode the confirm button starts disabled, since the prefilled name
	            // equals currentName, and the keyboard is requested.
	            setOnShowListener(new OnShowListener() {

	                public void onShow(DialogInterface dialog) {
	                    getButton(BUTTON_POSITIVE).setEnabled(false);
	                    showInputMethod();
	                }
	            });
	        }
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent; setView below attaches it to the dialog.
			View layout = inflater.inflate(R.layout.playlist_name_edit, null);
			tipView = (TextView) layout.findViewById(R.id.tip);
	        nameEdit = (FilterEditText) layout.findViewById(R.id.playlist_name);
			// The watcher is attached before the default name is loaded, so that text also updates
			// the counter and the button.
			nameEdit.addTextChangedListener(textWatcher);
			// Caps input at 30 characters, matching the counter's denominator.
			nameEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30)});

            /*添加默认名字*/
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    // In rename mode currentName is assigned on the worker thread before
                    // onPostExecute sets the text, so the validation that text triggers already
                    // compares against it.
                    if (type == 1) {
                        // 生成默认名字
                        return PlaylistHelper.makePlaylistName(getContext().getApplicationContext(), defaultName);
                    } else {
                        // 对现有名字编辑
                        currentName = MusicDatabaseHelper.getPlaylistName(getContext().getApplicationContext(), PlaylistNameDialog.this.playlistId);
                        return currentName;
                    }
                }

                @Override
                protected void onPostExecute(String result) {
                    nameEdit.setText(result);
                    // Selecting all lets the first keystroke replace the whole prefilled name.
                    nameEdit.selectAll();
                    nameEdit.requestFocus();
                }
            }.execute();
	        setView(layout);
	        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
                    hideInputMethod();
	            }
	        });
	    }
	}

	public void setListener(final OnNameSelectedListener listener) {
		this.listener = listener;
	}

	public void showInputMethod() {
	    // The request is posted to the field and runs 50 ms later instead of at once.
	    nameEdit.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        if (imm != null) {
		            // SHOW_IMPLICIT marks this as an implicit request, which the system may
		            // decline.
		            imm.showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT);
		        }
			}
		}, 50);
	}

	public void hideInputMethod() {
		// nameEdit is null when the dialog was built with an unsupported type.
		if (nameEdit != null) {
	        InputMethodManager imm = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        if (imm != null) {
	            // Flags 0 hide the keyboard whether it was opened implicitly or explicitly.
	            imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
	        }
		}
	}

	public interface OnNameSelectedListener {
		/**
		 * Receives the result of the dialog.
		 * @param name the id of the created playlist, or the new name of the renamed playlist.
		 */
		void onNameSelected(String name);
	}
}
