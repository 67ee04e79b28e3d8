/*
 * Exercises the policy services against the live platform home directory: the word filter reads
 * and rewrites data/StopWord.txt, the counters are persisted to counter.txt, the batch pipeline
 * drives a Processor callback, and the retry manager mails a notice through an in-process SMTP
 * server on port 3025. Tests that change shared files save the shipped content first and put it
 * back in a finally block. Waiting on background work is done by polling with a deadline, never by
 * a single fixed sleep.
 */
package com.talterix.platform.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.talterix.platform.Platform;
import com.talterix.platform.policy.ccs.CcsManager;
import com.talterix.platform.policy.ccs.CcsResult;
import com.talterix.platform.policy.ccs.CcsRule;
import com.talterix.platform.policy.counter.CounterManager;
import com.talterix.platform.policy.lpc.LpcManager;
import com.talterix.platform.policy.lpc.Processor;
import com.talterix.platform.policy.retry.RetryManager;
import com.talterix.platform.policy.retry.RetryPlan;
import com.talterix.platform.policy.retry.RetryWork;
import com.talterix.platform.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import jakarta.mail.internet.MimeMessage;

import org.junit.Test;

public class PolicyTest {

    @Test
    public void textCheckFindsForbiddenAndReviewWordsAndDropsRedundantOnes() throws Exception {
        // The word list lives under the platform home, so the test snapshots its bytes to restore
        // them whatever fails below.
        String path = Platform.getHome() + "data/StopWord.txt";
        byte[] shipped = Files.readAllBytes(Paths.get(path));
        try {
            // This first check runs against the shipped list and only expects ordinary text to
            // pass.
            assertTrue(CcsManager.getInstance().check("任何内容").isValid());
            // Each line is word=level: the assertions below treat 0 as forbidden and 1 as needing
            // review.
            FileUtil.writeStringToFile(path, "abc=0\nbd=1\n坏人=0\n大坏人=0\n小坏人=1\n赌博=0\n");
            CcsManager manager = CcsManager.getInstance();
            CcsResult result = manager.check("abd");
            assertEquals(Collections.singletonList("bd"), result.getReviewWordInList());
            // Under CcsRule.Full the check is expected to ignore case and inner spaces, so "ABC"
            // matches "abc" and "坏 人" matches "坏人".
            result = manager.check("ABC 和 坏 人", CcsRule.Full);
            assertTrue(result.isForbid());
            assertTrue(result.getForbidWordInList().contains("abc"));
            assertTrue(result.getForbidWordInList().contains("坏人"));
            assertTrue(manager.check("網上賭博", CcsRule.Full).getForbidWordInList().contains("赌博"));
            // Six entries shrink to four: "大坏人" and "小坏人" both contain the forbidden "坏人" and are
            // dropped, leaving abc, bd, 坏人 and 赌博.
            assertEquals(4, manager.getWordMap().size());
            assertFalse(manager.getWordMap().containsKey("小坏人"));
            assertFalse(new String(Files.readAllBytes(Paths.get(path)), "UTF-8").contains("大坏人"));
            // With the list file gone, getInstance is expected to wrap the IOException in an
            // IllegalStateException.
            Files.delete(Paths.get(path));
            try {
                CcsManager.getInstance();
                fail("词库文件不存在时应抛出异常");
            } catch (IllegalStateException e) {
                assertTrue(e.getCause() instanceof IOException);
            }
        } finally {
            // Restores the shipped list even after a failed assertion, because the other tests
            // read the same file.
            Files.write(Paths.get(path), shipped);
        }
    }

    @Test
    public void countersChangeAndAreKeptInTheCounterFile() throws Exception {
        // Clears any value left by an earlier run so create starts from nothing.
        CounterManager.remove("hits");
        assertEquals(5, CounterManager.create("hits", 5));
        // A second create on an existing name keeps the current value 5 instead of taking 9.
        assertEquals(5, CounterManager.create("hits", 9));
        assertEquals(6, CounterManager.increase("hits"));
        assertEquals(3, CounterManager.decrease("hits", 3));
        assertEquals(10, CounterManager.set("hits", 10));
        for (int i = 0; i < 50; i++) {
            CounterManager.increase("flush");
        }
        // Fifty increments of a second counter give the manager writes to persist; the loop then
        // polls counter.txt for up to five seconds.
        long end = System.currentTimeMillis() + 5000;
        String path = Platform.getHome() + "counter.txt";
        List<String> lines = new ArrayList<String>();
        // In the file each counter name is on one line with its value on the next, so "hits\n10"
        // appears once the latest value is written.
        while (!String.join("\n", lines).contains("hits\n10") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            lines = FileUtil.isExist(path) ? FileUtil.readFileToList(path) : lines;
        }
        assertEquals("10", lines.get(lines.indexOf("hits") + 1));
        assertEquals(10, CounterManager.remove("hits"));
        assertEquals(-1, CounterManager.get("hits", -1));
    }

    @Test
    public void pipelineExecutesEachItemOnceDeletesThemAllAndEnds() throws Exception {
        final Set<String> executed = ConcurrentHashMap.newKeySet();
        final List<String> deleted = Collections.synchronizedList(new ArrayList<String>());
        final AtomicInteger batches = new AtomicInteger();
        // Each create call bumps the batch number: calls one and two give items "1-0".."1-6" and
        // "2-0".."2-6", and the third returns null to end the run, 14 items in all.
        Processor<String> processor = new Processor<String>() {
            public List<String> create() {
                if (batches.getAndIncrement() == 2) {
                    return null;
                }
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < 7; i++) {
                    list.add(batches.get() + "-" + i);
                }
                return list;
            }

            public String execute(String item) {
                // Set.add returns false on a repeat, so an item executed twice fails the test.
                assertTrue(executed.add(item));
                return item + "!";
            }

            public void delete(List<String> list) {
                deleted.addAll(list);
            }
        };
        int before = Thread.activeCount();
        LpcManager manager = LpcManager.getInstance(processor, 5, 3);
        manager.execute();
        assertEquals(14, executed.size());
        assertEquals(14, deleted.size());
        // delete receives the results of execute, so the last item of batch two arrives as "2-6!".
        assertTrue(deleted.contains("2-6!"));
        assertFalse(manager.isExecute());
        Thread.sleep(200);
        // After a short pause the manager's worker threads must all have ended.
        assertTrue(Thread.activeCount() <= before);
    }

    @Test
    public void retryRunsUntilSuccessAndMailsTheNotice() throws Exception {
        GreenMail greenMail = new GreenMail(new ServerSetup(3025, "127.0.0.1", "smtp"));
        greenMail.start();
        try {
            final AtomicInteger runs = new AtomicInteger();
            // Only this plan carries a notify address and subject, so the one mail expected later
            // comes from this work.
            RetryPlan plan = RetryPlan.getInstance(5, 1, 5).setNotifyMail("admin@localhost", "重试通知");
            RetryManager.getInstance(plan, new RetryWork() {
                public void run() throws Exception {
                    if (runs.incrementAndGet() < 3) {
                        throw new Exception("第" + runs.get() + "次失败");
                    }
                }
            }).execute();
            // The work throws on runs one and two and succeeds on run three, so three runs mean
            // retrying stopped at the first success.
            assertEquals(3, runs.get());

            RetryManager.getInstance(RetryPlan.getInstance(2), new RetryWork() {
                public void run() throws Exception {
                    runs.incrementAndGet();
                    throw new Exception("总是失败");
                }
            }).execute();
            // The counter goes from 3 to 5, so a plan built with 2 makes two attempts of work that
            // always fails.
            assertEquals(5, runs.get());

            long end = System.currentTimeMillis() + 10000;
            // The mail is sent in the background, so the test waits up to ten seconds for it.
            while (greenMail.getReceivedMessages().length == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            MimeMessage[] mails = greenMail.getReceivedMessages();
            assertEquals(1, mails.length);
            assertEquals("重试通知", mails[0].getSubject());
            // The raw MIME text is parsed again into a javax.mail message so the decoded body can
            // be read as a string.
            javax.mail.internet.MimeMessage mail = new javax.mail.internet.MimeMessage(null,
                    new ByteArrayInputStream(GreenMailUtil.getWholeMessage(mails[0]).getBytes("US-ASCII")));
            // The body carries the last failure message from the first work, raised on its second
            // run.
            assertTrue(String.valueOf(mail.getContent()).contains("第2次失败"));
        } finally {
            greenMail.stop();
        }
    }
}
