/*
 * Extends the shared ResultObject with a list of PropagandasBean entries, an index and an image
 * URL. These ride along with the normal result data.
 */
package com.meizu.media.music.data.bean;

import com.meizu.media.common.data.ResultObject;

import java.util.List;

public class ResultObjectEx<T> extends ResultObject<T> {
    private List<PropagandasBean> mPropagandas=null;
    /**
     * Starts at 0, and the list and URL start at null, so callers must handle a result where none
     * were set.
     */
    private int showIndex=0;
    private String imgUrl = null;

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setPropagandas(List<PropagandasBean> propagandas) {
        mPropagandas = propagandas;
    }

    public List<PropagandasBean> getPropagandas() {
        return mPropagandas;
    }

    public int getShowIndex() {
        return showIndex;
    }

    public void setShowIndex(int showIndex) {
        this.showIndex = showIndex;
    }
}
