/*
 * Builds one question fragment per channel and caches it in a shared static map keyed by the
 * channel id parsed as an integer, so later calls reuse that instance until clearCache empties the
 * map. getListFragments walks the activity's static channel list in order and returns the matching
 * fragments.
 */
package com.zalneno.smw.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.zalneno.smw.model.ChannelItem;
import com.zalneno.smw.ui.activity.QuestionListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Function:问政专区--提问-多频道
 */
public class QuestionFragmentFactory {
    private static SparseArray<QuestionBaseFragment> mFragmentCache = new SparseArray<>();
    public static final int MULTI_MODEL = 0;

    public static Fragment createFragment(ChannelItem channel) {
        // A non-numeric channelId throws NumberFormatException; a cache hit ignores the passed
        // channel's data.
        Fragment fragment = mFragmentCache.get(Integer.parseInt(channel.channelId));
        if (fragment != null) {
            return fragment;
        }
        Bundle data = new Bundle();
        // The key is the class's simple name, "ChannelItem".
        data.putSerializable(ChannelItem.class.getSimpleName(), channel);
        switch (MULTI_MODEL) {//区分单多频道,以多频道为主
            case MULTI_MODEL:
                fragment = new QuestionBaseFragment();
                break;
        }
        fragment.setArguments(data);
        mFragmentCache.put(Integer.parseInt(channel.channelId), (QuestionBaseFragment) fragment);
        return fragment;
    }

    public static List<Fragment> getListFragments() {
        List<Fragment> mFragments = new ArrayList<Fragment>();
        // Channels sharing an id yield the same fragment twice.
        for (ChannelItem channel : QuestionListActivity.mChannelList) {
            mFragments.add((QuestionBaseFragment) QuestionFragmentFactory.createFragment(channel));
        }
        return mFragments;
    }

    public static void clearCache() {
        mFragmentCache.clear();
    }
}
