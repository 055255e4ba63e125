/*
 * String-to-string storage that the address book writes its index to and reads it back from.
 */
package com.ralvidex.addrbk.repo;

public interface KeyValueStore {
    public void setNamespace(String namespace);
    public void put(String key, String value);
    public String get(String key);
    public void remove(String key);
    public void removeAll();
    public void commit();
}
