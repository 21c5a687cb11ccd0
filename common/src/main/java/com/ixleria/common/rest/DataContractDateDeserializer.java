package com.ixleria.common.rest;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the dates the services send in the WCF data contract form "/Date(ms)/" or
 * "/Date(ms+hhmm)/": ms are milliseconds since 1970 UTC, the zone is only informative.
 */
public class DataContractDateDeserializer extends JsonDeserializer<Date> {

    /**
     * Group 1 is the signed millisecond count. The optional offset is matched but not used, so
     * "/Date(1000+0100)/" gives 1000 ms after the epoch.
     */
    private static final Pattern DATE_PATTERN = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

    @Override
    public Date deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        // A bare JSON number is also read as milliseconds.
        if (parser.currentToken() == JsonToken.VALUE_NUMBER_INT) {
            return new Date(parser.getLongValue());
        }
        String text = parser.getText().trim();
        // Blank text reads as null rather than as an error.
        if (text.isEmpty()) {
            return null;
        }
        Matcher matcher = DATE_PATTERN.matcher(text);
        if (!matcher.matches()) {
            // Jackson's problem handlers may supply a value here; with none, this throws.
            return (Date) context.handleWeirdStringValue(Date.class, text, "not a /Date(ms)/ value");
        }
        return new Date(Long.parseLong(matcher.group(1)));
    }
}
