/*
 * Shows one goods group: a header, a grid of at most six goods and a footer row of tag labels.
 * init with an EntryBean fills all three parts and keeps the entry and context, which the footer
 * and grid tap handlers use to open screens. init with a GroupBean fills only the grid and keeps
 * neither. The subclass binds the view fields after inflation, so either init must come after
 * that.
 */
package com.lannoza.bmy.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.goods.frames.FrameListActivity_;
import com.lannoza.bmy.app.activity.goods.frames.FramesDetailActivity_;
import com.lannoza.bmy.app.adapter.mall.GoodsAdapter;
import com.lannoza.bmy.app.bean.goods.frames.GroupBean;
import com.lannoza.bmy.app.bean.goods.frames.QueryBean;
import com.lannoza.bmy.app.bean.mall.EntryBean;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.library.bean.dict.DictBean;
import com.lannoza.bmy.library.bean.goods.GoodsBean;

import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.goods_group_item)
public class GroupView extends LinearLayout {
	
	@ViewById(R.id.grid_items)
	protected GridView grid_item;
	@ViewById(R.id.grid_header)
	protected SeriesGridHeader grid_header;
	@ViewById(R.id.grid_footer)
	protected ViewGroup grid_footer;
	private GroupBean group;
	private EntryBean entry;
	/**
	 * The context given to init, which starts the activities; it stays null on the GroupBean path.
	 */
	private Context context;
	@SuppressLint("NewApi")
	public GroupView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	public GroupView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public GroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public GroupView(Context context) {
		super(context);
		initView();
	}
	
	/**
	 * Builds a detached header so grid_header is set from construction on; binding after inflation
	 * replaces it with the header found in the layout.
	 */
	private void initView() {
		grid_header = SeriesGridHeader_.build(getContext());
	}

	public void init(Context context, EntryBean entry, ImageLoader imageLoader) {
		this.context = context;
		this.entry = entry;
		grid_header.initHeader(context, entry, imageLoader);
		List<GoodsBean> goods = entry.getGoods();
		// Caps the grid at six: a list of 7 or more becomes its first 6, while a list of 6 or
		// fewer is used whole; subList is a view of the entry's list, not a copy.
		if (goods.size() >= 7) {
			goods = goods.subList(0, 6);
		}
		GoodsAdapter adapter = new GoodsAdapter(goods, imageLoader, grid_item, goods.size(), 3);		
		grid_item.setAdapter(adapter);
		List<DictBean> list = entry.getDict();
		// grid_footer is never cleared here, so each call with dicts appends one more set of
		// labels.
		if (LangUtils.isEmpty(list)) {
			LogHelper.log(LogHelper.INFO, "group dicts is null");
		} else {
			initFooter(list);
		}
	}
	
	public void init(GroupBean group, ImageLoader imageLoader) {
		this.group = group;
		List<GoodsBean> goods = group.getList();		
		if (goods.size() >= 7) {
			goods = goods.subList(0, 6);
		}
		GoodsAdapter adapter = new GoodsAdapter(goods, imageLoader, grid_item, goods.size(), 3);		
		grid_item.setAdapter(adapter);
	}

	private void initFooter(List<DictBean> list) {
		for (final DictBean dict : list) {
			// Each label keeps its DictBean as tag and gets an equal share of spare width through
			// weight 1; margins and padding are raw pixels, not dp.
			TextView text = new TextView(getContext());
			text.setText(dict.getValue());
			text.setTag(dict);
			LinearLayout.LayoutParams params = 
			        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
			                      LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			params.setMargins(10, 12, 10, 12);
			params.weight = 1;
			text.setPadding(16, 8, 16, 8);
			text.setGravity(Gravity.CENTER);
			text.setBackgroundResource(com.renrorel.consult.activity.R.color.black);
			text.setTextColor(Color.WHITE);
			text.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Class<?> clazz = null;
					// Only entry type F, in any letter case, picks a screen; for any other type
					// clazz stays null and the tap does nothing.
					if ("F".equalsIgnoreCase(entry.getType())) {
						clazz = FrameListActivity_.class;
					} else if ("S".equalsIgnoreCase(entry.getType())) {						
					} else if ("C".equalsIgnoreCase(entry.getType())) {
					}
					if (!LangUtils.isEmpty(clazz)) {
						// The intent is built on this view's context but started from the context
						// given to init, with a QueryBean holding the dict's code and value under
						// the key query.
						Intent intent = new Intent(getContext(), clazz);
						QueryBean qb = new QueryBean();
						qb.setCode(dict.getCode());
						qb.setName(dict.getValue());
						intent.putExtra("query", qb);					
						context.startActivity(intent);
					}
				}
			});
			grid_footer.addView(text, params);
		}
	}
	
	/**
	 * The grid position indexes entry.getGoods(). The grid shows a prefix of that list, so
	 * positions line up with it. A grid filled from a GroupBean has no entry or context, and a tap
	 * on it does nothing, as on SeriesGridHeader.
	 */
	@ItemClick(R.id.grid_items)
	public void goodClick(int i) {
		if (LangUtils.isEmpty(entry)) return;
		Intent intent = new Intent(getContext(), FramesDetailActivity_.class);
		// Opens the detail screen with the good's two ids as extras.
		GoodsBean good = entry.getGoods().get(i);
		intent.putExtra("goodsoid", good.getGoodsoid());
		intent.putExtra("goodsosid", good.getGoodsosid());
		context.startActivity(intent);
	}
	
}
