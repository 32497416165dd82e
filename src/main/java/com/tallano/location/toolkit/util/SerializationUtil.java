/*
 * Turns an object into Java-serialized bytes and back again. The reader casts the result to the
 * caller's class, so a wrong class comes back as null like any other failure, and the caller never
 * sees an exception.
 */
package com.tallano.location.toolkit.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization to and from byte arrays; any failure, null input included, gives null.
 */
public class SerializationUtil {

    public static byte[] toSerializable(Object object) {
        if (object == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the object stream's buffered bytes into the array; reading
            // toByteArray before this could return an incomplete stream.
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T getFromSerializableBytes(byte[] data, Class<T> clazz) {
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                // On a type mismatch, clazz.cast throws ClassCastException, which the outer catch
                // turns into null.
                return clazz.cast(in.readObject());
            } finally {
                // The stream is closed whether the read or the cast succeeds or fails.
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
