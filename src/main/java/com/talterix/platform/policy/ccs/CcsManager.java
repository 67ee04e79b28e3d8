/*
 * Loads a keyword list from a text file into a character tree and scans text for those keywords,
 * sorting hits into forbidden and review words. Construction calls reload, which reads and tidies
 * the file through getWordMap and inserts the kept words into a fresh tree and a node-to-type map.
 * It then marks the deeper nodes whose character can also start a word and swaps both structures
 * into the fields. check can first rewrite the text by a CcsRule; it then walks the text one
 * character at a time, follows tree paths recursively, and records a word when a path reaches a
 * leaf.
 */
package com.talterix.platform.policy.ccs;

import com.talterix.platform.Platform;
import com.talterix.platform.log.Log;
import com.talterix.platform.log.LogManager;
import com.talterix.platform.util.CharUtil;
import com.talterix.platform.util.FileUtil;
import com.talterix.platform.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class CcsManager {

    /**
     * Matches one character of Unicode category other, number, punctuation, symbol or separator;
     * it is set in the static block below and strips those characters when a rule asks for it.
     */
    private static Pattern NoCheckChar;
    /**
     * Word list file under the platform home, holding one "word=code" entry per line.
     */
    private static String DataFilePath = Platform.getHome() + "data/StopWord.txt";

    public enum WordType {
        Forbid((byte) 0), Review((byte) 1);
        private byte code = 0;

        private WordType(byte code) {
            this.code = code;
        }

        /**
         * Codes go through Byte.parseByte, so text that is not a byte throws; 0 gives Forbid and
         * any other byte gives Review.
         */
        public static WordType parse(String code) {
            byte b = Byte.parseByte(code);
            if (b == 0) {
                return Forbid;
            }
            return Review;
        }

        public byte getCode() {
            return code;
        }

        public String getText() {
            if (code == 0) {
                return "违禁";
            }
            return "疑似";
        }

        @Override
        public String toString() {
            return String.valueOf(code) + ":" + getText();
        }

    }

    /**
     * Keyed by the leaf node that ends each kept word; CcsNode does not override equals, so
     * lookups go by node identity.
     */
    private Map<CcsNode, WordType> mapWordType = null;
    private CcsNode root = null;

    /**
     * Loads the word list at once; a read failure is logged and rethrown unchecked, so no instance
     * exists without a tree.
     */
    private CcsManager() {
        try {
            reload();
        } catch (IOException e) {
            Log log = LogManager.getLog(CcsManager.class);
            log.error("读取关键词数据失败！", e);
            throw new IllegalStateException("读取关键词数据失败！", e);
        }
    }

    /**
     * Creates a new instance on each call, and each one rereads the word file.
     */
    public static CcsManager getInstance() {
        return new CcsManager();
    }

    /**
     * Builds into locals and assigns root and mapWordType only after loading succeeds, so a failed
     * reload leaves the previous tree in use.
     */
    public CcsManager reload() throws IOException {
        CcsNode theRoot = new CcsNode();
        Map<CcsNode, WordType> theMapWordType = new HashMap<>();
        reload(theRoot, theMapWordType);
        root = theRoot;
        mapWordType = theMapWordType;
        return this;
    }

    private void reload(CcsNode theRoot, Map<CcsNode, WordType> theMapWordType) throws IOException {
        //是否需要更新关键字词库
        boolean isWriteBack = false;
        //加载关键字词库
        Map<String, WordType> mapOld = getWordMap();
        Map<String, WordType> mapNew = new TreeMap<>();
        Set<String> set = mapOld.keySet();
        for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
            final String key = it.next();
            final WordType val = mapOld.get(key);
            //插入树索引，返回null表示存在直接或间接关联关系
            CcsNode node = insert(mapNew, theRoot, key.toLowerCase(), val);
            if (node == null) {
                isWriteBack = true;
                continue;
            }
            theMapWordType.put(node, val);
        }
        Iterator<String> itLevelOne = theRoot.getAllChildKey();
        if (itLevelOne == null) {
            return;
        }
        // First-level nodes keep their default flag; each deeper node is marked by whether its
        // character is itself the first character of some word.
        while (itLevelOne.hasNext()) {
            String keyLevelOne = itLevelOne.next();
            CcsNode nodeLevelOne = theRoot.getChild(keyLevelOne);
            Iterator<String> itLevelTwo = nodeLevelOne.getAllChildKey();
            while (itLevelTwo.hasNext()) {
                String keyLevelTwo = itLevelTwo.next();
                CcsNode nodeLevelTwo = nodeLevelOne.getChild(keyLevelTwo);
                //判断是否是一级关键词的子节点
                setExistInLevelOne(theRoot, keyLevelTwo, nodeLevelTwo);
            }
        }

        //只写回保留下来的关键词
        if (isWriteBack) {
            // mapNew holds only the lowercased words that were kept, so the rewritten file loses
            // dropped words and their original letter case.
            setWordMap(mapNew);
        }
    }

    /**
     * 过滤不必要的搜索，减少无用搜索
     */
    private void setExistInLevelOne(CcsNode theRoot, String key, CcsNode node) {
        node.setExistInLevelOne(theRoot.isChildExist(key));
        if (!node.isLeafNode()) {
            Iterator<String> it = node.getAllChildKey();
            while (it.hasNext()) {
                String theKey = it.next();
                CcsNode theNode = node.getChild(theKey);
                setExistInLevelOne(theRoot, theKey, theNode);
            }
        }
    }

    /**
     * Returns null without inserting when any stretch of two or more characters of word, the whole
     * word included, is already kept. For example, with "ab" kept, "xabc" is dropped because its
     * stretch "ab" is found.
     */
    private CcsNode insert(Map<String, WordType> map, CcsNode theRoot, String word, WordType type) {
        int size = StringUtil.size(word);
        for (int i=2; i<=size; i++) {
            for (int j=0; j<=size-i; j++) {
                String key = word.substring(j, j+i);
                boolean isExist = map.containsKey(key);
                if (isExist) {
                    return null;
                }
            }
        }

        char[] ary = word.toCharArray();
        CcsNode node = theRoot;
        for (int i=0; i<ary.length; i++) {
            node = node.addChild(ary[i]);
        }
        map.put(word, type);
        return node;
    }

    /**
     * Skips blank lines and lines starting with "#". It drops lines not split into exactly two
     * parts and words shorter than two characters, and a repeated word keeps its last type. Any of
     * these cases rewrites the file in tidied form before the map is returned.
     */
    public Map<String, WordType> getWordMap() throws IOException {
        Map<String, WordType> map = new TreeMap<>();
        boolean isWriteBack = false;
        List<String> list = FileUtil.readFileToList(new File(DataFilePath), "utf-8");
        for (int i=0; i<StringUtil.size(list); i++) {
            String line = list.get(i);
            if (StringUtil.isEmpty(line) || StringUtil.isBeginWith(line, "#")) {
                continue;
            }

            String[] ary = StringUtil.split(line, "=");
            if (ary.length != 2) {
                isWriteBack = true;
                continue;
            }
            String key = ary[0];
            WordType val = WordType.parse(ary[1]);

            if (StringUtil.size(key) < 2) {
                isWriteBack = true;
                continue;
            }

            if (map.containsKey(key)) {
                isWriteBack = true;
            }

            map.put(key, val);
        }

        if (isWriteBack) {
            setWordMap(map);
        }

        return map;
    }

    /**
     * Writes a format header line, followed by one "word=code" line per entry in sorted key order.
     */
    public void setWordMap(Map<String, WordType> map) throws IOException {
        List<String> list = new ArrayList<>();
        list.add("#格式：关键词=类型，说明：关键词长度大于1，类型可选值：0,违禁；1,疑似；");

        TreeSet<String> set = new TreeSet<>(map.keySet());
        for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
            String key = it.next();
            WordType val = map.get(key);
            list.add(key + "=" + val.getCode());
        }
        FileUtil.writeListToFile(DataFilePath, list, "utf-8");
    }

    public CcsResult check(String text) {
        return check(text, CcsRule.None);
    }

    /**
     * Returns an empty result when no words are loaded or when the prepared text has fewer than
     * two characters.
     */
    public CcsResult check(String text, CcsRule rule) {
        CcsResult result = new CcsResult();
        if (mapWordType.size() == 0) {
            return result;
        }
        text = getCheckData(text, rule);
        int size = StringUtil.size(text);
        if (size < 2) {
            return result;
        }

        int index = 0;
        while (index < size) {

            String s = text.substring(index, index+1).toLowerCase();
            if (!root.isChildExist(s)) {
                ++index;
                continue;
            }

            String word = s;
            CcsNode nodeLevelOne = root.getChild(s);
            List<CcsNode> list = new ArrayList<>();
            list.add(nodeLevelOne);
            check(result, text, size, index, nodeLevelOne, word, list);
            // Decides where scanning resumes: at the first matched character after the start that
            // can begin a word, or just past all matched characters if none can. With words "ab"
            // and "bc" and text "abc", the walk from 'a' records "ab" and resumes at 'b', because
            // "b" starts a word; it then records "bc" and jumps past 'c'.
            int len = list.size();
            if (len > 1) {
                for (int i=1; i<len; i++) {
                    CcsNode theNode = list.get(i);
                    //回退到可作为关键词开头的节点，否则前进到最后节点之后
                    if (theNode.isExistInLevelOne()) {
                        index += i;
                        break;
                    }
                    if (i == (len-1)) {
                        index += i + 1;
                        break;
                    }
                }
            } else {
                ++index;
            }
        }
        return result;
    }

    static {
        NoCheckChar = Pattern.compile("[\\pC\\pN\\pP\\pS\\pZ]");
    }

    /**
     * Returns null for empty input. Otherwise it applies the rule's steps in order: strip
     * NoCheckChar characters, then CharUtil.QJ2BJ, then CharUtil.FT2JT, running each conversion
     * only when CharUtil reports matching characters.
     */
    private static String getCheckData(String input, CcsRule rule) {
        if (StringUtil.isEmpty(input)) {
            return null;
        }

        if (rule.isFilterSymbol()) {
            input = NoCheckChar.matcher(input).replaceAll("");
        }

        if (rule.isConvertQJ() && CharUtil.isContainQJChar(input)) {
            System.out.println("2:");
            input = CharUtil.QJ2BJ(input);
        }

        if (rule.isConvertFT() && CharUtil.isContainFTChar(input)) {
            System.out.println("3:");
            input = CharUtil.FT2JT(input);
        }

        return input;

    }

    /**
     * Follows the tree one character further per call and appends each node it enters to list for
     * the caller's resume decision. Reaching a leaf records word under its type; a missing child
     * or the end of the text stops without recording anything.
     */
    private void check(CcsResult result, String text, int size, int index, CcsNode node, String word, List<CcsNode> list) {

        if (node.isLeafNode()) {
            if (mapWordType.get(node) == WordType.Forbid) {
                result.addForbidWord(word);
            } else if (mapWordType.get(node) == WordType.Review) {
                result.addReviewWord(word);
            }
            return;
        }

        if (++index >= size) {
            return;
        }

        String s = text.substring(index, index+1).toLowerCase();
        if (node.isChildExist(s)) {
            node = node.getChild(s);
            word += s;
            list.add(node);
            check(result, text, size, index, node, word, list);
        } else {
            return;
        }
    }

    /**
     * Times a single check of a sample string against the loaded word list and prints the result.
     */
    public static void main(String[] args) throws IOException {

        String s = "人皮";
        CcsManager m = CcsManager.getInstance();
        long now = System.currentTimeMillis();
        System.out.println(m.check(s, CcsRule.None));
        System.out.println(System.currentTimeMillis()-now);
    }

}
