/*
 * Turns a collection of events into one sorted list of rows for a schedule, with a month row and a
 * day row ahead of the events they head. The events constructor copies the collection and builds
 * the rows at once, dropping events that started before the current minute. The no-argument
 * constructor builds no rows, so size() is zero. Rows sort by date and time, and a header's unused
 * fields are -1, so a month row comes before its days and a day row before its events.
 */
package org.belnofen.schedule.data;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

import org.joda.time.DateTime;

@SuppressWarnings("unused")
public class ScheduleDto {

    /**
     * Ordered by compareTo, which ignores line type. Headers with equal year, month, day, hour and
     * minute count as one, so the set keeps only the first of them; events are also ordered by id.
     */
    private final SortedSet<ScheduleLine> scheduleItems = new TreeSet<>();
    private final Collection<EventLine> events;
    /**
     * Checked on each build; while it is true, events before the current minute are left out.
     */
    private boolean hidePastEvents = true;

    public ScheduleDto(){
        events = new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    public ScheduleDto(Collection<EventLine> events){
        this.events = new ArrayList<>(events);

        generateSchedule();
    }

    private void generateSchedule() {
        DateTime current = DateTime.now();

        List<MonthLine> months = new ArrayList<>();
        List<DayLine> days = new ArrayList<>();
        List<EventLine> visibleEvents = new ArrayList<>();
        // A probe event at the current minute with id -1: an event compares below it when it
        // starts earlier, and an event in the same minute is kept when its id is -1 or above.
        EventLine pastEvent = new EventLine(-1, "", "", current.getYear(), current.getMonthOfYear(), current.getDayOfMonth(), current.getHourOfDay(), current.getMinuteOfHour());

        // Starting at zero makes the first visible event open both a month and a day header
        // whenever its month is not zero.
        int lastYear = 0;
        int lastMonth  = 0;
        int lastDay = 0;

        for(EventLine event : this.events){
            if(hidePastEvents && pastEvent.compareTo(event) > 0){
                continue;
            }
            visibleEvents.add(event);

            // A month change adds both headers and records the day, so a later event on the same
            // date adds no second day row. If events come out of date order, a header can be made
            // twice, and the set keeps it once.
            if(event.year != lastYear || event.month != lastMonth){
                lastYear = event.year;
                lastMonth = event.month;
                lastDay = event.day;
                months.add(new MonthLine(event.year, event.month));
                days.add(new DayLine(event.year, event.month, event.day));
            }
            else if(event.day != lastDay){
                lastDay = event.day;
                days.add(new DayLine(event.year, event.month, event.day));
            }
        }

        // Clearing makes each build start from an empty set.
        scheduleItems.clear();
        scheduleItems.addAll(visibleEvents);
        scheduleItems.addAll(days);
        scheduleItems.addAll(months);
    }

    /**
     * Copies the whole set into an array on each call, so a lookup costs time in proportion to
     * size(). Position must be from 0 to size() - 1, or the array access throws.
     */
    public ScheduleLine get(int position) {
        ScheduleLine[] lines = new ScheduleLine[scheduleItems.size()];
        lines = scheduleItems.toArray(lines);
        return lines[position];
    }

    public int size() {
        return scheduleItems.size();
    }

    public enum ScheduleLineType {Month, Day, Event}

    /**
     * The constructor used fixes the row type: two, three or five numbers give a month, day or
     * event row, and the fields left out are set to -1.
     */
    public static abstract class ScheduleLine implements Comparable<ScheduleLine> {
        public final ScheduleLineType scheduleLineType;

        public final int year;
        public final int month;
        public final int day;
        public final int hour;
        public final int minute;

        public ScheduleLine(int year, int month){
            scheduleLineType = ScheduleLineType.Month;
            this.year = year;
            this.month = month;
            day = -1;
            hour = -1;
            minute = -1;
        }

        public ScheduleLine(int year, int month, int day){
            scheduleLineType = ScheduleLineType.Day;
            this.year = year;
            this.month = month;
            this.day = day;
            hour = -1;
            minute = -1;
        }

        public ScheduleLine(int year, int month, int day, int hour, int minute){
            scheduleLineType = ScheduleLineType.Event;
            this.year = year;
            this.month = month;
            this.day = day;
            this.hour = hour;
            this.minute = minute;
        }

        /**
         * Compares year, month, day, hour and minute in turn. For example, within one month a
         * month row has day -1 against a day row's 5, and that day row has hour -1 against an
         * event's 9. So the month row sorts first, then the day row, then the event.
         */
        @Override
        public int compareTo(@NonNull ScheduleLine o) {
            if (year < o.year){
                return -1;
            }
            else if(year > o.year){
                return 1;
            }
            if (month < o.month){
                return -1;
            }
            else if(month > o.month){
                return 1;
            }
            if (day < o.day){
                return -1;
            }
            else if(day > o.day){
                return 1;
            }
            if (hour < o.hour){
                return -1;
            }
            else if(hour > o.hour){
                return 1;
            }
            if (minute < o.minute){
                return -1;
            }
            else if(minute > o.minute){
                return 1;
            }
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if(o instanceof ScheduleLine){
                ScheduleLine line = (ScheduleLine)o;
                if(this.scheduleLineType == line.scheduleLineType){
                    return (this.year == line.year) && (this.month == line.month) && (this.day == line.day) && (this.hour == line.hour) && (this.minute == line.minute);
                }
            }
            return false;
        }
    }

    public static class MonthLine extends ScheduleLine {
        public MonthLine(int year, int month) {
            super(year, month);
        }

        @Override
        public String toString() {
            return monthText() + " " + year;
        }

        /**
         * Maps 1 to 12 onto English month names; any other month gives null, which toString shows
         * as the text null.
         */
        private String monthText(){
            switch(month){

                case 1:
                    return "January";

                case 2:
                    return "February";

                case 3:
                    return "March";

                case 4:
                    return "April";

                case 5:
                    return "May";

                case 6:
                    return "June";

                case 7:
                    return "July";

                case 8:
                    return "August";

                case 9:
                    return "September";

                case 10:
                    return "October";

                case 11:
                    return "November";

                case 12:
                    return "December";
            }
            return null;
        }
    }

    public static class DayLine extends ScheduleLine {
        public DayLine(int year, int month, int day) {
            super(year, month, day);
        }

        @Override
        public String toString() {
            // Shows just the day of the month, such as 5.
            return Integer.toString(day);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static class EventLine extends ScheduleLine {
        public final int eventId;
        public final String title;
        public final String description;

        public EventLine(int eventId, String title, String description, int year, int month, int day, int hour, int minute) {
            super(year, month, day, hour, minute);

            this.eventId = eventId;
            this.title = title;
            this.description = description;
        }

        @Override
        public int compareTo(@NonNull ScheduleLine o) {
            int order = super.compareTo(o);
            // Events in the same minute are told apart by id, so the set keeps each of them.
            if(order == 0 && o instanceof EventLine){
                return Integer.compare(eventId, ((EventLine) o).eventId);
            }
            return order;
        }

        /**
         * Formats the 24-hour time as a 12-hour clock with two-digit minutes: hour 0 minute 5
         * gives 12:05 AM, hour 12 gives 12:xx PM, and hour 13 minute 5 gives 1:05 PM.
         */
        public String getTimeText(){
            if(hour == 0){
                return "12:" + String.format(Locale.US, "%02d", minute) + " AM";
            }
            else if(hour == 12){
                return "12:" + String.format(Locale.US, "%02d", minute) + " PM";
            }
            else if(hour < 12){
                return hour + ":" + String.format(Locale.US, "%02d", minute) + " AM";
            }
            else{

                return (hour - 12) + ":" + String.format(Locale.US, "%02d", minute) + " PM";
            }
        }
    }
}
