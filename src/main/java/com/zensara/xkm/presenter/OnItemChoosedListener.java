/*
 * Generic callback reporting an item of type T chosen or unchosen, with a tag and position.
 */
package com.zensara.xkm.presenter;

public interface OnItemChoosedListener<T> {
    void onItemChoosed(String tag, int pos, T t);

    void onItemNoChoosed(String tag, int pos, T t);
}
