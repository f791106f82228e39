/*
 * Holds one calculator history entry, a formula, its result, a creation time and optional spans,
 * and converts it between three forms: ContentValues for insertion, a Cursor row for reading, and
 * a Parcel for passing between components. Dates are stored as text in DATE_FORMAT and spans as
 * the JSON that Span produces, so the write and read paths must stay in step. Entries sort by
 * createdAt and are equal when rowId, formula, result and createdAt all match.
 */
package com.syteza.calculator.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class History implements Parcelable, Comparable<History> {
    public static final Creator<History> CREATOR = new Creator<History>() {
        @Override
        public History createFromParcel(Parcel source) {
            return new History(source);
        }

        @Override
        public History[] newArray(int size) {
            return new History[size];
        }
    };
    /**
     * The pattern keeps milliseconds and the zone offset, so text written by format parses back to
     * the same instant.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS Z");
    public String formula;
    public String result;
    public Date createdAt;
    /**
     * -1 marks an entry not read from a row; the Cursor constructor fills it from column 0.
     */
    public long rowId = -1;
    /**
     * Kept only in memory: no conversion here stores or restores it.
     */
    public boolean marked;
    /**
     * Null when there are no spans, matching what Span.parseSpans returns and what Span.toJson
     * accepts for that case.
     */
    public LinkedList<Span> spans = null;

    public History() {
    }

    /**
     * rowId is left out so the database assigns the key; createdAt must be non-null for format.
     */
    public static ContentValues toContentValues(History entry) {
        ContentValues values = new ContentValues();
        values.put("formula", entry.formula);
        values.put("result", entry.result);
        values.put("created_at", DATE_FORMAT.format(entry.createdAt));
        values.put("spans", Span.toJson(entry.spans));
        return values;
    }

    /**
     * Treats a null list and an empty list alike.
     */
    public boolean hasSpans() {
        return spans != null && !spans.isEmpty();
    }

    /**
     * Both text fields must be non-null and non-empty.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(formula) && !TextUtils.isEmpty(result);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            History history = (History) o;
            if (this.rowId != history.rowId) {
                return false;
            } else if (!this.formula.equals(history.formula)) {
                return false;
            } else if (!this.result.equals(history.result)) {
                return false;
            } else {
                return this.createdAt.equals(history.createdAt);
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit rowId into 32 bits as Long.hashCode does, then mixes in the other
        // fields equals compares, so equal entries hash alike.
        int hash = (int) (this.rowId ^ this.rowId >>> 32);
        hash = 31 * hash + this.formula.hashCode();
        hash = 31 * hash + this.result.hashCode();
        hash = 31 * hash + this.createdAt.hashCode();
        return hash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here must match the Parcel constructor, which reads rowId, formula, result,
        // createdAt and spans in this sequence.
        out.writeLong(this.rowId);
        out.writeString(this.formula);
        out.writeString(this.result);
        out.writeSerializable(this.createdAt);
        out.writeSerializable(this.spans);
    }

    /**
     * Expects the columns row id, formula, result, created_at text and spans JSON in that order;
     * if the date text fails to parse, the stack trace is printed and createdAt stays null.
     */
    public History(Cursor cursor) {
        this.rowId = cursor.getLong(0);
        this.formula = cursor.getString(1);
        this.result = cursor.getString(2);

        try {
            this.createdAt = DATE_FORMAT.parse(cursor.getString(3));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        this.spans = Span.parseSpans(cursor.getString(4));
    }

    public History(Parcel in) {
        this.rowId = in.readLong();
        this.formula = in.readString();
        this.result = in.readString();
        this.createdAt = (Date) in.readSerializable();
        // Unchecked cast of what writeToParcel wrote with writeSerializable, which may be null.
        this.spans = (LinkedList<Span>) in.readSerializable();
    }

    @Override
    public int compareTo(History another) {
        // Orders by creation time, oldest first; createdAt must be non-null on both sides.
        return this.createdAt.compareTo(another.createdAt);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("History{");
        sb.append("id=").append(this.rowId);
        sb.append(", formula='").append(this.formula).append('\'');
        sb.append(", result='").append(this.result).append('\'');
        sb.append(", createdAt=").append(this.createdAt);
        sb.append(", spans=").append(this.spans);
        sb.append('}');
        return sb.toString();
    }
}
