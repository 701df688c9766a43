/*
 * Holds one user as a flat, mutable bean that also carries friend-relation, location, store,
 * service, group and rank data. Most accessors read or write one field directly. The two chosung
 * getters instead compute their result on every call from nickname and user_nm through
 * IndexUtil.getChoSungList. toString shows only user_nm, and clone returns a field-by-field copy.
 * No serialVersionUID is declared, so Java serialization writes every field under an id computed
 * from the class structure, and any change to the field list breaks reading objects stored
 * earlier.
 */
package com.evdezo.btalk.model;

import com.evdezo.btalk.utils.IndexUtil;

import java.io.Serializable;

/**
 * Implementing Cloneable is what lets clone below call Object.clone successfully; without it in
 * this list, every clone call would throw CloneNotSupportedException.
 */
public class User implements Serializable, Cloneable{

    private long id;
    private String nickname;
    /**
     * The other String fields start as null, but the password starts as an empty string, so
     * getUser_pw on a fresh User returns a non-null value.
     */
    private String user_pw="";
    private String userId;
    private String user_nm_chosung;
    private String user_nm;
    private String user_st;
    private String msg;

    /**
     * Three independent flags, all false on a new User. isCheck and isChecked are separate fields
     * with separate accessors, so setting one leaves the other unchanged; JavaBeans tools see them
     * as the properties check and checked, and isAutoLogin as autoLogin.
     */
    private boolean isAutoLogin = false;
    private boolean isCheck = false;
    private boolean isChecked = false;

    /**
     * Stored as an int here, while friend_user_gb below is a String, so comparing a user's own
     * value with a friend's needs a conversion by the caller.
     */
    private int user_gb;
    private String upload_profile_img;
    private String upload_bg_img;
    private String profile_img;
    private String bg_img;
    private String full_nm;
    private String receive_fl;
    private String address_nm1;
    private String address_nm2;
    private String address_nm3;

    /**
     * These describe a relation to another user and are set apart from id. Nothing in this class
     * ties friend_id to the friend_ fields below, so keeping them about the same person is up to
     * the code that fills them.
     */
    private long friend_id;
    private String friend_fl;

    private String keyword;

    private long company_id;
    private String company_nm;
    private String company_desc;
    private String lunar_fl;
    private String birthday_ymd;
    private String email;
    private String phone;
    private String del_fl;
    private String admin_fl;
    private String nickname_chosung;
    /**
     * Like the other long fields, this defaults to 0 when unset, so a value of 0 cannot be told
     * apart from one that was never assigned.
     */
    private long parent_user_id;
    private String multiple_fl;
    private long no_id;
    private String exist_you_fl;

    /**
     * A second set of profile fields for the other side of a friend relation, parallel to the
     * user's own nickname, phone, email, images and status fields. Each has its own plain
     * accessor, and none is copied to or from the matching field of the user.
     */
    private String friend_nickname;
    private String friend_userId;
    private String friend_user_nm;
    private String friend_phone;
    private String friend_email;
    private String friend_birthday_ymd;
    private String friend_lunar_fl;
    private String friend_user_st;
    private String friend_user_gb;
    private String friend_admin_fl;
    private String friend_msg;
    private String friend_profile_img;
    private String friend_bg_img;
    private String friend_st;

    private String req_friend_fl;
    private String push_type;
    /**
     * Kept as a long defaulting to 0, while Store holds a field of the same name as a String.
     */
    private long chattinglocation_id;

    /**
     * The class has two coordinate pairs: latitude and longitude here, and store_latitude and
     * store_longitude below, with distance and store_distance likewise kept apart. None of these
     * is computed from another in this class, so a caller must set each value it needs.
     */
    private double latitude; //위도
    private double longitude; //경도
    private double distance;

    private String way_address; //도로명주소
    private String jibun_address; //지번주소
    private String detail_address; //상세주소

    private String main_fl;
    private String img_title;

    private String here;
    private long category_id; //업종
    private String category_nm;
    private String store_content; //설명
    /**
     * Three separate phone slots, where Store keeps a single store_phone string plus a phone list,
     * so moving data between the two classes needs mapping by the caller.
     */
    private String store_phone1;
    private String store_phone2;
    private String store_phone3;
    private double store_latitude;
    private double store_longitude;

    /**
     * Three title and content pairs numbered by name, with no list behind them; a fourth entry
     * would need new fields and accessors, and each slot stays null until set.
     */
    private String service_title;
    private String service_title2;
    private String service_title3;
    private String service_content;
    private String service_content2;
    private String service_content3;

    private String business_num; //사업자번호
    private long user_id;
    private String store_nm;
    private String store_url;
    private String block_me_fl;

    /**
     * Counters and ids default to 0, and the flag strings default to null. Nothing here increments
     * a count or derives like_fl or favorite_fl from the counts, so each value is only whatever a
     * caller last set.
     */
    private long usermap_id;
    private String favorite_fl;
    private String like_fl;
    /**
     * A single String; any splitting into several paths happens outside this class.
     */
    private String image_paths;
    private long favorite_cnt;
    private long like_cnt;
    private long hit_cnt;

    private double store_distance;

    private String country;

    public long getUsermap_id() {
        return usermap_id;
    }

    public void setUsermap_id(long usermap_id) {
        this.usermap_id = usermap_id;
    }

    public String getMultiple_fl() {
        return multiple_fl;
    }

    public void setMultiple_fl(String multiple_fl) {
        this.multiple_fl = multiple_fl;
    }

    public long getParent_user_id() {
        return parent_user_id;
    }

    public void setParent_user_id(long parent_user_id) {
        this.parent_user_id = parent_user_id;
    }

    public double getStore_distance() {
        return store_distance;
    }

    public void setStore_distance(double store_distance) {
        this.store_distance = store_distance;
    }

    public long getHit_cnt() {
        return hit_cnt;
    }

    public void setHit_cnt(long hit_cnt) {
        this.hit_cnt = hit_cnt;
    }

    public long getLike_cnt() {
        return like_cnt;
    }

    public void setLike_cnt(long like_cnt) {
        this.like_cnt = like_cnt;
    }

    public long getFavorite_cnt() {
        return favorite_cnt;
    }

    public void setFavorite_cnt(long favorite_cnt) {
        this.favorite_cnt = favorite_cnt;
    }

    public String getImage_paths() {
        return image_paths;
    }

    public void setImage_paths(String image_paths) {
        this.image_paths = image_paths;
    }

    public String getLike_fl() {
        return like_fl;
    }

    public void setLike_fl(String like_fl) {
        this.like_fl = like_fl;
    }

    public String getFavorite_fl() {
        return favorite_fl;
    }

    public void setFavorite_fl(String favorite_fl) {
        this.favorite_fl = favorite_fl;
    }

    public String getBlock_me_fl() {
        return block_me_fl;
    }

    public void setBlock_me_fl(String block_me_fl) {
        this.block_me_fl = block_me_fl;
    }

    public String getService_content() {
        return service_content;
    }

    public void setService_content(String service_content) {
        this.service_content = service_content;
    }

    public String getService_content2() {
        return service_content2;
    }

    public void setService_content2(String service_content2) {
        this.service_content2 = service_content2;
    }

    public String getService_content3() {
        return service_content3;
    }

    public void setService_content3(String service_content3) {
        this.service_content3 = service_content3;
    }

    public String getService_title() {
        return service_title;
    }

    public void setService_title(String service_title) {
        this.service_title = service_title;
    }

    public String getService_title2() {
        return service_title2;
    }

    public void setService_title2(String service_title2) {
        this.service_title2 = service_title2;
    }

    public String getService_title3() {
        return service_title3;
    }

    public void setService_title3(String service_title3) {
        this.service_title3 = service_title3;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getCategory_nm() {
        return category_nm;
    }

    public void setCategory_nm(String category_nm) {
        this.category_nm = category_nm;
    }

    public long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(long category_id) {
        this.category_id = category_id;
    }

    public String getStore_nm() {
        return store_nm;
    }

    public void setStore_nm(String store_nm) {
        this.store_nm = store_nm;
    }

    public String getBusiness_num() {
        return business_num;
    }

    public void setBusiness_num(String business_num) {
        this.business_num = business_num;
    }

    public String getStore_content() {
        return store_content;
    }

    public void setStore_content(String store_content) {
        this.store_content = store_content;
    }

    public String getStore_phone1() {
        return store_phone1;
    }

    public void setStore_phone1(String store_phone1) {
        this.store_phone1 = store_phone1;
    }

    public String getStore_phone2() {
        return store_phone2;
    }

    public void setStore_phone2(String store_phone2) {
        this.store_phone2 = store_phone2;
    }

    public String getStore_phone3() {
        return store_phone3;
    }

    public void setStore_phone3(String store_phone3) {
        this.store_phone3 = store_phone3;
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

    public String getJibun_address() {
        return jibun_address;
    }

    public void setJibun_address(String jibun_address) {
        this.jibun_address = jibun_address;
    }

    public String getDetail_address() {
        return detail_address;
    }

    public void setDetail_address(String detail_address) {
        this.detail_address = detail_address;
    }

    public String getHere() {
        return here;
    }

    public void setHere(String here) {
        this.here = here;
    }

    public String getStore_url() {
        return store_url;
    }

    public void setStore_url(String store_url) {
        this.store_url = store_url;
    }

    public String getImg_title() {
        return img_title;
    }

    public void setImg_title(String img_title) {
        this.img_title = img_title;
    }

    public String getMain_fl() {
        return main_fl;
    }

    public void setMain_fl(String main_fl) {
        this.main_fl = main_fl;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getPush_type() {
        return push_type;
    }

    public void setPush_type(String push_type) {
        this.push_type = push_type;
    }

    public String getReq_friend_fl() {
        return req_friend_fl;
    }

    public void setReq_friend_fl(String req_friend_fl) {
        this.req_friend_fl = req_friend_fl;
    }

    public String getFriend_admin_fl() {
        return friend_admin_fl;
    }

    public void setFriend_admin_fl(String friend_admin_fl) {
        this.friend_admin_fl = friend_admin_fl;
    }

    public String getFriend_userId() {
        return friend_userId;
    }

    public void setFriend_userId(String friend_userId) {
        this.friend_userId = friend_userId;
    }

    public String getFriend_user_nm() {
        return friend_user_nm;
    }

    public void setFriend_user_nm(String friend_user_nm) {
        this.friend_user_nm = friend_user_nm;
    }

    public String getFriend_nickname() {
        return friend_nickname;
    }

    public void setFriend_nickname(String friend_nickname) {
        this.friend_nickname = friend_nickname;
    }

    public String getFriend_phone() {
        return friend_phone;
    }

    public void setFriend_phone(String friend_phone) {
        this.friend_phone = friend_phone;
    }

    public String getFriend_email() {
        return friend_email;
    }

    public void setFriend_email(String friend_email) {
        this.friend_email = friend_email;
    }

    public String getFriend_birthday_ymd() {
        return friend_birthday_ymd;
    }

    public void setFriend_birthday_ymd(String friend_birthday_ymd) {
        this.friend_birthday_ymd = friend_birthday_ymd;
    }

    public String getFriend_lunar_fl() {
        return friend_lunar_fl;
    }

    public void setFriend_lunar_fl(String friend_lunar_fl) {
        this.friend_lunar_fl = friend_lunar_fl;
    }

    public String getFriend_user_st() {
        return friend_user_st;
    }

    public void setFriend_user_st(String friend_user_st) {
        this.friend_user_st = friend_user_st;
    }

    public String getFriend_user_gb() {
        return friend_user_gb;
    }

    public void setFriend_user_gb(String friend_user_gb) {
        this.friend_user_gb = friend_user_gb;
    }

    public String getFriend_msg() {
        return friend_msg;
    }

    public void setFriend_msg(String friend_msg) {
        this.friend_msg = friend_msg;
    }

    public String getFriend_profile_img() {
        return friend_profile_img;
    }

    public void setFriend_profile_img(String friend_profile_img) {
        this.friend_profile_img = friend_profile_img;
    }

    public String getFriend_bg_img() {
        return friend_bg_img;
    }

    public void setFriend_bg_img(String friend_bg_img) {
        this.friend_bg_img = friend_bg_img;
    }

    public String getFriend_st() {
        return friend_st;
    }

    public void setFriend_st(String friend_st) {
        this.friend_st = friend_st;
    }

    public String getExist_you_fl() {
        return exist_you_fl;
    }

    public void setExist_you_fl(String exist_you_fl) {
        this.exist_you_fl = exist_you_fl;
    }

    public long getNo_id() {
        return no_id;
    }

    public void setNo_id(long no_id) {
        this.no_id = no_id;
    }

    public void setNickname_chosung(String nickname_chosung) {
        this.nickname_chosung = nickname_chosung;
    }

    public long getChattinglocation_id() {
        return chattinglocation_id;
    }

    public void setChattinglocation_id(long chattinglocation_id) {
        this.chattinglocation_id = chattinglocation_id;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAddress_nm1() {
        return address_nm1;
    }

    public void setAddress_nm1(String address_nm1) {
        this.address_nm1 = address_nm1;
    }

    public String getAddress_nm2() {
        return address_nm2;
    }

    public void setAddress_nm2(String address_nm2) {
        this.address_nm2 = address_nm2;
    }

    public String getAddress_nm3() {
        return address_nm3;
    }

    public void setAddress_nm3(String address_nm3) {
        this.address_nm3 = address_nm3;
    }

    public String getFull_nm() {
        return full_nm;
    }

    public void setFull_nm(String full_nm) {
        this.full_nm = full_nm;
    }

    public String getReceive_fl() { return receive_fl; }

    public void setReceive_fl(String receive_fl) { this.receive_fl = receive_fl; }

    /**
     * Two parallel String fields declared mid-class. The class neither parses them nor checks that
     * they hold the same number of entries.
     */
    private String group_ids;
    private String group_nms;

    public String getGroup_ids() { return group_ids; }

    public void setGroup_ids(String group_ids) { this.group_ids = group_ids; }

    public String getGroup_nms() { return group_nms; }

    public void setGroup_nms(String group_nms) { this.group_nms = group_nms; }

    /**
     * rank_id and rank_level share one long declaration, so both start at 0; rank_nm starts as
     * null.
     */
    private long rank_id, rank_level;
    private String rank_nm;

    public long getRank_id() { return rank_id; }

    public void setRank_id(long rank_id) { this.rank_id = rank_id; }

    public String getRank_nm() { return rank_nm; }

    public long getRank_level() { return rank_level; }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getUser_gb() {
        return user_gb;
    }

    public void setUser_gb(int user_gb) {
        this.user_gb = user_gb;
    }

    public String getUpload_profile_img() {
        return upload_profile_img;
    }

    public void setUpload_profile_img(String upload_profile_img) {
        this.upload_profile_img = upload_profile_img;
    }

    public String getUpload_bg_img() {
        return upload_bg_img;
    }

    public void setUpload_bg_img(String upload_bg_img) {
        this.upload_bg_img = upload_bg_img;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public void setProfile_img(String profile_img) {
        this.profile_img = profile_img;
    }

    public String getBg_img() {
        return bg_img;
    }

    public void setBg_img(String bg_img) {
        this.bg_img = bg_img;
    }

    public long getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(long friend_id) {
        this.friend_id = friend_id;
    }

    public String getFriend_fl() {
        return friend_fl;
    }

    public void setFriend_fl(String friend_fl) {
        this.friend_fl = friend_fl;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUser_st() {
        return user_st;
    }

    public void setUser_st(String user_st) {
        this.user_st = user_st;
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        isAutoLogin = autoLogin;
    }

    /**
     * Ignores any stored nickname_chosung and runs IndexUtil.getChoSungList on the current
     * nickname at every call, so the result follows later setNickname calls. What happens when
     * nickname is null depends on IndexUtil.
     */
    public String getNickname_chosung() {
        return IndexUtil.getChoSungList(nickname);
    }

    public String getUser_pw() {
        return user_pw;
    }

    public void setUser_pw(String user_pw) {
        this.user_pw = user_pw;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUser_nm_chosung(String user_nm_chosung) {
        this.user_nm_chosung = user_nm_chosung;
    }

    /**
     * Works like getNickname_chosung but reads user_nm, so the value stays in step with setUser_nm
     * even after setUser_nm_chosung has been called.
     */
    public String getUser_nm_chosung() {
        return IndexUtil.getChoSungList(user_nm);
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getLunar_fl() {
        return lunar_fl;
    }

    public void setLunar_fl(String lunar_fl) {
        this.lunar_fl = lunar_fl;
    }

    public String getCompany_nm() {
        return company_nm;
    }

    public void setCompany_nm(String company_nm) {
        this.company_nm = company_nm;
    }

    public String getCompany_desc() {
        return company_desc;
    }

    public void setCompany_desc(String company_desc) {
        this.company_desc = company_desc;
    }

    public long getCompany_id() {
        return company_id;
    }

    public void setCompany_id(long company_id) {
        this.company_id = company_id;
    }

    public String getBirthday_ymd() {
        return birthday_ymd;
    }

    public void setBirthday_ymd(String birthday_ymd) {
        this.birthday_ymd = birthday_ymd;
    }

    public String getUser_nm() {
        return user_nm;
    }

    public void setUser_nm(String user_nm) {
        this.user_nm = user_nm;
    }

    public String getAdmin_fl() {
        return admin_fl;
    }

    public void setAdmin_fl(String admin_fl) {
        this.admin_fl = admin_fl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDel_fl() {
        return del_fl;
    }

    public void setDel_fl(String del_fl) {
        this.del_fl = del_fl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The text form of a User is only its name. If user_nm is unset this returns null, and string
     * concatenation or StringBuilder.append then renders the word null.
     */
    @Override
    public String toString() {
        return user_nm;
    }

    /**
     * Narrows the return type to User, so callers need no cast. Every field is a primitive or a
     * String, so the shallow copy from Object.clone gives a clone whose field assignments never
     * affect the original. The throws clause stays in the signature, so callers must still handle
     * CloneNotSupportedException even though Cloneable is implemented.
     */
    @Override
    public User clone() throws CloneNotSupportedException {
        return (User) super.clone();
    }
}
