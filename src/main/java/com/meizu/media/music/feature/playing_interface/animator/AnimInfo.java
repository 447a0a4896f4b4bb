/*
 * Records where the now-playing controls and the song title sit on screen and how the title text
 * looks, as data that can be stored as JSON and read back. The static helpers measure a View's
 * global visible rectangle and can make it relative to the top-left corner of another rectangle.
 * calculatePosition turns the result into a float JsonRect, and calculateText into a TextInfo that
 * also holds gravity, size and colour. PlayingAnimator fills one AnimInfo from the mini player
 * this way and parses another from a JSON preference with fastjson.
 */
package com.meizu.media.music.feature.playing_interface.animator;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.view.View;
import android.widget.TextView;

import com.meizu.media.music.feature.playing_interface.helpers.ViewUtils;

@Keep
public class AnimInfo {
    /**
     * Only stored and returned by this class; nothing else here reads it.
     */
    private int windowHeight = 0;
    /**
     * Every rect starts null, and a null rect makes PlayingAnimator fall back to a plain fade or
     * reset for that control.
     */
    private JsonRect cover = null;
    private JsonRect collect = null;
    private JsonRect play = null;
    private JsonRect next = null;

    private TextInfo title;
    private TextInfo artist;

    private JsonRect playMode = null;
    private JsonRect download = null;
    private JsonRect more = null;
    private JsonRect showList = null;
    private JsonRect previous = null;
    private JsonRect share = null;
    private JsonRect dislike = null;
    private JsonRect exit = null;

    public JsonRect getPlayMode() {
        return playMode;
    }

    public void setPlayMode(JsonRect playMode) {
        this.playMode = playMode;
    }

    public JsonRect getDownload() {
        return download;
    }

    public void setDownload(JsonRect download) {
        this.download = download;
    }

    public JsonRect getMore() {
        return more;
    }

    public void setMore(JsonRect more) {
        this.more = more;
    }

    public JsonRect getShowList() {
        return showList;
    }

    public void setShowList(JsonRect showList) {
        this.showList = showList;
    }

    public JsonRect getPrevious() {
        return previous;
    }

    public void setPrevious(JsonRect previous) {
        this.previous = previous;
    }

    public JsonRect getShare() {
        return share;
    }

    public void setShare(JsonRect share) {
        this.share = share;
    }

    public JsonRect getDislike() {
        return dislike;
    }

    public void setDislike(JsonRect dislike) {
        this.dislike = dislike;
    }

    public JsonRect getExit() {
        return exit;
    }

    public void setExit(JsonRect exit) {
        this.exit = exit;
    }

    public JsonRect getCover() {
        return cover;
    }

    public void setCover(JsonRect cover) {
        this.cover = cover;
    }

    public JsonRect getCollect() {
        return collect;
    }

    public void setCollect(JsonRect collect) {
        this.collect = collect;
    }

    public JsonRect getPlay() {
        return play;
    }

    public void setPlay(JsonRect play) {
        this.play = play;
    }

    public JsonRect getNext() {
        return next;
    }

    public void setNext(JsonRect next) {
        this.next = next;
    }

    public TextInfo getTitle() {
        return title;
    }

    public void setTitle(TextInfo title) {
        this.title = title;
    }

    public TextInfo getArtist() {
        return artist;
    }

    public void setArtist(TextInfo artist) {
        this.artist = artist;
    }

    public int getWindowHeight() {
        return windowHeight;
    }

    public void setWindowHeight(int windowHeight) {
        this.windowHeight = windowHeight;
    }

    public static JsonRect calculatePosition(View view) {
        return calculatePosition(view, null);
    }

    /**
     * getGlobalVisibleRect fills gRect with the visible part of the view in window coordinates.
     * Subtracting the offset's left and top makes the rect relative to the offset's corner: a view
     * at (100,300)-(160,360) with offset left 20, top 280 gives (80,20)-(140,80). A null view
     * returns null, and a null offset leaves the coordinates global.
     */
    public static JsonRect calculatePosition(View view, JsonRect offset) {
        if (view == null)
            return null;
        Rect gRect = new Rect();
        view.getGlobalVisibleRect(gRect);

        if (offset != null) {
            // The float offset is subtracted and the result cast back to int, so fractional
            // offsets are truncated toward zero.
            gRect.left = (int) (gRect.left - offset.left);
            gRect.right = (int) (gRect.right - offset.left);

            gRect.top = (int) (gRect.top - offset.top);
            gRect.bottom = (int) (gRect.bottom - offset.top);
        }

        JsonRect rect = new JsonRect(gRect);
        return rect;
    }

    public static TextInfo calculateText(TextView view) {
        return calculateText(view, null);
    }

    /**
     * Records gravity, text size in pixels and the colour with its alpha, then takes the view's
     * top as transY and its left, centre and right edges as anchors. The rect is first shifted by
     * the offset just as in calculatePosition. For example, left 40 and right 200 give centerX
     * 120.
     */
    public static TextInfo calculateText(TextView view, JsonRect offset) {
        if (view == null)
            return null;
        TextInfo textInfo = new TextInfo();
        textInfo.gravity = view.getGravity();
        textInfo.textSize = view.getTextSize();
        textInfo.textColor = ViewUtils.getTextColorWithAlpha(view);
        Rect gRect = new Rect();
        view.getGlobalVisibleRect(gRect);
        if (offset != null) {
            gRect.left = (int) (gRect.left - offset.left);
            gRect.right = (int) (gRect.right - offset.left);

            gRect.top = (int) (gRect.top - offset.top);
            gRect.bottom = (int) (gRect.bottom - offset.top);
        }
        textInfo.transY = gRect.top;
        textInfo.leftX = gRect.left;
        textInfo.centerX = gRect.centerX();
        textInfo.rightX = gRect.right;
        return textInfo;
    }

    /**
     * Changes the rect passed in and returns that same object, so the caller's rect is changed
     * too. Only top and bottom move: top 10 and bottom 50 with offset 30 become 40 and 70. A null
     * rect throws a NullPointerException.
     */
    public static JsonRect calculateOffset(JsonRect rect, int offset) {
        rect.top += offset;
        rect.bottom += offset;
        return rect;
    }

    /**
     * Text geometry is in pixels, relative to whatever offset was passed to calculateText.
     */
    @Keep
    public static class TextInfo {
        private int gravity = 0;
        private float leftX = 0, centerX = 0, rightX = 0;
        private float transY = 0;
        private int textColor = 0;
        private float textSize = 0;

        /**
         * Package-private, so code outside this package cannot call this constructor directly.
         */
        TextInfo() {

        }

        public int getGravity() {
            return gravity;
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        public float getLeftX() {
            return leftX;
        }

        public void setLeftX(float leftX) {
            this.leftX = leftX;
        }

        public float getCenterX() {
            return centerX;
        }

        public void setCenterX(float centerX) {
            this.centerX = centerX;
        }

        public float getRightX() {
            return rightX;
        }

        public void setRightX(float rightX) {
            this.rightX = rightX;
        }

        public float getTransY() {
            return transY;
        }

        public void setTransY(float transY) {
            this.transY = transY;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public float getTextSize() {
            return textSize;
        }

        public void setTextSize(float textSize) {
            this.textSize = textSize;
        }
    }

    @Keep
    public static class JsonRect {
        private float left = 0, top = 0, right = 0, bottom = 0;

        public JsonRect() {
        }

        /**
         * Copies the four int edges into floats. A null rect throws a NullPointerException.
         */
        public JsonRect(Rect rect) {
            left = rect.left;
            top = rect.top;
            right = rect.right;
            bottom = rect.bottom;
        }

        public float getLeft() {
            return left;
        }

        public void setLeft(float left) {
            this.left = left;
        }

        public float getTop() {
            return top;
        }

        public void setTop(float top) {
            this.top = top;
        }

        public float getRight() {
            return right;
        }

        public void setRight(float right) {
            this.right = right;
        }

        public float getBottom() {
            return bottom;
        }

        public void setBottom(float bottom) {
            this.bottom = bottom;
        }

        /**
         * Derived from the edges on each call; an empty rect gives 0, and right smaller than left
         * gives a negative width.
         */
        public float width() {
            return right - left;
        }

        public float height() {
            return bottom - top;
        }

        /**
         * Float average, so top 10 and bottom 25 give 17.5. PlayingAnimator compares these values
         * with != to decide whether two controls share a row.
         */
        public float centerY() {
            return (top + bottom) / 2;
        }

        public float centerX() {
            return (left + right) / 2;
        }

        @Override
        public String toString() {
            // Pipe-separated edges, for example "0.0|10.0|50.0|60.0".
            return left + "|" + top + "|" + right + "|" + bottom;
        }
    }
}
