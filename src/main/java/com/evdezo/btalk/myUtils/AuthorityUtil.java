/*
 * Keeps the current user's authority records in one static list and answers permission checks from
 * it. setAuthorityList replaces the list, and until it is called every query sees an empty list.
 * getGroupList folds the records into groups by group id. getStatus finds a role's status string
 * within a group, and the other checks test that string with substring matching. An administrator
 * flag on MainApplication.mUser overrides isVisibleAdminMenu and isExistStatus.
 */
package com.evdezo.btalk.myUtils;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.model.Authority;
import com.evdezo.btalk.model.Group;

import java.util.ArrayList;

public class AuthorityUtil {
    /**
     * Shared static state with no synchronization. The list passed to setAuthorityList is stored
     * as is, so later changes the caller makes to it show up here.
     */
    private static ArrayList<Authority> authorityList = new ArrayList<>();

    public static void setAuthorityList(ArrayList<Authority> list) {
        // A null list is swapped for an empty one so the loops below never dereference null.
        authorityList = list == null ? new ArrayList<Authority>() : list;
    }

    /**
     * Each lookup returns a fresh list, never null, so callers may modify it freely.
     */
    public static ArrayList<Group> getGroupList() {
        ArrayList<Group> groupList = new ArrayList<>();
        for (Authority a : authorityList) {
            Group group = null;
            // A linear search of the groups built so far. Records for groups 3, 5, 3 give two
            // groups, and group 3 holds two authorities.
            for (Group g : groupList) if (g.getId() == a.getGroup_id()) group = g;
            if (group == null) {
                group = new Group();
                group.setId(a.getGroup_id());
                // A null group name is stored as "", so sorting by name does not meet null.
                group.setGroup_nm(a.getGroup_nm() == null ? "" : a.getGroup_nm());
                groupList.add(group);
            }
            group.getAuthorityList().add(a);
        }
        return SortUtil.sortGroup_nm(groupList);
    }

    public static ArrayList<Authority> getGroupAuthorityList(long groupId) {
        ArrayList<Authority> list = new ArrayList<>();
        for (Authority a : authorityList) if (a.getGroup_id() == groupId) list.add(a);
        return list;
    }

    public static boolean isVisibleAdminMenu() {
        if (MainApplication.mUser == null) {
            return false;
        }
        if ("Y".equals(MainApplication.mUser.getAdmin_fl())) return true;
        // Only roles named by an AdminAuthority constant with a non-empty status count.
        // CommonAuthority roles never show the menu.
        for (Authority a : authorityList)
            for (AdminAuthority role : AdminAuthority.values())
                if (role.name().equals(a.getRole_nm()) && a.getAuthority_st() != null && a.getAuthority_st().length() > 0) return true;
        return false;
    }

    public static ArrayList<Group> getGroupAuthorityList(String authority, String status) {
        ArrayList<Group> list = new ArrayList<>();
        // contains is a substring test: status "RW" matches "W". An empty status matches every
        // group, including those where getStatus found no record.
        for (Group g : getGroupList()) if (getStatus(g.getId(), authority).contains(status)) list.add(g);
        return list;
    }

    /**
     * Returns "" rather than null when the user has no such authority in the group.
     */
    public static String getStatus(long groupId, String authority) {
        // The first matching record wins, and records with a null status are skipped. A null
        // authority throws here.
        for (Authority a : authorityList)
            if (a.getGroup_id() == groupId && authority.equals(a.getRole_nm()) && a.getAuthority_st() != null) return a.getAuthority_st();
        return "";
    }

    /**
     * An administrator (admin_fl "Y") holds every status in every group.
     */
    public static boolean isExistStatus(long groupId, String authority, String status) {
        // An administrator returns true before getStatus is consulted, whatever the group or
        // authority.
        if (MainApplication.mUser != null && "Y".equals(MainApplication.mUser.getAdmin_fl())) return true;
        return getStatus(groupId, authority).contains(status);
    }

    /**
     * Constants are matched against role_nm by name(), so renaming one changes which records
     * isVisibleAdminMenu accepts.
     */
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

    /**
     * No method in this class reads these constants.
     */
    public enum CommonAuthority {

        /**
         * 결재관리 enum
         */
        ROLE_WRITING_MANAGEMENT
    }

}
