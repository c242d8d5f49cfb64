/*
 * Feeds thirteen business searches for one location into the shared history instance, then reads
 * the stored terms back to check that only the eleven newest remain, newest first. It then repeats
 * one stored entry and checks that the repeat moves to the front and leaves no second copy.
 */
package com.pelnonix.android.gas.util;

import static org.junit.Assert.assertEquals;

import com.pelnonix.android.gas.data.Location;
import com.pelnonix.android.gas.data.SearchHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryStorageUtilTest {
    /** The terms as stored, read back from the preferences. */
    private static List<String> storedTerms() {
        List<String> terms = new ArrayList<>();
        // Elements come back as Object and are cast to SearchHistory to reach the term.
        for (Object o : SearchHistoryStorageUtil.getInstance().getSearchHistory()) {
            terms.add(((SearchHistory) o).searchTerm);
        }
        return terms;
    }

    @Test
    public void keepsElevenNewestFirstAndMovesRepeatToFront() {
        SearchHistoryStorageUtil history = SearchHistoryStorageUtil.getInstance();
        Location austin = new Location();
        austin.city = "Austin";
        austin.fullName = "Austin, TX";
        for (int i = 0; i < 13; i++) {
            history.addBusinessHistory("Station " + i, "id" + i, austin, false);
        }
        assertEquals(List.of("Station 12", "Station 11", "Station 10", "Station 9", "Station 8", "Station 7",
                "Station 6", "Station 5", "Station 4", "Station 3", "Station 2"), storedTerms());

        history.addBusinessHistory("Station 7", "id7", austin, false);
        List<String> terms = storedTerms();
        assertEquals("Station 7", terms.get(0));
        // Equal first and last index means the term appears exactly once.
        assertEquals(terms.indexOf("Station 7"), terms.lastIndexOf("Station 7"));
    }
}
