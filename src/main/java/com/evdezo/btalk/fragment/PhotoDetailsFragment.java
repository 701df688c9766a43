/*
 * Shows a swipeable gallery of images from an array of paths, starting at a given index, inside a
 * host that must be a PhotoDetailsActivity. onCreateView reads the arguments written by
 * newInstance, sets up an ImageLoader and a GHGallery, and binds an ArrayAdapter whose getView
 * loads each image and records its ImageView by position. getImageView and onChangedPage both look
 * up the gallery's current position; onChangedPage reports it, with the page count, to the host
 * activity.
 */
package com.evdezo.btalk.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.PhotoDetailsActivity;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.widget.GHGallery;

import java.util.HashMap;
import java.util.Map;

public class PhotoDetailsFragment extends Fragment {
    private GHGallery mGallery;
    private int position = 0;
    private int requiredSize = 200;
    private ImageLoader imageLoader;
    /**
     * Filled by getView as rows are built, keyed by adapter position, so getImageView returns null
     * for a position whose view has not been created yet.
     */
    private Map<Integer, ImageView> imageViewMap = new HashMap<>();
    private String[] imagePaths = null;
    private ArrayAdapter<String> adapter;

    /**
     * The "rEQUIRED_SIZE" key must stay spelled exactly as onCreateView reads it, or the size
     * silently comes back as 0.
     */
    public static PhotoDetailsFragment newInstance(int position, int requiredSize, String imagePaths[]) {
        PhotoDetailsFragment fragment = new PhotoDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("rEQUIRED_SIZE", requiredSize);
        args.putStringArray("imagePaths", imagePaths);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment must be made by newInstance: without arguments getArguments returns null
        // here, and a null path array fails at the length check below.
        position = getArguments().getInt("position");
        requiredSize = getArguments().getInt("rEQUIRED_SIZE");
        imagePaths = getArguments().getStringArray("imagePaths");
        mGallery = new GHGallery(getActivity(), R.id.image);
        mGallery.setPaddingWidth(0);
        imageLoader = new ImageLoader(getActivity(),
                StaticValues.ImageType.Src);
        imageLoader.setREQUIRED_SIZE(requiredSize);
        imageLoader.setSquare(false);
        imageLoader.setDetailView(true);
        // The cache is cleared every time the view is created, before any image is requested.
        imageLoader.clearCache();
        // Circular mode is turned off when there are zero or one paths.
        if (imagePaths.length < 2) {
            mGallery.setIsGalleryCircular(false);
        }
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, imagePaths) {
            @Nullable
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.adapter_photo_details, parent, false);
                }
                ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
                // The test uses contains, not startsWith. Any other path becomes the argument of
                // the base_url format string with a leading slash, e.g. "img/a.jpg" is passed as
                // "/img/a.jpg".
                if (getItem(position).contains("http://") ||
                        getItem(position).contains("https://")) { //If external image Url
                    imageLoader.DisplayImage(getItem(position), imageView);
                } else {
                    imageLoader.DisplayImage(getString(R.string.base_url, "/" + getItem(position)), imageView);
                }
                // Runs on every row bind, so the host's page report uses the gallery's current
                // position, not the position of the row being bound.
                onChangedPage();
                imageViewMap.put(position, imageView);
                return convertView;
            }
        };
        // The second argument is the starting page taken from the arguments.
        mGallery.setAdapter(adapter, position);
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llp.setMargins(0, 0, 0, 0);
        llp.weight = 1;
        ll.addView(mGallery, llp);

        return ll;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Lets the host route touch events into the gallery and returns whatever the gallery returns.
     */
    public boolean onGalleryTouchEvent(MotionEvent event) {
        return mGallery.onGalleryTouchEvent(event);
    }

    public ImageView getImageView() {
        int _position = mGallery.getCurrentPosition();
        ImageView imageView = imageViewMap.get(_position);
        return imageView;
    }

    /**
     * Casts the host to PhotoDetailsActivity, so any other host throws ClassCastException.
     */
    public void onChangedPage() {
        int _position = mGallery.getCurrentPosition();
        int count = mGallery.getGalleryCount();
        ((PhotoDetailsActivity) getActivity()).onChangedPage(_position, count);
    }
}
