/*
 * Describes a styled range of a formula: a script type, start and end offsets, and a text size.
 * Span lists are persisted as a JSON array of objects keyed by the TYPE, START, END and TEXT_SIZE
 * constants, with type stored as its enum ordinal. toJson writes that form and parseSpans reads it
 * back. Serializable lets a whole list travel through History's Parcel as one value.
 */
package com.syteza.calculator.db;

import android.os.Parcel;
import android.text.TextUtils;

import com.syteza.calculator.lexer.ScriptNode;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Span implements Serializable {

    public static final String TYPE = "type";
    public static final String START = "start";
    public static final String END = "end";
    public static final String TEXT_SIZE = "textSize";

    /**
     * Stored in JSON by ordinal, so reordering ScriptNode.Type changes what existing rows decode
     * to.
     */
    public ScriptNode.Type type;
    public int start;
    public int end;
    public int textSize;

    public Span(ScriptNode.Type type, int start, int end, int textSize) {
        this.type = type;
        this.start = start;
        this.end = end;
        this.textSize = textSize;
    }

    /**
     * Reads three ints in this order; type is left null.
     */
    public Span(Parcel in) {
        this.start = in.readInt();
        this.end = in.readInt();
        this.textSize = in.readInt();
    }

    public Span(JSONObject object) {
        try {
            // A missing key raises JSONException, which leaves that field and later ones at their
            // defaults; an ordinal outside the enum throws an uncaught
            // ArrayIndexOutOfBoundsException.
            this.type = ScriptNode.Type.values()[object.getInt(TYPE)];
            this.start = object.getInt(START);
            this.end = object.getInt(END);
            this.textSize = object.getInt(TEXT_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Span{");
        sb.append("type=").append(type);
        sb.append(", start=").append(start);
        sb.append(", end=").append(end);
        sb.append(", textSize=").append(textSize);
        sb.append('}');
        return sb.toString();
    }

    public static LinkedList<Span> parseSpans(String spans) {
        LinkedList<Span> spanList = null;
        // Empty text and the literal "null" both mean no spans and give null rather than an empty
        // list.
        if (!TextUtils.isEmpty(spans) && !"null".equals(spans)) {
            spanList = new LinkedList<Span>();
            // On malformed JSON the spans parsed before the failure are kept and returned.
            try {
                JSONArray array = new JSONArray(spans);
                JSONObject object = null;
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    object = array.getJSONObject(i);
                    spanList.add(new Span(object));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return spanList;
    }

    public static String toJson(final LinkedList<Span> spans) {
        // Null keeps the column empty, and parseSpans maps that back to null.
        if (spans == null || spans.isEmpty()) {
            return null;
        }
        JSONArray array = new JSONArray();
        JSONObject object = null;
        try {
            for (Span span : spans) {
                object = new JSONObject();
                // Example: a SUB span from 3 to 5 at size 12 becomes
                // {"type":1,"start":3,"end":5,"textSize":12}.
                object.put(TYPE, span.type.ordinal());
                object.put(START, span.start);
                object.put(END, span.end);
                object.put(TEXT_SIZE, span.textSize);
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }
}
