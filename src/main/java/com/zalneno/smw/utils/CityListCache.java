/*
 * Caches per-city area lists and question types fetched through QuestionProxy, in static maps
 * keyed by city code. init must run first, because sContext is what both lookups pass to
 * QuestionProxy.getInstance. A lookup returns straight from the cache only when an entry exists
 * and a callback is given; otherwise it starts a request, stores the result on success and then
 * calls back. Failures are not cached, so the next call requests again.
 */
package com.zalneno.smw.utils;

import android.content.Context;

import com.zalneno.smw.model.CityArea;
import com.zalneno.smw.model.QuestionType;
import com.zalneno.smw.proxy.QuestionProxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按城市缓存地区列表（CW0032）和问题类型（CW0037）
 */
public class CityListCache {

    /**
     * Application context only, so holding it statically keeps no Activity alive.
     */
    private static Context sContext;

    /** 城市编码 -> 地区名称 */
    private static final Map<String, String[]> sAreas = new HashMap<String, String[]>();

    /** 城市编码 -> 地区（名称和编码） */
    private static final Map<String, List<CityArea>> sCityAreas = new HashMap<String, List<CityArea>>();

    /** 城市编码 -> 问题类型 */
    private static final Map<String, List<QuestionType>> sQuestionTypes = new HashMap<String, List<QuestionType>>();

    public interface CityListCallback {
        void onResult(String[] areaNames);
    }

    public interface QuestionTypeCallback {
        /** 失败时为 null */
        void onResult(List<QuestionType> types);
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * 取城市的地区名称；cb 为 null 时只刷新缓存
     */
    public static void getCityList(final String cityCode, final CityListCallback cb) {
        String[] cached;
        synchronized (sAreas) {
            cached = sAreas.get(cityCode);
        }
        // With cb null a cached entry is ignored and the request runs anyway, which is how a
        // caller forces a refresh.
        if (cached != null && cb != null) {
            cb.onResult(cached);
            return;
        }
        // Two calls for the same uncached city each start their own request, and whichever
        // succeeds last ends up in the maps.
        QuestionProxy.getInstance(sContext).getCityAreasByCityCode(cityCode,
                new QuestionProxy.CityAreaCallback<CityArea>() {
                    @Override
                    public void onSuccess(List<CityArea> cityAreas) {
                        // names[i] comes from cityAreas.get(i), so an index picked from the names
                        // array finds the matching area code at the same index in getCityAreas.
                        String[] names = new String[cityAreas.size()];
                        for (int i = 0; i < names.length; i++) {
                            names[i] = cityAreas.get(i).getAreaname();
                        }
                        synchronized (sAreas) {
                            sAreas.put(cityCode, names);
                            sCityAreas.put(cityCode, cityAreas);
                        }
                        if (cb != null) {
                            cb.onResult(names);
                        }
                    }

                    @Override
                    public void onFailed(String code) {
                        if (cb != null) {
                            // null signals failure; whatever was cached before stays as it was.
                            cb.onResult(null);
                        }
                    }
                });
    }

    /**
     * 已缓存的城市地区（含地区编码），未取到时为 null
     */
    public static List<CityArea> getCityAreas(String cityCode) {
        // Locks sAreas rather than sCityAreas, matching the lock the writer holds.
        synchronized (sAreas) {
            return sCityAreas.get(cityCode);
        }
    }

    /**
     * 取城市的问题类型；cb 为 null 时只刷新缓存
     */
    public static void getQuestionList(final String cityCode, final QuestionTypeCallback cb) {
        List<QuestionType> cached;
        synchronized (sQuestionTypes) {
            cached = sQuestionTypes.get(cityCode);
        }
        if (cached != null && cb != null) {
            cb.onResult(cached);
            return;
        }
        QuestionProxy.getInstance(sContext).getQuestionTypeByCityCode(cityCode,
                new QuestionProxy.CityAreaCallback<QuestionType>() {
                    @Override
                    public void onSuccess(List<QuestionType> types) {
                        synchronized (sQuestionTypes) {
                            // The list is stored as received, so every later cache hit hands out
                            // this same list object.
                            sQuestionTypes.put(cityCode, types);
                        }
                        if (cb != null) {
                            cb.onResult(types);
                        }
                    }

                    @Override
                    public void onFailed(String code) {
                        if (cb != null) {
                            // null signals failure; the cached entry, if any, is left unchanged.
                            cb.onResult(null);
                        }
                    }
                });
    }
}
