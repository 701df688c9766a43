/*
 * Callback fired with the Rank a user picked.
 */
package com.evdezo.btalk.myInterface;

import com.evdezo.btalk.model.Rank;

public interface ISelectRankListener {
    public void onSelected(Rank rank);
}
