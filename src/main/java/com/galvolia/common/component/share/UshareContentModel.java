/*
 * Mutable data object describing one share: title, text, description, URL, thumbnail source, share
 * type, tag, free-form parameters and the ids of menu entries to show. The share-menu classes read
 * the URL, title, description and share type from it. Instances come from the setters or from the
 * nested builder, which copies its fields across in build.
 */
package com.galvolia.common.component.share;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UshareContentModel {

    /**
     * shareText
     **/
    private String shareText;
    /**
     * shareTitle
     **/
    private String shareTitle;
    /**
     * description
     **/
    private String description;
    /**
     * url
     **/
    private String url;
    /**
     * thumbResId
     **/
    private int thumbResId;
    /**
     * thumbPathOrUrl
     **/
    private String thumbPathOrUrl;
    /**
     * thumbType
     **/
    private int thumbType;
    /**
     * shareType
     **/
    private String shareType;
    /**
     * tag
     **/
    private String tag;
    /**
     * otherData
     **/
    @Deprecated
    private Object otherData;
    /*
     * 各种业务参数
     */
    private Map<String, Object> paramsMap = new HashMap<>();

    /**
     * Starts empty rather than null, but setMenuIdList can replace it with null.
     */
    private List<String> menuIdList = new ArrayList<>();

    /**
     * Returns the live list, so changes made through it change this model.
     */
    public List<String> getMenuIdList() {
        return this.menuIdList;
    }

    public void setMenuIdList(List<String> list) {
        this.menuIdList = list;
    }

    /**
     * Read by both the copy-link and system-share menus; the copy menu treats null and "" alike.
     */
    public String getUrl() {
        return this.url;
    }

    public void setUrl(String paramString) {
        this.url = paramString;
    }

    public String getShareType() {
        return this.shareType;
    }

    public void setShareType(String paramString) {
        this.shareType = paramString;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String paramString) {
        this.tag = paramString;
    }

    public static final String TYPE_SHARE_MUSIC = "music";
    /**
     * SystemShareActionMenu compares shareType against this value to choose the description over
     * the URL.
     */
    public static final String TYPE_SHARE_TEXT = "text";
    public static final String TYPE_SHARE_URL = "web";
    public static final String TYPE_SHARE_VIDEO = "video";
    public static final String TYPE_SHARE_IMAGE = "image";

    public static final int TYPE_SHARE_MUTI_IMAGE = 4;
    public static final int TYPE_SHARE_TEXT_IMAGE = 3;

    /**
     * Values for thumbType. The field defaults to 0, so a model built without withThumbType
     * reports THUMB_FILE_PATH.
     */
    public static final int THUMB_FILE_PATH = 0;
    public static final int THUMB_RES = 1;
    public static final int THUMB_URL = 2;


    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    /**
     * Used as the shared content by the system-share menu when shareType is "text".
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getThumbResId() {
        return thumbResId;
    }

    public void setThumbResId(int thumbResId) {
        this.thumbResId = thumbResId;
    }

    public String getThumbPathOrUrl() {
        return thumbPathOrUrl;
    }

    public void setThumbPathOrUrl(String thumbPathOrUrl) {
        this.thumbPathOrUrl = thumbPathOrUrl;
    }

    public int getThumbType() {
        return thumbType;
    }

    public void setThumbType(int thumbType) {
        this.thumbType = thumbType;
    }

    public Object getOtherData() {
        return otherData;
    }

    public void setOtherData(Object otherData) {
        this.otherData = otherData;
    }

    public Map<String, Object> getParamsMap() {
        return paramsMap;
    }

    /**
     * Stores the given map itself, so later changes to it show through getParamsMap.
     */
    public void setParamsMap(Map<String, Object> paramsMap) {
        this.paramsMap = paramsMap;
    }


    /**
     * Fluent builder; each with-method sets one field and returns the same builder so calls can be
     * chained before build.
     */
    public static final class UshareContentModelBuilder {
        private String shareText;
        private String shareTitle;
        private String description;
        private String url;
        private int thumbResId;
        private String thumbPathOrUrl;
        private int thumbType;
        private String shareType;
        private String tag;
        private Object otherData;
        private Map<String, Object> paramsMap = new HashMap<>();
        private List<String> menuIdList = new ArrayList<>();

        /**
         * The private constructor makes anUshareContentModel the only way to get a builder.
         */
        private UshareContentModelBuilder() {
        }

        public static UshareContentModelBuilder anUshareContentModel() {
            return new UshareContentModelBuilder();
        }

        public UshareContentModelBuilder withTag(String tag) {
            this.tag = tag;
            return this;
        }

        public UshareContentModelBuilder withShareText(String shareText) {
            this.shareText = shareText;
            return this;
        }

        public UshareContentModelBuilder withShareTitle(String shareTitle) {
            this.shareTitle = shareTitle;
            return this;
        }

        public UshareContentModelBuilder withDescription(String description) {
            this.description = description;
            return this;
        }

        public UshareContentModelBuilder withUrl(String url) {
            this.url = url;
            return this;
        }

        public UshareContentModelBuilder withThumbResId(int thumbResId) {
            this.thumbResId = thumbResId;
            return this;
        }

        public UshareContentModelBuilder withThumbPathOrUrl(String thumbPathOrUrl) {
            this.thumbPathOrUrl = thumbPathOrUrl;
            return this;
        }

        public UshareContentModelBuilder withThumbType(int thumbType) {
            this.thumbType = thumbType;
            return this;
        }

        public UshareContentModelBuilder withShareType(String shareType) {
            this.shareType = shareType;
            return this;
        }

        public UshareContentModelBuilder withOtherData(Object otherData) {
            this.otherData = otherData;
            return this;
        }

        /**
         * Adds to the builder's own map, so repeated calls collect several entries, and a repeated
         * key keeps the last value.
         */
        public UshareContentModelBuilder withParams(String key, Object obj) {
            this.paramsMap.put(key, obj);
            return this;
        }

        /**
         * Replaces the whole list instead of adding to it.
         */
        public UshareContentModelBuilder withMenuIdList(List<String> menuIdList) {
            this.menuIdList = menuIdList;
            return this;
        }

        /**
         * The model receives the builder's map and list objects, not copies. A withParams call
         * after build therefore also changes the built model, and two models built from one
         * builder share the same map and list.
         */
        public UshareContentModel build() {
            UshareContentModel ushareContentModel = new UshareContentModel();
            ushareContentModel.setTag(tag);
            ushareContentModel.setShareText(shareText);
            ushareContentModel.setShareTitle(shareTitle);
            ushareContentModel.setDescription(description);
            ushareContentModel.setUrl(url);
            ushareContentModel.setThumbResId(thumbResId);
            ushareContentModel.setThumbPathOrUrl(thumbPathOrUrl);
            ushareContentModel.setThumbType(thumbType);
            ushareContentModel.setShareType(shareType);
            ushareContentModel.setOtherData(otherData);
            ushareContentModel.setParamsMap(paramsMap);
            ushareContentModel.setMenuIdList(menuIdList);
            return ushareContentModel;
        }
    }
}
