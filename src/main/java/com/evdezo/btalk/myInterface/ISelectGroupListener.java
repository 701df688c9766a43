/*
 * Callback fired with the Group a user picked.
 */
package com.evdezo.btalk.myInterface;

import com.evdezo.btalk.model.Group;

public interface ISelectGroupListener {
    public void onSelectedGroup(Group group);
}
