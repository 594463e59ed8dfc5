/*
 * Chooses which image of a goods item to show, by imageorder: the requested order first, then an
 * alternate order, then order 2, and null when none of these is present.
 */
package com.lannoza.bmy.app.util;

import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.LogHelper;
import com.lannoza.bmy.library.bean.goods.GoodsImageBean;

import java.util.List;

public class ImageUtils {

	private final String TAG = "ImageUtils";

	/** 获取显示图片：优先级：指定类型>备选类型(100/101互为备选)>类型2的图片 */
	public static GoodsImageBean getShowImage(List<GoodsImageBean> images, int showImageOrder) {
		GoodsImageBean result = null;
		GoodsImageBean selected = null, normal = null, thin = null;
		// A null list or a null element throws here and is swallowed, so the picks found so far
		// are kept; with a null list all three stay null.
		try {
			for (GoodsImageBean g : images) {
				if (g.getImageorder() == showImageOrder) {
					selected = g;
					break;
				} else if (g.getImageorder() == (showImageOrder == 100 ? 101 : 100)) {
					normal = g;
				} else if (g.getImageorder() == 2) {
					thin = g;
				}
			}
		} catch (Exception e) {
		}
		if (!LangUtils.isEmpty(selected) || !LangUtils.isEmpty(normal)
				|| !LangUtils.isEmpty(thin)) {
			result = thin;
			if (!LangUtils.isEmpty(selected)) {
				result = selected;
			} else if (!LangUtils.isEmpty(normal)) {
				result = normal;
			}
			LogHelper.log(LogHelper.DEBUG, "" + result.getImageorder());
		}
		return result;
	}

}
