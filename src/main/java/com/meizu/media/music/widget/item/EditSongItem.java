package com.meizu.media.music.widget.item;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import com.meizu.media.music.widget.item.base.AbsSongItem;
import com.ruiwei.media.music.R;

/**
 * Song row of the playlist editor: a delete button and a note line the user may edit. The row's
 * tag holds the song's id, which the listener hears with each edit.
 */
public class EditSongItem extends AbsSongItem {
    public interface EditListener {
        /** The note of this row is being edited. */
        void onInEdit(long signatureId);

        void onEditDesc(long songId, String desc);
    }

    protected final View deleteView;
    private EditListener editListener;
    private boolean binding;

    public EditSongItem(Context context) {
        super(context);
        deleteView = findViewById(R.id.delete);
        mDescView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!binding && editListener != null && getTag() instanceof Long) {
                    editListener.onEditDesc((Long) getTag(), s.toString());
                }
            }
        });
        mDescView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && editListener != null && getTag() instanceof Long) {
                    editListener.onInEdit((Long) getTag());
                }
            }
        });
    }

    @Override
    public View createView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.edit_song_item_layout, this);
    }

    public void setEditListener(EditListener listener) {
        editListener = listener;
    }

    /** Shows the note; only an editable row lets the user change it. */
    public void setDescription(boolean editable, String description) {
        binding = true;
        mDescView.setText(description);
        binding = false;
        mDescView.setEnabled(editable);
        mDescView.setFocusableInTouchMode(editable);
    }

    /** The song id a click on the delete button reports through the button's tag. */
    public void setDeleteTag(long songId) {
        deleteView.setTag(songId);
    }
}
