/*
 * Holds one store record as a flat, mutable bean. It carries identifiers, name, category, contact,
 * description, coordinates, addresses, images and flags, plus query-side values such as distance
 * and orderBy. Every accessor reads or writes exactly one field, with no validation or derivation,
 * so whatever a caller sets is exactly what later readers and Java serialization see. Contact and
 * address data can be carried twice, as JSON strings and as typed lists, and the class never
 * converts between the two forms.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements Serializable without a declared serialVersionUID, so the stream id is computed from
 * the class structure. Adding, removing or retyping a field changes that id, and Store objects
 * serialized before the change then fail to deserialize with InvalidClassException.
 */
public class Store implements Serializable {

    /**
     * Primitive ids start at 0 until set, so this class alone cannot tell an unset id from an id
     * whose value is 0.
     */
    private long id;
    private long user_id;
    private int store_gb;
    private String store_nm;
    private long category_id;
    private String business_num;
    private String store_phone;
    private String store_content;
    /**
     * Both coordinates are plain doubles defaulting to 0.0. Nothing checks their range, so a store
     * whose coordinates were never set reads as latitude 0 and longitude 0.
     */
    private double store_latitude;
    private double store_longitude;
    private String way_address;
    private String detail_address;
    private String store_url;
    private String store_img;
    /**
     * Kept as a String rather than a boolean. It starts as null, and this class assigns it no
     * values of its own.
     */
    private String del_fl;
    private String upload_store_img;
    private String category_nm;
    private String jibun_address;; //지번주소
    /**
     * Not computed from store_latitude or store_longitude here; it stays 0.0 unless a caller sets
     * it, and orderBy below is likewise only carried.
     */
    private double distance;
    private String orderBy;
    private String phone;
    private String nickname;
    /**
     * Held as a String here, while User keeps a field of the same name as a long, so moving the
     * value between the two classes needs a conversion by the caller.
     */
    private String chattinglocation_id;
    private String certificate_img;
    private String upload_certificate_img;

    private String business_time;
    private String delivery_time;
    /**
     * These JSON strings and the typed lists below are independent fields. Setting one never fills
     * or clears the other, so a caller that changes one form must keep the other consistent
     * itself.
     */
    private String phoneJson;
    private String addressJson;
    /**
     * When a Store with non-null lists is serialized, ArrayList writes each element in turn. Every
     * Address and Phone in them must therefore be serializable, or writeObject fails with
     * NotSerializableException.
     */
    private ArrayList<Address> addressList;
    private ArrayList<Phone> phoneList;

    public String getCertificate_img() {
        return certificate_img;
    }

    public void setCertificate_img(String certificate_img) {
        this.certificate_img = certificate_img;
    }

    public String getUpload_certificate_img() {
        return upload_certificate_img;
    }

    public void setUpload_certificate_img(String upload_certificate_img) {
        this.upload_certificate_img = upload_certificate_img;
    }

    public String getBusiness_time() {
        return business_time;
    }

    public void setBusiness_time(String business_time) {
        this.business_time = business_time;
    }

    public String getDelivery_time() {
        return delivery_time;
    }

    public void setDelivery_time(String delivery_time) {
        this.delivery_time = delivery_time;
    }

    public ArrayList<Address> getAddressList() {
        return addressList;
    }

    /**
     * Stores the caller's list reference, not a copy. Later adds or removes on that list, or on
     * the list returned by getAddressList, change this Store too; null is accepted and returned as
     * is, and setPhoneList below behaves the same way.
     */
    public void setAddressList(ArrayList<Address> addressList) {
        this.addressList = addressList;
    }

    public ArrayList<Phone> getPhoneList() {
        return phoneList;
    }

    public void setPhoneList(ArrayList<Phone> phoneList) {
        this.phoneList = phoneList;
    }

    public String getAddressJson() {
        return addressJson;
    }

    public void setAddressJson(String addressJson) {
        this.addressJson = addressJson;
    }

    public String getPhoneJson() {
        return phoneJson;
    }

    public void setPhoneJson(String phoneJson) {
        this.phoneJson = phoneJson;
    }

    public String getChattinglocation_id() {
        return chattinglocation_id;
    }

    public void setChattinglocation_id(String chattinglocation_id) {
        this.chattinglocation_id = chattinglocation_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getJibun_address() {
        return jibun_address;
    }

    public void setJibun_address(String jibun_address) {
        this.jibun_address = jibun_address;
    }

    public String getCategory_nm() {
        return category_nm;
    }

    public void setCategory_nm(String category_nm) {
        this.category_nm = category_nm;
    }

    public String getUpload_store_img() {
        return upload_store_img;
    }

    public void setUpload_store_img(String upload_store_img) {
        this.upload_store_img = upload_store_img;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public int getStore_gb() {
        return store_gb;
    }

    public void setStore_gb(int store_gb) {
        this.store_gb = store_gb;
    }

    public String getStore_nm() {
        return store_nm;
    }

    public void setStore_nm(String store_nm) {
        this.store_nm = store_nm;
    }

    public long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(long category_id) {
        this.category_id = category_id;
    }

    public String getBusiness_num() {
        return business_num;
    }

    public void setBusiness_num(String business_num) {
        this.business_num = business_num;
    }

    public String getStore_phone() {
        return store_phone;
    }

    public void setStore_phone(String store_phone) {
        this.store_phone = store_phone;
    }

    public String getStore_content() {
        return store_content;
    }

    public void setStore_content(String store_content) {
        this.store_content = store_content;
    }

    public double getStore_latitude() {
        return store_latitude;
    }

    public void setStore_latitude(double store_latitude) {
        this.store_latitude = store_latitude;
    }

    public double getStore_longitude() {
        return store_longitude;
    }

    public void setStore_longitude(double store_longitude) {
        this.store_longitude = store_longitude;
    }

    public String getWay_address() {
        return way_address;
    }

    public void setWay_address(String way_address) {
        this.way_address = way_address;
    }

    public String getDetail_address() {
        return detail_address;
    }

    public void setDetail_address(String detail_address) {
        this.detail_address = detail_address;
    }

    public String getStore_url() {
        return store_url;
    }

    public void setStore_url(String store_url) {
        this.store_url = store_url;
    }

    public String getStore_img() {
        return store_img;
    }

    public void setStore_img(String store_img) {
        this.store_img = store_img;
    }

    public String getDel_fl() {
        return del_fl;
    }

    public void setDel_fl(String del_fl) {
        this.del_fl = del_fl;
    }
}
