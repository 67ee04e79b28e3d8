/*
 * Keeps every waiting task in one list guarded by taskLock, and starts a single TaskWorker thread
 * when the class is first initialised. The worker loops: nextTask blocks until some task's plan
 * says it is due and takes it out of the list, the worker starts its Work on a new thread,
 * reschedules the plan and puts the task back while it stays valid. add notifies the lock, so a
 * waiting worker re-scans when tasks change.
 */
package com.talterix.platform.task;

import com.talterix.platform.log.Log;
import com.talterix.platform.log.LogManager;
import com.talterix.platform.util.StringUtil;

import java.util.LinkedList;
import java.util.List;

public final class TaskManager {

    /**
     * A task taken by nextTask is absent until the worker adds it back, so list and remove do not
     * see it during that gap.
     */
    private static LinkedList<Task> taskList = new LinkedList<Task>();
    private static Object taskLock = new byte[0];


    static {
        TaskWorker worker = new TaskWorker();
        worker.start();
    }

    private TaskManager(){

    }

    public static void add(Task task) {
        synchronized (taskLock) {
            taskList.addLast(task);
            // Wakes nextTask from either its empty-list wait or its timed wait, so a newly added
            // task due sooner is noticed.
            taskLock.notifyAll();
        }
    }

    public static int count(){
        return taskList.size();
    }

    public static List<Task> list(){
        synchronized (taskLock) {
            // Returns a copy, so callers can iterate while the worker changes the list.
            return new LinkedList<Task>(taskList);
        }
    }

    public static Task remove(String name){
        synchronized (taskLock){
            for (int i = 0; i < taskList.size();i++){
                Task task = taskList.get(i);
                // Only the first task with a matching name is removed; any duplicates stay.
                if (StringUtil.isSame(task.getName(), name)){
                    return taskList.remove(i);
                }
            }
            return null;
        }
    }

    public static void removeAll(){
        synchronized (taskLock) {
            if (!taskList.isEmpty()){
                taskList.clear();
            }
        }
    }

    private static Task nextTask() {
        synchronized (taskLock) {
            while (true) {
                // An interrupt is swallowed and the emptiness check simply runs again.
                while (taskList.isEmpty()) {
                    try {
                        taskLock.wait();
                    }
                    catch (InterruptedException e) {
                    }
                }

                // 取出可执行的任务，否则记下最早执行的任务
                Task current = null;
                for (Task task : taskList) {
                    // shouldExecute also sets and advances the plan's next time, so it runs on
                    // every pass. Among several due tasks, list order picks which one goes first;
                    // returning right after remove ends the iteration, so the for-each never
                    // continues over the changed list.
                    if (task.shouldExecute()) {
                        taskList.remove(task);
                        return task;
                    }
                    if (current == null || current.getNextExecuteTime() > task.getNextExecuteTime()) {
                        current = task;
                    }
                }

                // The earliest task is asked again because it may have become due during the scan.
                // Example: next run 12:00:05 and now 12:00:00 gives wait(5000).
                if (!current.shouldExecute()) {
                    long timeout = current.getNextExecuteTime() - System.currentTimeMillis();
                    // A timeout of zero or less skips waiting and the scan repeats at once.
                    if (timeout > 0) {
                        try {
                            taskLock.wait(timeout);
                        }
                        catch (InterruptedException e) {
                        }
                    }
                }
            }
        }
    }

    private static class TaskWorker extends Thread{

        private static Log log = LogManager.getLog(TaskWorker.class);

        public void run(){
            while (true){
                Task task = TaskManager.nextTask();
                log.info("启动任务：" + task.getName());
                // The worker does not wait for the job, so a repeating task can start again while
                // its previous run is still going.
                Thread t = new Thread(task.getWork());
                t.start();
                // Counts the run and moves a repeating plan on by one interval; the validity check
                // then drops a one-shot plan after its first run and a repeating one past its
                // repeatCount or close time.
                task.reschedule();
                if (task.isValid()){
                    TaskManager.add(task);
                }
                else{
                    log.info("任务执行完毕：" + task.getName());
                }
            }
        }
    }

    public static void main(String[] args) {
    }
}
