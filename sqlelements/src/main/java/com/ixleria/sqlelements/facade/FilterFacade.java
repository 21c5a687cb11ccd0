/*
 * Converts filter lists to JSON text and back through one shared mapper, so deserializeFilterList
 * undoes serializeFilterList.
 */
package com.ixleria.sqlelements.facade;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

/**
 * Turns the instance filters into text (JSON) to keep them in the session, and back.
 */
public class FilterFacade {

    /**
     * Turns off getter and setter detection and reads and writes fields directly, so all four
     * Filter fields make the round trip even though only selected has a setter.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, Visibility.ANY);

    public static String serializeFilterList(List<Filter> filters) throws IOException {
        return MAPPER.writeValueAsString(filters);
    }

    public static List<Filter> deserializeFilterList(String serializedFilters) throws IOException {
        // The anonymous TypeReference keeps the element type at runtime, so elements come back as
        // Filter objects rather than maps.
        return MAPPER.readValue(serializedFilters, new TypeReference<List<Filter>>() {
        });
    }
}
