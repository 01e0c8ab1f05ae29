package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Baidu search SDK's suggestion search: the places of the stand-in's table in the city whose name holds the keyword. */
public class SuggestionSearch {
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        List<SuggestionResult.SuggestionInfo> list = new ArrayList<>();
        String city = option.city == null ? "" : option.city.replace("市", "");
        for (PoiInfo p : PlaceTable.places(null)) {
            if (p.city.replace("市", "").equals(city) && p.name.contains(option.keyword)) {
                SuggestionResult.SuggestionInfo s = new SuggestionResult.SuggestionInfo();
                s.key = p.name;
                s.city = p.city;
                s.district = p.area;
                s.pt = p.location;
                list.add(s);
            }
        }
        SuggestionResult result = new SuggestionResult(list);
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetSuggestionResult(result));
        return true;
    }

    /** Frees the search; nothing is held here. */
    public void destroy() {
    }
}
