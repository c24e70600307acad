/*
 * Checks ControlManagerItem's detail list, with its index from column name to position, and how
 * setNew writes a new name into the item's text, its content and its master values.
 */
package com.zalvodex.app.info.Manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** The detail index of a manager item, which the info form reads to fill its related controls. */
public class ControlManagerItemTest {

    static ControlManagerItem detail(String column, Object value) {
        ControlManagerItem d = new ControlManagerItem();
        d.setColumnName(column);
        d.setValue(value);
        return d;
    }

    @Test
    public void addingADetailReplacesTheOneOfItsColumnAndAppendsOthers() {
        ControlManagerItem unit = new ControlManagerItem();
        unit.addDetailed(detail("unit_rate", "24"));
        ControlManagerItem barcode = detail("barcode", "690");
        unit.addDetailed(barcode);
        ControlManagerItem rate = detail("unit_rate", "12");
        // A second unit_rate replaces the first in place, so the list stays at two entries and
        // barcode stays at index 1.
        unit.addDetailed(rate);

        assertEquals(2, unit.getDetaileds().size());
        assertSame(rate, unit.getDetaileds().get(unit.getDetailedIndex().get("unit_rate")));
        assertEquals(Integer.valueOf(1), unit.getDetailedIndex().get("barcode"));
        // Column names become camel-case keys here: unit_rate turns into unitRate.
        assertEquals(Map.of("unitRate", "12", "barcode", "690"), unit.getDetailedsValue());

        // Removing the first entry moves barcode down to index 0 and drops unit_rate from the
        // index.
        unit.removeDetailed(unit.getDetaileds().get(0));
        assertEquals(Map.of("barcode", 0), unit.getDetailedIndex());
    }

    @Test
    public void aNewNameIsWrittenToTheContentAndTheMasterValues() {
        ControlManagerItem unit = new ControlManagerItem();
        unit.setTextColumn("name");
        unit.setValueColumn("name");
        unit.setColumnName("unit_id");
        unit.setColumnText("unit_name");
        // A mutable copy, because setNew must change this very map.
        Map content = new HashMap<>(Map.of("name", "箱"));
        unit.setContent(content);

        // The new name goes into content under the text column, and into the master values under
        // both column names in camel case: unit_id becomes unitId and unit_name becomes unitName.
        unit.setNew("件");

        assertEquals("件", unit.getText());
        assertEquals(Map.of("name", "件"), content);
        assertEquals(Map.of("unitId", "件", "unitName", "件"), unit.getMasterValue());
    }
}
