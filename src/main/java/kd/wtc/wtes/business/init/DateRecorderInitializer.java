/*
 * Builds per-employee service-length date recorders for a date range by asking a remote HR service
 * twice, once for the new algorithm and once for the old, each with the range widened by a day on
 * both sides. Each answer maps an employee ID to type keys, each holding "start~end" ranges with a
 * count. Each type is turned into an ascending list of points where the count changes. Recorders
 * for the same employee from the two answers are then linked both ways and merged into one map
 * keyed by employee ID. A failed call only empties that algorithm's share, so the other can still
 * fill the result.
 */
package kd.wtc.wtes.business.init;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.quota.NewCalEffectiveDateUtils;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.EmployeeDateRecorder;

/**
 * 日期记录器
 */
public class DateRecorderInitializer {
    
    private static final Log log = LogFactory.getLog(DateRecorderInitializer.class);
    /**
     * Sent to the service as the "precision" parameter and also drives rounding in
     * convertPointList: 1 truncates counts to whole numbers and 0.5 floors them to the nearest
     * half.
     */
    public static final Double precision = 1D;
    public static final int batchSize = 1000;
    
    /**
     * 按初始化请求的日期范围查询人员的服务年限日期记录器
     *
     * @param initRequest 初始化请求
     * @param employeeIds 本次初始化的人员
     * @return 人员ID与日期记录器的映射
     */
    public static Map<Long, EmployeeDateRecorder> queryEmployeeDateRecorder(InitParam initRequest, Collection<Long> employeeIds) {
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
    
        // Passes the request's own start and end dates; the widening by one day happens later,
        // inside each per-algorithm query.
        Map<Long, EmployeeDateRecorder> employeeDateRecorderMap = queryEmployeeDateRecorder(employeeIds, startDate, endDate);
        
        return employeeDateRecorderMap;
    }
    
    /**
     * The result holds every employee found by either algorithm. Where both found one, the
     * new-algorithm recorder is the map value and the old one hangs off it. Example: new returns
     * {1, 2} and old returns {2, 3}, giving {1: new, 2: new linked to old, 3: old}.
     */
    public static Map<Long, EmployeeDateRecorder> queryEmployeeDateRecorder(Collection<Long> employeeIds, LocalDate startDate, LocalDate endDate) {
        /*
        新老算法的分界日期
         */
        LocalDate algorithmSplitDate = NewCalEffectiveDateUtils.algorithmSplitDate();
        
        /*
         新算法与老算法分开调用，后面再组装
         */
        Map<Long, EmployeeDateRecorder> newAlgorithmRecorderMap = queryEmployeeDateRecorderNewAlgorithm(employeeIds, startDate, endDate, algorithmSplitDate);
        Map<Long, EmployeeDateRecorder> oldAlgorithmRecorderMap = queryEmployeeDateRecorderOldAlgorithm(employeeIds, startDate, endDate, algorithmSplitDate);
        
        // 同一人员的新老算法记录器互相关联
        for (Map.Entry<Long, EmployeeDateRecorder> newAlEntry : newAlgorithmRecorderMap.entrySet()) {
            EmployeeDateRecorder newAlRecorder = newAlEntry.getValue();
            // Removing instead of reading is what leaves only old-only employees in
            // oldAlgorithmRecorderMap, which the merge loop below relies on.
            EmployeeDateRecorder oldAlRecorder = oldAlgorithmRecorderMap.remove(newAlEntry.getKey());
            if (oldAlRecorder != null) {
                // 双向互相赋值
                newAlRecorder.setOtherAlgorithmRecorder(oldAlRecorder);
                oldAlRecorder.setOtherAlgorithmRecorder(newAlRecorder);
            }
        }
        
        // 此时oldAlgorithmRecorderMap里面只剩下新算法结果中没有的人员
        // 把他们放入到最终结果Map
        for (Map.Entry<Long, EmployeeDateRecorder> oldAlEntry : oldAlgorithmRecorderMap.entrySet()) {
            EmployeeDateRecorder value = oldAlEntry.getValue();
            // Employees whose old-algorithm value is null are left out of the result.
            if (value != null) {
                newAlgorithmRecorderMap.put(oldAlEntry.getKey(), oldAlEntry.getValue());
            }
        }
        // 返回时只返回newAlgorithmRecorderMap
        return newAlgorithmRecorderMap;
    }
    
    /**
     * Old-algorithm query: one service call for all given employees. Any exception, a missing or
     * false "success" flag, or null data gives an empty map rather than an error.
     */
    private static Map<Long, EmployeeDateRecorder> queryEmployeeDateRecorderOldAlgorithm(Collection<Long> employeeIds, LocalDate startDate, LocalDate endDate, LocalDate algorithmSplitDate) {
        // Widens the window by one day on each side, so a 31-day request asks the service about 33
        // days and gets ranges covering the neighbouring days too.
        Date expandStart = WTCDateUtils.addDays(WTCDateUtils.toDate(startDate), -1);
        Date expandEnd = WTCDateUtils.addDays(WTCDateUtils.toDate(endDate), 1);
    
        Map<String, Object> req = new HashMap<>();
        // Passes the IDs as a new ArrayList built from the given collection, whatever collection
        // type the caller used.
        req.put("employeeids", new ArrayList<>(employeeIds));
        req.put("startdate", expandStart);
        req.put("enddate", expandEnd);
        req.put("precision", precision);
    
        // Presized for one recorder per requested employee.
        Map<Long, EmployeeDateRecorder> recorderMap = new HashMap<>(employeeIds.size());
        Map<String, Object> res = null;
        try {
            if (log.isDebugEnabled()) {
                log.debug("listPersonServiceLenByDateRange success. req={}", req);
            }
            res = (Map<String, Object>) WTCServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "listPersonServiceLenByDateRange", new Object[]{req});
            log.info("listPersonServiceLenByDateRange success. res={}", res);
        } catch (Exception exp) {
            log.warn("listPersonServiceLenByDateRange error. req={}", req);
            log.warn("listPersonServiceLenByDateRange error. exp=", exp);
            // Returning the empty map here means the caller sees none of these employees for this
            // algorithm; the exception is only logged.
            return recorderMap;
        }
    
        // A null flag is checked before unboxing and counts as failure, the same as false.
        Boolean success = (Boolean) res.get("success");
        if (success != null && success) {
            // Expected shape: employee ID, then type key ("socialWork", "companyWork" or
            // "comSerCount"), then a "yyyy-MM-dd~yyyy-MM-dd" range mapped to its count.
            Map<Long, Map<String, Map<String, Double>>> data = (Map<Long, Map<String, Map<String, Double>>>) res.get("data");
            if (data != null) {
                for (Map.Entry<Long, Map<String, Map<String, Double>>> entry : data.entrySet()) {
                    Long employeeId = entry.getKey();
                    Map<String, Map<String, Double>> dateMap = entry.getValue();
    
                    // false marks this as an old-algorithm recorder; it keeps the unwidened
                    // request dates, not the widened ones sent to the service.
                    EmployeeDateRecorder recorder = new EmployeeDateRecorder(false, algorithmSplitDate, employeeId, startDate, endDate);
    
                    recorder.setSocialWorkDPListAsc(convertPointList("socialWork", dateMap));
                    recorder.setCompanyWorkDPListAsc(convertPointList("companyWork", dateMap));
                    recorder.setComSerCountDPListAsc(convertPointList("comSerCount", dateMap));
    
                    recorderMap.put(employeeId, recorder);
                }
            }
        } else {
            log.warn("DateRecorderInitializer call interface fail, request={}", req);
            log.warn("DateRecorderInitializer call interface fail, response={}", res);
        }
        if (log.isDebugEnabled()) {
            log.debug("DateRecorderInitializer recorderMap={}", recorderMap);
        }
        return recorderMap;
    }
    
    
    /**
     * New-algorithm counterpart of the old query: same request, same error handling, but it calls
     * the "New" service method and flags recorders with true.
     */
    private static Map<Long, EmployeeDateRecorder> queryEmployeeDateRecorderNewAlgorithm(Collection<Long> employeeIds, LocalDate startDate, LocalDate endDate, LocalDate algorithmSplitDate) {
        Date expandStart = WTCDateUtils.addDays(WTCDateUtils.toDate(startDate), -1);
        Date expandEnd = WTCDateUtils.addDays(WTCDateUtils.toDate(endDate), 1);
    
        Map<String, Object> req = new HashMap<>();
        req.put("employeeids", new ArrayList<>(employeeIds));
        req.put("startdate", expandStart);
        req.put("enddate", expandEnd);
        req.put("precision", precision);
    
        Map<Long, EmployeeDateRecorder> recorderMap = new HashMap<>(employeeIds.size());
        Map<String, Object> res = null;
        try {
            if (log.isDebugEnabled()) {
                log.debug("新算法接口listPersonServiceLenByDateRangeNew begin. req={}", req);
            }
            res = (Map<String, Object>) WTCServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "listPersonServiceLenByDateRangeNew", new Object[]{req});
            log.info("新算法接口listPersonServiceLenByDateRangeNew success. res={}", res);
        } catch (Exception exp) {
            log.warn("新算法接口listPersonServiceLenByDateRangeNew error. req={}", req);
            log.warn("新算法接口listPersonServiceLenByDateRangeNew error. exp=", exp);
            return recorderMap;
        }
    
        Boolean success = (Boolean) res.get("success");
        if (success != null && success) {
            Map<Long, Map<String, Map<String, Double>>> data = (Map<Long, Map<String, Map<String, Double>>>) res.get("data");
            if (data != null) {
                for (Map.Entry<Long, Map<String, Map<String, Double>>> entry : data.entrySet()) {
                    Long employeeId = entry.getKey();
                    Map<String, Map<String, Double>> dateMap = entry.getValue();
    
                    EmployeeDateRecorder recorder = new EmployeeDateRecorder(true, algorithmSplitDate, employeeId, startDate, endDate);
    
                    recorder.setSocialWorkDPListAsc(convertPointList("socialWork", dateMap));
                    recorder.setCompanyWorkDPListAsc(convertPointList("companyWork", dateMap));
                    recorder.setComSerCountDPListAsc(convertPointList("comSerCount", dateMap));
    
                    recorderMap.put(employeeId, recorder);
                }
            }
        } else {
            log.warn("listPersonServiceLenByDateRangeOldAlgorithm call interface fail, request={}", req);
            log.warn("listPersonServiceLenByDateRangeOldAlgorithm call interface fail, response={}", res);
        }
        if (log.isDebugEnabled()) {
            log.debug("listPersonServiceLenByDateRangeOldAlgorithm recorderMap={}", recorderMap);
        }
        return recorderMap;
    }
    
    private static void fillNewAlgorithmRes() {
    }
    
    /**
     * Returns an empty list when the type key is missing or empty, or when the sorted ranges leave
     * a gap or overlap. Otherwise it returns one point per range, in ascending date order.
     */
    private static List<EmployeeDateRecorder.DatePoint> convertPointList(String type, Map<String, Map<String, Double>> dateMap) {
        // 获取对应的日期与服务年限，并转换为 ZeroTimeDateRange 对象
        Map<String, Double> dateCountMap = dateMap.get(type);
        if (WTCCollections.isNotEmpty(dateCountMap)) {
            List<ZeroTimeDateRange> rangeList = new ArrayList<>(dateCountMap.size());
            for (Map.Entry<String, Double> entry : dateCountMap.entrySet()) {
                String dateRange = entry.getKey();
                Double value = entry.getValue();
                // Entries missing a range or a count are dropped silently, not treated as a break
                // in continuity.
                if (dateRange == null || value == null) {
                    continue;
                }
                // Rounding example: with precision 1, 3.7 becomes 3.0. With 0.5, 3.7 gives tmpInt1
                // 3 and tmpInt2 (int) 4.2 = 4; they differ, so 3.5. A value of 3.2 gives 3 and 3,
                // so it stays 3.0.
                if (precision.doubleValue() == 1D) {
                    int tmp = value.intValue();
                    value = Double.valueOf(tmp);
                } else if (precision.doubleValue() == 0.5D) {
                    int tmpInt1 = value.intValue();
                    int tmpInt2 = (int) (value + 0.5D);
                    value = Double.valueOf(tmpInt1);
                    if (tmpInt1 != tmpInt2) {
                        value = value + 0.5D;
                    }
                }
                // Each key must be "start~end" with both parts in yyyy-MM-dd form.
                String[] split = dateRange.split("~");
                Date start = WTCDateUtils.str2Date(split[0], "yyyy-MM-dd");
                Date end = WTCDateUtils.str2Date(split[1], "yyyy-MM-dd");
                rangeList.add(new ZeroTimeDateRange(start, end, value));
            }
        
        
            // 根据开始时间与结束时间 对 rangeList 进行升序排序，
            // 以便逐个检查相邻区间是否首尾相接
            rangeList.sort(new DateAscComparator());
        
        
            // 按相邻区间生成日期点（前一区间值与当前区间值），保存于结果 pointList 中；
            // 区间不连续时返回空列表。
            List<EmployeeDateRecorder.DatePoint> pointList = new ArrayList<>(16);
            if (WTCCollections.isNotEmpty(rangeList)) {
                ZeroTimeDateRange preRange = null;
                for (ZeroTimeDateRange dateRange : rangeList) {
                    if (preRange != null) {
                        // Both dates had their time cut off in the ZeroTimeDateRange constructor,
                        // so the equality check is exact. Ranges covering days 1–10 then 11–20
                        // pass; 1–10 then 12–20 (gap) or 1–10 then 5–20 (overlap) discard the
                        // whole type.
                        if (!dateRange.start.equals(WTCDateUtils.addDays(preRange.end, 1))) {
                            log.warn("DateType[{}] is not smoothly, dateCountMap={}, rangeList={}", type, dateCountMap, rangeList);
                            return Collections.emptyList();
                        }
                        // Each point carries the previous range's count and this range's count at
                        // the day the new range starts. Example: counts 2 then 3 give a point at
                        // the second range's start with 2 and 3.
                        EmployeeDateRecorder.DatePoint datePoint = new EmployeeDateRecorder.DatePoint(dateRange.start, preRange.cnt, dateRange.cnt);
                        pointList.add(datePoint);
                    } else {
                        // The first range has no predecessor, so its own count stands for both the
                        // before and after values.
                        pointList.add(new EmployeeDateRecorder.DatePoint(dateRange.start, dateRange.cnt, dateRange.cnt));
                    }
                    preRange = dateRange;
                }
            }
        
            return pointList;
        } else {
            return Collections.emptyList();
        }
    }
    
    /**
     * Orders ranges by start, then by end. It compares the sign of the long millisecond
     * difference, because casting that difference to int could overflow and flip the order.
     */
    private static class DateAscComparator implements Comparator<ZeroTimeDateRange> {
        @Override
        public int compare(ZeroTimeDateRange o1, ZeroTimeDateRange o2) {
            long l = o1.start.getTime() - o2.start.getTime();
            if (l != 0) {
                return l < 0 ? -1 : 1;
            }
            l = o1.end.getTime() - o2.end.getTime();
            return l == 0 ? 0 : (l < 0 ? -1 : 1);
        }
    }
    
    /**
     * One parsed range with its count, used only inside convertPointList. toString serves the
     * discontinuity warning.
     */
    private static class ZeroTimeDateRange {
        private final Date start;
        private final Date end;
        private final Double cnt;
    
        public ZeroTimeDateRange(Date start, Date end, Double cnt) {
            this.start = WTCDateUtils.getZeroDate(start);
            this.end = WTCDateUtils.getZeroDate(end);
            this.cnt = cnt;
        }
    
        @Override
        public String toString() {
            return "ZeroTimeDateRange{" +
                    "start=" + start +
                    ", end=" + end +
                    ", cnt=" + cnt +
                    '}';
        }
    }
}
