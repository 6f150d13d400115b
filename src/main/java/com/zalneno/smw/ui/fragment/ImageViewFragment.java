/*
 * Shows one bitmap in an ImageView. Because setBitmap stores the bitmap and onCreateView applies
 * it again, the bitmap can be supplied before or after the view exists.
 */
package com.zalneno.smw.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalneno.smw.utils.ResUtil;

public class ImageViewFragment extends BaseFragment {
	private ImageView iv_image;
	private Bitmap bitmap;

	
	public ImageViewFragment(){
		
	}
	
	/**
	 * The view does not exist yet at this point, so the call only stores the bitmap.
	 */
	public ImageViewFragment(Bitmap bitmap){
		setBitmap(bitmap);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View root = inflater.inflate(ResUtil.getResofR(mContext).getLayout("imageview_fragment"), container, false);
		iv_image = (ImageView) root.findViewById(ResUtil.getResofR(mContext).getId("iv_image"));
		// Applies a bitmap that was given before the view was created.
		setBitmap(bitmap);
		return root;
	}
	
	@Override
	protected void findView() {
	}
	
	@Override
	protected void setListener() {
	}
	
	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Always stores the bitmap. It updates the ImageView only once onCreateView has assigned it.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		if(iv_image != null){
			iv_image.setImageBitmap(bitmap);
		}
	}

}
