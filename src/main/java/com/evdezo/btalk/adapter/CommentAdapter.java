/*
 * Lists comments (Writing items) with author, emoticon-rendered content, creation time, attached
 * image thumbnails and a confirm button. Pressing confirm starts UpdateCommentReadTask for that
 * comment with this adapter as listener. On a "0" status, onResultCommentRead sets the matching
 * item's read flag to "Y" in the shared list and refreshes, so the row swaps the button for the
 * confirmed label.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.UpdateCommentReadTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.Writing;
import com.evdezo.btalk.myUtils.EmoticonUtil;
import com.evdezo.btalk.myUtils.ImageUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommentAdapter extends ArrayAdapter<Writing> implements UpdateCommentReadTask.OnRequestCommentReadListener {

    // 멤버 변수
    private ImageLoader imageLoader;
    private EmoticonUtil emoticonUtil;
    /**
     * Holds a comment id only while that comment's images are being added in getView; the entry is
     * removed right afterwards.
     */
    private Map<Long, Boolean> imageAddedMap;
    /**
     * The same list object is handed to ArrayAdapter, so flag changes made through this field are
     * what getItem returns.
     */
    private ArrayList<Writing> items = new ArrayList<Writing>();
    /**
     * Screen width in pixels, used to size the image thumbnails.
     */
    private int itemWidth = 0;

    // 생성자
    public CommentAdapter(Context context, ArrayList<Writing> items) {
        super(context,R.layout.adapter_writing, items);
        this.items = items;
        this.imageAddedMap = new HashMap<Long, Boolean>();
        this.emoticonUtil = new EmoticonUtil(context);
        itemWidth = ScreenUtil.getScreenWidth(context);
        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setRequiredSize(true);
        imageLoader.setResize(false);
        imageAddedMap.clear();
    }

    @Override
    public int getCount() {
        // Delegates to ArrayAdapter, which counts the list passed to the constructor.
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if( convertView == null ){
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_comment, parent, false);
        }
        TextView tvUserNm = (TextView) convertView.findViewById(R.id.tv_user_nm);
        TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
        TextView tvCreatedTime = (TextView) convertView.findViewById(R.id.tv_created_time);
        TextView tvConfirmed = (TextView) convertView.findViewById(R.id.tv_confirmed);
        Button button = (Button) convertView.findViewById(R.id.btn_confirm);
        tvUserNm.setText(getItem(position).getUser_nm());
        tvContent.setText(getItem(position).getContent());
        tvCreatedTime.setText(getItem(position).getCreated_time_format());
        emoticonUtil.setEmoticon(tvContent);

        // Read flag "Y" hides the confirm button and shows the confirmed label; any other value,
        // including null, shows the button.
        if( "Y".equals(getItem(position).getRead_fl()) ){
            button.setVisibility(View.GONE);
            tvConfirmed.setVisibility(View.VISIBLE);
        }else{
            button.setVisibility(View.VISIBLE);
            tvConfirmed.setVisibility(View.GONE);
        }

        LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.view_image_list);
        // Cleared on every bind because a recycled row may still hold another comment's images.
        layout.removeAllViews();
        // image_paths is comma separated; a null or empty value hides the image area.
        if( getItem(position).getImage_paths() != null && !"".equals(getItem(position).getImage_paths())) {
            if( !imageAddedMap.containsKey(getItem(position).getId())) {
                imageAddedMap.put(getItem(position).getId(), true);

                String[] image_path = getItem(position).getImage_paths().split(",");
                // More than two images get square thumbnails a third of the screen width wide,
                // otherwise half; on a 1080px screen, three paths give 360px and two give 540px.
                if( image_path.length > 2 ) {
                    ImageUtil.addImageInList(getContext(), imageLoader, layout, image_path, itemWidth / 3, itemWidth / 3);
                }else{
                    ImageUtil.addImageInList(getContext(), imageLoader, layout, image_path, itemWidth / 2, itemWidth / 2);
                }

                // Because the id is removed straight away, the check passes again on the next bind
                // and the images are re-added to the freshly cleared layout.
                imageAddedMap.remove(getItem(position).getId());
            }
            layout.setVisibility(View.VISIBLE);
        }else{
            layout.setVisibility(View.GONE);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends this comment's id; the result comes back through onResultCommentRead.
                UpdateCommentReadTask task = new UpdateCommentReadTask(getContext(), getItem(position).getId(), CommentAdapter.this);
                task.execute();
            }
        });
        return convertView;
    }

    @Override
    public void onResultCommentRead(RequestResult result, long id) {
        // Only the first item with a matching id is updated; a null result or a status other than
        // "0" leaves the list unchanged.
        if( result != null && "0".equals(result.get_STATUS())){
            for( int i=0; i<items.size(); i++ ){
                if( items.get(i).getId() == id ) {
                    items.get(i).setRead_fl("Y");
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }
}
