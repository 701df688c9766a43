/*
 * Rebuilds the signed-in user's groups from the comma-separated id and name strings held on
 * MainApplication.mUser, sorted by name. It also swaps in a new signed-in user, mirroring it into
 * the saved auto-login copy only for the same account.
 */
package com.evdezo.btalk.myUtils;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.User;

import java.util.ArrayList;

public class UserUtil {

    public static ArrayList<Group> getGroupList(){
        ArrayList<Group> groupList = new ArrayList<Group>();
        User user = MainApplication.mUser;
        if (user != null && user.getGroup_ids() != null && !user.getGroup_ids().equals("")) {
            String[] groupIds = user.getGroup_ids().split(",");
            // Names pair with ids by position: ids "3, 5" with names "A" give group 3 named "A"
            // and group 5 with an empty name. Names are not trimmed.
            String[] groupNms = user.getGroup_nms() == null ? new String[0] : user.getGroup_nms().split(",");
            for (int i = 0; i < groupIds.length; i++) {
                Group group = new Group();
                // A non-numeric id throws NumberFormatException.
                group.setId(Long.valueOf(groupIds[i].trim()));
                group.setGroup_nm(i < groupNms.length ? groupNms[i] : "");
                groupList.add(group);
            }
        }
        return SortUtil.sortGroup_nm(groupList);
    }

    /**
     * A saved profile becomes the signed-in user, and the user saved for auto-login too when it is
     * the same account.
     */
    public static void setSignedInUser(User user) {
        MainApplication.mUser = user;
        User saved = MainApplication.mPreferOptions.getUser();
        if (saved != null && saved.getId() == user.getId()) {
            MainApplication.mPreferOptions.setUser(user);
        }
    }
}
