/*
 * Base Activity that finds layouts, views and drawables by resource name through getIdentifier
 * rather than generated id constants. onCreate hands straight to the subclass's onCreateContent,
 * which is expected to call setContentLayout. That method inflates the layout and walks the new
 * view tree once. Each view with an id, other than AdapterViews and the views inside them, gets a
 * listener that passes the id's entry name to onViewClick. findView and findTextView search the
 * window's current content, so they find nothing before content is set.
 */
package com.d.thumbsup.funchtion;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * 页面基类：按名称使用布局、控件和图片资源（不使用R），带id的控件点击时回调onViewClick
 */
public abstract class ActivityComponent extends Activity {

	/** 创建页面内容 */
	public abstract void onCreateContent(Bundle savedInstanceState);

	/** 带id的控件被点击
	 * @param idName 控件id名称
	 */
	public abstract void onViewClick(String idName);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreateContent(savedInstanceState);
	}

	/** 设置指定名称的布局，并监听其中带id控件的点击 */
	public void setContentLayout(String name) {
		// getIdentifier returns 0 for a name not found in this package's layouts.
		View content = getLayoutInflater().inflate(getResources().getIdentifier(name, "layout", getPackageName()), null);
		setContentView(content);
		// Listeners go only on views present at this moment; views added to the tree later get
		// none.
		listenClicks(content);
	}

	private void listenClicks(View view) {
		// AdapterView不接受OnClickListener，其列表项由适配器处理
		if (view.getId() != View.NO_ID && !(view instanceof AdapterView)) {
			final String idName = getResources().getResourceEntryName(view.getId());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onViewClick(idName);
				}
			});
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				listenClicks(group.getChildAt(i));
			}
		}
	}

	public View findView(String idName) {
		return findViewById(getResources().getIdentifier(idName, "id", getPackageName()));
	}

	public TextView findTextView(String idName) {
		// The cast throws ClassCastException if the named view is not a TextView.
		return (TextView) findView(idName);
	}

	/** @return 指定名称的图片，没有时返回null */
	public static Drawable getDrawableByName(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return id == 0 ? null : context.getResources().getDrawable(id, null);
	}
}
