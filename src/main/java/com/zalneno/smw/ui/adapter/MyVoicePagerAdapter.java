/*
 * Supplies a two-page ViewPager. Page 0 is a VoiceInformationFragment and page 1 is a
 * QuestionListFragment. Each fragment comes from its getInstance method the first time it is asked
 * for, and is then reused from a field.
 */
package com.zalneno.smw.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalneno.smw.ui.fragment.QuestionListFragment;
import com.zalneno.smw.ui.fragment.VoiceInformationFragment;

/**
 * 听政 ViewPagerAdapter
 */
public class MyVoicePagerAdapter extends FragmentPagerAdapter {

	private Fragment pageOneFragment = null;
	private Fragment pageTwoFragment = null;

	/**
	 * @param fm
	 *            FragmentManager
	 */
	public MyVoicePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * 根据页码判断加载Fragment
	 * 
	 * @param index
	 *            页码
	 * @return Fragment
	 */
	@Override
	public Fragment getItem(int index) {
		// An index other than 0 or 1 returns null. getCount is fixed at 2, so the pager does not
		// ask for other pages.
		Fragment f = null;
		if (index == 0) {
			if (pageOneFragment == null) {
				pageOneFragment = VoiceInformationFragment.getInstance();
			}
			f = pageOneFragment;
		} else if (index == 1) {
			if (pageTwoFragment == null) {
				pageTwoFragment = QuestionListFragment.getInstance();
			}
			f = pageTwoFragment;
		}
		return f;
	}

	/**
	 * 总页数
	 * 
	 * @return 总页数
	 */
	@Override
	public int getCount() {
		return 2;
	}
}
