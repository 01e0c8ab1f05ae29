package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** The Baidu search stand-in's own small table of real public places (approximate bd09ll points). */
public final class PlaceTable {
    private static final String[] ROWS = {
            "拙政园|江苏省|苏州市|姑苏区|东北街178号|31.3290|120.6350",
            "苏州博物馆|江苏省|苏州市|姑苏区|东北街204号|31.3280|120.6340",
            "观前街|江苏省|苏州市|姑苏区|观前街|31.3150|120.6320",
            "平江路历史街区|江苏省|苏州市|姑苏区|平江路|31.3190|120.6380",
            "苏州站|江苏省|苏州市|姑苏区|苏站路27号|31.3360|120.6160",
            "虎丘|江苏省|苏州市|姑苏区|虎丘山门内8号|31.3430|120.5870",
            "寒山寺|江苏省|苏州市|姑苏区|寒山寺弄24号|31.3160|120.5750",
            "苏州中心|江苏省|苏州市|工业园区|苏州大道西9号|31.3250|120.6790",
            "西湖风景名胜区|浙江省|杭州市|西湖区|龙井路1号|30.2480|120.1550",
            "灵隐寺|浙江省|杭州市|西湖区|法云弄1号|30.2460|120.1080",
            "河坊街|浙江省|杭州市|上城区|河坊街|30.2470|120.1750",
            "杭州东站|浙江省|杭州市|上城区|天城路1号|30.2970|120.2190",
            "武林广场|浙江省|杭州市|拱墅区|武林广场|30.2780|120.1700",
            "浙江大学紫金港校区|浙江省|杭州市|西湖区|余杭塘路866号|30.3080|120.0930",
            "世界之窗|广东省|深圳市|南山区|深南大道9037号|22.5420|113.9800",
            "深圳湾公园|广东省|深圳市|南山区|滨海大道|22.5150|113.9580",
            "莲花山公园|广东省|深圳市|福田区|红荔路6030号|22.5600|114.0650",
            "东门步行街|广东省|深圳市|罗湖区|东门中路|22.5520|114.1270",
            "深圳北站|广东省|深圳市|龙华区|致远中路28号|22.6160|114.0360",
    };

    /** Every place, with its distance to {@code from} (when given), nearest first. */
    public static List<PoiInfo> places(LatLng from) {
        List<PoiInfo> list = new ArrayList<>();
        for (String row : ROWS) {
            String[] f = row.split("\\|");
            PoiInfo p = new PoiInfo();
            p.name = f[0];
            p.province = f[1];
            p.city = f[2];
            p.area = f[3];
            p.address = f[1] + f[2] + f[3] + f[4];
            p.location = new LatLng(Double.parseDouble(f[5]), Double.parseDouble(f[6]));
            if (from != null) {
                p.distance = distance(from, p.location);
            }
            list.add(p);
        }
        list.sort((a, b) -> a.distance - b.distance);
        return list;
    }

    /** Great-circle distance in metres. */
    private static int distance(LatLng a, LatLng b) {
        double la = Math.toRadians(a.latitude);
        double lb = Math.toRadians(b.latitude);
        double h = Math.pow(Math.sin((lb - la) / 2), 2)
                + Math.cos(la) * Math.cos(lb) * Math.pow(Math.sin(Math.toRadians(b.longitude - a.longitude) / 2), 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }
}
