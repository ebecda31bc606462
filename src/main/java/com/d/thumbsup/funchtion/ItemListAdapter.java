/*
 * ListView adapter over a fixed array that inflates each row from a layout named at construction
 * and lets subclasses fill it through findView. getView sets currentRow before calling bindItem,
 * and each row's click listener sets it again before calling onItemClick. In both calls findView
 * therefore resolves ids inside the row that belongs to the item.
 */
package com.d.thumbsup.funchtion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 列表适配器基类：每行为名称为viewName的布局，bindItem和onItemClick期间findView在当前行中查找
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {
	private final Context context;
	private final int layoutId;
	private final T[] items;
	/**
	 * Row that findView searches; it stays null until the first getView, so a findView call before
	 * then throws NullPointerException.
	 */
	private View currentRow;

	public ItemListAdapter(Context context, String viewName, T[] items) {
		this.context = context;
		this.layoutId = context.getResources().getIdentifier(viewName, "layout", context.getPackageName());
		this.items = items;
	}

	/** 把数据显示到当前行 */
	public abstract void bindItem(T item);

	/** 行被点击 */
	public abstract void onItemClick(Context context, T item);

	/** 在当前行中查找控件 */
	public View findView(String idName) {
		return currentRow.findViewById(context.getResources().getIdentifier(idName, "id", context.getPackageName()));
	}

	@Override
	public int getCount() {
		// A null array shows as an empty list.
		return items == null ? 0 : items.length;
	}

	@Override
	public T getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(layoutId, parent, false);
		final T item = items[position];
		currentRow = row;
		bindItem(item);
		// The listener is replaced on every bind, so a recycled row sends its click to the item it
		// was most recently bound to.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentRow = row;
				onItemClick(context, item);
			}
		});
		return row;
	}
}
