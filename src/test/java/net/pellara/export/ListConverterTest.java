package net.pellara.export;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ListConverterTest {

    @Test
    public void listsSurviveTheStoredText() {
        String text = ListConverter.joinToString(Arrays.asList(812, 790, 1005));
        assertEquals(Arrays.asList(812, 790, 1005), ListConverter.parseIntegerList(text));
        String times = ListConverter.joinToString(Arrays.asList(812L, 1602L, 2607L));
        assertEquals(Arrays.asList(812L, 1602L, 2607L), ListConverter.parseLongList(times));
        // A session stored without a list reads back none.
        assertNull(ListConverter.joinToString(null));
        assertNull(ListConverter.parseIntegerList(null));
        assertNull(ListConverter.parseLongList(null));
    }
}
