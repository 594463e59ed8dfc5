/*
 * Generic grid adapter that renders BaseAdapterVo items with one of four layouts, chosen by the
 * res id passed to the constructor. The constructor also sets the host GridView's height so every
 * row fits, using square cells whose side is the screen width divided by the column count. Each
 * item is either a local drawable or a remote image loaded through the shared ImageLoader. The
 * goods_common_image layout also highlights the item at the position given to setActive, and every
 * bound view carries its BaseAdapterVo as tag.
 */
package com.lannoza.bmy.app.adapter.mall;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.bean.BaseAdapterVo;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;

import java.util.Formatter;
import java.util.List;

/**
 * 适配器，动态
 */
public class BrandAdapter extends BaseAdapter {

	// 显示内容的List
	private List<BaseAdapterVo> list = null;
	/**
	 * These fields are fixed in the constructor: gv is the grid whose height gets set, res is the
	 * item layout, colSize is the column count and num is the item count used for rows.
	 */
	private GridView gv;
	private int res;
	private int colSize;
	private int num;
	private ImageLoader imageLoader;
	/**
	 * Sets gv's height to cell side times row count. Example: widthPixels 1080 and colSize 4 give
	 * 270 px cells, and num 10 gives ceil(2.5) = 3 rows, so the height is 810. An empty list
	 * leaves the height untouched, and colSize must not be zero. Only the existing LayoutParams
	 * object is changed, so the new height applies on the grid's next layout pass.
	 */
	public void computeParentLayout(){
		if (list != null && list.size() !=0) {
			DisplayMetrics dmx=gv.getResources().getDisplayMetrics();
			//宽度
			int currWidth=dmx.widthPixels/colSize;
			int currHeight=currWidth;
			// num*1.0 forces floating-point division, so a partly filled last row is still
			// counted.
			int rowCount=(int)Math.ceil(num*1.0/colSize);
			ViewGroup.LayoutParams lp=gv.getLayoutParams();
			lp.height=currHeight*rowCount;
			
		}
	}

	public BrandAdapter(List<BaseAdapterVo> list, int res, GridView gv,int colSize,int num,ImageLoader imageloader) {
		this.imageLoader=imageloader;
		this.list = list;
		this.res = res;
		this.gv = gv;
		this.num=num;
		this.colSize = colSize;
		computeParentLayout();
	}
	/**
	 * Index of the highlighted item. It defaults to 0, so the first item is active until setActive
	 * is called, and a new value only shows once rows are bound again.
	 */
	private int pos;
	public void setActive(int position){
		pos=position;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout is inflated without a parent, so layout params declared on the XML root are
		// not applied.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(res, null);
		}
		BaseAdapterVo vo = list.get(position);
		
		// The case taken must match the layout inflated above. For grid_image_item and
		// common_image, the inflated root itself is the ImageView being cast.
		switch (res) {
		case R.layout.grid_image_item:
			if(vo.isLocal()){
				ImageView iv = (ImageView) convertView;
				iv.setImageResource(vo.getImage());
			}else{
				Formatter format=new Formatter();
				try{
					// Remote grid_image_item images come from a fixed URL template with the item's
					// value as the file name. The formatter is closed in finally whether or not
					// loading throws.
					format.format("http://images.example:8090/catalogImages/imgs/dicts/%1$s.jpg",vo.getValue());
					imageLoader.displayImage(format.toString(),  (ImageView)convertView,LangUtils.getDisplayImageOptions(true));
				}catch(Exception e){
					LogHelper.log(LogHelper.ERROR, e);
				}finally{
					format.flush();
					format.close();
				}
			}
			break;
		case R.layout.common_image:
			if(vo.isLocal()){
				ImageView iv = (ImageView) convertView;
				iv.setImageResource(vo.getImage());
			}else{
				imageLoader.displayImage(vo.getImageurl(),  (ImageView)convertView,LangUtils.getDisplayImageOptions(true));
			}
			break;
		case R.layout.goods_common_image:
			ImageView iv = (ImageView) convertView.findViewById(R.id.mr_common_image_main);
			if(vo.isLocal()){
				iv.setImageResource(vo.getImage());
			}else{
				imageLoader.displayImage(vo.getImageurl(),  iv,LangUtils.getDisplayImageOptions(true));
			}
			ImageView active = (ImageView) convertView.findViewById(R.id.mr_common_image_active);
			// Every bind resets the activated state, so a recycled view cannot keep the highlight
			// of an earlier position.
			active.setActivated(position==pos);
			break;
		case R.layout.color_item:
			ImageView color = (ImageView) convertView.findViewById(R.id.color_img);
			if(vo.isLocal()){
				color.setImageResource(vo.getImage());
			}else{
				// Unlike the other cases, color images load with the loader's default display
				// options.
				imageLoader.displayImage(vo.getImageurl(),color);
			}
			TextView color_name = (TextView) convertView.findViewById(R.id.color_name);
			color_name.setText(vo.getName());
			break;
		default:
			break;
		}
		// The tag is overwritten on every bind, so it always holds the data for the current
		// position.
		convertView.setTag(vo);
		return convertView;
	}

	

}
