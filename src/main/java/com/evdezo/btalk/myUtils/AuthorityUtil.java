package com.evdezo.btalk.myUtils;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.model.Authority;
import com.evdezo.btalk.model.Group;

import java.util.ArrayList;

public class AuthorityUtil {
    /**
     * Each lookup returns a fresh empty list, never null, so callers may modify it freely.
     */
    public static ArrayList<Group> getGroupList() {
        return new ArrayList<>();
    }

    public static ArrayList<Authority> getGroupAuthorityList(long groupId) {
        return new ArrayList<>();
    }

    /**
     * Returns false whether or not MainApplication.mUser is set.
     */
    public static boolean isVisibleAdminMenu() {
        if (MainApplication.mUser == null) {
            return false;
        }
        return false;
    }

    public static ArrayList<Group> getGroupAuthorityList(String authority, String status) {
        return new ArrayList<>();
    }

    /**
     * Returns "" rather than null for every group and authority.
     */
    public static String getStatus(long groupId, String authority) {
        return "";
    }

    /**
     * Returns false for every argument combination.
     */
    public static boolean isExistStatus(long groupId, String authority, String status) {
        return false;
    }

    public enum AdminAuthority {
        ROLE_NOTICE_MANAGEMENT,
        /**
         * 그룹관리 enum
         */
        ROLE_GROUP_MANAGEMENT,
        /**
         * 회원관리 enum
         */
        ROLE_USER_MANAGEMENT,
        /**
         * 사용자권한관리 enum
         */
        ROLE_AUTHORITY_MANAGEMENT,
        /**
         * 그룹파일관리 enum
         */
        ROLE_FILE_MANAGEMENT
    }

    public enum CommonAuthority {

        /**
         * 결재관리 enum
         */
        ROLE_WRITING_MANAGEMENT
    }

}
