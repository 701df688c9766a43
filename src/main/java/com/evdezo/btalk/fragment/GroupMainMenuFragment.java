/*
 * Builds the navigation drawer menu for a group screen. Tapping the header opens the user's page,
 * and each menu item closes the drawer and opens the matching screen. Most screens receive the
 * "group" extra from the host activity's intent, so the host must be a GroupMainActivity launched
 * with that extra.
 */
package com.evdezo.btalk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.ChattingRoomActivity;
import com.evdezo.btalk.activity.FileStorageActivity;
import com.evdezo.btalk.activity.GroupMainActivity;
import com.evdezo.btalk.activity.MyPageActivity;
import com.evdezo.btalk.activity.PhotoAlbumActivity;
import com.evdezo.btalk.activity.SearchFriendActivity;
import com.evdezo.btalk.widget.MainFragment;

/**
 * 그룹 메인 메뉴
 */
public class GroupMainMenuFragment extends MainFragment implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    private NavigationView navigation;

    public static GroupMainMenuFragment newInstance() {
        GroupMainMenuFragment fragment = new GroupMainMenuFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_main_menu, container, false);

        // 네비게이션 초기화
        navigation = (NavigationView) view.findViewById(R.id.navigation);
        navigation.setNavigationItemSelectedListener(this);

        View viewHeader = navigation.getHeaderView(0);
        viewHeader.findViewById(R.id.view_header).setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_header:
                // 마이페이지 열기
                startActivity(new Intent(getActivity(), MyPageActivity.class));
                break;
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        ((GroupMainActivity) getActivity()).closeDrawer();

        switch (item.getItemId()) {
            case R.id.navi_chatting:        // 채팅
                startActivity(new Intent(getActivity(), ChattingRoomActivity.class));
                break;
            case R.id.navi_member:          // 멤버
                // The member search opens in "group" mode and is given the current group.
                Intent intent = new Intent(getActivity(), SearchFriendActivity.class);
                intent.putExtra("mode", "group");
                intent.putExtra("group", getActivity().getIntent().getSerializableExtra("group"));
                startActivity(intent);
                break;
            case R.id.navi_file_storage:    // 파일보관함
                // The file storage and photo album screens are given the same "group" extra that
                // the host was started with.
                startActivity(new Intent(getActivity(), FileStorageActivity.class).putExtra("group", getActivity().getIntent().getSerializableExtra("group")));
                break;
            case R.id.navi_photo_album:     // 포토앨범
                startActivity(new Intent(getActivity(), PhotoAlbumActivity.class).putExtra("group", getActivity().getIntent().getSerializableExtra("group")));
                break;
        }
        // Returning false keeps the tapped item from being shown as selected in the
        // NavigationView.
        return false;
    }
}
