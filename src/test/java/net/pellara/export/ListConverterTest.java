/*
 * Round-trips integer and long lists through ListConverter's text form and pins the null and empty
 * cases: null stays null both ways, and an empty list or an empty string reads back as an empty
 * list rather than null.
 */
package net.pellara.export;

import net.pellara.models.db.UtilListSerializer;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ListConverterTest {

    @Test
    public void listsSurviveTheStoredText() {
        // Values are compared in order, so the text form must keep the list's order.
        String text = ListConverter.joinToString(Arrays.asList(812, 790, 1005));
        assertEquals(Arrays.asList(812, 790, 1005), ListConverter.parseIntegerList(text));
        String times = ListConverter.joinToString(Arrays.asList(812L, 1602L, 2607L));
        assertEquals(Arrays.asList(812L, 1602L, 2607L), ListConverter.parseLongList(times));
        // A session stored without a list reads back none.
        assertNull(ListConverter.joinToString(null));
        assertNull(ListConverter.parseIntegerList(null));
        assertNull(ListConverter.parseLongList(null));
        // A session stored with an empty list reads back an empty one.
        assertEquals(Collections.emptyList(), ListConverter.parseIntegerList(ListConverter.joinToString(Collections.emptyList())));
        assertEquals(Collections.emptyList(), ListConverter.parseLongList(""));
        UtilListSerializer serializer = new UtilListSerializer();
        // UtilListSerializer must give back an empty list for an empty list as well.
        assertEquals(Collections.emptyList(), serializer.deserialize(serializer.serialize(Collections.emptyList())));
    }
}
