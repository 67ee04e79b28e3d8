/*
 * Entry points that only log a start or stop message; close first removes every task through
 * TaskManager.removeAll and then logs that the service has ended, while main and begin do the same
 * thing.
 */
package com.talterix.platform;

import com.talterix.platform.log.Log;
import com.talterix.platform.log.LogManager;
import com.talterix.platform.task.TaskManager;

/**********************************************************
 * 
 * 守护进程
 *
 **********************************************************/
public class Daemon {

    public static void main(final String[] args) {
        
        Log log = LogManager.getLog(Daemon.class);
        log.info("服务启动！");
        
    }

    public static void begin(final String[] args) {
        Log log = LogManager.getLog(Daemon.class);
        log.info("服务启动！");
    }
    
    public static void close(String[] args){
        //如果有任务挂起，停掉
        TaskManager.removeAll();
        Log log = LogManager.getLog(Daemon.class);
        log.info("服务结束！");
    }
}
