/*
 * Generic list adapter that shows the caller's List as is, delegating row views to bindView and
 * then attaching the child click and long-click handlers registered by view id. getView runs
 * bindView first, then rebinds every registered handler on the returned row, so recycled rows get
 * handlers for their new position and item. setList replaces the list reference and addList
 * appends into it; both call notifyDataSetChanged.
 */
package com.talvalin.common.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.talvalin.common.util.UIHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表适配器基类：持有调用方的列表，子类在 bindView 中绑定每一行；
 * 可以为行内的子控件注册点击事件
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected LayoutInflater mInflater;

	/** 调用方的列表，不复制 */
	private List<T> mList;

	/** 被标记的行，-1 表示没有 */
	private int mPosition = -1;

	/** 行内子控件 id -> 点击事件 */
	private Map<Integer, onInternalClickListener<T>> mInViewClickListeners = new HashMap<Integer, onInternalClickListener<T>>();

	public BaseListAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before any data arrives.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so an item's id changes when rows are inserted or
		// removed before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView may be a recycled row still carrying old listeners; the step below
		// overwrites them.
		View view = bindView(position, convertView, parent);
		addInternalClickListeners(view, position, getItem(position));
		return view;
	}

	/**
	 * 绑定一行的视图
	 */
	protected abstract View bindView(int position, View convertView, ViewGroup parent);

	/** 行视图每次绑定后重新设置子控件的事件，parentV 为整行 */
	private void addInternalClickListeners(final View parentV, final Integer position, final T values) {
		// Each registered id is looked up in this row; ids not found in it are skipped.
		for (Map.Entry<Integer, onInternalClickListener<T>> entry : mInViewClickListeners.entrySet()) {
			View child = parentV.findViewById(entry.getKey());
			if (child == null) {
				continue;
			}
			final onInternalClickListener<T> listener = entry.getValue();
			// The listener captures parentV, position and values from this bind, so a row recycled
			// from position 3 to position 10 reports 10 and the item at 10.
			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.OnClickListener(parentV, v, position, values);
				}
			});
			child.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					listener.OnLongClickListener(parentV, v, position, values);
					// Returning false leaves the long press unconsumed, so the child's click
					// listener can also run when the finger lifts.
					return false;
				}
			});
		}
	}

	public List<T> getList() {
		return mList;
	}

	public void setList(List<T> list) {
		// The caller's list is kept without copying, so later changes to it show after the next
		// notifyDataSetChanged.
		mList = list;
		notifyDataSetChanged();
	}

	/**
	 * 追加到当前列表末尾
	 */
	public void addList(List<T> list) {
		// With no list yet, the given list itself is adopted; otherwise its items are appended to
		// the current list, which is the object passed to setList. For example, after setList(a)
		// with 10 items, addList(b) with 5 items grows a itself to 15.
		if (mList == null) {
			mList = list;
		} else {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		// Only stores the index; nothing is redrawn here.
		mPosition = position;
	}

	protected DisplayImageOptions getDisplayImageOptions(int resId, boolean cacheOnDisk) {
		return UIHelper.buildDisplayImageOptions(resId, cacheOnDisk);
	}

	/**
	 * 为行内 id 为 viewId 的子控件注册事件
	 */
	public void setOnInViewClickListener(Integer viewId, onInternalClickListener<T> listener) {
		// One listener per view id; registering the same id again replaces the earlier listener,
		// and the change applies to rows bound after the call.
		mInViewClickListeners.put(viewId, listener);
	}

	/**
	 * 行内子控件的点击/长按事件
	 */
	public interface onInternalClickListener<T> {
		/**
		 * parentV is the whole row and v the child that was clicked.
		 */
		void OnClickListener(View parentV, View v, Integer position, T values);

		void OnLongClickListener(View parentV, View v, Integer position, T values);
	}

	/**
	 * 空实现，子类只重写需要的方法
	 */
	public static class onInternalClickListenerImpl<T> implements onInternalClickListener<T> {
		@Override
		public void OnClickListener(View parentV, View v, Integer position, T values) {
		}

		@Override
		public void OnLongClickListener(View parentV, View v, Integer position, T values) {
		}
	}
}
