/*
 * Turns the schedule JSON into a ScheduleDto: parseJson walks the top-level array and hands each
 * object to parseEvent, which reads the known names in whatever order they come and builds an
 * EventLine. The collected lines go to ScheduleDto's constructor. The reader must sit at the
 * array's start, and each method consumes exactly its own array or object.
 */
package org.belnofen.schedule.data.json;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.belnofen.schedule.data.ScheduleDto;
import org.joda.time.LocalDateTime;

/**
 * Reads a JSON array of events, each {"id": 12, "title": "…", "description": "…",
 * "start": "2027-01-14T19:30"}, into a ScheduleDto. Names it doesn't know are skipped.
 */
public class ScheduleParser extends JsonParser<ScheduleDto> {

    @Override
    public ScheduleDto parseJson(JsonReader reader) throws IOException {
        List<ScheduleDto.EventLine> events = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            events.add(parseEvent(reader));
        }
        reader.endArray();
        return new ScheduleDto(events);
    }

    private ScheduleDto.EventLine parseEvent(JsonReader reader) throws IOException {
        // These are the values kept for names that never appear: id -1 and null text; a repeated
        // name overwrites the earlier value.
        int id = -1;
        String title = null;
        String description = null;
        LocalDateTime start = null;

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "id":
                    id = reader.nextInt();
                    break;
                case "title":
                    title = reader.nextString();
                    break;
                case "description":
                    description = reader.nextString();
                    break;
                case "start":
                    start = LocalDateTime.parse(reader.nextString());
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // Only year through minute are passed on, so any seconds in start are dropped; an object
        // without a start leaves it null, and this call then throws NullPointerException.
        return new ScheduleDto.EventLine(id, title, description, start.getYear(), start.getMonthOfYear(),
                start.getDayOfMonth(), start.getHourOfDay(), start.getMinuteOfHour());
    }
}
