/*
 * Shows a vertical column of guide images from the series guide endpoint. Tapping one returns its
 * key and text to the caller as a BaseAdapterVo under "keys" with RESULT_OK, then closes.
 * afterViews sends the request without parameters, and onResponse builds the images on success or
 * shows the server message.
 */
package com.lannoza.bmy.app.activity.goods.frames;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.bean.goods.ShoppingGuideBean;
import com.lannoza.bmy.base.library.bean.BaseAdapterVo;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**导购*/
@EActivity(R.layout.shopping_guide)
public class ShoppingGuideActivity extends BaseBmyFragmentActivity
{
	private final int SHOPPING_GUIDE = 1001;
	@ViewById(R.id.guide_container)
	protected LinearLayout guideContainer;
	private static final String TAG = "ShoppingGuide";

	@AfterViews
	public void afterViews(){
		super.doRequest("http://api.shop.example:8088/bmyweb/series_guide.action",null,
				new TypeToken<BeanWrapper<List<ShoppingGuideBean>>>(){}.getType(),
				SHOPPING_GUIDE);
	}

	/**
	 * One full-width ImageView is added per guide, with its height following the image through
	 * adjustViewBounds. Each click listener captures its own final guide.
	 */
	private void buildGuides(List<ShoppingGuideBean> guides){
		for(final ShoppingGuideBean guide : guides){
			ImageView iv = new ImageView(this.getApplicationContext());
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			iv.setAdjustViewBounds(true);
			getImageLoader().displayImage(guide.getImage(),
					iv, LangUtils.getDisplayImageOptions(true));
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BaseAdapterVo vo = new BaseAdapterVo(guide.getKey(), guide.getText());
					Intent intent = new Intent();
					intent.putExtra("keys", vo);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
			guideContainer.addView(iv,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public void onResponse(Object response,int type){
		super.onResponse(response, type);
		BeanWrapper br = (BeanWrapper) response;
		if(br.isFlag())
		{
			switch(type){
				// Responses of any other type are ignored.
				case SHOPPING_GUIDE:
					List<ShoppingGuideBean> guides = (List<ShoppingGuideBean>) br.getData();
					// If LangUtils.isEmpty reports the list empty, nothing is added and the
					// container stays blank.
					if(!LangUtils.isEmpty(guides)){
						buildGuides(guides);
					}
					break;
			}
		}else{
			showToast(br.getMsg());
		}
	}
}
