/*
 * JUnit check that starting the daemon with no arguments finds the home folder, loads its
 * settings, writes the startup message to the GBK-encoded info log and runs the task configured in
 * home/task.xml, detected through a counter on the example task class.
 */
package com.talterix.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import example.HelloWork;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Test;

public class DaemonTest {

    @Test
    public void startFindsHomeReadsSettingsLogsAndRunsTaskXml() throws Exception {
        Daemon.main(new String[0]);

        assertEquals(new File("home").getCanonicalPath() + "/", new File(Platform.getHome()).getCanonicalPath() + "/");
        assertEquals("jeasy.analysis.MMAnalyzer", Platform.getProperty("platform.search.analyzer"));
        String log = new String(Files.readAllBytes(new File(Platform.getHome() + "log/info.log").toPath()),
                Charset.forName("GBK"));
        assertTrue(log.contains("服务启动！"));

        // Polls every 50 ms for at most 10 seconds, because the task may run only after main has
        // returned.
        long end = System.currentTimeMillis() + 10000;
        while (HelloWork.count.get() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("home/task.xml 的任务未执行", HelloWork.count.get() > 0);
    }
}
