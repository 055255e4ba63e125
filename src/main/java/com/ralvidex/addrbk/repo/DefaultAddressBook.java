/*
 * Builds an inverted index from contact names to contact IDs and answers name lookups against it.
 * Lookups match literal substrings and pinyin spellings, including a set of fuzzy initial and
 * final swaps. index gathers every key of a batch in an in-memory map and writes each key once, as
 * a space-joined ID list; IDs whose key spans the whole name get a leading '^'. search turns the
 * input into weighted SearchNameEntry candidates, and findByNameCombs probes the store in weight
 * order, widening to weaker candidates only while nothing matched. init must run before index,
 * search or clearIndex, since all three use the store it sets.
 */
package com.ralvidex.addrbk.repo;

import com.ralvidex.addrbk.util.PinyinDict;
import com.ralvidex.addrbk.util.SemanticBlockUtil;
import com.ralvidex.addrbk.util.StringUtil;
import com.ralvidex.addrbk.util.WordSeg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class DefaultAddressBook implements AddressBook {

    private static final String STORE_NAMESPACE = "com.ralvidex.addrbk.idx";

    /**
     * Prefix on a stored ID whose key covers the whole indexed name; findByNameCombs strips it and
     * moves that ID to the front of the hits.
     */
    private static final char FULL_LEN_INDICATOR = '^';

    /**
     * Marks, by rule position, which fuzzy rules are important: head rules use their index plus 0
     * and tail rules their index plus 10000, so both tables share one map without clashing keys.
     */
    private static HashMap<Integer, Boolean> importance;

    /**
     * Each row is a pair of interchangeable initials split from the rule string; a leading '!' is
     * stripped and records the rule as important, so "!l=n" at position 3 becomes {"l","n"} with
     * key 3 set.
     */
    private static String[][] fuzzy_head;
    private static final int FUZZY_HEAD_IMPORTANCE_OFFSET = 0;

    /**
     * Final-sound pairs are built the same way; only eng=en and ing=in are important here, at keys
     * 10000 and 10001.
     */
    private static String[][] fuzzy_tail;
    private static final int FUZZY_TAIL_IMPORTANCE_OFFSET = 10000;

    static {
        importance = new HashMap<Integer, Boolean>();
        {
            //定义模糊搜索声母KV 
            String[] parts_head = "!zh=z !ch=c !sh=s !l=n f=h r=l".split(" ");
            fuzzy_head = new String[parts_head.length][];
            for (int i = 0; i < parts_head.length; i++) {
                fuzzy_head[i] = parts_head[i].split("=");
                if (fuzzy_head[i][0].charAt(0) == '!') {
                    fuzzy_head[i][0] = fuzzy_head[i][0].substring(1);
                    importance.put(i + FUZZY_HEAD_IMPORTANCE_OFFSET, true);
                }
            }

            //定义模糊搜索韵母KV 
            String[] parts_tail = "!eng=en !ing=in ang=an iang=ian uang=uan".split(" ");
            fuzzy_tail = new String[parts_tail.length][];
            for (int i = 0; i < parts_tail.length; i++) {
                fuzzy_tail[i] = parts_tail[i].split("=");
                if (fuzzy_tail[i][0].charAt(0) == '!') {
                    fuzzy_tail[i][0] = fuzzy_tail[i][0].substring(1);
                    importance.put(i + FUZZY_TAIL_IMPORTANCE_OFFSET, true);
                }
            }
        }
    }

    private KeyValueStore store;

    SemanticBlockUtil.SingleParsedBlocks pb = new SemanticBlockUtil.SingleParsedBlocks("", null, Collections.EMPTY_MAP);

    @Override
    public void init(KeyValueStore backend) {
        store = backend;
        store.setNamespace(null);
    }

    /**
     * Copies each inner list to an array in the same order, the block shape SingleParsedBlocks
     * takes.
     */
    private List<String[]> sbListAdapter(List<List<String>> l) {
        ArrayList<String[]> ll = new ArrayList<String[]>(l.size());
        for (List<String> list : l) {
            ll.add(list.toArray(new String[list.size()]));
        }
        return ll;
    }

    /**
     * Each contact is read as contact[0] = ID and contact[1] = name, so an array shorter than two
     * elements throws ArrayIndexOutOfBoundsException; blank IDs or names are skipped by the
     * per-contact overload.
     */
    @Override
    public void index(List<String[]> contacts) {
        HashMap<String, Set<String>> allIndex = new HashMap<String, Set<String>>();
        for (String[] contact : contacts) {
            index(contact[0], contact[1], allIndex);
        }
        // Each key reaches the store once per call, with all IDs gathered from this batch joined
        // by single spaces, the format findByNameCombs tokenizes.
        Iterator<Map.Entry<String, Set<String>>> i = allIndex.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, Set<String>> e = i.next();
            store.put(e.getKey(), StringUtil.join(e.getValue(), " "));
        }
        // commit runs once, after all puts.
        store.commit();
    }

    private boolean isEnString(String str) {
        boolean ret = true;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) >= 0x7F || !Character.isLetter(str.charAt(i))) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * True only when every character is above 0x7F and a letter; an empty string also yields true.
     */
    private boolean isCnString(String str) {
        boolean ret = true;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) <= 0x7F || !Character.isLetter(str.charAt(i))) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * Adds keys for one contact into allindex in two passes: first the arranged forms of the name
     * itself, uppercased, then pinyin syllable strings for each non-English segment. Both passes
     * mark the ID with '^' when the key covers the whole name.
     */
    protected void index(String id, String name, Map<String, Set<String>> allindex) {
        // 文档名null或空则放弃
        if (StringUtil.isBlank(name) || StringUtil.isBlank(id)) {
            return;
        }

        WordSeg segWord = WordSeg.segWord(name);

        // 无词则放弃, 比如全是符号
        if (segWord.getLength() == 0) {
            return;
        }

        List<String> arrangedNames = StringUtil.arrange(segWord);
        // 遍历排列过的文档名子串
        Iterator<String> iterator = arrangedNames.iterator();
        while (iterator.hasNext()) {
            String aname = iterator.next();
            // 建倒排表，键统一为大写
            String s = aname.toUpperCase();
            // Keys are shared across contacts, so each key's set collects IDs from every contact
            // that yields it; the set drops repeats, but "^id" and "id" count as different
            // entries.
            Set<String> existIds = allindex.get(s);
            if (existIds == null) {
                existIds = new HashSet<String>();
                allindex.put(s, existIds);
            }
            // Full length is measured against the CJK length when the key is all non-ASCII
            // letters, and against the whole segmented length otherwise; a 2-character CJK key
            // from a name whose getCNLength() is 2 is stored as "^" + id.
            if (this.isCnString(aname)) {
                existIds.add(aname.length() == segWord.getCNLength() ? FULL_LEN_INDICATOR + id : id);
            } else {
                existIds.add(aname.length() == segWord.getLength() ? FULL_LEN_INDICATOR + id : id);
            }
        }
        // The list is emptied here and reused to collect the pinyin keys below.
        arrangedNames.clear();

        for (WordSeg.WordSegEntry seg : segWord.getSegs()) {
            if (!seg.en) {
                // Each entry of the returned list is treated as one block of alternative readings,
                // and every combination arrangePlain reports is arranged again with spaces between
                // syllables.
                List<List<String>> pinyinOfName = PinyinDict.getPinyin(seg.word);
                List<List<String>> tongyinCombs = new ArrayList<List<String>>();
                if (!pinyinOfName.isEmpty()) {
                    List<String[]> sbListAdapter = sbListAdapter(pinyinOfName);
                    // Safe to clear only because sbListAdapter has already copied the readings
                    // into arrays.
                    pinyinOfName.clear();
                    SemanticBlockUtil.SingleParsedBlocks pb = new SemanticBlockUtil.SingleParsedBlocks("", sbListAdapter, Collections.EMPTY_MAP);
                    pb.arrangePlain(new SemanticBlockUtil.ArrangeCallBack() {
                        @Override
                        public void call(String[] blocks) {
                            tongyinCombs.add(new ArrayList(Arrays.asList(blocks)));
                        }
                    });
                    for (List<String> list : tongyinCombs) {
                        List<String> combs = StringUtil.arrange(list, " ");
                        arrangedNames.addAll(combs);
                    }
                }
            }
        }
        Iterator<String> iterator2 = arrangedNames.iterator();
        while (iterator2.hasNext()) {
            String aname = iterator2.next();
            Set<String> existIds = allindex.get(aname);
            if (existIds == null) {
                existIds = new HashSet<String>();
                allindex.put(aname, existIds);
            }
            // Pinyin keys are stored without uppercasing, and full length here means the syllable
            // count equals getCNLength(); "xx yy" counts as 2.
            existIds.add(count(aname) == segWord.getCNLength() ? FULL_LEN_INDICATOR + id : id);
        }
    }

    /**
     * Counts space-separated tokens; runs of spaces form no empty token, so "a  b" gives 2 and an
     * empty string gives 0.
     */
    private int count(String s) {
        StringTokenizer st = new StringTokenizer(s, " ");
        int i = 0;
        while (st.hasMoreTokens()) {
            st.nextToken();
            i++;
        }
        return i;
    }

    /**
     * Expands each reading of each character with the fuzzy rules whose importance equals
     * important, then returns every syllable combination across characters. Every element of
     * pinyinOfName is replaced by an expanded copy, so the caller's outer list holds the expanded
     * readings afterwards.
     */
    private List<List<String>> createFuzzyPinyins(List<List<String>> pinyinOfName, boolean important) {
        final List<List<String>> pinyins = new ArrayList<List<String>>();
        // create fuzzy pinyins
        ArrayList<String[]> pinyinOfName_fuzzy = new ArrayList<String[]>();
        for (int i = 0; i < pinyinOfName.size(); i++) {
            List<String> tongyins = pinyinOfName.get(i);
            List<String> tongyins1 = new ArrayList<String>(tongyins);
            pinyinOfName.set(i, tongyins1);                    
            for (int pyi = 0; pyi < tongyins1.size(); pyi++) {
                String py = tongyins1.get(pyi);
                // Start and end of the part of py that no matched rule covers; a head match moves
                // the start past the initial and a tail match pulls the end back before the final.
                int[] py_range = new int[] { 0, py.length() };
                List<String[]> blocks = new ArrayList<String[]>(2);
                // Only the first matching head rule is taken, and either side of the pair may
                // match; the matching side must be shorter than py so letters remain.
                loop1: for (int j = 0; j < fuzzy_head.length; j++) {
                    if (important == importance.containsKey(j + FUZZY_HEAD_IMPORTANCE_OFFSET)) {
                        for (int k = 0; k < 2; k++) {
                            if (py.startsWith(fuzzy_head[j][k]) && fuzzy_head[j][k].length() < py.length()) {
                                py_range[0] = fuzzy_head[j][k].length();
                                blocks.add(fuzzy_head[j]);
                                break loop1;
                            }
                        }
                    }
                }
                loop1: for (int j = 0; j < fuzzy_tail.length; j++) {
                    if (important == importance.containsKey(j + FUZZY_TAIL_IMPORTANCE_OFFSET)) {
                        for (int k = 0; k < 2; k++) {
                            if (py.endsWith(fuzzy_tail[j][k]) && fuzzy_tail[j][k].length() < py.length()) {
                                py_range[1] = py.length() - fuzzy_tail[j][k].length();
                                blocks.add(fuzzy_tail[j]);
                                break loop1;
                            }
                        }
                    }
                }                        
                // should create fuzzy ones
                if (blocks.size() > 0) {
                    // With important set, "zhang" matches only zh=z, range {2,5}, and gains
                    // {"ang"} after the rule, giving "zhang" and "zang". "ying" matches only
                    // ing=in, range {0,1}, and gets {"y"} in front. "sheng" matches both with
                    // range {2,2}, so no middle block is added and {sh,s},{eng,en} give four
                    // spellings.
                    if (blocks.size() == 1) {
                        if (py_range[0] == 0) {
                            blocks.add(0, new String[] { py.substring(0, py_range[1]) });
                        } else {
                            blocks.add(new String[] { py.substring(py_range[0]) });
                        }
                    } else if (py_range[0] < py_range[1]) {
                        // Head and tail both matched: the letters between them stay, e.g. the u
                        // of "huang" gives [{f,h},{u},{ang,an}].
                        blocks.add(1, new String[] { py.substring(py_range[0], py_range[1]) });
                    }
                    final ArrayList<String> fuzzypinyin = new ArrayList<String>();
                    SemanticBlockUtil.SingleParsedBlocks pb = new SemanticBlockUtil.SingleParsedBlocks("", blocks, Collections.EMPTY_MAP);
                    pb.arrangePlain(new SemanticBlockUtil.ArrangeCallBack() {
                        @Override
                        public void call(String[] blocks) {
                            fuzzypinyin.add(StringUtil.join(blocks, null));
                        }
                    });
                    // The spellings replace the reading as one space-joined string; the loop below
                    // splits them apart again.
                    tongyins1.set(pyi, StringUtil.join(fuzzypinyin, " "));
                }
            }
        }
        
        // fuzzytmp is filled for one character at a time and cleared after each, so every array in
        // pinyinOfName_fuzzy holds one character's full set of spellings.
        ArrayList<String> fuzzytmp = new ArrayList<String>();
        for (List<String> block : pinyinOfName) {
            for (String py : block) {
                for (String s : py.split(" ")) { // singlechar-pinyin
                    fuzzytmp.add(s);
                }
            }
            pinyinOfName_fuzzy.add(fuzzytmp.toArray(new String[fuzzytmp.size()]));
            fuzzytmp.clear();
        }
        SemanticBlockUtil.SingleParsedBlocks pb = new SemanticBlockUtil.SingleParsedBlocks("", pinyinOfName_fuzzy, Collections.EMPTY_MAP);
        pb.arrangePlain(new SemanticBlockUtil.ArrangeCallBack() {
            @Override
            public void call(String[] blocks) {
                pinyins.add(new ArrayList(Arrays.asList(blocks)));
            }
        });
        return pinyins;
    }

    @Override
    public SearchResult search(String name) {
        SearchResult r = new SearchResult();
        r.setInput(name);
        // A blank input returns an empty immutable hit set with accurate left false.
        if (!StringUtil.isBlank(name)) {
            WordSeg segWord = WordSeg.segWord(name);
            // LinkedHashSet keeps hit order, which findByNameCombs relies on when it moves
            // full-length IDs to the front.
            Set<String> s = new LinkedHashSet<String>();
            r.setHitIds(s);
            // Candidates are deduplicated by name alone, so when a string is added twice the first
            // entry's length and priority stay; homophone entries at priority 1 are added before
            // fuzzy ones and win.
            HashSet<SearchNameEntry> names = new HashSet<SearchNameEntry>();
            // Collects single-character and single-syllable candidates from every pass; they are
            // tried only as the last fallback.
            LinkedHashSet<String> firstWordList = new LinkedHashSet<String>();
            Iterator<String> iterator = StringUtil.arrange(segWord).iterator();
            // The literal arranged forms are drained first; once the iterator is empty the pinyin
            // stages run and the break ends the loop.
            while (true) {
                if (!iterator.hasNext()) {
                    // 逐个片段排列可能的同音词
                    List<List<List<String>>> lll = new ArrayList<List<List<String>>>();
                    // lll keeps each non-English segment's readings for the fuzzy passes;
                    // homophone combinations get priority 1 and a syllable-count length.
                    for (final WordSeg.WordSegEntry seg : segWord.getSegs()) {
                        if (!seg.en) {// 英文部分不需要此步骤
                            List<List<String>> pinyinOfName = PinyinDict.getPinyin(seg.word);
                            lll.add(pinyinOfName);

                            List<List<String>> pinyins = new ArrayList<List<String>>();
                            // 中文部分转同音组合
                            List<String[]> sbListAdapter = sbListAdapter(pinyinOfName);
                            SemanticBlockUtil.SingleParsedBlocks pb = new SemanticBlockUtil.SingleParsedBlocks("", sbListAdapter, Collections.EMPTY_MAP);
                            pb.arrangePlain(new SemanticBlockUtil.ArrangeCallBack() {
                                @Override
                                public void call(String[] blocks) {
                                    pinyins.add(new ArrayList(Arrays.asList(blocks)));
                                }
                            });
                            for (List<String> pinyin : pinyins) {
                                for (String comb : StringUtil.arrange(pinyin, " ", true)) {
                                    if (count(comb) == 1) {
                                        firstWordList.add(comb);
                                    } else {
                                        names.add(new SearchNameEntry(comb, count(comb), 1));
                                    }
                                }
                            }
                        }
                    }
                    // Important fuzzy rules come first, at priority 0, in the same findByNameCombs
                    // call as the literal and homophone candidates.
                    for (List<List<String>> pinyinOfName : lll) {
                        for (List<String> pinyin : createFuzzyPinyins(pinyinOfName, true)) {
                            for (String comb : StringUtil.arrange(pinyin, " ", false)) {
                                if (count(comb) == 1) {
                                    firstWordList.add(comb);
                                } else {
                                    names.add(new SearchNameEntry(comb, count(comb), 0));
                                }
                            }
                        }
                    }

                    findByNameCombs(names, r, segWord);
                    // The non-important rules run only when nothing matched, on readings in lll
                    // that the first createFuzzyPinyins pass already changed.
                    if (s.isEmpty()) {
                        names.clear();
                        for (List<List<String>> pinyinOfName : lll) {
                            for (List<String> pinyin : createFuzzyPinyins(pinyinOfName, false)) {                               
                                for (String comb : StringUtil.arrange(pinyin, " ", false)) {
                                    if (count(comb) == 1) {
                                        firstWordList.add(comb);
                                    } else {
                                        names.add(new SearchNameEntry(comb, count(comb), 0));
                                    }
                                }
                            }
                        }
                        findByNameCombs(names, r, segWord);
                        if (s.isEmpty()) {
                            // 查找单字
                            names.clear();
                            // Last fallback when still empty: every single character or syllable
                            // is looked up with length 1.
                            for (String fw : firstWordList) {
                                names.add(new SearchNameEntry(fw, 1, 0));
                            }
                            findByNameCombs(names, r, segWord);
                            names.clear();
                            lll.clear();
                        }
                    }
                    break;
                }
                // A lone non-ASCII letter goes to the fallback list; any other form becomes a
                // priority-2 candidate, uppercased to match the index keys, with its character
                // count as length.
                String n = iterator.next();
                if (n.length() == 1 && n.charAt(0) > 0x7F && Character.isLetter(n.charAt(0))) {
                    firstWordList.add(n);
                } else {
                    names.add(new SearchNameEntry(n.toUpperCase(), n.length(), 2));
                }

            }
        } else {
            r.setHitIds(Collections.EMPTY_SET);
        }
        return r;
    }

    /**
     * Sorts the candidates and merges the IDs found in the store into r; clearing _names right
     * after the copy empties the caller's set, so search can refill it for the next stage.
     */
    private void findByNameCombs(Set<SearchNameEntry> _names, SearchResult r, WordSeg segWord) {
        // 对 names 按权重排序
        ArrayList<SearchNameEntry> names = new ArrayList<SearchNameEntry>(_names);
        _names.clear();
        // Order is length descending, then priority descending, then name descending: an entry of
        // length 3 and priority 0 comes before one of length 2 and priority 2.
        Collections.sort(names);
        // 从前向后遍历其中的词，查找对应的文档并合并到结果集中
        int lastPriority = -1;
        // Two rules end the loop early: at each change of priority it returns once r is accurate
        // or holds more than one ID, and it stops at the first candidate shorter than the one
        // before once any ID is held.
        for (int i = 0; i < names.size(); i++) {
            SearchNameEntry aname = names.get(i);
            // 优先级变化时，如已准确匹配或已有多个结果则结束
            if (lastPriority != aname.priority) {
                if (r.isAccurate() || r.getHitIds().size() > 1) {
                    return;
                }
                lastPriority = aname.priority;
            }
            // 从第二个名称起，如果较短且已找到结果，则不再查找
            if (i > 0 && names.get(i - 1).len > aname.len && !r.getHitIds().isEmpty()) {
                break;
            }
            String ids = store.get(aname.name);
            if (ids != null) {
                StringTokenizer st = new StringTokenizer(ids, " ");
                while (st.hasMoreTokens()) {
                    String id = st.nextToken();
                    // The ID is moved to the front by rebuilding the set; if it was already
                    // present, the copy at the front is the one kept.
                    if (id.charAt(0) == FULL_LEN_INDICATOR) {
                        // 如果有完全匹配
                        if (aname.priority > 0 && segWord.getLength() == aname.len) {
                            // Accuracy needs a literal or homophone candidate (priority above 0)
                            // whose length equals the input's segmented length.
                            r.setAccurate(true);
                        }
                        id = id.substring(1);
                        ArrayList<String> tmp = new ArrayList<String>(r.getHitIds());
                        tmp.add(0, id);  // 提前
                        r.getHitIds().clear();
                        r.getHitIds().addAll(tmp);
                    } else {
                        r.getHitIds().add(id);
                    }
                }
            }
        }
    }

    /**
     * len is the character count for literal forms and the syllable count for pinyin forms;
     * priority is 2 for literal, 1 for homophone and 0 for fuzzy or single-unit forms.
     */
    private static class SearchNameEntry implements Comparable<SearchNameEntry> {
        public String name;
        public int len;
        byte priority = 0;

        public SearchNameEntry(String name, int len, int priority) {
            super();
            this.name = name;
            this.len = len;
            this.priority = (byte) priority;
        }

        /**
         * Equality and hash use only name, which is why the candidate sets drop same-name entries
         * regardless of length or priority.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            boolean same = true;
            if (this != obj) {
                if (obj == null) {
                    same = false;
                } else if (getClass() != obj.getClass()) {
                    same = false;
                } else {
                    SearchNameEntry other = (SearchNameEntry) obj;
                    if (this.name == null) {
                        if (other.name != null) {
                            same = false;
                        }
                    } else if (!this.name.equals(other.name)) {
                        same = false;
                    }
                }
            }
            return same;
        }

        @Override
        public int compareTo(SearchNameEntry o) {
            int r = o.len - this.len;
            if (r == 0) {
                r = o.priority - this.priority;
            }
            if (r == 0) {
                r = o.name.compareTo(this.name);
            }
            return r;
        }

        @Override
        public String toString() {
            return "n(" + this.name + ")";
        }
    }

    /**
     * Delegates to the store's removeAll.
     */
    @Override
    public void clearIndex() {
        store.removeAll();
    }
}
