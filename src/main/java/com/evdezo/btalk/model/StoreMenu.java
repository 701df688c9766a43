/*
 * Holds one menu entry of a store as a mutable bean: name, description, price, points, images,
 * deletion flag and owner ids, plus a selection flag. Each accessor reads or writes a single field
 * with no checks, so a zero or negative price or point value passes through unchanged.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;

public class StoreMenu implements Serializable {

    private long id;
    private long user_id;
    private String store_nm;
    private String menu_nm;
    private String menu_content;
    /**
     * Price and points are plain ints carrying no unit; the class keeps exactly the integer a
     * caller sets.
     */
    private int menu_price;
    private String menu_img;
    private String upload_menu_img;
    private int menu_point;
    private String del_fl;
    /**
     * Starts false on every new instance. Under JavaBeans naming, isCheck and setCheck expose it
     * as the boolean property check, and because it is not transient it is serialized along with
     * the data fields.
     */
    private boolean isCheck = false;

    public String getUpload_menu_img() {
        return upload_menu_img;
    }

    public void setUpload_menu_img(String upload_menu_img) {
        this.upload_menu_img = upload_menu_img;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getStore_nm() {
        return store_nm;
    }

    public void setStore_nm(String store_nm) {
        this.store_nm = store_nm;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMenu_nm() {
        return menu_nm;
    }

    public void setMenu_nm(String menu_nm) {
        this.menu_nm = menu_nm;
    }

    public String getMenu_content() {
        return menu_content;
    }

    public void setMenu_content(String menu_content) {
        this.menu_content = menu_content;
    }

    public int getMenu_price() {
        return menu_price;
    }

    public void setMenu_price(int menu_price) {
        this.menu_price = menu_price;
    }

    public String getMenu_img() {
        return menu_img;
    }

    public void setMenu_img(String menu_img) {
        this.menu_img = menu_img;
    }

    public int getMenu_point() {
        return menu_point;
    }

    public void setMenu_point(int menu_point) {
        this.menu_point = menu_point;
    }

    public String getDel_fl() {
        return del_fl;
    }

    public void setDel_fl(String del_fl) {
        this.del_fl = del_fl;
    }
}
