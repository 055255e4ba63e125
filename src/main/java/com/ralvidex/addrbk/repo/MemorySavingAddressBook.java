/*
 * Splits inputs longer than maxSearchInputLength into pieces built by StringUtil.arrange, runs the
 * parent search on each piece and merges the results; shorter inputs go straight to the parent.
 */
package com.ralvidex.addrbk.repo;

import com.ralvidex.addrbk.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class MemorySavingAddressBook extends DefaultAddressBook {

    /**
     * Defaults to 4; inputs of at most this many chars are searched whole.
     */
    private int maxSearchInputLength = 4;

    public void setMaxSearchInputLength(int maxSearchInputLength) {
        this.maxSearchInputLength = maxSearchInputLength;
    }

    @Override
    public SearchResult search(String name) {
        SearchResult result;
        if (name.length() > maxSearchInputLength) {
            result = new SearchResult();
            result.setHitIds(new LinkedHashSet<String>());
            List<String> l = new ArrayList<String>(name.length());            
            for (int i = 0; i < name.length(); i++) {
                l.add(String.valueOf(name.charAt(i)));
            }
            List<String> arrangedList = StringUtil.arrange(l, null, false, maxSearchInputLength, maxSearchInputLength);
            for (String input : arrangedList) {                
                SearchResult result1 = super.search(input);
                // An accurate result with exactly one hit ends the loop and is returned as is.
                // Otherwise the first accurate result becomes the base, with earlier hits appended
                // after its own, and inaccurate results add their hits to the current base.
                if (result1.isAccurate() && result1.getHitIds().size() == 1) {
                    result = result1;
                    break;
                } else {
                    if (!result.isAccurate() && result1.isAccurate()) {
                        result1.getHitIds().addAll(result.getHitIds());
                        result = result1;
                    } else {
                        result.getHitIds().addAll(result1.getHitIds());
                    }
                }
            }
            // input is reset to the full name because each piece's result carries only its piece.
            result.setInput(name);
        } else {
            result = super.search(name);
        }

        return result;
    }

}
