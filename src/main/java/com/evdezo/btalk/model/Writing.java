/*
 * Mutable, serializable record of one writing: its content, author, group and rank, timestamps,
 * receiver, referencer and grantor id strings, status flags and counters, each with a plain getter
 * and setter. String fields start as an empty string and the two read flags as "N", so a new
 * instance returns no null string until a setter stores one. Only getCreated_time_format derives a
 * value. Every other accessor reads or writes its own field directly, and no field is kept in step
 * with another.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every field is a primitive or a String, so Java serialization writes the whole object with no
 * further object graph behind it.
 */
public class Writing implements Serializable {

    /**
     * Numeric ids and counts are primitives, so an unset one reads as 0 rather than null; callers
     * cannot tell "unset" from a real 0.
     */
    private long id;
    private String content = "";
    private String file_no = "";
    private long parent_id;
    private long delivery_id;
    private String receiver_confirm_fl = "";
    private String outsider_fl = "";
    private String del_fl = "";
    private long group_id;
    private String group_nm = "";
    private long user_id;
    private String user_nm = "";
    private long rank_id;
    private String rank_nm = "";
    /**
     * Holds seconds, not milliseconds, since getCreated_time_format multiplies it by 1000 before
     * building a Date.
     */
    private long created_time;
    private long updated_time;
    /**
     * The id lists are kept as single strings that this class never parses, and setting one does
     * not change receiver_cnt, referencer_cnt or grantor_cnt, which are stored separately.
     */
    private String receiver_ids = "";
    private String referencer_ids = "";
    private String grantor_ids = "";
    /**
     * Counters are ints that default to 0 and are written only through their setters, never
     * recomputed from other fields.
     */
    private int location_cnt;
    private int comment_cnt;
    private int grantor_cnt;
    private int writing_type;
    private int receiver_cnt;
    private int referencer_cnt;
    private int file_cnt;
    private String image_paths = "";

    public String getRead_fl() {
        return read_fl;
    }

    public void setRead_fl(String read_fl) {
        this.read_fl = read_fl;
    }

    /**
     * Declared after its accessors, but field initializers run when the object is built, so the
     * "N" default is already in place before any getter can be called.
     */
    private String read_fl = "N";

    public int getGrantor_cnt() {
        return grantor_cnt;
    }

    public void setGrantor_cnt(int grantor_cnt) {
        this.grantor_cnt = grantor_cnt;
    }

    public int getReceiver_cnt() {
        return receiver_cnt;
    }

    public void setReceiver_cnt(int receiver_cnt) {
        this.receiver_cnt = receiver_cnt;
    }

    public int getReferencer_cnt() {
        return referencer_cnt;
    }

    public void setReferencer_cnt(int referencer_cnt) {
        this.referencer_cnt = referencer_cnt;
    }

    public int getFile_cnt() {
        return file_cnt;
    }

    public void setFile_cnt(int file_cnt) {
        this.file_cnt = file_cnt;
    }

    public int getLocation_cnt() {
        return location_cnt;
    }

    public void setLocation_cnt(int location_cnt) {
        this.location_cnt = location_cnt;
    }

    public String getImage_paths() {
        return image_paths;
    }

    public void setImage_paths(String image_paths) {
        this.image_paths = image_paths;
    }

    /**
     * A new SimpleDateFormat is built on each call, so calls from different threads share no
     * formatter state. It uses the JVM default time zone and locale, so the same value can print
     * differently on devices set differently.
     */
    public String getCreated_time_format() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        // created_time is a long, so the product is computed in long arithmetic. For example, 90
        // seconds becomes new Date(90000).
        return formatter.format(new Date(created_time * 1000));
    }
    public int getComment_cnt() {
        return comment_cnt;
    }

    public void setComment_cnt(int comment_cnt) {
        this.comment_cnt = comment_cnt;
    }


    public String getReceiver_ids() {
        return receiver_ids;
    }

    public void setReceiver_ids(String receiver_ids) {
        this.receiver_ids = receiver_ids;
    }

    public String getReferencer_ids() {
        return referencer_ids;
    }

    public void setReferencer_ids(String referencer_ids) {
        this.referencer_ids = referencer_ids;
    }

    public int getWriting_type() {
        return writing_type;
    }

    public void setWriting_type(int writing_type) {
        this.writing_type = writing_type;
    }

    public long getGroup_id() {
        return group_id;
    }

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFile_no() {
        return file_no;
    }

    public void setFile_no(String file_no) {
        this.file_no = file_no;
    }

    public long getParent_id() {
        return parent_id;
    }

    public void setParent_id(long parent_id) {
        this.parent_id = parent_id;
    }

    public long getDelivery_id() {
        return delivery_id;
    }

    public void setDelivery_id(long delivery_id) {
        this.delivery_id = delivery_id;
    }

    public String getReceiver_confirm_fl() {
        return receiver_confirm_fl;
    }

    public void setReceiver_confirm_fl(String receiver_confirm_fl) {
        this.receiver_confirm_fl = receiver_confirm_fl;
    }

    public String getOutsider_fl() {
        return outsider_fl;
    }

    public void setOutsider_fl(String outsider_fl) {
        this.outsider_fl = outsider_fl;
    }

    public String getDel_fl() {
        return del_fl;
    }

    public void setDel_fl(String del_fl) {
        this.del_fl = del_fl;
    }

    public String getGroup_nm() {
        return group_nm;
    }

    public void setGroup_nm(String group_nm) {
        this.group_nm = group_nm;
    }

    public String getUser_nm() {
        return user_nm;
    }

    public void setUser_nm(String user_nm) {
        this.user_nm = user_nm;
    }

    public long getRank_id() {
        return rank_id;
    }

    public void setRank_id(long rank_id) {
        this.rank_id = rank_id;
    }

    public String getRank_nm() {
        return rank_nm;
    }

    public void setRank_nm(String rank_nm) {
        this.rank_nm = rank_nm;
    }

    /**
     * Unlike created_time, this value has no formatted getter, and nothing here shows its unit.
     */
    public long getUpdated_time() {
        return updated_time;
    }

    public void setUpdated_time(long updated_time) {
        this.updated_time = updated_time;
    }

    public long getCreated_time() {
        return created_time;
    }

    public void setCreated_time(long created_time) {
        this.created_time = created_time;
    }

    public String getGrantor_ids() {
        return grantor_ids;
    }

    public void setGrantor_ids(String grantor_ids) {
        this.grantor_ids = grantor_ids;
    }


    public String getWriting_read_fl() {
        return writing_read_fl;
    }

    public void setWriting_read_fl(String writing_read_fl) {
        this.writing_read_fl = writing_read_fl;
    }

    /**
     * A second read flag, separate from read_fl and with the same "N" default; setting one leaves
     * the other unchanged.
     */
    private String writing_read_fl = "N";
    /**
     * Both approval statuses stay empty until a setter stores a value.
     */
    private String approval_st = "";
    private String user_approval_st = "";

    public String getUser_approval_st() {
        return user_approval_st;
    }

    public void setUser_approval_st(String user_approval_st) {
        this.user_approval_st = user_approval_st;
    }

    public String getApproval_st() {
        return approval_st;
    }

    public void setApproval_st(String approval_st) {
        this.approval_st = approval_st;
    }
}
