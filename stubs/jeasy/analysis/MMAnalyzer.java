/*
 * Stand-in for je-analysis's MMAnalyzer, which no registry serves: a Lucene 2.4 Analyzer that
 * splits Chinese text by forward maximum matching over one in-process dictionary (empty at start,
 * filled with addWord), keeps runs of letters and digits whole, lower-cased, and drops the rest.
 */
package jeasy.analysis;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;

public class MMAnalyzer extends Analyzer {

    private static final Set<String> dictionary = new HashSet<String>();
    private static int maxLength = 1;

    public MMAnalyzer() {
    }

    public static synchronized void addWord(String word) {
        dictionary.add(word);
        maxLength = Math.max(maxLength, word.length());
    }

    public static synchronized boolean contains(String word) {
        return dictionary.contains(word);
    }

    public static synchronized void removeWord(String word) {
        dictionary.remove(word);
    }

    public static synchronized int size() {
        return dictionary.size();
    }

    /**
     * Splits text into words, each followed by the separator.
     */
    public String segment(String text, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int[] word : split(text == null ? "" : text)) {
            sb.append(text, word[0], word[1]).append(separator);
        }
        return sb.toString();
    }

    public TokenStream tokenStream(String fieldName, Reader reader) {
        final String text = read(reader);
        final List<int[]> words = split(text);
        return new TokenStream() {
            private int index = 0;

            public Token next(Token reusableToken) {
                if (index >= words.size()) {
                    return null;
                }
                int[] word = words.get(index++);
                String term = text.substring(word[0], word[1]).toLowerCase();
                return reusableToken.reinit(term.toCharArray(), 0, term.length(), word[0], word[1]);
            }
        };
    }

    private static String read(Reader reader) {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[1024];
        try {
            for (int n; (n = reader.read(buffer)) != -1;) {
                sb.append(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * Start and end of each word: the longest dictionary word at each Chinese character (else the
     * character alone), and each run of letters and digits.
     */
    private static synchronized List<int[]> split(String text) {
        List<int[]> words = new ArrayList<int[]>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int end = i + 1;
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                for (int n = Math.min(maxLength, text.length() - i); n > 1; n--) {
                    if (dictionary.contains(text.substring(i, i + n))) {
                        end = i + n;
                        break;
                    }
                }
            } else if (Character.isLetterOrDigit(c)) {
                while (end < text.length() && Character.isLetterOrDigit(text.charAt(end))
                        && Character.UnicodeScript.of(text.charAt(end)) != Character.UnicodeScript.HAN) {
                    end++;
                }
            } else {
                i++;
                continue;
            }
            words.add(new int[] { i, end });
            i = end;
        }
        return words;
    }
}
