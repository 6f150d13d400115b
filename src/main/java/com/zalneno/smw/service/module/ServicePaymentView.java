/*
 * Shows an incoming and an expenditure text side by side in a row whose height follows the screen
 * width. Both constructors call initViews, which inflates the payment_view layout unless a root
 * already exists, sizes the row and its two halves and looks up the text views. fillData then
 * writes a Params pair into them.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;

public class ServicePaymentView extends AbsServiceView{
	TextView tv_incoming,tv_expenditure;
	
	/**
	 * Style id 10; equality and hash use only incoming and expenditure, so two Params with the
	 * same texts are equal.
	 */
	public static class Params extends CachedGroupView.ServiceViewStyle{
		public String incoming;
		public String expenditure;
		@Override
		public int getServiceViewStyle() {
			return 10;
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((expenditure == null) ? 0 : expenditure.hashCode());
			result = prime * result + ((incoming == null) ? 0 : incoming.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Params other = (Params) obj;
			// An empty branch means the fields match; a mismatch returns false.
			if (CommonUtil.equals(expenditure, other.expenditure)){}
			else return false;
			if (CommonUtil.equals(incoming, other.incoming)){}
			else return false;
			return true;
		}
	};
	
	public ServicePaymentView(View view,String from) {
		super(view, from);
		initViews();
	}

	public ServicePaymentView(Context ctx, String from) {
		super(ctx, from);
		initViews();
	}

	@Override
	public void fillData(Object data, int screenwidth) {
		// Null data clears both texts; any other data must be a Params, or the cast throws.
		if(data != null){
			final Params params = (Params) data;
			
				tv_incoming.setText(params.incoming);
				tv_expenditure.setText(params.expenditure);
		} else {
			tv_incoming.setText("");
			tv_expenditure.setText("");
		}
	}

	@Override
	protected void initViews() {
		ResUtil res = ResUtil.getResofR(context);
		
		// A root already set through the superclass is kept; otherwise the layout is inflated.
		if(root ==  null){
			root = View.inflate(context, res.getLayout("payment_view"), null);
		}
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		
		View my_content = root.findViewById(res.getId("my_content"));
		ViewGroup.LayoutParams param = my_content.getLayoutParams();
		// Height is 31.25% of the screen width rounded to nearest, e.g. 1080 px gives 337.5 + 0.5,
		// so 338.
		param.height=(int)( width*0.3125f + 0.5f);
		
		View my_content1 = root.findViewById(res.getId("my_content1"));
		View my_content2 = root.findViewById(res.getId("my_content2"));
		// Each half gets (width - 1) / 2 with integer division, e.g. 1080 gives 539.
		int w = (width-1)/2;
		my_content1.getLayoutParams().width=w;
		my_content2.getLayoutParams().width=w;
		tv_incoming = (TextView) root.findViewById(res.getId("tv_incoming"));
		tv_expenditure = (TextView) root.findViewById(res.getId("tv_expenditure"));
	}

}
