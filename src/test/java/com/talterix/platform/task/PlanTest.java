/*
 * Checks how Plan computes run times and how TaskManager runs and drops Task objects. The pure
 * tests compare Plan and Task times against values built from the current date, while the
 * scheduler tests add tasks to the shared TaskManager and poll with deadlines until the work has
 * run.
 */
package com.talterix.platform.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talterix.platform.util.DateUtil;
import com.talterix.platform.util.StringUtil;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class PlanTest {

    /**
     * Builds today's date at the given time of day and moves it one day ahead, e.g. "00:00:01"
     * gives tomorrow one second after midnight.
     */
    private static long tomorrow(String time) {
        Calendar c = Calendar.getInstance();
        c.setTime(DateUtil.parseDate(StringUtil.formatDate(DateUtil.getDate()) + " " + time));
        c.add(Calendar.DAY_OF_YEAR, 1);
        return c.getTimeInMillis();
    }

    @Test
    public void dailyWindowClosedTodayWaitsForTomorrowsWindow() {
        // The window opens at midnight and closes one second later, so during the test today's
        // window has passed and the next run is tomorrow at 00:00:00.
        Task task = new Task("window", null, new Plan("00:00:00", "00:00:01", 1, 0, 0));
        assertFalse(task.shouldExecute());
        assertEquals(tomorrow("00:00:00"), task.getNextExecuteTime());
        assertTrue(task.isValid());
        Plan plan = new Plan("00:00:00", "00:00:01", 1, 0, 0);
        plan.shouldExecute();
        // Calling shouldExecute on a closed window moves its close time to tomorrow's window.
        assertEquals(tomorrow("00:00:01"), plan.getCloseTime().getTime());
    }

    @Test
    public void weekdayTaskWaitsForItsNextDay() {
        // Gives tomorrow's number on a 1 to 7 scale, wrapping 7 to 1; for example 3 gives 4.
        int tomorrow = DateUtil.getDayOfWeek() % 7 + 1;
        Task task = new Task("weekday", null, new Plan("", "", 1, 0, 0).setWeekday(String.valueOf(tomorrow)));
        assertFalse(task.shouldExecute());
        assertTrue(task.getNextExecuteTime() > System.currentTimeMillis());
        assertEquals(tomorrow, DateUtil.getDayOfWeek(DateUtil.parseDate(task.getNextExecuteTime())));
    }

    @Test
    public void oneShotPlanWithoutBeginTimeRunsNow() {
        // With no begin time and no interval the plan is due at once.
        Plan plan = new Plan("", "", 0, 0, 0);
        assertTrue(plan.getNextExecuteTime() <= System.currentTimeMillis());
        assertTrue(plan.shouldExecute());
    }

    @Test
    public void taskEndsWhenItsRepeatsAreDone() throws Exception {
        final AtomicInteger count = new AtomicInteger();
        Task task = new Task("repeat", new Work() {
            public void run() {
                count.incrementAndGet();
            }
        }, new Plan(0, 0, 0, 1).setRepeatCount(2));
        // The plan allows two runs; the loop waits until both ran and the task left the list.
        TaskManager.add(task);
        long end = System.currentTimeMillis() + 5000;
        while ((count.get() < 2 || TaskManager.list().contains(task)) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The extra pause shows no third run happens after the task is removed.
        Thread.sleep(1500);
        assertEquals(2, count.get());
        assertFalse(TaskManager.list().contains(task));
    }

    @Test
    public void catchUpUsesTheWholeMixedInterval() {
        // Begin is set 130 minutes in the past.
        long begin = System.currentTimeMillis() - (2 * 60 + 10) * 60000L;
        Plan plan = new Plan(DateUtil.parseDate(begin), null, 1, 30, 0);
        assertFalse(plan.shouldExecute());
        // The due point at 90 minutes has passed without running, so the next run falls at 180
        // minutes, the second 90-minute step, 50 minutes from now.
        assertEquals(begin + 180 * 60000L, plan.getNextExecuteTime());
    }

    @Test
    public void schedulerRunsANewTaskAfterAddsAndRemoves() throws Exception {
        // home/task.xml's task would keep the list from ever being empty
        Task hello = TaskManager.remove("hello");
        // Many adds and removes of an hour-long task come before the real check, which expects the
        // scheduler still to pick up a new task.
        for (int i = 0; i < 300; i++) {
            TaskManager.add(new Task("churn", null, new Plan(3600)));
            TaskManager.remove("churn");
            Thread.sleep(1);
        }
        final AtomicInteger count = new AtomicInteger();
        TaskManager.add(new Task("after", new Work() {
            public void run() {
                count.incrementAndGet();
            }
        }, new Plan(0, 0, 0, 1).setRepeatCount(1)));
        long end = System.currentTimeMillis() + 5000;
        while (count.get() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        if (hello != null) {
            TaskManager.add(hello);
        }
        assertTrue(count.get() > 0);
    }
}
