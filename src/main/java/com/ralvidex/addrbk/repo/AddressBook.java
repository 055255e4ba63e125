package com.ralvidex.addrbk.repo;

import java.util.List;

/**
 * Contract for a name index. Call init before index or search; search reads only data that an
 * index call has already committed.
 */
public interface AddressBook {
    /**
     * Prepare index engine with the specified backend.
     * @param backend
     */
    void init(KeyValueStore backend);

    /**
     * Index a list of ARRAY, each ARRAY contains an ID and NAME pair.
     * The 1st entry MUST be the ID. The generated index data is committed
     * to the backend when this call returns.
     */
    void index(List<String[]> contacts);

    /**
     * Clear all index data.
     */
    void clearIndex();

    /**
     * Search index data by the specified name.
     * @param name
     */
    SearchResult search(String name);
}
