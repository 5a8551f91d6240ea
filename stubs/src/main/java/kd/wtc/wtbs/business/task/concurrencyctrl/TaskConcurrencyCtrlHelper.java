// Stand-in for the WTC task framework's concurrency control (kd.wtc.wtbs): in this process, one running sub-task at a time holds a key (an att file).
package kd.wtc.wtbs.business.task.concurrencyctrl;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStore;

/**
 * Per category, a map key -> holding sub-task. getRunningKeyList claims the free keys for the calling sub-task and
 * returns the keys another sub-task holds; deleteBySubTaskIds releases a sub-task's keys. A holder whose sub-task row
 * is gone or in a final state no longer holds its keys (a run that ended without releasing them).
 */
public final class TaskConcurrencyCtrlHelper {

    private static final TaskConcurrencyCtrlHelper INSTANCE = new TaskConcurrencyCtrlHelper();

    private final Map<String, Map<Long, long[]>> holders = new HashMap<>(4);

    private TaskConcurrencyCtrlHelper() {
    }

    public static TaskConcurrencyCtrlHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Claims the keys for the sub-task and returns those held by other running sub-tasks (these must be left out).
     */
    public synchronized Set<Long> getRunningKeyList(String category, Collection<Long> keys, long taskId, long subTaskId) {
        Set<Long> running = new HashSet<>(16);
        if (keys == null || keys.isEmpty()) {
            return running;
        }
        Map<Long, long[]> held = holders.computeIfAbsent(category, k -> new HashMap<>(64));
        Map<Long, Boolean> aliveCache = new HashMap<>(8);
        for (Long key : keys) {
            if (key == null) {
                continue;
            }
            long[] holder = held.get(key);
            if (holder != null && holder[1] != subTaskId && isAlive(category, holder[1], aliveCache)) {
                running.add(key);
            } else {
                held.put(key, new long[]{taskId, subTaskId});
            }
        }
        return running;
    }

    /** Releases the keys the sub-tasks hold. */
    public synchronized void deleteBySubTaskIds(String category, Collection<Long> subTaskIds) {
        Map<Long, long[]> held = holders.get(category);
        if (held == null || subTaskIds == null) {
            return;
        }
        Set<Long> ids = new HashSet<>(subTaskIds);
        for (Iterator<Map.Entry<Long, long[]>> it = held.entrySet().iterator(); it.hasNext(); ) {
            if (ids.contains(it.next().getValue()[1])) {
                it.remove();
            }
        }
    }

    private static boolean isAlive(String category, long subTaskId, Map<Long, Boolean> cache) {
        Boolean alive = cache.get(subTaskId);
        if (alive == null) {
            DynamicObject row = WTCTaskStore.loadSubTaskRow(category, subTaskId);
            WTCSubTaskStatus status = row == null ? null : WTCSubTaskStatus.of(row.getString("subtaskstatus"));
            alive = status != null && !status.isFinal();
            cache.put(subTaskId, alive);
        }
        return alive;
    }
}
