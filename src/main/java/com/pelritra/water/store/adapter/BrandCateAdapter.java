/*
 * Binds brand names into grid cells and tracks which cells are highlighted in a parallel vector of
 * booleans, one per brand. toggleSelection clears the previously selected entry (index 0 before
 * any selection) and then flips the tapped one. clearSelection unchecks every entry. Both redraw
 * through notifyDataSetChanged, and bindView picks the highlight or default background from the
 * vector.
 */
package com.pelritra.water.store.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelritra.water.store.R;
import com.pelritra.water.store.bean.BrandCateData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

public class BrandCateAdapter extends ViewHolderAdapter {
	private Activity activity;
	/**
	 * -1 until the first toggleSelection call, and after that the last toggled index.
	 */
	private int selectedPosition = -1;

	/**
	 * Filled once in the constructor to brands.size(). Later changes to brands do not resize it.
	 */
	private Vector<Boolean> checkedStates = new Vector<Boolean>();
	private LayoutInflater inflater;
	ArrayList<BrandCateData.Data> brands;

	public BrandCateAdapter(Activity activity, ArrayList<BrandCateData.Data> brands) {
		super(activity);
		this.activity = activity;
		this.brands = brands;
		inflater = LayoutInflater.from(activity);

		if (brands != null) {
			for (int i = 0; i < brands.size(); i++) {
				checkedStates.add(false);
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.def_grid_view_item;
	}

	@Override
	protected ViewHolder createViewHolder(View view) {
		BrandCateViewHolder vh = new BrandCateViewHolder();
		vh.label = (TextView) view.findViewById(R.id.itemText);
		return vh;
	}

	@Override
	protected void bindView(View view, Object item, ViewHolder holder,
			int position) {
		BrandCateViewHolder vh = (BrandCateViewHolder) holder;

		if (brands != null) {
			// The name is taken straight from brands by position. The item argument comes from the
			// base class's items list, which this adapter does not fill.
			vh.brandName = brands.get(position).name;

			vh.label.setText(vh.brandName);
		}

		// Assumes checkedStates is as long as brands.
		if (checkedStates.elementAt(position)) {
			vh.label.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.search_item_bg));
		} else {
			vh.label.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.bg_default));
		}
	}

	public void clearSelection() {
		// Unchecks every entry; the vector keeps its size, so rows still bind.
		Collections.fill(checkedStates, false);
		notifyDataSetChanged();
	}

	public void toggleSelection(int position) {
		if (selectedPosition != -1) {
			checkedStates.setElementAt(false, selectedPosition);
			// Toggling the index that is already selected keeps it checked. For a selection at 3,
			// index 3 is set to false and then flipped back to true.
			checkedStates.setElementAt(!checkedStates.elementAt(position),
					position);
			selectedPosition = position;
			notifyDataSetChanged();
		} else {
			// With no earlier selection, index 0 is cleared first, which needs at least one brand.
			checkedStates.setElementAt(false, 0);
			checkedStates.setElementAt(!checkedStates.elementAt(position),
					position);
			selectedPosition = position;
			notifyDataSetChanged();
		}
	}

	public Vector<Boolean> getCheckedStates() {
		return checkedStates;
	}

	private class BrandCateViewHolder extends ViewHolder {
		private String brandName;
		private TextView label;

	}

	@Override
	public int getCount() {
		// Overrides the base count so that rows follow brands rather than the unused items list.
		return brands != null ? brands.size() : 0;
	}

}
