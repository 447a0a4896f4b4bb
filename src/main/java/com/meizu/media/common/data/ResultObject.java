package com.meizu.media.common.data;

import java.util.List;

/**
 * A list result of a server request.
 */
public class ResultObject<T> {
    private List<T> mList;

    public List<T> getList() {
        return mList;
    }

    public void setList(List<T> list) {
        mList = list;
    }
}
