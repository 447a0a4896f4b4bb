package com.meizu.media.common.data;

/**
 * The data behind a SlidingWindow: it prepares, starts, cancels and frees the object of each
 * index as the window moves, and can hand objects over by data id across a data change.
 */
public interface DataAdapter {
    interface DataLoadedListener {
        void onDataLoaded(int index);
    }

    int size();

    void prepare(int index);

    /**
     * @return 1 while the load of this index is still running, 0 otherwise
     */
    int start(int index);

    void cancel(int index);

    void free(int index);

    void remove(int index);

    Object getDataObject(int index);

    void setDataObject(int index, Object dataObject);

    void freeDataObject(Object dataObject);

    long getDataId(int index);
}
