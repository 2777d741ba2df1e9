/*
 * Fills a product grid from a list of ProductDetailData, and reuses each cell's views through a
 * holder stored in the view's tag. Each cell shows the title, the price and a struck-through
 * market price, both prices prefixed with the ¥ sign. The thumbnail is loaded through xUtils, with
 * one drawable shown while loading and on failure.
 */
package com.pelritra.water.store.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelritra.water.store.R;
import com.pelritra.water.store.bean.ProductData;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 商品gridview的适配器
 */

public class ProductGridAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The list is held by reference. getCount and getView read it directly, so the grid only shows
	 * changes after notifyDataSetChanged.
	 */
	ArrayList<ProductData.ProductDetailData> items;
	
	public ProductGridAdapter(Context context,
			ArrayList<ProductData.ProductDetailData> items) {
		this.context = context;
		this.items = items;
	}

	public ProductData.ProductDetailData getProduct(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getProduct(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ProductViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.gv_item_category, null);
			holder = new ProductViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title1);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.marketPrice = (TextView) convertView.findViewById(R.id.tv_pricemake);
			// The strike-through is set only when a cell is first inflated. Recycled cells keep it
			// on the TextView their holder points to.
			holder.marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			
			convertView.setTag(holder);
		} else {
			holder = (ProductViewHolder) convertView.getTag();
		}
		
		ProductData.ProductDetailData item = getProduct(position);
		holder.title.setText(item.title);
		holder.price.setText("\u00A5" + item.price);
		holder.marketPrice.setText("\u00A5" + item.pricemake);
		//加载网络图片前预显示的内容和加载失败显示的内容
		ImageOptions options = new ImageOptions.Builder()
	    .setLoadingDrawableId(R.drawable.no_found_pic)
	    .setFailureDrawableId(R.drawable.no_found_pic)
	    .build();
		
		x.image()
		.bind(holder.image, item.thumb.replace("https://img.shop.example//data", "http://img.shop.example"), options);
		
		return convertView;
	}
	
	static class ProductViewHolder {
		public TextView title;
		public TextView price;
		public TextView marketPrice;
		public ImageView image;
	}

}
