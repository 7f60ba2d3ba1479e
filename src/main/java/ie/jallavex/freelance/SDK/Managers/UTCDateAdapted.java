/*
 * A Gson adapter that turns Date values into strings and back. Each of its two methods builds its
 * own formatter through formatter().
 */
package ie.jallavex.freelance.SDK.Managers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads and writes every Date as ISO-8601 in UTC, e.g. "2016-03-05T09:30:00.000Z". Formatters are
 * made per call because SimpleDateFormat is not thread-safe and OkHttp converts bodies on several
 * threads.
 */
public class UTCDateAdapted implements JsonSerializer<Date>, JsonDeserializer<Date> {

    /**
     * The Z is a quoted literal, not a zone pattern. The UTC zone set in formatter() is what makes
     * the text true.
     */
    private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(formatter().format(date));
    }

    @Override
    public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        // A date without milliseconds, such as "2016-03-05T09:30:00Z", fails to parse and surfaces
        // as a JsonParseException.
        String text = json.getAsString();
        try {
            return formatter().parse(text);
        } catch (ParseException e) {
            throw new JsonParseException("Not an ISO-8601 UTC date: " + text, e);
        }
    }

    private static SimpleDateFormat formatter() {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
