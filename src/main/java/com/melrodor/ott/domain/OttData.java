package com.melrodor.ott.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class OttData implements Parcelable {

    private String title;
    private String summary;

    public OttData() {
        // A fresh instance starts with empty strings rather than null fields.
        this.title = "";
        this.summary = "";
    }

    /**
     * Fields are read in the order writeToParcel writes them, title then summary; changing one
     * order without the other swaps the fields.
     */
    public OttData(Parcel in) {
        this.title = in.readString();
        this.summary = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(summary);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return parse(source);
        }

        @Override
        public Object[] newArray(int size) {
            return create(size);
        }

        public OttData parse(Parcel in) {
            return new OttData(in);
        }

        public OttData[] create(int size) {
            return new OttData[size];
        }
    };
}
