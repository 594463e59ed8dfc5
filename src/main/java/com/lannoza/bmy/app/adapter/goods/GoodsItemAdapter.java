/*
 * Adapts a list of goods to rows in one of two modes: one goods per row from list_goods_item, or,
 * when flag is true, two per row as a BmyRelativeLayout holding up to two hot_goods_item children.
 * getView binds each goods' image, title, prices, counts and mark icon, and wires clicks that send
 * the goods to the Handler in a Bundle under "goods". A show_button opens a button panel, and the
 * open one is kept in selected so that opening another closes it. The compare button adds the
 * goods to a JSON list kept in shared preferences under "TRY_GOODS_LIST". setFlag keeps the
 * previous mode in oflag so that getView rebuilds recycled rows made for the other mode.
 */
package com.lannoza.bmy.app.adapter.goods;

import android.annotation.SuppressLint;
import android.graphics.Paint;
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

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.util.ImageUtils;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;
import com.lannoza.bmy.library.bean.goods.GoodsBean;
import com.lannoza.bmy.library.bean.goods.GoodsImageBean;
import com.lannoza.bmy.library.view.BmyRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class GoodsItemAdapter extends BaseAdapter{

	/**
	 * The constructor stores the caller's list itself, so update and clear change the caller's
	 * list too.
	 */
	private List<GoodsBean> goods=new ArrayList<GoodsBean>();
	private ImageLoader imageLoader;
	private Handler handler;
	/**
	 * True for two goods per row; oflag holds the value flag had before the latest setFlag.
	 */
	private boolean flag=false;
	private boolean oflag=false;
	/**
	 * The button panel now shown; it is hidden when another panel opens, a row is tapped, or the
	 * mode changes.
	 */
	private View selected;

	public GoodsItemAdapter(List<GoodsBean> goods, ImageLoader imageLoader,
			Handler handler) {
		super();
		this.goods = goods;
		this.imageLoader = imageLoader;
		this.handler = handler;
	}

	/**
	 * 变大显示时每行两个商品，返回行数
	 */
	@Override
	public int getCount() {
		if(flag){
			// Counts rows, not goods: 5 goods give ceil(5/2.0) = 3 rows, the last holding one
			// goods.
			return !LangUtils.isEmpty(goods)?(int) Math.ceil(goods.size()*1.0/2):0;
		}else{
			return !LangUtils.isEmpty(goods)?(int) goods.size():0;
		}
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Appends only and does not call notifyDataSetChanged, so the list view keeps its old rows
	 * until the caller does.
	 */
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if(flag){
			// Takes the goods of this row as a view of goods: with 5 goods, position 2 covers
			// indices 4 up to min(6, 5) = 5, so one goods.
			List<GoodsBean> lt=goods.subList(position*2, (position+1)*2<goods.size()?(position+1)*2:goods.size());
			ViewGroup viewGroup=null;
			// In this branch the children get their data and click listeners in the loop below,
			// but no show_button listener.
			if(LangUtils.isEmpty(convertView)){
				ViewHolder holder=new ViewHolder();
				final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				viewGroup=new BmyRelativeLayout(parent.getContext());
				((BmyRelativeLayout)viewGroup).setmDist(8);
				for(int i=0;i<lt.size();i++){
					final GoodsBean g=lt.get(i);
					final View v = inflater.inflate(R.layout.hot_goods_item, null);
					v.setTag(g);
					// Builds the child id from the row and the column, e.g. position 12 and index
					// 1 give "777121", parsed to 777121.
					String id="777"+position+""+lt.indexOf(g);
					v.setId(Integer.parseInt(id));
					viewGroup.addView(v);
				}
				((ViewGroup)viewGroup).setPadding(0, 0, 0, 5);
				convertView=viewGroup;
				holder.item=viewGroup;
				convertView.setTag(holder);
			}else{
				// A recycled row is reused only when the mode has not changed since setFlag and it
				// holds a child for each goods; otherwise it is rebuilt.
				if(flag==oflag&&((ViewGroup) convertView).getChildCount()>=lt.size()){
					ViewHolder tag= (ViewHolder) convertView.getTag();
					viewGroup= (ViewGroup) tag.item;
				}else{
					// The open button panel may belong to the view being replaced, so it is
					// forgotten.
					selected=null;
					ViewHolder holder=new ViewHolder();
					final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
					viewGroup=new BmyRelativeLayout(parent.getContext());
					((BmyRelativeLayout)viewGroup).setmDist(8);
					for(int i=0;i<lt.size();i++){
						final GoodsBean g=lt.get(i);
						final View v = inflater.inflate(R.layout.hot_goods_item, null);
						v.setTag(g);
						String id="777"+position+""+lt.indexOf(g);
						v.setId(Integer.parseInt(id));
						 final ViewGroup buttons=(ViewGroup) v.findViewById(R.id.buttons);
						 // On each click the footer is hidden; if the panel is closed, the
						 // previous panel is closed and its footer restored, this panel opens, and
						 // the compare and favor listeners are set again.
						 v.findViewById(R.id.show_button).setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View button) {
									v.findViewById(R.id.item_footer).setVisibility(View.GONE);
									if(buttons.getVisibility()==View.GONE){
										if(selected!=null){
											selected.setVisibility(View.GONE);
											((View)selected.getParent()).findViewById(R.id.item_footer).setVisibility(View.VISIBLE);
										}
										buttons.setVisibility(View.VISIBLE);
										selected=buttons;
									    SharedPreferenceHelper helper=SharedPreferenceHelper.getInstance(parent.getContext());
										String gd=(String) helper.getValue("TRY_GOODS_LIST");
										// Gson returns null when no list has been stored, which
										// the isEmpty check below treats like an empty list.
										List<GoodsBean> comparisons=new Gson().fromJson(gd, new TypeToken<List<GoodsBean>>(){}.getType());
										if(!LangUtils.isEmpty(comparisons)){
											// Marks the compare button active if this goods is
											// already stored; with no match the last pass leaves
											// it inactive, and with an empty list its state is
											// left unchanged.
											for(GoodsBean gb:comparisons){
												if(gb.getGoodsoid().equals(g.getGoodsoid())){
													buttons.findViewById(R.id.add_to_compare).setActivated(true);
													break;
												}else{
													buttons.findViewById(R.id.add_to_compare).setActivated(false);
												}
											}
										}
									}
									v.findViewById(R.id.add_to_compare).setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View compare) {
											// A JsonSyntaxException from malformed stored JSON is
											// swallowed, so nothing is written, but the panel
											// still closes below.
											try {							
												SharedPreferenceHelper helper=SharedPreferenceHelper.getInstance(parent.getContext());
												String gd=(String) helper.getValue("TRY_GOODS_LIST");
												List<GoodsBean> comparisons=new Gson().fromJson(gd, new TypeToken<List<GoodsBean>>(){}.getType());
												if(LangUtils.isEmpty(comparisons)){
													comparisons=new ArrayList<GoodsBean>();
												}
												// Goods are matched by goodsoid, so adding the same
												// goods twice stores it once.
												boolean absent=true;
												for(GoodsBean gb:comparisons){
													if(gb.getGoodsoid().equals(g.getGoodsoid())){
														absent=false;
													}
												}
												if(absent){
													comparisons.add(g);
												}
												// The whole list is serialised and written back over
												// the stored value.
												helper.addValue("TRY_GOODS_LIST", new Gson().toJson(comparisons));
											} catch (JsonSyntaxException ex) {}
											((View)compare.getParent()).setVisibility(View.GONE);
											v.findViewById(R.id.item_footer).setVisibility(View.VISIBLE);
										}
									});
									v.findViewById(R.id.add_to_favor).setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Bundle bundle=new Bundle();
											bundle.putSerializable("goods", g);
											Message m=new Message();
											// Code 9 tells the Handler this goods is to be
											// favoured.
											m.what=9;
											m.setData(bundle);
											handler.sendMessage(m);
											buttons.setVisibility(View.GONE);
											((View) buttons.getParent()).findViewById(R.id.item_footer).setVisibility(View.VISIBLE);
										}
									});
									// Goods of category C or A get no compare button.
									if(g.getXcategory().equals("C")||g.getXcategory().equals("A"))v.findViewById(R.id.add_to_compare).setVisibility(View.GONE);
								}
							});
						viewGroup.addView(v);
					}
					((ViewGroup)viewGroup).setPadding(0, 0, 0, 5);
					convertView=viewGroup;
					holder.item=viewGroup;
					convertView.setTag(holder);
				}
			}
			// A mode change makes any remembered panel stale, since its row may have been
			// replaced.
			if(oflag!=flag)selected=null;
			// Binds each goods to the child at the same index; a child beyond lt is only hidden by
			// the step after this loop.
			for(int i=0;i<lt.size();i++){
				final View child=viewGroup.getChildAt(i);
				child.setVisibility(View.VISIBLE);
				final ImageView img = (ImageView) child.findViewById(R.id.hot_goods_img);
				final GoodsBean g = lt.get(i);
				GoodsImageBean image=ImageUtils.getShowImage(g.getImages(),101);
				String imageUrl=null;
				if(!LangUtils.isEmpty(image))imageUrl=image.getImagefile();
				// The tag is set again on every bind, so a reused child's click sends the goods it
				// now shows.
				child.setTag(g);
				imageLoader.displayImage(imageUrl, (ImageView) img, LangUtils.getDisplayImageOptions(true));
				TextView t=(TextView) child.findViewById(R.id.hot_goods_title);
				t.setText(g.getGoodstitle());
				TextView lprice=(TextView) child.findViewById(R.id.hot_goods_lprice);
				lprice.setText(g.getLprice()+"");
				TextView mprice=(TextView) child.findViewById(R.id.hot_goods_mprice);
				mprice.setText(g.getMprice()+"");
				// setPaintFlags replaces all paint flags, leaving only strike-through for the old
				// price.
				mprice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				TextView cmt=(TextView) child.findViewById(R.id.eva_count);
				cmt.setText("("+ g.getEvacount()+ ")");
				TextView sales=(TextView) child.findViewById(R.id.sale_count);
				sales.setText("(" + g.getTotalsales() + ")");
				ImageView iv=(ImageView) child.findViewById(R.id.hot_goods_status);
				if(!LangUtils.isEmpty(g.getUimark())){				
					iv.setVisibility(View.VISIBLE);
					imageLoader.displayImage(g.getUimark(), iv, LangUtils.getDisplayImageOptions(true));
				}else{
					iv.setVisibility(View.GONE);
				}
				// Sends the goods with what left at 0, the code for opening a goods.
				child.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View clicked) {
						if(selected!=null) selected.setVisibility(View.GONE);
						child.findViewById(R.id.item_footer).setVisibility(View.VISIBLE);
						Bundle bundle=new Bundle();		
						bundle.putSerializable("goods", (GoodsBean) clicked.getTag());
						Message message=new Message();		
						message.setData(bundle);
						handler.sendMessage(message);
					}
				});
			}
			try {
				// A row holding a single goods hides its second child (shown again above on reuse);
				// if the row has no second child, getChildAt returns null and the exception is
				// swallowed.
				if(lt.size()!=2)((ViewGroup) viewGroup).getChildAt(1).setVisibility(View.GONE);
			} catch (Exception e) {}
		}else{
			ViewHolder holder=null;
			// List mode reuses a recycled row only while the mode has not changed since setFlag.
			if(LangUtils.isEmpty(convertView)){
				holder=new ViewHolder();
				final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				convertView = inflater.inflate(R.layout.list_goods_item, null);
				holder.item=convertView;
				convertView.setTag(holder);
			}else{
				if(oflag==flag){
					holder=(ViewHolder) convertView.getTag();
				}else{
					holder=new ViewHolder();
					final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
					convertView = inflater.inflate(R.layout.list_goods_item, null);
					holder.item=convertView;
					convertView.setTag(holder);
				}
			}
			if(oflag!=flag)selected=null;
			final GoodsBean g=goods.get(position);
			final ViewGroup buttons=(ViewGroup) convertView.findViewById(R.id.buttons);
			// Every bind closes the panel, so a recycled row never shows the panel it had for
			// other goods.
			buttons.setVisibility(View.GONE);
			TextView mprice=(TextView) convertView.findViewById(R.id.mprice_label);
			mprice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			 // Unlike two-per-row mode, a second click on show_button closes the panel.
			 convertView.findViewById(R.id.show_button).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View button) {
						if(buttons.getVisibility()==View.GONE){
							if(selected!=null) selected.setVisibility(View.GONE);
							buttons.setVisibility(View.VISIBLE);
							selected=buttons;
						    SharedPreferenceHelper helper=SharedPreferenceHelper.getInstance(parent.getContext());
							String gd=(String) helper.getValue("TRY_GOODS_LIST");
							List<GoodsBean> comparisons=new Gson().fromJson(gd, new TypeToken<List<GoodsBean>>(){}.getType());
							if(!LangUtils.isEmpty(comparisons)){
								for(GoodsBean gb:comparisons){
									if(gb.getGoodsoid().equals(g.getGoodsoid())){
										buttons.findViewById(R.id.add_to_compare).setActivated(true);
										break;
									}else{
										buttons.findViewById(R.id.add_to_compare).setActivated(false);
									}
								}
							}
						}else {
							buttons.setVisibility(View.GONE);
						}
					}
				});
			 convertView.findViewById(R.id.add_to_compare).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View compare) {
						try {							
							SharedPreferenceHelper helper=SharedPreferenceHelper.getInstance(parent.getContext());
							String gd=(String) helper.getValue("TRY_GOODS_LIST");
							List<GoodsBean> comparisons=new Gson().fromJson(gd, new TypeToken<List<GoodsBean>>(){}.getType());
							if(LangUtils.isEmpty(comparisons)){
								comparisons=new ArrayList<GoodsBean>();
							}
							boolean absent=true;
							for(GoodsBean gb:comparisons){
								if(gb.getGoodsoid().equals(g.getGoodsoid())){
									absent=false;
								}
							}
							if(absent){
								comparisons.add(g);
							}
							helper.addValue("TRY_GOODS_LIST", new Gson().toJson(comparisons));
						} catch (JsonSyntaxException ex) {}
						buttons.setVisibility(View.GONE);
					}
				});
			 String url = null;
				// An exception, as when no image is found, is logged and leaves url null for the
				// loader.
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
			 TextView desc=(TextView) item.findViewById(R.id.goods_desc);
			 desc.setText(g.getGoodscode());
			 TextView price=(TextView) item.findViewById(R.id.goods_price);
			 price.setText(g.getLprice()+"");
			 TextView sales=(TextView) item.findViewById(R.id.sale_count);
			 sales.setText("("+g.getTotalsales()+")");
			 TextView eva=(TextView) item.findViewById(R.id.eva_count);
			 eva.setText("("+g.getEvacount()+")");
			 TextView mprice2=(TextView) item.findViewById(R.id.mprice);
			 mprice2.setText(g.getMprice()+"");
			 mprice2.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			 ImageView iv=(ImageView) item.findViewById(R.id.goods_status);
				if(!LangUtils.isEmpty(g.getUimark())){				
					iv.setVisibility(View.VISIBLE);
					imageLoader.displayImage(g.getUimark(), iv, LangUtils.getDisplayImageOptions(true));
				}else{
					iv.setVisibility(View.GONE);
				}
			 // Tapping the row closes any open panel and sends the goods with what 0.
			 item.setOnClickListener(new OnClickListener() {
			 		
			 		@Override
			 		public void onClick(View clicked) {
			 			if(selected!=null) selected.setVisibility(View.GONE);
			 			buttons.setVisibility(View.GONE);
			 			Bundle bundle=new Bundle();		
			 			bundle.putSerializable("goods", g);
			 			Message message=new Message();		
			 			message.what=0;
			 			message.setData(bundle);
			 			handler.sendMessage(message);
			 		}			 		
			 	});
			 item.findViewById(R.id.add_to_favor).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle=new Bundle();
					bundle.putSerializable("goods", g);
					Message m=new Message();
					m.what=9;
					m.setData(bundle);
					handler.sendMessage(m);
					// Closes this row's panel, opened through show_button.
					buttons.setVisibility(View.GONE);
				}
			});
			 // Set both ways on each bind, because a recycled row may keep the state of the goods
			 // it showed before.
			 item.findViewById(R.id.add_to_compare).setVisibility(g.getXcategory().equals("C")||g.getXcategory().equals("A")?View.GONE:View.VISIBLE);
		}
		return convertView;
	}
	

	/**
	 * Returns the live list, so changes made by the caller show in the adapter.
	 */
	public List<GoodsBean> getGoods() {
		return goods;
	}

	/**
	 * Replaces the list reference; the list view does not refresh until notifyDataSetChanged is
	 * called.
	 */
	public void setGoods(List<GoodsBean> goods) {
		this.goods = goods;
	}

	public boolean isFlag() {
		return flag;
	}

	/**
	 * 设置是否以每行两个商品的方式变大显示
	 */
	public void setFlag(boolean flag) {
		// Saves the old mode first: going from false to true leaves oflag false, so getView
		// rebuilds recycled rows until the next setFlag makes the two equal.
		oflag=this.flag;
		this.flag = flag;
	}

	/**
	 * Holds the root view of a row so it can be found again through the view's tag.
	 */
	static class ViewHolder{
		public View item;
		
		@SuppressWarnings("unused")
		private View findViewById(int id){
			return item.findViewById(id);
		}
	}
	
}
