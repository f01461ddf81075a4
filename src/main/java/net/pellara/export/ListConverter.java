/*
 * Converts between lists and comma-separated text: joining writes a comma after every element, and
 * the parsers split on commas and parse each piece as an Integer or a Long.
 */
package net.pellara.export;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListConverter {

    /**
     * Each element is written with its toString and then a comma, so [1, 2] becomes "1,2," and an
     * empty list becomes "".
     */
    public static String joinToString(List<?> list) {
        if (list == null) return null;
        String string = "";
        for (Object o : list) {
            string += o + ",";
        }
        return string;
    }

    /**
     * Null input returns null, and an empty string, the text of an empty list, an empty list.
     * Spaces are not trimmed.
     */
    public static List<Integer> parseIntegerList(String str) {
        if (str == null) return null;
        List<Integer> list = new ArrayList<>();
        if (str.isEmpty()) return list;
        List<String> strings = new ArrayList<>();
        // String.split drops trailing empty pieces, so the trailing comma from joinToString is
        // harmless: "1,2," gives [1, 2]. An inner empty piece, as in "1,,2", reaches
        // Integer.valueOf and throws NumberFormatException.
        Collections.addAll(strings, str.split(","));
        for (String aString : strings) {
            list.add(Integer.valueOf(aString));
        }
        return list;
    }

    public static List<Long> parseLongList(String str) {
        if (str == null) return null;
        List<Long> list = new ArrayList<>();
        // Same handling as parseIntegerList, but each piece is parsed with Long.valueOf.
        if (str.isEmpty()) return list;
        List<String> strings = new ArrayList<>();
        Collections.addAll(strings, str.split(","));
        for (String aString : strings) {
            list.add(Long.valueOf(aString));
        }
        return list;
    }
}
