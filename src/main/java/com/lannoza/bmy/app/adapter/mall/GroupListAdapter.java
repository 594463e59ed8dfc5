/*
 * Adapter for a sectioned goods list in which each frame_list_goods row shows up to three goods
 * images. The first row of a section also shows a header, and the last row shows a footer. getView
 * fills the image slots from the row's goods, picking each goods' order-2 image and, in try mode,
 * rewriting its URL to a .png variant. Loaded bitmaps are sized by a shared width field that
 * getView recomputes before each load. Clicking an image opens the frame detail screen for the
 * goods in that slot's tag, and clicking the footer posts the row's section number to the
 * constructor's Handler.
 */
package com.lannoza.bmy.app.adapter.mall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.goods.frames.FramesDetailActivity_;
import com.lannoza.bmy.app.bean.goods.frames.GroupGoodsItem;
import com.lannoza.bmy.app.view.TouchImageView;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;
import com.lannoza.bmy.library.bean.goods.GoodsBean;
import com.lannoza.bmy.library.bean.goods.GoodsImageBean;

import java.io.File;
import java.util.List;

/**
 * 列表适配器
 *
 */
public class GroupListAdapter extends BaseAdapter{

	private List<GroupGoodsItem> items;
	private ImageLoader imageLoader;
	private int position=-1;
	private Handler handler;
	private int col;
	/**
	 * The handler receives footer-click messages, and col divides the screen width to give each
	 * image's width.
	 */
	public GroupListAdapter(List<GroupGoodsItem> items,ImageLoader imageLoader,Handler handler,int col){
		this.handler=handler;
		this.imageLoader=imageLoader;
		this.items=items;
		this.col=col;
	}
	
	/**
	 * Try-mode flag read both in getView, for URL rewriting, and in the loading listener when the
	 * bitmap is set, so a change affects only rows bound or loaded afterwards.
	 */
	private boolean istry;
	public boolean isIstry() {
		return istry;
	}
	public void setIstry(boolean istry) {
		this.istry = istry;
	}
	/**
	 * 清除数据.
	 */
	public void clear(){
		// Empties, in place, the list shared with the caller. The adapter is not notified here, so
		// the caller must refresh it.
		if(!LangUtils.isEmpty(items)){
			this.items.clear();
		}
	}
	@Override
	public int getCount() {
		return LangUtils.isEmpty(items)?0:items.size();
	}

	@Override
	public Object getItem(int position) {
		
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder=null;
		// The holder caches all seven child views, so a recycled row needs no further lookups.
		if(LangUtils.isEmpty(convertView)){
			convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_list_goods, null);
			holder=new ViewHolder();
			holder.first= (ImageView) convertView.findViewById(R.id.first);
			holder.second=(ImageView) convertView.findViewById(R.id.second);
			holder.third=(ImageView) convertView.findViewById(R.id.third);
			holder.headerTitle=(TextView) convertView.findViewById(R.id.header_title);
			holder.headerSubTitle=(TextView) convertView.findViewById(R.id.header_sub_title);
			holder.footer=(ImageView) convertView.findViewById(R.id.footer);
			holder.header=(ViewGroup) convertView.findViewById(R.id.header);
			convertView.setTag(holder);
		}else{
			holder= (ViewHolder) convertView.getTag();
		}
		GroupGoodsItem item=(GroupGoodsItem) getItem(position);
		// Rows without goods return the view unchanged, so a recycled view keeps whatever it
		// showed before.
		if(LangUtils.isEmpty(item.getGoods())){
			LogHelper.log(LogHelper.ERROR, getClass().getName()+":goods is null");
			return convertView;
		}
		try{
			// The header text and sub-header are only written for a section's first row; other
			// rows just hide the header.
			if (item.isFirst()) {
				holder.headerTitle.setText(item.getHeader().getDict2value());
				holder.headerSubTitle.setText("("+item.getSubHeader()+")");
				holder.header.setVisibility(View.VISIBLE);
			}else{
				holder.header.setVisibility(View.GONE);
			}
			if(item.isLast()){
				
				holder.footer.setVisibility(View.VISIBLE);
			}else{
				holder.footer.setVisibility(View.GONE);
			}
			
			// A single listener serves this row's three image slots and its footer.
			AdapterListener adapterListener=new AdapterListener();
			// A recycled row may still show goods of a longer row in the slots this row leaves empty.
			ImageView[] slots={holder.first,holder.second,holder.third};
			for(int i=item.getGoods().size();i<slots.length;i++){
				slots[i].setVisibility(View.INVISIBLE);
				slots[i].setTag(null);
			}
			for(int  i=0;i<item.getGoods().size();i++){
				GoodsBean g=item.getGoods().get(i);
				String uri=null;
				try{
					for(GoodsImageBean img:g.getImages()){
						if(img.getImageorder()==2){
							uri=img.getImagefile();
							break;
						}
					}
					// Example: "x/frame-2.jpg" becomes "x/frame.png". If uri is null or has no
					// "-", the call throws, the empty catch swallows it, and uri keeps its earlier
					// value.
					if(istry){
						uri=uri.substring(0, uri.lastIndexOf("-"))+".png";
					}
				}catch(Exception e){}
				// A new listener per slot, so each load completes against its own ImageView.
				BaseImageLoadingListener listener=new BaseImageLoadingListener();
				DisplayMetrics dm=parent.getResources().getDisplayMetrics();
				//宽度
				width = dm.widthPixels / col;
				switch (i) {
				case 0:
					// The tag comparison is by reference. The image is reloaded only when the slot
					// shows a different GoodsBean instance. Goods beyond index 2 are ignored.
					if(g!=holder.first.getTag()){
						listener.setView(holder.first);
						imageLoader.displayImage(uri,holder.first,LangUtils.getDisplayImageOptions(true), listener);
						holder.first.setTag(g);
						holder.first.setOnClickListener(adapterListener);
						holder.first.setVisibility(View.VISIBLE);
					}
					break;
				case 1:
					if(g!=holder.second.getTag()){
						listener.setView(holder.second);
						imageLoader.displayImage(uri,holder.second,LangUtils.getDisplayImageOptions(true), listener);
						holder.second.setTag(g);
						holder.second.setOnClickListener(adapterListener);
						holder.second.setVisibility(View.VISIBLE);
					}
					break;
				case 2:
					if(g!=holder.third.getTag()){
						listener.setView(holder.third);
						imageLoader.displayImage(uri,holder.third,LangUtils.getDisplayImageOptions(true), listener);
						holder.third.setTag(g);
						holder.third.setOnClickListener(adapterListener);
						holder.third.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
				
			}
			// The row is set after the slots are bound. onClick ignores events while the item is
			// empty.
			adapterListener.setItem(item);
			holder.footer.setOnClickListener(adapterListener);
		}catch(Exception e){
			LogHelper.log(LogHelper.ERROR, e);
		}
		return convertView;
	}

	
	public int getCol() {
		return col;
	}
	public void setCol(int col) {
		this.col = col;
	}
	private int width=0;
	class BaseImageLoadingListener extends SimpleImageLoadingListener{
		private ImageView view;
		public ImageView getView() {
			return view;
		}
		public void setView(ImageView view) {
			this.view = view;
		}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Forces the slot to the shared width with a free height and stretches the bitmap to
			// fit with FIT_XY.
			this.view.getLayoutParams().width=width;
			this.view.getLayoutParams().height=LinearLayout.LayoutParams.WRAP_CONTENT;
			this.view.setScaleType(ScaleType.FIT_XY);
			// A missing bitmap is replaced by the library's empty placeholder drawable.
			if(LangUtils.isEmpty(loadedImage)){
				this.view.setImageResource(com.lannoza.bmy.library.R.drawable.bmy_ic_empty);
			}else{
				if(istry){
					SharedPreferenceHelper s=SharedPreferenceHelper.getInstance(this.view.getContext());
					// Only in try mode with the "jmatrix" preference present does the bitmap go
					// through TouchImageView.creatNewPhoto with the path from getPath. Otherwise
					// the loaded bitmap is shown as is.
					if(s.isExist("jmatrix")){
						TouchImageView t = new TouchImageView(this.view.getContext(),loadedImage,0);
						this.view.setImageBitmap(t.creatNewPhoto(getPath()));
					}else{
						this.view.setImageBitmap(loadedImage);
					}
				}else{
					this.view.setImageBitmap(loadedImage);
				}
			}
		}
		/**
		 * Builds the directory from LangUtils.getImagePath for "bmy/try/" and creates it if
		 * missing, then returns that path with "tryImg.png" appended. On failure it shows the
		 * exception message as a toast and returns null.
		 */
		private String getPath(){
			String returnValue=null;
			try{
				String path="bmy/try/";
				path=LangUtils.getImagePath(view.getContext(), path);
				File file=new File(path);
				if(!file.exists()){
					if(!file.mkdirs()){
						throw new Exception("文件夹建立出错");
					}
				}
				returnValue=path+"tryImg.png";
			}catch(Exception ex){
				Toast.makeText(view.getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
				
			}
			return returnValue;
		}
	};
	
	class AdapterListener implements View.OnClickListener{

		private GroupGoodsItem item;

		public GroupGoodsItem getItem() {
			return item;
		}

		public void setItem(GroupGoodsItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			if(!LangUtils.isEmpty(this.item)){
				switch(v.getId()){
					// The footer message carries only a "section" int in its data bundle. Its what
					// and arg fields keep their defaults.
					case R.id.footer:
						Message msg=new Message();
						Bundle data=new Bundle();
						data.putInt("section", item.getSection());
						msg.setData(data);
						handler.sendMessage(msg);
						break;
						
					// Image clicks read the goods from the tag set in getView and pass its
					// goodsoid and goodsosid as extras to the detail activity.
					case R.id.first:
					case R.id.second:
					case R.id.third:
						Intent intent=new Intent(v.getContext(),FramesDetailActivity_.class);
						GoodsBean good=(GoodsBean)v.getTag();
						intent.putExtra("goodsoid", good.getGoodsoid());
						intent.putExtra("goodsosid", good.getGoodsosid());
						v.getContext().startActivity(intent);
						break;
				}
			}
			
		}
		
	}
	
	
	/**
	 * Built once per inflated row and stored as its tag, then reused on every later bind of that
	 * view.
	 */
	static class ViewHolder{
		 public ImageView first;
		 public ImageView second;
		 public ImageView third;
		 public TextView headerTitle;
		 public TextView headerSubTitle;
		 public ImageView footer;
		 public ViewGroup header;
	}
}
