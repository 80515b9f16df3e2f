/*
 * Checks how ScheduleDto turns unordered events into display lines, and how an EventLine formats
 * its time. The first test flattens the lines to text, using the title for an event and toString
 * for a heading, so that the whole order is compared as one list.
 */
package org.belnofen.schedule.data;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.junit.Test;

public class ScheduleDtoTest {

    private static ScheduleDto.EventLine event(int id, String title, LocalDateTime start) {
        return new ScheduleDto.EventLine(id, title, "", start.getYear(), start.getMonthOfYear(),
                start.getDayOfMonth(), start.getHourOfDay(), start.getMinuteOfHour());
    }

    @Test
    public void hidesPastEventsAndHeadsEachMonthAndDayOnceInDateOrder() {
        // Next year's 30 March is always ahead of now, and three days later is 2 April, so two
        // month headings appear, each with its own day heading.
        LocalDateTime next = LocalDateTime.now().plusYears(1).withMonthOfYear(3).withDayOfMonth(30);
        // The events are given out of order. The two at noon must keep their input order, and the
        // one from two minutes ago must be hidden.
        ScheduleDto schedule = new ScheduleDto(Arrays.asList(
                event(1, "past", LocalDateTime.now().minusMinutes(2)),
                event(2, "b", next.withTime(12, 0, 0, 0)),
                event(3, "b at the same time", next.withTime(12, 0, 0, 0)),
                event(4, "c", next.plusDays(3).withTime(9, 0, 0, 0)),
                event(5, "a", next.withTime(8, 0, 0, 0)),
                event(6, "d", next.plusDays(3).withTime(10, 0, 0, 0))));

        List<String> lines = new ArrayList<>();
        for (int i = 0; i < schedule.size(); i++) {
            ScheduleDto.ScheduleLine line = schedule.get(i);
            lines.add(line instanceof ScheduleDto.EventLine ? ((ScheduleDto.EventLine) line).title : line.toString());
        }
        int year = next.getYear();
        assertEquals(Arrays.asList("March " + year, "30", "a", "b", "b at the same time", "April " + year, "2", "c", "d"), lines);
    }

    @Test
    public void timeTextUsesATwelveHourClock() {
        // Hour 0 shows as 12 AM and hour 12 as 12 PM; minutes are padded to two digits, but hours
        // are not.
        assertEquals("12:05 AM", new ScheduleDto.EventLine(1, "", "", 2099, 1, 1, 0, 5).getTimeText());
        assertEquals("9:30 AM", new ScheduleDto.EventLine(1, "", "", 2099, 1, 1, 9, 30).getTimeText());
        assertEquals("12:05 PM", new ScheduleDto.EventLine(1, "", "", 2099, 1, 1, 12, 5).getTimeText());
        assertEquals("1:05 PM", new ScheduleDto.EventLine(1, "", "", 2099, 1, 1, 13, 5).getTimeText());
    }
}
