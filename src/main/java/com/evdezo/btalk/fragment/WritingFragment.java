/*
 * Shows a paged feed of writings, optionally for one group and with an optional notice header.
 * Pull-to-refresh fetches newer items, and scrolling to the end fetches more. Every request reuses
 * one SearchWriting whose newRefreshing flag, first_id and last_id carry the paging state.
 * OnWritingReceived uses that flag to decide where results go: pull-to-refresh prepends, while the
 * first load and end-of-list scrolling append. The first non-empty result creates the adapter, and
 * later results go into it after unwrapping the HeaderViewListAdapter the ListView uses when the
 * header is present. addWriting starts new writings, and a successful return triggers a pull-style
 * refresh.
 */
package com.evdezo.btalk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.AddWritingActivity;
import com.evdezo.btalk.activity.NoticeActivity;
import com.evdezo.btalk.activity.SearchWritingActivity;
import com.evdezo.btalk.adapter.WritingAdapter;
import com.evdezo.btalk.asyncTask.GetWritingListTask;
import com.evdezo.btalk.dialog.SelectGroupDialog;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.Menu;
import com.evdezo.btalk.model.SearchWriting;
import com.evdezo.btalk.model.Writing;
import com.evdezo.btalk.myInterface.ISelectGroupListener;
import com.evdezo.btalk.myUtils.AuthorityUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ToastUtil;
import com.evdezo.btalk.widget.MainFragment;

import java.util.ArrayList;

public class WritingFragment extends MainFragment implements View.OnClickListener, ISelectGroupListener,
        SwipeRefreshLayout.OnRefreshListener, GetWritingListTask.IWritingReceivedListener, AbsListView.OnScrollListener {

    /**
     * Replaced in onViewCreated by the "group" argument, which is null when the section-only
     * factory was used; null means no group filter is sent.
     */
    private Group group = new Group();
    /**
     * Kept across requests so the paging ids and the lastPage flag persist between calls.
     */
    private SearchWriting search = new SearchWriting();

    private View view_search, view_show_more_notice;
    private ListView list;

    private SwipeRefreshLayout swipeRefreshLayout;

    public WritingFragment() {
        super();
    }

    public static WritingFragment newInstance(Menu section, boolean isUseNotice) {
        WritingFragment fragment = new WritingFragment();
        Bundle args = new Bundle();
        args.putString(StaticValues.ARG_SECTION_NAME, section.getName());
        args.putBoolean("isUseNotice", isUseNotice);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Group feed variant; the notice header is always enabled here.
     */
    public static WritingFragment newInstance(Menu section, Group group) {
        WritingFragment fragment = new WritingFragment();
        Bundle args = new Bundle();
        args.putString(StaticValues.ARG_SECTION_NAME, section.getName());
        args.putBoolean("isUseNotice", true);
        args.putSerializable("group", group);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_writing, container, false);

        //view_search
        view_search = view.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);

        //list
        list = view.findViewById(android.R.id.list);
        list.setOnScrollListener(this);
        // The header is always inflated and wired, but it is only attached when isUseNotice is
        // set, which defaults to true if the argument is missing.
        View headerNoticeWriting = inflater.inflate(R.layout.header_notice_writing, null, false);
        view_show_more_notice = headerNoticeWriting.findViewById(R.id.view_show_more_notice);
        view_show_more_notice.setOnClickListener(this);

        //swipe
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        if (getArguments().getBoolean("isUseNotice", true)) {
            // addHeaderView makes the ListView wrap its adapter in a HeaderViewListAdapter, which
            // is why later adapter casts unwrap it first.
            list.addHeaderView(headerNoticeWriting);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read after onCreateView and before the first refresh, so the first request already uses
        // the argument's group.
        group = (Group) getArguments().getSerializable("group");

        // The first load counts as paging, so its results are appended, and a short first page
        // marks lastPage.
        search.setNewRefreshing(false);
        refresh();
    }

    @Override
    public void onRefresh() {
        search.setNewRefreshing(true);
        refresh();
    }

    @Override
    public void refresh() {
        search.setLimit(StaticValues.WRITING_LIMIT);
        search.setDel_fl("N");

        if (group != null) {
            search.setGroup_id(group.getId());
        }

        // Precondition: a user must be signed in, since mUser is dereferenced without a check.
        search.setRead_user_id(MainApplication.mUser.getId());

        //새로고침 시작
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the view's message queue rather than called directly; the matching
                // setRefreshing(false) in OnWritingReceived is posted the same way, so the two run
                // in order.
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        // The result comes back through OnWritingReceived.
        new GetWritingListTask(getContext(), search, this).execute();

    }

    @Override
    public void OnWritingReceived(ArrayList<Writing> result) {

        // A null or empty result changes neither the list nor the paging ids.
        if (result != null && result.size() > 0) {

            //한번에 30개 씩 받아오는데, 30개가 아니면 끝에 온 것으로 판단.
            if (!search.isNewRefreshing() && result.size() < StaticValues.WRITING_LIMIT) {
                // Only paging batches can end the feed; e.g. a paging request returning 12 items
                // under a larger limit sets lastPage, while a short pull-to-refresh batch never
                // does.
                search.setLastPage(true);
            }

            // First batch: first_id is taken from index 0 and last_id from the final index,
            // bounding everything shown.
            if (list.getAdapter() == null) {
                search.setFirst_id(result.get(0).getId());
                search.setLast_id(result.get(result.size() - 1).getId());
                WritingAdapter adapter = new WritingAdapter(getContext(), result, group);
                list.setAdapter(adapter);
            } else {
                //swipe up, refresh
                if (search.isNewRefreshing()) {
                    // Only the head bound moves, and the new items are inserted at index 0 above
                    // the existing ones, in the order received.
                    search.setFirst_id(result.get(0).getId());
                    if (list.getAdapter() instanceof HeaderViewListAdapter) {
                        ((WritingAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).addAll(0, result);
                    } else {
                        ((WritingAdapter) list.getAdapter()).addAll(0, result);
                    }
                } else { //위에서 부터 받고, 위에도 swipe up을 쓰기 때문에 리스트의 뒤에 더함
                    // Only the tail bound moves, and the items are appended below the existing
                    // ones.
                    search.setLast_id(result.get(result.size() - 1).getId());

                    if (list.getAdapter() instanceof HeaderViewListAdapter) {
                        ((WritingAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).addAll(result);
                    } else {
                        ((WritingAdapter) list.getAdapter()).addAll(result);
                    }
                }
            }
        }
        // Runs for empty results too, so the spinner always stops after a request completes.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_search:
                // Passes the current group, which may be null.
                Intent i = new Intent(getContext(), SearchWritingActivity.class);
                i.putExtra("group", group);
                startActivity(i);
                break;

            case R.id.view_show_more_notice:
                //공지사항 더보기
                startActivity(new Intent(getContext(), NoticeActivity.class).putExtra("group", group));
                break;

            default:
                break;
        }
    }

    //글작성 서비스 선택 결정
    public void addWriting() {
        //그룹이 2개 이상이면 그룹 선택 창
        ArrayList<Group> temp = AuthorityUtil.getGroupAuthorityList(AuthorityUtil.CommonAuthority.ROLE_WRITING_MANAGEMENT.name(), "C");
        // Three cases: several permitted groups open a chooser, exactly one goes straight to the
        // editor, and none shows a toast.
        if (temp.size() > 1) {
            new SelectGroupDialog(getActivity(), temp, getString(R.string.select_group), false, this)
                    .show(getActivity().getSupportFragmentManager(), "select_group");
        } else if (temp.size() == 1) {
            Intent i = new Intent(getActivity(), AddWritingActivity.class);
            i.putExtra("group", temp.get(0));
            // The request code routes the editor's result to onActivityResult.
            startActivityForResult(i, StaticValues.GO_ADD_WRITING);
        } else {
            ToastUtil.show(getContext(), getString(R.string.no_writing_authority_msg));
        }
    }

    //작성 후 새 글 받아오기
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onRefresh sets newRefreshing, so the newly written item is fetched and prepended.
        if (requestCode == StaticValues.GO_ADD_WRITING && resultCode == android.app.Activity.RESULT_OK) onRefresh();
    }

    //작성 그룹 결정 callback
    @Override
    public void onSelectedGroup(Group g) {
        // Same editor launch as the single-group path, with the chosen group.
        Intent intent = new Intent(getActivity(), AddWritingActivity.class);
        intent.putExtra("group", g);
        startActivityForResult(intent, StaticValues.GO_ADD_WRITING);
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // getCount includes the header view when present; e.g. a header plus 30 writings gives 31
        // and a last index of 30, so the check fires once the final writing is visible.
        int itemsLastIndex = list.getCount() - 1;
        int lastIndex = itemsLastIndex;
        if (i == SCROLL_STATE_IDLE
                && list.getLastVisiblePosition() >= lastIndex) {
            //swipe up refresh
            if (!swipeRefreshLayout.isRefreshing()) {
                // The isRefreshing guard stops a second request from starting while one is in
                // flight; clearing newRefreshing makes the result append after last_id.
                search.setNewRefreshing(false);
                refresh();
            }
        }
    }

    //작성 후 돌아온 결과로 리스트 항목 갱신
    public void refreshItem(Writing result) {
        // Does nothing before the first result has created the adapter.
        if (list.getAdapter() != null) {
            if (list.getAdapter() instanceof HeaderViewListAdapter) {
                ((WritingAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).refreshItem(result);
            } else {
                ((WritingAdapter) list.getAdapter()).refreshItem(result);
            }
        }
    }
}
