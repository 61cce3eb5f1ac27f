/*
 * Checks, under Robolectric with LitePal's database, how DataSupport saves, finds, orders, finds
 * the newest of and deletes LocalFileInfo label records. Each test builds rows through label,
 * saves them, reads them back, and compares filenames in row order through names.
 */
package com.app.android.minjieprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.app.android.minjieprint.bean.LocalFileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Rules of the DataSupport replacement that saving and listing labels rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataSupportTest {

    /**
     * Builds an unsaved record with only filename and sort set; sort is the column the ordering
     * test ranks by.
     */
    static LocalFileInfo label(String name, int sort) {
        LocalFileInfo info = new LocalFileInfo();
        info.filename = name;
        info.sort = sort;
        return info;
    }

    static List<String> names(List<LocalFileInfo> list) {
        List<String> names = new ArrayList<>();
        for (LocalFileInfo info : list) {
            names.add(info.filename);
        }
        return names;
    }

    /**
     * Record a is saved twice but yields one row, because the second save updates it; that is why
     * viewStr, set between the saves, is read back. isSelect and views are set before saving but
     * come back false and null, so they are not stored. delete returns the number of rows removed:
     * 1, then 0 once the row is gone.
     */
    @Test
    public void saveInsertsOnceThenUpdatesItsRow_deleteRemovesIt_runtimeFieldsNotStored() {
        LocalFileInfo a = label("a", 1);
        a.isSelect = true;
        a.views = new ArrayList<>();
        a.save();
        a.viewStr = "[]";
        a.save();
        LocalFileInfo b = label("b", 2);
        b.save();

        List<LocalFileInfo> all = DataSupport.findAll(LocalFileInfo.class);
        assertEquals(2, all.size());
        LocalFileInfo found = all.get(0);
        assertEquals("a", found.filename);
        assertEquals("[]", found.viewStr);
        assertEquals(false, found.isSelect);
        assertNull(found.views);

        // a row read back updates itself, not a new row
        found.filename = "a2";
        found.save();
        assertEquals("[a2, b]", names(DataSupport.findAll(LocalFileInfo.class)).toString());
        assertEquals(1, found.delete());
        assertEquals(0, found.delete());
        assertEquals("[b]", names(DataSupport.findAll(LocalFileInfo.class)).toString());
    }

    @Test
    public void orderSortsByTheNamedColumn() {
        label("two", 2).save();
        label("zero", 0).save();
        label("one", 1).save();
        // Rows inserted as two, zero, one with sort values 2, 0, 1 come back as zero, one, two
        // ascending and in reverse descending, so insert order does not matter.
        assertEquals("[zero, one, two]", names(DataSupport.order("sort asc").find(LocalFileInfo.class)).toString());
        assertEquals("[two, one, zero]", names(DataSupport.order("sort desc").find(LocalFileInfo.class)).toString());
    }

    @Test
    public void findLastIsNullOnAnEmptyTableThenTheNewestRow_missingColumnsAreAdded() {
        // a table from an older version with fewer columns
        LitePal.getDatabase().execSQL("CREATE TABLE LocalFileInfo (id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT)");
        // The table exists but holds no rows, so findLast yields null.
        assertNull(DataSupport.findLast(LocalFileInfo.class));

        label("first", 5).save();
        label("second", 3).save();
        // findLast picks the newest row, not the highest sort: second has sort 3, below first's 5.
        // Its sort reads back as 3, which shows the sort column was added to the older two-column
        // table.
        LocalFileInfo last = DataSupport.findLast(LocalFileInfo.class);
        assertEquals("second", last.filename);
        assertEquals(3, last.sort);
    }
}
