/*
 * Generic base adapter that inflates one layout per row, keeps a holder built by the subclass in
 * the row's tag, and calls bindView for each position. Items live in the protected items list, and
 * its bounds-checked lookups return null when out of range. A handler created with the adapter
 * redraws on message 2 and passes every other message to handleExtraMessage.
 */
package com.pelritra.water.store.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：定制支持holder的adapter
 */
public abstract class ViewHolderAdapter<T> extends BaseAdapter {

	protected Context	context;
	protected boolean	enabled	= true;
	protected List<T>	items;
	protected List<String>	tags	= new ArrayList<String>(0);

	public ViewHolderAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 布局文件ID
	 */
	protected abstract int getLayoutId();

	/**
	 * 创建ViewHolder子类实例
	 */
	protected abstract ViewHolder createViewHolder(View view);

	/**
	 * 根据索引取得对象数据，索引越界时返回null
	 */
	public T getItemAt(int position) {
		// Returns null when items is unset or position lies outside 0..getCount()-1, for example
		// position 3 of a three-item list.
		return items != null && position > -1 && position < getCount() ? items.get(position) : null;
	}

	protected class ViewHolder {

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the adapter, so that
	 * thread must have a looper.
	 */
	protected Handler	handler	= new Handler() {
									@Override
									public void handleMessage(Message msg) {
										switch (msg.what) {
										case 2:
											notifyDataSetChanged();
											break;
										default:
											handleExtraMessage(msg);
											break;
										}
									}
								};

	/**
	 * 处理额外的消息
	 */
	protected void handleExtraMessage(Message msg) {
	}

	/**
	 * 绑定view和数据对象
	 */
	protected abstract void bindView(View view,
			T item, ViewHolder holder, int position);

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items != null && position > -1 && position < getCount() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(final int position, View view, ViewGroup parent) {
		T item = getItemAt(position);
		ViewHolder holder;
		// A recycled view without a tag is treated like a new view, so the cast below only ever
		// sees holders set here.
		if (null == view || null == view.getTag()) {
			view = View.inflate(context, getLayoutId(), null);
			holder = createViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// item is null when a subclass's getCount reaches past the items list.
		bindView(view, item, holder, position);
		return view;
	}
}
