/*
 * Base for multi-choice adapters: it keeps the target view given at construction and an optional
 * ItemFilter, passes the type on to MenuSelection, and exposes both through protected and public
 * getters.
 */
package com.meizu.media.music.util.menuchoice.multichoice;

public abstract class BaseChoice<T> extends MenuSelection implements MultiChoiceController<T> {
    private final T view;
    private ItemFilter filter;

    public BaseChoice(int type, T view) {
        super(type);
        this.view = view;
    }

    protected final T getView() {
        return view;
    }

    protected final ItemFilter getFilter() {
        return filter;
    }

    public ItemFilter getItemFilter() {
        return filter;
    }

    public T getTarget() {
        return view;
    }
}
