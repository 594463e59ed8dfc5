/*
 * Read-only series entry that nests the title, media, story list, goods list and bottom dictionary
 * list, plus a type and key, all filled by field-level mapping since there are no setters.
 */
package com.lannoza.bmy.app.bean.mall;

import com.lannoza.bmy.base.library.bean.BaseDataBean;
import com.lannoza.bmy.library.bean.dict.DictBean;
import com.lannoza.bmy.library.bean.goods.GoodsBean;

import java.util.List;

/**
 * 系列：title 标题，media 头图或视频，story 故事，goods 商品，dict 底部分类，type 商品类别，key 故事标识
 */
public class EntryBean extends BaseDataBean {
    private String key;
    private String type;
    private EntryTitleBean title;
    private EntryMediaBean media;
    private List<EntryStoryBean> story;
    private List<GoodsBean> goods;
    private List<DictBean> dict;

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public EntryTitleBean getTitle() {
        return title;
    }

    public EntryMediaBean getMedia() {
        return media;
    }

    public List<EntryStoryBean> getStory() {
        return story;
    }

    public List<GoodsBean> getGoods() {
        return goods;
    }

    public List<DictBean> getDict() {
        return dict;
    }
}
