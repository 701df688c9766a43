package com.evdezo.btalk.myUtils;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evdezo.btalk.model.ChattingMsg;
import com.evdezo.btalk.model.ChattingRoom;

/**
 * Makes the map marker of a placed chatting message for the chatting screen's map panel. It runs
 * off the UI thread (the caller adds the options to the map), so it touches no map itself.
 */
public class ChattingMapUtil {
    /** The screen hands in its map and room; a marker needs neither. */
    public ChattingMapUtil(Context context, GoogleMap map, ChattingRoom room) {
    }

    /**
     * The marker at the message's place. isSelected: drawn as the selected marker; the map
     * stand-in draws every marker alike.
     */
    public MarkerOptions addMarker(ChattingMsg chattingMsg, boolean isSelected) {
        return new MarkerOptions().position(new LatLng(chattingMsg.getLatitude(), chattingMsg.getLongitude()));
    }
}
