/*
 * Shows a grid of images queued for upload, where each File model holds either a local path or an
 * http URL. Remote images load through ImageLoader and local ones through Glide, centre-cropped.
 * When isUseEtc is set, a caption editor writes its text back into the item's etc field through a
 * TextWatcher kept in the EditText's tag, so a recycled row never writes into an earlier item.
 * Deleting a local image removes it at once; deleting a remote one runs DelFileLogicByRealPath,
 * which answers through onDelLogicByRealPath, and only a "0" status removes the entry. addAll
 * inserts new images at the front, up to 50 in all.
 */
package com.evdezo.btalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.DelFileLogicByRealPath;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.File;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ScreenUtil;
import com.evdezo.btalk.utils.ToastUtil;
import com.sangcomz.fishbun.define.Define;

import java.util.ArrayList;

public class UploadImageAdapter extends ArrayAdapter<File> implements DelFileLogicByRealPath.IDelLogicByRealPath{

	/**
	 * Shared with super, so direct removals and inserts here change what the adapter shows.
	 */
	private ArrayList<File> items = new ArrayList<>();
	private int columnWidth = 0;
	private boolean isUseEtc = false;
	/**
	 * May be null; every call site checks before notifying the owner of a removal.
	 */
	private IDelImage iDelImage;
	private ImageLoader imageLoader;

	public interface IDelImage{
		void onDelImage();
	}

	public UploadImageAdapter(Context context, ArrayList<File> items, IDelImage iDelImage) {
		super(context, R.layout.adapter_upload_image, items);
		this.items = items;
		this.iDelImage = iDelImage;
		// Four columns; e.g. 1080px at 3x density gives (1080 - 60) / 4 = 255px, while the caption
		// constructor below divides by 2 for 510px cells.
		columnWidth = (ScreenUtil.getScreenWidth(context) - (ScreenUtil.getDpToPix(context, 4.0)*5)) / 4;
		imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		imageLoader.setDefaultDrawable(R.drawable.noimage);
	}

	public UploadImageAdapter(Context context, ArrayList<File> items, boolean isUseEtc, IDelImage iDelImage) {
		super(context, R.layout.adapter_upload_image, items);
		this.items = items;
		this.isUseEtc = isUseEtc;
		this.iDelImage = iDelImage;
		columnWidth = (ScreenUtil.getScreenWidth(context) - (ScreenUtil.getDpToPix(context, 4.0)*5)) / 2;
		imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		imageLoader.setDefaultDrawable(R.drawable.noimage);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.adapter_upload_image, parent, false);
		}

			final ScrollView scrollView = (ScrollView) v.findViewById(R.id.scrollView);
			final ImageView ivImage = (ImageView) v.findViewById(R.id.image);
			final AppCompatButton btnDelete = (AppCompatButton) v.findViewById(R.id.btn_delete);
			final EditText et_etc = (EditText) v.findViewById(R.id.et_etc);

			// The caption area is shown only in caption mode and hidden for plain grids.
			if(isUseEtc){
				scrollView.setVisibility(View.VISIBLE);
			}else{
				scrollView.setVisibility(View.GONE);
			}

			ivImage.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth, columnWidth));

			// The previous watcher must be detached before setText, or filling a recycled row
			// would write the new item's text into the item it showed before.
			TextWatcher oldWatcher = (TextWatcher) et_etc.getTag(R.id.et_etc);
			if(oldWatcher != null) {
				et_etc.removeTextChangedListener(oldWatcher);
			}

			if(getItem(position).getEtc() != null) {
				et_etc.setText(getItem(position).getEtc());
				// Caret goes to the end but no further than 50; e.g. an 80-character caption puts
				// it at 50.
				if(getItem(position).getEtc().length() > 50){
					et_etc.setSelection(50);
				}else{
					et_etc.setSelection(getItem(position).getEtc().length());
				}
			} else {
				et_etc.setText("");
			}

			TextWatcher watcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String text = et_etc.getText().toString();
					// After a removal this position can lie past the end, and getItem would then
					// throw.
					if(position < getCount()) {
						getItem(position).setEtc(text);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			};
			et_etc.addTextChangedListener(watcher);
			// Stored under R.id.et_etc so the next bind of this view can find and remove it.
			et_etc.setTag(R.id.et_etc, watcher);

			// Tapping anywhere in the caption area focuses the editor and moves the caret to the
			// end of its text.
			scrollView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					et_etc.requestFocus();
					String text = et_etc.getText().toString();
					if(text.length() > 0){
						et_etc.setSelection(text.length());
					}
				}
			});

			// Any path starting with "http", which includes "https", counts as already uploaded
			// and loads through ImageLoader; anything else goes to Glide as a local path.
			if(getItem(position).getReal_path().startsWith("http")) {
				this.imageLoader.DisplayImage(getItem(position).getReal_path(), ivImage);
			}else{
				Glide.with(getContext())
						.load(getItem(position).getReal_path())
						.override(Define.PHOTO_PICKER_SIZE, Define.PHOTO_PICKER_SIZE)
						.crossFade()
						.centerCrop()
						.into(ivImage);
			}

			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

					alert.setMessage("이미지를 삭제하시겠습니까?");
					alert.setPositiveButton("삭제", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(getItem(position).getReal_path().startsWith("http")) {
								// Keeps the URL from three characters before the end of the
								// base_url string onward; e.g. a base_url 30 characters long gives
								// substring(27). The position is passed so the callback removes
								// the same index.
								String real_path = getItem(position).getReal_path().substring(getContext().getString(R.string.base_url).length() - 3);
								new DelFileLogicByRealPath(getContext(), real_path, UploadImageAdapter.this, position)
										.execute();
							}else{
								items.remove(position);
								if(iDelImage != null){
									iDelImage.onDelImage();
								}
							}

							// Runs at once in both branches; for a remote image the list is still
							// unchanged until the server answers.
							notifyDataSetChanged();
						}
					});
					alert.setNegativeButton("취소", null);
					alert.show();
				}
			});

		return v;
	}
    /** 
     * 화면(UI 요소)의 크기 값에따라 리소스 Bitmap 크기를 조절(적절)하여 설정한다.
     * nimg : 리소스 아이디
     * Drawable 로 반환해준다
     */ 
    public Drawable ResizeImage( int nimg ){ 

        double dwscale = 1 ; 
        double dhscale = 1 ; 
        // 배율적용, 필요 시 사용한다.

		double displayWidth = ((Activity)getContext()).getWindowManager().getDefaultDisplay().getWidth() ;
		double rate = displayWidth / ((BitmapDrawable)getContext().getResources().getDrawable (nimg)).getBitmap().getWidth () ; 

		int dnewWidth = (int) (displayWidth * dwscale ); 
		int dnewHeight = (int) ((((BitmapDrawable)getContext().getResources().getDrawable (nimg)).getBitmap().getHeight () * rate) * dhscale ); 

        Bitmap resizedB = BitmapFactory.decodeResource(getContext().getResources(), nimg);  
        resizedB = getResizedBitmap(resizedB, dnewHeight, dnewWidth ); 

        return new BitmapDrawable(getContext().getResources (),resizedB); 
    } 

    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) { 
        int width = bm.getWidth(); 
        int height = bm.getHeight(); 
        float scaleWidth = ((float) newWidth) / width; 
        float scaleHeight = ((float) newHeight) / height; 
        // CREATE A MATRIX FOR THE MANIPULATION 
        Matrix matrix = new Matrix(); 
        // RESIZE THE BIT MAP 
        matrix.postScale(scaleWidth, scaleHeight); 

        // "RECREATE" THE NEW BITMAP 
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false); 
        return resizedBitmap; 
    } 

	/**
	 * Exposes the cell size chosen by whichever constructor was used.
	 */
	public int getColumnWidth(){
		return columnWidth;
	}

	public ArrayList<File> getItems(){
		return this.items;
	}

	@Override
	public void onDelLogicByRealPath(RequestResult result, int position) {
		// Removes only on a non-null result whose status is "0"; a null result or any other status
		// leaves the image in the grid.
		if(result != null && "0".equals(result.get_STATUS())) {
			items.remove(position);
			notifyDataSetChanged();

			if(iDelImage != null){
				iDelImage.onDelImage();
			}
		}
	}

	/**
	 * Each image's caption is reset to "" and it is inserted at index 0, so the input order is
	 * reversed, e.g. [a, b, c] lands as c, b, a. It stops with a toast once 50 are held; e.g. 48
	 * existing plus 5 new adds only 2.
	 */
	public void addAll(int index, ArrayList<File> item){
		for(int i=0; i<item.size(); i++) {
			if(items.size() >= 50) {
				ToastUtil.show(getContext(), "사진은 50개 까지 업로드가 가능합니다.");
				break;
			}

			item.get(i).setEtc("");
			items.add(0, item.get(i));
		}

		notifyDataSetChanged();
	}
}
