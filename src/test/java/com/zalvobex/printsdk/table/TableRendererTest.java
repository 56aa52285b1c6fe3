/*
 * Runs TableRenderer.tableToEsc under Robolectric on a two-row table whose second row has a
 * 3000-character cell, with a one-item footer, and expects it to finish and return at least two
 * items.
 */
package com.zalvobex.printsdk.table;

import static org.junit.Assert.assertTrue;

import com.zalvobex.printsdk.bean.table.TableManage;
import com.zalvobex.printsdk.bean.table.TextStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TableRendererTest {

    @Test
    public void aRowTallerThanAPageAndAFooterWithoutLineEndStillPrint() {
        TableManage table = new TableManage();
        // A footer whose items have no line-end flag.
        table.addTableFoot(new TextStyle("signed", 24));
        table.addTableRow(Arrays.asList(new TextStyle("Item"), new TextStyle("Qty")));
        table.addTableRow(Arrays.asList(new TextStyle(String.join("", Collections.nCopies(3000, "x"))), new TextStyle("1")));
        // Only the count is checked; any exception thrown while rendering fails the test.
        assertTrue(TableRenderer.tableToEsc(table, 80, 40).size() >= 2);
    }
}
