/*
 * Maps a numeric view type to a concrete module view. For each known type it wraps an existing
 * inflated view when one is passed in, or builds a new one from the context otherwise. Unknown
 * types fall back to a placeholder view built from the context, even when a view was given. The
 * result is handed back through the ServiceView interface.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.View;

public class ServiceViewFactory {
	private ServiceViewFactory(){
		
	}
	
	public static ServiceView instanceView(Context context, View views, int viewType, String from){
		// Every branch, including default, assigns a new view, so the method never returns null.
		AbsServiceView serviceView = null;
		switch(viewType){
		case 2:
			if(views != null)
				serviceView = new ServiceHorizontalView(views, from);
			else
				serviceView = new ServiceHorizontalView(context, from);
			break;
		// Types 1, 4 and 21 share the grid view; only type 1 is marked restricted.
		case 1:
		case 4:
		case 21:
			if(views != null){
				ServiceGridView gridView = new ServiceGridView(views, from);
				gridView.setRestricted(viewType == 1);
				serviceView = gridView;
			}else{
				ServiceGridView gridView = new ServiceGridView(context, from);
				gridView.setRestricted(viewType == 1);
				serviceView = gridView;
			}
			break;
		case 10:
			if(views != null)
				serviceView = new ServicePaymentView(views, from);
			else
				serviceView = new ServicePaymentView(context, from);
			break;
		// Type 3 is the one type whose view is built without the from tag.
		case 3:
			if(views != null)
				serviceView = new PayServiceGroupView(views);
			else
				serviceView = new PayServiceGroupView(context);
			break;
		case 5:
			if(views != null)
				serviceView = new ServiceImageGroupView(views, from);
			else
				serviceView = new ServiceImageGroupView(context, from);
			break;
		case 18:
			if(views != null)
				serviceView = new DoubleServiceGroupView(views, from);
			else
				serviceView = new DoubleServiceGroupView(context, from);
			break;
		case 2000:
			if(views != null)
				serviceView = new ServiceImageView(views, from);
			else
				serviceView = new ServiceImageView(context, from);
			break;
		case 2001:
			if(views != null)
				serviceView = new ServiceImageView2(views, from);
			else
				serviceView = new ServiceImageView2(context, from);
			break;
		case 15:
			if(views != null)
				serviceView = new ServiceCarouselView(views, from);
			else
				serviceView = new ServiceCarouselView(context, from);
			break;
		case 17:
			if(views != null)
				serviceView = new ServiceWeatherView(views, from);
			else
				serviceView = new ServiceWeatherView(context, from);
			break;
		
		case 6:
			if(views != null)
				serviceView = new ServiceGridSevenOneView(views, from);
			else
				serviceView = new ServiceGridSevenOneView(context, from);
			break;
		// Four type values map onto the same active view.
		case 11:
		case 12:
		case 13:
		case 14:
			if(views != null)
				serviceView = new ServiceActiveView(views, from);
			else
				serviceView = new ServiceActiveView(context, from);
			break;
		case 7:
			if(views != null)
				serviceView = new ServiceDetailGroupView(views, from);
			else
				serviceView = new ServiceDetailGroupView(context, from);
			break;
		// Types 8 and 9 share one class, and the type is passed through to its constructor.
		case 8:
		case 9:
			if(views != null)
				serviceView = new WeatherNotificationView(views, from, viewType);
			else
				serviceView = new WeatherNotificationView(context, from, viewType);
			break;
		case 2002://新闻/欢迎信息
			if(views != null)
				serviceView = new ServiceNotificationView(views, from);
			else
				serviceView = new ServiceNotificationView(context, from);
			break;
		case 19:
			if(views != null)
				serviceView = new ServiceNotificationGroupView(views, from);
			else
				serviceView = new ServiceNotificationGroupView(context, from);
			break;
		case 23:
			if(views != null)//消息分组
				serviceView = new ServiceMessageGroupView(views, from);
			else
				serviceView = new ServiceMessageGroupView(context, from);
			break;
		// Type 16 is the collapsing banner view.
		case 16:
			if(views != null)
				serviceView = new ServiceStrengthView(views, from);
			else
				serviceView = new ServiceStrengthView(context, from);
			break;
		case 20:
			if(views != null)
				serviceView = new ServiceMyselfView(views, from);
			else
				serviceView = new ServiceMyselfView(context, from);
			break;
		case 22:
			if(views != null)
				serviceView = new ServiceCredentialView(views, from);
			else
				serviceView = new ServiceCredentialView(context, from);
			break;
		// Unknown types get a placeholder that ignores views and always uses the context.
		default:
			serviceView = new ServiceDummyView(context, from);
			break;
		}
		
		return serviceView;
	}
}
