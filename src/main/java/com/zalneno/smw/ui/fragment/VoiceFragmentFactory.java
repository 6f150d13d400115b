/*
 * Hands out one cached VoiceBaseFragment per channel id, so asking again for a channel returns the
 * same instance. The cache is static and shared by all callers until clearCache empties it.
 * getListFragments builds fragments in the order of VoiceListActivity.mChannelList.
 */
package com.zalneno.smw.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.zalneno.smw.model.ChannelItem;
import com.zalneno.smw.ui.activity.VoiceListActivity;

import java.util.ArrayList;
import java.util.List;

public class VoiceFragmentFactory {
    public final static int MULTI_MODEL = 0;
	
	private static SparseArray<VoiceBaseFragment> mFragmentCache = new SparseArray<VoiceBaseFragment>();
	
	public static Fragment createFragment(ChannelItem item) {
		// channelId is parsed as the int cache key, so a non-numeric id throws
		// NumberFormatException.
		Fragment fragment = mFragmentCache.get(Integer.parseInt(item.channelId));
		if(fragment != null){
			return fragment;
		}else{
			Bundle args = new Bundle();
			// The channel item is passed to the fragment under its class's simple name.
			args.putSerializable(ChannelItem.class.getSimpleName(), item);
			
			fragment = new VoiceBaseFragment();
			fragment.setArguments(args);
			
			mFragmentCache.put(Integer.parseInt(item.channelId), (VoiceBaseFragment) fragment);
		}
		
		return fragment;
	}
	
	public static List<Fragment> getListFragments(){
		List<Fragment> fragments = new ArrayList<Fragment>();
    	
    	// Channels with the same id yield the same fragment instance more than once.
    	for(ChannelItem item : VoiceListActivity.mChannelList){
    		fragments.add(createFragment(item));
    	}
		
		return fragments;
	}
	
	public static void clearCache(){
		mFragmentCache.clear();
	}
}
