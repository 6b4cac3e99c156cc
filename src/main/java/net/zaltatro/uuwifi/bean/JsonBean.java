/*
 * Makes server entities Parcelable by writing their whole JSON form as a single string, then
 * parsing that string back into the given class. Fields go through fastjson in both directions, so
 * only what fastjson serializes survives the trip. Android looks up a static field named CREATOR
 * on each Parcelable class, so each subclass declares one built with creator(its own class).
 */
package net.zaltatro.uuwifi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.lang.reflect.Array;

/**
 * 服务器 JSON 对应的实体：放入 Intent 时以其 JSON 打包
 */
public abstract class JsonBean implements Parcelable, Serializable {

    @Override
    public int describeContents() {
        // No file descriptors are written, only one string.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The object becomes a single string in the Parcel, so createFromParcel has to read
        // exactly one string back.
        dest.writeString(JSON.toJSONString(this));
    }

    protected static <T> Creator<T> creator(final Class<T> type) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                // Builds a new instance of type from the JSON. It is a copy, not the object that
                // was written.
                return JSON.parseObject(source.readString(), type);
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                // Uses reflection so the array has the real element type rather than Object[],
                // which makes the unchecked cast hold.
                return (T[]) Array.newInstance(type, size);
            }
        };
    }
}
