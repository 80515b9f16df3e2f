/*
 * Holds news items in the order they are added; get takes a zero-based index and throws for one
 * outside 0 to size() - 1.
 */
package org.belnofen.schedule.data;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;

public class NewsDto {

    /**
     * Duplicates and null items are accepted, since ArrayList takes them.
     */
    List<NewsItemDto> items;

    public NewsDto(){
        items = new ArrayList<>();
    }

    public int size() {
        return items.size();
    }

    public boolean addItem(NewsItemDto item){
        return items.add(item);
    }

    public NewsItemDto get(int index) {
        return items.get(index);
    }

    /**
     * An immutable news entry: each field is set once, and the publication time is a Joda local
     * date-time with no zone.
     */
    public static class NewsItemDto {
        public final String id;
        public final String title;
        public final String link;
        public final String creator;
        public final LocalDateTime pubDate;
        public final String desc;
        public final String content;

        public NewsItemDto(String id, String title, String link, String creator, LocalDateTime pubDate, String desc, String content) {
            this.id = id;
            this.title = title;
            this.link = link;
            this.creator = creator;
            this.pubDate = pubDate;
            this.desc = desc;
            this.content = content;
        }
    }
}
