/*
 * Parses one event surrounded by unknown names, one holding an object with a nested array and one
 * an empty array, and checks that the known fields survive intact.
 */
package org.belnofen.schedule.data.json;

import static org.junit.Assert.assertEquals;

import android.util.JsonReader;

import java.io.StringReader;

import org.belnofen.schedule.data.ScheduleDto;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScheduleParserTest {

    @Test
    public void readsEachEventAndSkipsNamesItDoesNotKnow() throws Exception {
        ScheduleDto schedule = new ScheduleParser().parseJson(new JsonReader(new StringReader(
                "[{\"room\": {\"name\": \"A\", \"seats\": [1, 2]}, \"id\": 12, \"title\": \"Karaoke\","
                        + " \"description\": \"Sing\", \"start\": \"2099-01-14T19:30\", \"tags\": []}]")));

        // Index 2 skips the month and day headings that ScheduleDto puts before the event. The
        // far-future start keeps the event from being hidden as past.
        ScheduleDto.EventLine event = (ScheduleDto.EventLine) schedule.get(2);
        assertEquals(3, schedule.size());
        assertEquals(12, event.eventId);
        assertEquals("Karaoke", event.title);
        assertEquals("Sing", event.description);
        // This passes only if EventLine equality ignores id, title and description, so it compares
        // the start fields alone.
        assertEquals(new ScheduleDto.EventLine(0, "", "", 2099, 1, 14, 19, 30), event);
    }
}
