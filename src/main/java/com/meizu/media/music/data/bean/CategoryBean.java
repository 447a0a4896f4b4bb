/*
 * Describes one content category from the music service: its id, name, image, result link, display
 * order, a categoryType from the TYPE_ constants and a layout from the LAYOUT_ constants, with
 * optional child categories, promotional items and an attached album result. Instances sort
 * ascending by order. Parcelling carries only the id and name, so every other field returns to its
 * default on the receiving side.
 */
package com.meizu.media.music.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CategoryBean implements Parcelable, Comparable<CategoryBean>{

    /**
     * Category type codes for categoryType; the numbers are not contiguous and several coincide
     * with LAYOUT_ values, so a type must not be tested against a layout constant.
     */
    public static final int TYPE_SINGER = 1;//歌手
    public static final int TYPE_ALBUM = 2;//专辑列表
    public static final int TYPE_SONG = 3;//歌列表
    public static final int TYPE_SUBJECT = 4;//公共专题
    public static final int TYPE_RECOMMEND = 6;//每日推荐
    public static final int TYPE_SONGLIST = 7;//歌单
    public static final int TYPE_NOTICE = 8;//运营公告
    public static final int TYPE_H5ACTIVITY = 11;//h5活动
    public static final int TYPE_PODCAST = 12;//新电台
    public static final int TYPE_SONGLIVE = 10;//歌单直播
    public static final int TYPE_PODCAST_SONG = 14;//电台歌曲
    public static final int TYPE_PRIVATE_FM = 17;//私人FM

    /**
     * Set to the largest int so it cannot equal any LAYOUT_ value below.
     */
    public static final int CUSTOM_LAYOUT_SONGMENU = Integer.MAX_VALUE;

    /**
     * Codes for the layout field, kept separate from the type codes above even where the numbers
     * coincide.
     */
    public static final int LAYOUT_RADIO = 1;//电台
    public static final int LAYOUT_ALBUM = 2;//专辑列表
    public static final int LAYOUT_SONG = 3;//歌曲列表
    public static final int LAYOUT_SUBJECT = 4;//公共专题
    public static final int LAYOUT_SINGER = 6;//歌手
    public static final int LAYOUT_HOME = 5;//首页
    public static final int LAYOUT_RECOMMEND = 7;//每日推荐
    public static final int LAYOUT_SONGMENU = 8;//歌单
    public static final int LAYOUT_MULTISONGMENU = 9;//多歌单列表
    public static final int LAYOUT_SELECTOR = 10;//筛选组合跳转页面
    public static final int LAYOUT_CHANNEL = 11;//频道
    public static final int LAYOUT_LIVE = 12;//直播
    public static final int LAYOUT_PODCAST = 13;//电台列表
    public static final int LAYOUT_PODCAST_CLASSIFYF = 17;//电台分类列表


    private long auditionCount;

    private String describe;
    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public long getAuditionCount() {
        return auditionCount;
    }

    public void setAuditionCount(long auditionCount) {
        this.auditionCount = auditionCount;
    }

    private int categoryType;

    public int getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    /**
     * Null until set, and not carried through a Parcel.
     */
    private ResultObjectEx<AlbumBean> categoryRes=null;

    private long id=0;
    private String imageURL=null;
    private int isLeaf=0;
    /**
     * -1 until set, a value that matches no LAYOUT_ constant.
     */
    private int layout=-1;
    private String name=null;
    private int numPer=0;
    private int order=0;
    private int resType=0;
    private String resURL=null;
    private int subCategoryCount=0;
    /**
     * Both lists stay null until set, so callers must check for null rather than for an empty
     * list.
     */
    private List<PropagandasBean> propagandas=null;
    private List<CategoryBean> subCategories=null;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public int getIsLeaf() {
        return isLeaf;
    }

    public void setIsLeaf(int isLeaf) {
        this.isLeaf = isLeaf;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumPer() {
        return numPer;
    }

    public void setNumPer(int numPer) {
        this.numPer = numPer;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public String getResURL() {
        return resURL;
    }

    public void setResURL(String resURL) {
        this.resURL = resURL;
    }

    public int getSubCategoryCount() {
        return subCategoryCount;
    }

    public void setSubCategoryCount(int subCategoryCount) {
        this.subCategoryCount = subCategoryCount;
    }

    public List<PropagandasBean> getPropagandas() {
        return propagandas;
    }

    public void setPropagandas(List<PropagandasBean> propagandas) {
        this.propagandas = propagandas;
    }

    public ResultObjectEx<AlbumBean> getCategoryRes(){
        return categoryRes;
    }

    public void setCategoryRes(ResultObjectEx<AlbumBean> categoryRes){
        this.categoryRes=categoryRes;
    }

    public List<CategoryBean> getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(List<CategoryBean> subCategories) {
        this.subCategories = subCategories;
    }

    @Override
    public int compareTo(CategoryBean o) {
        return getOrder()-o.getOrder();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.getId());
        dest.writeString(this.getName());
    }

    /**
     * Entry point the platform uses to rebuild instances and arrays from a Parcel.
     */
    public static Creator<CategoryBean> CREATOR = new Creator<CategoryBean>() {

        @Override
        public CategoryBean createFromParcel(Parcel in) {
            return new CategoryBean(in);
        }

        @Override
        public CategoryBean[] newArray(int size) {
            return new CategoryBean[size];
        }

    };

    /**
     * Must read exactly what writeToParcel writes, in the same order.
     */
    private CategoryBean(Parcel in){
        setId(in.readLong());
        setName(in.readString());
    }

    /**
     * Leaves every field at its declared default.
     */
    public CategoryBean() {

    }

}
