/*
 * ActiveAndroid type serializer that stores a List of strings in a String column as comma-joined
 * text and splits it back on load; null stays null in both directions.
 */
package net.pellara.models.db;

import com.activeandroid.serializer.TypeSerializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UtilListSerializer extends TypeSerializer {
    @Override
    public Class<?> getDeserializedType() {
        return List.class;
    }

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    @Override
    public List<String> deserialize(Object data) {
        List<String> list = null;

        if (data == null) {
            list = null;
        } else {
            list = new ArrayList<>();
            // An empty string is an empty list, not one empty element.
            if (((String) data).isEmpty()) return list;

            // split drops trailing empty strings, so the comma that serialize writes after the
            // last element vanishes: "a,b," gives [a, b]. An element that itself contains a comma
            // comes back as two elements.
            String[] elements = ((String) data).split(",");
            Collections.addAll(list, elements);
        }

        return list;
    }

    @Override
    public String serialize(Object data) {
        String serialized = null;

        if (data == null) {
            serialized = null;
        } else {
            // Every element is followed by a comma, so [a, b] becomes "a,b," and an empty list
            // becomes "", which deserialize turns back into an empty list.
            serialized = "";
            final List<String> list = (List<String>) data;
            for (String element : list) {
                serialized += element + ",";
            }
        }

        return serialized;
    }
}
