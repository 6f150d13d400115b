/*
 * Rebuilds the children of a ViewGroup from a list of ServiceViewStyle items while reusing views
 * already in it. resetContentView first calls prepare, which collects the tagged views under the
 * root, then clears the root. For each item it takes a cached view whose tag equals the item
 * unchanged, else one with the same style number refilled through ServiceViewFactory, else a newly
 * built view. A cached view is handed out at most once per prepare, and every fill receives the
 * screen width read in the constructor.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zalneno.smw.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class CachedGroupView{


	private ViewGroup mRoot;
	private View[] children;
	private String from;
	/**
	 * Filled once in the constructor; its widthPixels is the width passed to each fillData call.
	 */
	private DisplayMetrics metrics = new DisplayMetrics(); 
	
	public CachedGroupView(ViewGroup root,String f){
		WindowManager wm = (WindowManager) root.getContext()
		.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		
		this.mRoot = root;
		this.from = f;
	}
	
	public ViewGroup getView(){
		return mRoot;
	}
	
	public void prepare(){
		List<View> children = new ArrayList<View>();
		extractTagView(mRoot,children);
		this.children = children.toArray(new View[children.size()]);
	}
	
	
	
	/**
	 * Depth-first walk: a view tagged with a ServiceViewStyle is collected and its subtree is not
	 * searched, so tagged views nested inside it are never cached on their own.
	 */
	private void extractTagView(View root,List<View> children){
		Object obj = root.getTag();
		if(obj != null && obj instanceof ServiceViewStyle ){
			children.add(root);
		}else{
			View[] _children = CommonUtil.getChildren(root);
			if(_children != null){
				for(View view:_children){
					extractTagView(view, children);
				}
			}
		}
	}
	
	
	public View retriveViewAndFillData(ServiceViewStyle res){
		View view = retriveView(res);
		if(view == null){
			view = createContentView(res);
		}else{
			ServiceViewStyle tag = (ServiceViewStyle) view.getTag();
			// A null tag means retriveView matched only the style and cleared the tag, so the old
			// view is wrapped without a context, refilled and retagged; an exact match is returned
			// without refilling.
			if(tag == null){
				ServiceView wrapper = ServiceViewFactory.instanceView(null, view, res.getServiceViewStyle(),from);
				wrapper.fillData(res,metrics.widthPixels);
				view.setTag(res);
			}
			// A cached view may sit deeper than mRoot's direct children, so it can still have a
			// parent after removeAllViews and must be detached before addView.
			ViewGroup parent = (ViewGroup) view.getParent();
			if(parent != null){
				parent.removeView(view);
			}
		}
		return view;
	}
	
	public void resetContentView(List<ServiceViewStyle> data){
		prepare();
		mRoot.removeAllViews();
		if(data != null){
			for(int i =  0;i<data.size();i++){
				ServiceViewStyle res = data.get(i);
				
				View view = retriveViewAndFillData(res);
				mRoot.addView(view);
			}
		}
	}
	
	
	private View createContentView(ServiceViewStyle res) {
		ServiceView view = ServiceViewFactory.instanceView(mRoot.getContext(), null, res.getServiceViewStyle(),from); 
		view.fillData(res,metrics.widthPixels);
		View result =  view.getView();
		
			 result.setTag(res);
		return result;
	}
	
	private View retriveView(ServiceViewStyle res) {
		if (children == null) {
			return null;
		} else {
			// 先找style相同，并且通过style判定为完全相同的
			for (int i = 0; i < children.length; i++) {
				View view = children[i];
				if (view != null) {
					Object tag =  view.getTag();
					if (tag.equals(res)) {
						// Nulling the slot keeps one view from being given to two items.
						children[i] = null;
						return view;
					}
				}
				
			}
			// 找style相同的
			for (int i = 0; i < children.length; i++) {
				View view = children[i];
				if( view != null ) {
					ServiceViewStyle tag = (ServiceViewStyle) view.getTag();
					if (tag.getServiceViewStyle() == res.getServiceViewStyle()) {
						children[i] = null;
						view.setTag(null);
						return view;
					}
				}
			}
			
			
			return null;
		}
	}
	
	
	public abstract static class ServiceViewStyle{
		public abstract int getServiceViewStyle();
	}
}
