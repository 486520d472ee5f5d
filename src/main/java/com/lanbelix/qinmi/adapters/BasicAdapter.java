/*
 * Generic list adapter: the count, item and id all come from the public list field, and subclasses
 * supply getView.
 */
package com.lanbelix.qinmi.adapters;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 以 ArrayList 为数据的 BaseAdapter，子类只需实现 getView
 */
public abstract class BasicAdapter<T> extends BaseAdapter {
    public ArrayList<T> list;

    public BasicAdapter(ArrayList<T> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay fixed when the list changes.
        return position;
    }
}
