/*
 * Checks how AuthorityUtil answers permission questions from two pieces of static state: the
 * authority rows passed to setAuthorityList and the admin_fl of MainApplication.mUser. Each test
 * sets both through login, then queries getGroupAuthorityList, isExistStatus or
 * isVisibleAdminMenu. logout clears both after every test so one test's rows never leak into the
 * next. Rows are parsed from JSON shaped like the server's list, where role_nm holds an enum
 * constant name and authority_st is a string of permission letters.
 */
package com.evdezo.btalk.myUtils;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.model.Authority;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.AuthorityUtil.AdminAuthority;
import com.evdezo.btalk.myUtils.AuthorityUtil.CommonAuthority;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AuthorityUtilTest {
    /**
     * Enum names, not display text, because role_nm in the rows is compared against these names.
     */
    private static final String WRITING = CommonAuthority.ROLE_WRITING_MANAGEMENT.name(), MEMBERS = AdminAuthority.ROLE_USER_MANAGEMENT.name();

    /** Logs in a user with these authority rows, as the server lists them. */
    private static void login(String admin_fl, String authorities) {
        User u = new User();
        u.setAdmin_fl(admin_fl);
        MainApplication.mUser = u;
        // Gson's fromJson reads leniently, so the unquoted keys and single-quoted values below
        // parse. The TypeToken is needed because the generic element type is erased at runtime.
        AuthorityUtil.setAuthorityList(new Gson().<ArrayList<Authority>>fromJson(authorities, new TypeToken<ArrayList<Authority>>() {}.getType()));
    }

    @After
    public void logout() {
        // Both globals are reset here; a test that skips login therefore starts with no user and
        // no rows.
        MainApplication.mUser = null;
        AuthorityUtil.setAuthorityList(null);
    }

    @Test
    public void writingOffersTheGroupsWhoseWritingStatusHasC() {
        login("N", "[{group_id:2,group_nm:'나팀',role_nm:'" + WRITING + "',authority_st:'RC'},"
                + "{group_id:1,group_nm:'가팀',role_nm:'" + WRITING + "',authority_st:'C'},"
                + "{group_id:3,group_nm:'다팀',role_nm:'" + WRITING + "',authority_st:'R'},"
                + "{group_id:4,group_nm:'라팀',role_nm:'" + MEMBERS + "',authority_st:'C'}]");
        // Only WRITING rows whose status contains C qualify: group 2 ("RC") and group 1 ("C").
        // Group 3 has only R, and group 4 has C under the other role. The rows list group 2 first,
        // but group 1 comes back first.
        ArrayList<Group> groups = AuthorityUtil.getGroupAuthorityList(WRITING, "C");
        assertEquals(2, groups.size());
        assertEquals("가팀", groups.get(0).getGroup_nm());
        assertEquals(2L, groups.get(1).getId());
    }

    @Test
    public void deletingAMemberNeedsDInThatGroupUnlessAdministrator() {
        login("N", "[{group_id:1,role_nm:'" + MEMBERS + "',authority_st:'CD'},{group_id:2,role_nm:'" + MEMBERS + "',authority_st:'C'},"
                + "{group_id:2,role_nm:'" + WRITING + "',authority_st:'D'}]");
        assertTrue(AuthorityUtil.isExistStatus(1, MEMBERS, "D"));
        // Group 2 has D only under WRITING, so the role as well as the letter must match in the
        // same group.
        assertFalse(AuthorityUtil.isExistStatus(2, MEMBERS, "D"));
        // No row at all for group 3 gives false rather than an error.
        assertFalse(AuthorityUtil.isExistStatus(3, MEMBERS, "D"));
        login("Y", "[]");
        // With admin_fl "Y", the answer is true even with an empty row list and a group that has
        // no D.
        assertTrue(AuthorityUtil.isExistStatus(2, MEMBERS, "D"));
    }

    @Test
    public void adminMenuShowsForAdministratorsAndAdminRolesOnly() {
        // Runs right after logout, so mUser is null here and the call must return false without
        // throwing.
        assertFalse(AuthorityUtil.isVisibleAdminMenu());
        // A common role with every letter does not open the menu, and an admin role whose status
        // is empty does not count either.
        login("N", "[{group_id:1,role_nm:'" + WRITING + "',authority_st:'CRUD'},{group_id:1,role_nm:'" + MEMBERS + "',authority_st:''}]");
        assertFalse(AuthorityUtil.isVisibleAdminMenu());
        // One admin role with a single letter is enough.
        login("N", "[{group_id:1,role_nm:'" + AdminAuthority.ROLE_FILE_MANAGEMENT.name() + "',authority_st:'R'}]");
        assertTrue(AuthorityUtil.isVisibleAdminMenu());
        login("Y", "[]");
        assertTrue(AuthorityUtil.isVisibleAdminMenu());
    }
}
