/*
 * When no view is given, the root is a plain View set to GONE; fillData ignores its data, so the
 * block shows nothing.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.View;

public class ServiceDummyView extends AbsServiceView {

	public ServiceDummyView(Context context,String from) {
		super(context, from);
		initViews();
	}
	
	public ServiceDummyView(View v,String from){
		super(v,from);
		initViews();
	}
	
	/**
	 * Only show nothing. do nothing
	 */
	@Override
	public void fillData(Object data, int screenwidth) {
		// do nothing.
	}

	@Override
	protected void initViews() {
		if ( this.root == null ) {
			this.root = new View(context);
			this.root.setVisibility(View.GONE);
		}
	}
}
