/*
 * Adapts a list of goods to lens_list_item rows compared with one reference goods, lens. Each row
 * shows the image, title and the price difference from lens, and a suggested range when one is
 * present. Tapping a row passes the goods to the Handler in a Bundle under "goods". flag and oflag
 * are stored but getView does not read them.
 */
package com.lannoza.bmy.app.adapter.goods;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.util.ImageUtils;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.library.bean.goods.GoodsBean;

import java.util.ArrayList;
import java.util.List;

public class GoodsItemAdapter2 extends BaseAdapter{

	@SuppressWarnings("unused")
	private final String TAG = "GoodsItemAdapter2";
	private List<GoodsBean> goods=new ArrayList<GoodsBean>();
	/**
	 * Reference goods whose lprice every row is compared with; getView reads it for each row.
	 */
	private GoodsBean lens;
	private ImageLoader imageLoader;
	private Handler handler;
	@SuppressWarnings("unused")
	private boolean flag=false;
	@SuppressWarnings("unused")
	private boolean oflag=false;

	public GoodsItemAdapter2(List<GoodsBean> goods, ImageLoader imageLoader,
			Handler handler,GoodsBean lens) {
		super();
		this.goods = goods;
		this.imageLoader = imageLoader;
		this.handler = handler;
		this.lens=lens;
	}

	@Override
	public int getCount() {
		return !LangUtils.isEmpty(goods)?goods.size():0;
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void update(List<GoodsBean> goodsBeans){
		goods.addAll(goodsBeans);
	}
	
	public void clear(){
		if(!LangUtils.isEmpty(goods)){
			goods.clear();
		}
	}
		
	@SuppressLint("NewApi")
	@Override
	public View getView(final int i, View v, ViewGroup parent) {
		ViewHolder holder=null;
		if(LangUtils.isEmpty(v)){
			holder=new ViewHolder();
			final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			holder.item=inflater.inflate(R.layout.lens_list_item, null);
			v=holder.item;
			v.setTag(holder);
		}else{
			// One layout serves every row, so a recycled row is always reused as it is.
			holder=(ViewHolder) v.getTag();
		}
		final GoodsBean g=(GoodsBean) getItem(i);		
		 String url = null;
		try {
			url = ImageUtils.getShowImage(g.getImages(), 100).getImagefile();
		} catch (Exception e) {
			LogHelper.log(LogHelper.INFO, "no images");
		}
		 View item = holder.item;
		 ImageView image=(ImageView) item.findViewById(R.id.goods_img);
		 imageLoader.displayImage(url, image, LangUtils.getDisplayImageOptions(true));
		 TextView title=(TextView) item.findViewById(R.id.goods_title);
		 title.setText(g.getGoodstitle());
		 TextView price=(TextView) item.findViewById(R.id.goods_price);
		 // With a goods at 350 and lens at 300, spread is 50.0 and the text reads with the first
		 // prefix, "RMB50.0"; at 280 it is -20.0, shown with the second prefix as "RMB20.0".
		 double spread=g.getLprice()-lens.getLprice();
		 StringBuffer sb=new StringBuffer();
		 sb.append(spread>=0?"加":"省").append(" RMB").append(Math.abs(spread));
		 price.setText(sb.toString());
		 // Only when both bounds are empty are the label and range hidden; otherwise they are
		 // shown again, as a recycled row may have hidden them.
		 if(LangUtils.isEmpty(g.getMinsuggest())&&LangUtils.isEmpty(g.getMaxsuggest())){
			 item.findViewById(R.id.recommend_degree).setVisibility(View.GONE);
			 TextView degree=(TextView) item.findViewById(R.id.degree);
			 degree.setVisibility(View.GONE);
	 	}else{
	 		item.findViewById(R.id.recommend_degree).setVisibility(View.VISIBLE);
			 TextView degree=(TextView) item.findViewById(R.id.degree);
			 degree.setVisibility(View.VISIBLE);
			 degree.setText("("+g.getMinsuggest()+"~"+g.getMaxsuggest()+")");
	 	}
		 v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View clicked) {
				Message m=new Message();
				Bundle b=new Bundle();
				b.putSerializable("goods", g);
				m.setData(b);
				// Calls handleMessage directly, so the Handler runs it at once on the clicking
				// thread, with what left at 0.
				handler.handleMessage(m);
			}
		});
		return v;
	}


	public List<GoodsBean> getGoods() {
		return goods;
	}

	public void setGoods(List<GoodsBean> goods) {
		this.goods = goods;
	}

	public boolean isFlag() {
		return flag;
	}

	/**
	 * 设置显示模式标志
	 */
	public void setFlag(boolean flag) {
		// Sets both fields to the new value, so oflag and flag are equal after every call.
		oflag=flag;
		this.flag = flag;
	}

	static class ViewHolder{
		public View item;
		
		@SuppressWarnings("unused")
		private View findViewById(int id){
			return item.findViewById(id);
		}
	}
}
