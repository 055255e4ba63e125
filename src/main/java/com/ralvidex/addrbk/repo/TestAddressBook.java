/*
 * Indexes a fixed list of contacts into a map-backed store, runs a fixed set of searches, and
 * prints each result and the elapsed time.
 */
package com.ralvidex.addrbk.repo;

import java.util.ArrayList;
import java.util.HashMap;

public class TestAddressBook {

    /**
     * Map-backed store in which namespace and commit calls have no effect, and get returns null
     * for an absent key.
     */
    private static class TestKVS implements KeyValueStore {

        HashMap<String, String> map = new HashMap<String, String>();

        @Override
        public void setNamespace(String namespace) {
        }

        @Override
        public void put(String key, String value) {
            map.put(key, value);
        }

        @Override
        public String get(String key) {
            return map.get(key);
        }

        @Override
        public void remove(String key) {
            map.remove(key);
        }

        @Override
        public void commit() {
        }

        @Override
        public String toString() {
            return map.toString();
        }

        @Override
        public void removeAll() {

        }
    }

    public static void main(String[] args) {
        DefaultAddressBook defaultAddressBook = new DefaultAddressBook();
        defaultAddressBook.init(new TestKVS());
        int c = 1;
        defaultAddressBook.clearIndex();
        // Each entry is "id=name" and entries are separated by ';', so a name must contain neither
        // '=' nor ';'; two IDs share the name "ace".
        String[] entryList = "00=ace;77=\u674e\u84d3;78=\u91cc\u8d1d\u91cc;711=ace;71=\u738b\u6d9b floyd \u300a\u56fd\u9632\u300b;72=\u738b\u6d9b\u54e5\u300a\u5927\u59e8;id1=\u534e\u9753;id2=a\u9707\u6210;id3=b\u8bdd\u91cf".split(";");
        ArrayList<String[]> toindex = new ArrayList<String[]>();
        for (String s : entryList) {
            toindex.add(s.split("="));
        }
        defaultAddressBook.index(toindex);
        // Prints the average milliseconds per round over c rounds of the eight searches.
        long st = System.currentTimeMillis();
        for (int i = 0; i < c; i++) {           
             System.out.println(defaultAddressBook.search("ace"));
             System.out.println(defaultAddressBook.search("\u5f20\u96f6"));
             System.out.println(defaultAddressBook.search("\u738b\u6d9b\u4e2a"));
             System.out.println(defaultAddressBook.search("\u674e"));
             System.out.println(defaultAddressBook.search("\u534e\u4e24"));
             System.out.println(defaultAddressBook.search("\u534e\u8fd1"));
             System.out.println(defaultAddressBook.search("\u9707\u6210\u516c"));
             System.out.println(defaultAddressBook.search("\u738b\u6d9b\u54e5\u5927\u59e8"));
        }
        System.out.println((System.currentTimeMillis() - st) / c);
    }
}
