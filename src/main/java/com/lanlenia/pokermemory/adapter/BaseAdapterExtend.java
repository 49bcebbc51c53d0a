package com.lanlenia.pokermemory.adapter;

import android.widget.BaseAdapter;

/**
 * A BaseAdapter whose items can be removed by position.
 */
public abstract class BaseAdapterExtend extends BaseAdapter {

    public abstract void removeItem(int position);
}
