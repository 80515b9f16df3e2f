/*
 * Turns whatever a JsonReader reads into one value of type T.
 */
package org.belnofen.schedule.data.json;

import android.util.JsonReader;

import java.io.IOException;

public abstract class JsonParser<T> {
    public abstract T parseJson(JsonReader reader) throws IOException;
}
