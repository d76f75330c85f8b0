/*
 * Holds a fixed registry of monitor types (code, display names, unit, decimal precision) and uses
 * it to turn raw environment readings into labelled details. The registry is built once in a
 * static block as an ordered list plus a code-keyed map; index-based lookups use the list order
 * and code-based lookups use the map. Readings in an EnvInfo are positional: value j belongs to
 * the j-th code in the owning Node's monitor array, so every conversion and lookup first resolves
 * a code to its position in that array. The sum helper can limit records to the current local day.
 */
package beldalor.android.util;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import beldalor.android.model.envinfo.EnvInfo;
import beldalor.android.model.envinfo.EnvInfoDetail;
import beldalor.android.model.envinfo.EnvInfoNode;
import beldalor.android.model.misc.Monitor;
import beldalor.android.model.region.Node;

public class MonitorUtil {
    public static final String CODE_TEMP = "ATP";
    public static final String CODE_HUMI = "AHM";
    public static final String CODE_RAINFALL = "ARF";
    public static final String CODE_WINDPOWER = "AWS";
    public static final String CODE_WINDDIRECTION = "AWD";

    /**
     * Registration order defines the indexes used by getIndex and getCode, so inserting or
     * reordering entries shifts those indexes.
     */
    private static List<Monitor> list;
    /**
     * Code-to-Monitor map filled from list; a repeated code would leave the later entry here while
     * getIndex still finds the first.
     */
    private static Map<String, Monitor> cache;

    static {
        cache = new HashMap<>();

        // 环境
        list = new ArrayList<>();
        list.add(new Monitor("ATP", "空气温度", "°", "空气温度", "气温", 1));
        list.add(new Monitor("AHM", "空气湿度", "%", "空气湿度", "气湿", 0));
        list.add(new Monitor("AIL", "光照强度", "lux", "光强", "光强", 0));
        list.add(new Monitor("ACO", "空气CO2浓度", "ppm", "空气CO2", "CO2", 0));
        list.add(new Monitor("ANH", "空气NH3浓度", "ppm", "空气NH3", "NH3", 0));
        list.add(new Monitor("ARF", "降雨量", "mm", "降雨量", "降雨量", 1));
        list.add(new Monitor("AWS", "风速", "m/s", "风速", "风速", 1));
        list.add(new Monitor("AWD", "风向", "°", "风向", "风向", 1));
        // 土壤
        list.add(new Monitor("STP", "土壤温度", "°", "土壤温度", "土温", 1));
        list.add(new Monitor("SMC", "土壤水分", "%", "土壤水分", "土湿", 0));
        list.add(new Monitor("SCN", "土壤电导率", "mS/cm", "土电导率", "土电导", 0));
        list.add(new Monitor("SHM", "土壤重金属浓度", "ppm", "土重金属", "土重金", 0));
        list.add(new Monitor("SOM", "土壤有机质", "%", "土有机质", "土有机", 0));
        list.add(new Monitor("SPH", "土壤PH值", "", "土壤PH", "土PH", 1));
        // 水体
        list.add(new Monitor("WTP", "水体温度", "°", "水体温度", "水温", 1));
        list.add(new Monitor("WEC", "水体电导率", "mS/cm", "水体电导", "水电导", 0));
        list.add(new Monitor("WPC", "水体P含量", "", "水体P", "水P", 0));
        list.add(new Monitor("WKC", "水体K含量", "", "水体K", "水K", 0));
        list.add(new Monitor("WNC", "水体N含量", "", "水体N", "水N", 0));
        list.add(new Monitor("WHS", "水体H2S浓度", "ppm", "水体H2S", "水H2S", 0));
        list.add(new Monitor("WNH", "水体NH3浓度", "ppm", "水体NH3", "水NH3", 0));
        list.add(new Monitor("WOX", "水体O2浓度", "ppm", "水体O2", "水O2", 0));
        list.add(new Monitor("WPH", "水体PH值", "", "水体PH", "水PH", 1));
        list.add(new Monitor("COE", "CO浓度", "ppm", "CO", "CO", 0));
        list.add(new Monitor("OXN", "O2浓度", "%", "氧气", "氧气", 0));
        list.add(new Monitor("SRN", "有效光辐射", "μmol/m2/s", "光辐射", "光辐射", 0));

        // Must run after every list.add, otherwise codes added later are missing from get,
        // getName, getUnit and getPrecision.
        for (Monitor m : list) {
            cache.put(m.getCode(), m);
        }
    }

    public static List<Monitor> getList() {
        return list;
    }

    /**
     * Linear scan of the registry order; returns -1 for null, empty or unregistered codes, e.g.
     * "AHM" gives 1.
     */
    public static int getIndex(String monitor) {
        if (Util.isEmpty(monitor)) return -1;
        for (int i = 0; i < list.size(); i++) {
            if (monitor.equals(list.get(i).getCode())) return i;
        }
        return -1;
    }

    /**
     * Out-of-range indexes give an empty string rather than throwing, so getCode(getIndex(x)) is
     * "" for any unknown x.
     */
    public static String getCode(int index) {
        return (index < 0 || index >= list.size()) ? "" : list.get(index).getCode();
    }

    public static Monitor get(String code) {
        return Util.isEmpty(code) ? null : cache.get(code);
    }

    public static String getName(String code) {
        return getName(code, false);
    }

    /**
     * With showUnknown an unregistered code yields a fixed placeholder label instead of null; the
     * empty-string guard used by get is not applied here, the map lookup simply misses.
     */
    public static String getName(String code, boolean showUnknown) {
        Monitor o = cache.get(code);
        return o == null ? (showUnknown ? "未知" : null) : o.getName();
    }

    public static String getShortName(String code) {
        return getShortName(code, false);
    }

    public static String getShortName(String code, boolean showUnknown) {
        Monitor o = cache.get(code);
        return o == null ? (showUnknown ? "未知" : null) : o.getShortName();
    }

    public static String getUnit(String code) {
        Monitor o = cache.get(code);
        return o == null ? null : o.getUnit();
    }

    /**
     * Unregistered codes fall back to 2 decimal places.
     */
    public static int getPrecision(String code) {
        Monitor o = cache.get(code);
        return o == null ? 2 : o.getPrecision();
    }

    /**
     * Builds one detail per code in the node's monitor array; unregistered codes are skipped but
     * still consume their position, so the value index stays j, e.g. codes [ATP, XXX, AHM] take
     * values 0 and 2. Returns null, not an empty list, when either argument is null or the node
     * has no monitors.
     */
    public static List<EnvInfoDetail> convert(EnvInfo ei, Node node) {
        if (ei == null || node == null) return null;
        List<EnvInfoDetail> list = new ArrayList<>();
        String[] monitors = node.getMonitorsArray();
        if (monitors == null || monitors.length == 0) return null;
        for (int j = 0; j < monitors.length; j++) {
            Monitor m = get(monitors[j]);
            if (m != null) {
                EnvInfoDetail d = new EnvInfoDetail();
                d.setCode(m.getCode());
                d.setName(m.getName());
                d.setShortName(m.getShortName());
                d.setUnit(m.getUnit());
                d.setValue(ei.getValue(j));
                list.add(d);
            }
        }
        return list;
    }

    /**
     * Matches each reading to its node by getTmid; readings with no matching node or a node
     * without monitors are dropped, so the result can be shorter than eis. Per-node detail
     * building follows the same positional rule as the single-reading convert.
     */
    public static List<EnvInfoNode> convert(List<EnvInfo> eis, SparseArray<Node> nodes) {
        if (eis == null || eis.isEmpty() || nodes == null) return null;
        List<EnvInfoNode> list = new ArrayList<>();
        for (EnvInfo ei : eis) {
            Node node = nodes.get(ei.getTmid());
            if (node != null) {
                String[] monitors = node.getMonitorsArray();
                if (monitors == null || monitors.length == 0) continue;
                EnvInfoNode item = new EnvInfoNode();
                List<EnvInfoDetail> eids = new ArrayList<>();
                item.setTmid(ei.getTmid());
                item.setTime(ei.getTime());
                for (int j = 0; j < monitors.length; j++) {
                    Monitor m = get(monitors[j]);
                    if (m != null) {
                        EnvInfoDetail d = new EnvInfoDetail();
                        d.setCode(m.getCode());
                        d.setName(m.getName());
                        d.setShortName(m.getShortName());
                        d.setUnit(m.getUnit());
                        d.setValue(ei.getValue(j));
                        eids.add(d);
                    }
                }
                item.setList(eids);
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Finds the first position of monitor in the node's array and returns the reading at that
     * position; null when the code is absent or any input is missing.
     */
    public static Float getValue(Node node, EnvInfo ei, String monitor) {
        if (node == null || ei == null || Util.isEmpty(monitor)) {
            return null;
        }
        String[] ms = node.getMonitorsArray();
        if (ms == null || ms.length == 0) return null;
        for (int i = 0; i < ms.length; i++) {
            if (monitor.equals(ms[i])) return ei.getValue(i);
        }
        return null;
    }

    /**
     * 获取累计值
     *
     * @param todayOnly 全部累计还是今日累计
     */
    public static Float getSumValue(Node node, List<EnvInfo> eis, String monitor, boolean todayOnly) {
        // Resolves the monitor's position once, then adds that position's value from every
        // reading; returns null if the code is not in the node.
        if (node == null || eis == null || eis.isEmpty() || Util.isEmpty(monitor)) {
            return null;
        }
        String[] ms = node.getMonitorsArray();
        if (ms == null || ms.length == 0) return null;
        int idx = -1;
        for (int i = 0; i < ms.length; i++) {
            if (monitor.equals(ms[i])) {
                idx = i;
                break;
            }
        }
        if (idx < 0) return null;
        Date from = null;
        Date to = null;
        if (todayOnly) {
            // Window is local midnight to 23:59:59 of the same day: start at 00:00:00.000, add one
            // day, step back one second. A reading at 23:59:59.500 falls after the end and is
            // excluded.
            Calendar cale = Calendar.getInstance();
            cale.set(Calendar.HOUR_OF_DAY, 0);
            cale.set(Calendar.MINUTE, 0);
            cale.set(Calendar.SECOND, 0);
            cale.set(Calendar.MILLISECOND, 0);
            from = cale.getTime();
            cale.add(Calendar.DATE, 1);
            cale.add(Calendar.SECOND, -1);
            to = cale.getTime();
        }
        float v = 0;
        for (EnvInfo ei : eis) {
            // from and to are only set when todayOnly is true, and this condition checks todayOnly
            // first, so they are never read as null.
            if (todayOnly && (ei.getTime().before(from) || ei.getTime().after(to))) {
                continue;
            }
            v += ei.getValue(idx);
        }
        return v;
    }
}
