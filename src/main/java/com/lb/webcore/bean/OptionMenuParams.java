package com.lb.webcore.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The page's option menu in the title bar: whether it shows, whether these params set its items,
 * and up to two items (title and icon URL) that call the page back when tapped.
 */
public class OptionMenuParams implements Serializable {

    private boolean show;
    /**
     * True only when these params carry items to set; false just shows or hides the menu.
     */
    private boolean setting;
    /**
     * May be null; OptionMenuView binds only indexes 0 and 1, so further items are never shown.
     */
    private List<MenuItem> menus;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isSetting() {
        return setting;
    }

    public void setSetting(boolean setting) {
        this.setting = setting;
    }

    public List<MenuItem> getMenus() {
        return menus;
    }

    public void setMenus(List<MenuItem> menus) {
        this.menus = menus;
    }

    public static class MenuItem implements Serializable {
        private String title;
        private String icon;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
