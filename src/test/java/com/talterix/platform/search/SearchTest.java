/*
 * Checks the Lucene index wrapper, the word segmenter and the stopword list against the platform
 * home. The two helpers build documents with an exact id and an analyzed body and count matches
 * through a searcher that is always returned to the manager. Tests that change the shared index,
 * dictionary or stopword file undo their changes at the end, by rebuild, deleteWord or rewriting
 * the file.
 */
package com.talterix.platform.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talterix.platform.Platform;
import com.talterix.platform.exception.IllegalDataException;
import com.talterix.platform.policy.kfs.StopwordUtil;
import com.talterix.platform.util.FileUtil;
import com.talterix.platform.util.ValidatorUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.LockObtainFailedException;
import org.junit.Test;

public class SearchTest {

    /**
     * The id is stored unanalyzed so a Term("id", ...) delete matches it exactly, while content is
     * analyzed for text queries.
     */
    private static Document doc(String id, String content) {
        Document doc = new Document();
        doc.add(new Field("id", id, Field.Store.YES, Field.Index.NOT_ANALYZED));
        doc.add(new Field("content", content, Field.Store.YES, Field.Index.ANALYZED));
        return doc;
    }

    private static int hits(IndexManager manager, String text) throws Exception {
        IndexSearcher searcher = manager.openIndexSearcher();
        try {
            // The query is parsed with the manager's own analyzer so terms split the same way as
            // at index time; totalHits counts every match, not just the top 10.
            return searcher.search(new QueryParser("content", IndexManager.getAnalyzer()).parse(text), null, 10).totalHits;
        } finally {
            manager.closeIndexSearcher(searcher);
        }
    }

    @Test
    public void documentsAreIndexedFoundDeletedAndOptimized() throws Exception {
        IndexManager manager = IndexManager.getInstance("unit");
        // Index folders are named under the home's index/ directory.
        assertTrue(manager.getIndexPath().startsWith(Platform.getHome() + "index/"));
        // Empties the index so the hit counts below only see the three documents inserted here.
        manager.rebuild();
        manager.insert(doc("1", "我爱北京天安门"));
        manager.insert(Arrays.asList(doc("2", "天安门广场"), doc("3", "Lucene Search")));
        assertEquals(2, hits(manager, "天安门"));
        assertEquals(1, hits(manager, "lucene"));

        // The delete is expected to show in the next search after optimize, leaving only document
        // 1 matching "天安门".
        manager.delete(new Term("id", "2"));
        manager.optimize();
        assertEquals(1, hits(manager, "天安门"));
        manager.delete(Arrays.asList(new Term("id", "1"), new Term("id", "3")));
        assertEquals(0, hits(manager, "天安门"));
        assertEquals(0, hits(manager, "lucene"));
    }

    @Test
    public void aHeldLockIsKeptAndFailedOpensAreThrown() throws Exception {
        IndexManager manager = IndexManager.getInstance("unit");
        // Holding an open writer keeps the index lock, so the insert below must fail to get its
        // own writer.
        IndexWriter held = manager.openIndexWriter();
        try {
            manager.insert(doc("4", "锁"));
            fail("写入器占用锁时不应再打开写入器");
        } catch (LockObtainFailedException e) {
        } finally {
            manager.closeIndexWriter(held);
        }
        IndexManager broken = IndexManager.getInstance("broken");
        // Removing every file in the "broken" index folder leaves nothing readable, so the delete
        // must raise IOException.
        for (File file : new File(broken.getIndexPath()).listFiles()) {
            file.delete();
        }
        try {
            broken.delete(new Term("id", "1"));
            fail("索引不可读时应抛出 IOException");
        } catch (IOException e) {
        } finally {
            // Rebuilding recreates the emptied index for later runs.
            broken.rebuild();
        }
    }

    @Test
    public void segmentationFollowsTheDictionary() throws Exception {
        // Before any words are added, each character is its own token and every token is followed
        // by a comma, including the last.
        assertEquals("我,爱,北,京,天,安,门,", SegmentManager.segment("我爱北京天安门"));
        int size = SegmentManager.size();
        // Size grows by exactly two, so neither word was in the dictionary beforehand.
        SegmentManager.insertWord("北京");
        SegmentManager.insertWord("天安门");
        assertTrue(SegmentManager.contains("天安门"));
        assertEquals(size + 2, SegmentManager.size());
        // With the new words present the segmenter keeps them whole and uses the given separator
        // after each token.
        assertEquals("我 爱 北京 天安门 ", SegmentManager.segment("我爱北京天安门", " "));
        SegmentManager.deleteWord("北京");
        SegmentManager.deleteWord("天安门");
        assertFalse(SegmentManager.contains("天安门"));
    }

    @Test
    public void stopwordsAreCheckedReplacedAndKeptInUtf8() throws Exception {
        String path = Platform.getHome() + "stopword.txt";
        try {
            // A file holding only blank lines must reload as an empty list, so nothing is flagged.
            FileUtil.writeStringToFile(path, "\n\n");
            StopwordUtil.reload();
            assertFalse(StopwordUtil.doCheckExist("任何内容"));
            assertTrue(ValidatorUtil.validateString("任何内容", "内容", true, true));

            StopwordUtil.insertStopword("妹妹");
            assertTrue(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8).contains("妹妹"));
            assertTrue(StopwordUtil.list().contains("妹妹"));
            assertTrue(StopwordUtil.doCheckExist("好妹妹"));
            // The whole matched word is replaced by one copy of the replacement, not one per
            // character.
            assertEquals("好*", StopwordUtil.doReplace("好妹妹", "*"));
            try {
                // A stopword in validated text raises IllegalDataException whose message names the
                // field.
                ValidatorUtil.validateString("好妹妹", "内容", true, true);
                fail();
            } catch (IllegalDataException e) {
                assertTrue(e.getMessage().contains("内容"));
            }
            StopwordUtil.deleteStopword("妹妹");
            assertFalse(StopwordUtil.doCheckExist("好妹妹"));
            // The dot is matched literally, so "axb" is not caught as if it were a regex wildcard.
            StopwordUtil.insertStopword("a.b");
            assertFalse(StopwordUtil.doCheckExist("axb"));
            assertTrue(StopwordUtil.doCheckExist("a.b"));
        } finally {
            // Empties the shared stopword file and reloads so later code sees no words.
            FileUtil.writeStringToFile(path, "");
            StopwordUtil.reload();
        }
    }
}
