/*
 * A Work whose run adds one to the static count and logs a greeting with the new total; count is
 * public so callers can see how many runs happened.
 */
package example;

import com.talterix.platform.log.Log;
import com.talterix.platform.log.LogManager;
import com.talterix.platform.task.Work;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * README 中 home/task.xml 的示例任务：每次执行写一行日志
 */
public class HelloWork implements Work {

    /** 执行次数 */
    public static final AtomicInteger count = new AtomicInteger();

    public void run() {
        LogManager.getLog(HelloWork.class).info("你好！第" + count.incrementAndGet() + "次");
    }
}
