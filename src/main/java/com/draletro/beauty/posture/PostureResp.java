/*
 * Plain data holder that fastjson fills by reflection from the pose library reply. Each setter
 * name matches a JSON key, so renaming a field or accessor stops that key from being read. A key
 * missing from the reply leaves an int at 0 and a string or list at null. The nested bean classes
 * are static so they can be created without an outer instance, and @Keep keeps their names intact
 * through code shrinking so the name matching still works.
 */
package com.draletro.beauty.posture;

import android.support.annotation.Keep;

import java.util.List;

/**
 * The "data" object of the pose library reply, as fastjson reads it: {url_prefix, checked_id,
 * config_version, category_list: [{category_id, display_name, remark_name, resource_list:
 * [{resource_id, remark_name, icon, icon_selected, feature_pack, version}]}]}.
 */
@Keep
public class PostureResp {

    /**
     * Field and accessor names keep the reply's snake_case keys, because those names are what the
     * JSON is matched against.
     */
    private String url_prefix;
    /**
     * Id of the pose picked by default; queryPosture does not get it back from the database and
     * passes 0 instead.
     */
    private int checked_id;
    /**
     * Counterpart of the version PostureSettings keeps and sends with the library request.
     */
    private int config_version;
    /**
     * Categories in reply order; null when the key is absent, so a reader has to check before
     * iterating.
     */
    private List<CategoryListBean> category_list;

    public String getUrl_prefix() {
        return url_prefix;
    }

    public void setUrl_prefix(String url_prefix) {
        this.url_prefix = url_prefix;
    }

    public int getChecked_id() {
        return checked_id;
    }

    public void setChecked_id(int checked_id) {
        this.checked_id = checked_id;
    }

    public int getConfig_version() {
        return config_version;
    }

    public void setConfig_version(int config_version) {
        this.config_version = config_version;
    }

    public List<CategoryListBean> getCategory_list() {
        return category_list;
    }

    public void setCategory_list(List<CategoryListBean> category_list) {
        this.category_list = category_list;
    }

    /**
     * One entry of category_list; resource_list carries its poses in full, whereas PostureCategory
     * keeps only their ids.
     */
    @Keep
    public static class CategoryListBean {

        private int category_id;
        private String display_name;
        private String remark_name;
        private List<ResourceListBean> resource_list;

        public int getCategory_id() {
            return category_id;
        }

        public void setCategory_id(int category_id) {
            this.category_id = category_id;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public void setDisplay_name(String display_name) {
            this.display_name = display_name;
        }

        public String getRemark_name() {
            return remark_name;
        }

        public void setRemark_name(String remark_name) {
            this.remark_name = remark_name;
        }

        public List<ResourceListBean> getResource_list() {
            return resource_list;
        }

        public void setResource_list(List<ResourceListBean> resource_list) {
            this.resource_list = resource_list;
        }

        /**
         * One pose entry; its fields line up with the arguments of
         * PostureRepository.createResource, except categoryId, which belongs to the enclosing
         * category.
         */
        @Keep
        public static class ResourceListBean {

            private int resource_id;
            private String remark_name;
            private String icon;
            private String icon_selected;
            private String feature_pack;
            private int version;

            public int getResource_id() {
                return resource_id;
            }

            public void setResource_id(int resource_id) {
                this.resource_id = resource_id;
            }

            public String getRemark_name() {
                return remark_name;
            }

            public void setRemark_name(String remark_name) {
                this.remark_name = remark_name;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getIcon_selected() {
                return icon_selected;
            }

            public void setIcon_selected(String icon_selected) {
                this.icon_selected = icon_selected;
            }

            public String getFeature_pack() {
                return feature_pack;
            }

            public void setFeature_pack(String feature_pack) {
                this.feature_pack = feature_pack;
            }

            public int getVersion() {
                return version;
            }

            public void setVersion(int version) {
                this.version = version;
            }
        }
    }
}
