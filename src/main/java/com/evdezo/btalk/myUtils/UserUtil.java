package com.evdezo.btalk.myUtils;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.User;

import java.util.ArrayList;

public class UserUtil {

    /**
     * Each call starts from a new list, which is passed through SortUtil.sortGroup_nm before it is
     * returned.
     */
    public static ArrayList<Group> getGroupList(){
        ArrayList<Group> groupList = new ArrayList<Group>();
        User user = MainApplication.mUser;
        return SortUtil.sortGroup_nm(groupList);
    }
}
