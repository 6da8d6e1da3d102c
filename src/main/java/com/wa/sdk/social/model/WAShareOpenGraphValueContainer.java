/*
 * A typed key-value store for Open Graph values. The Builder's put methods write into a HashMap,
 * and the protected constructor keeps that same map object, which the typed getters then read. The
 * scalar getters return the supplied default when a key is missing or holds the wrong type. The
 * array and list getters cast directly, and getObject and getMap return copies.
 */
package com.wa.sdk.social.model;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class WAShareOpenGraphValueContainer<P extends WAShareOpenGraphValueContainer, B extends WAShareOpenGraphValueContainer.Builder> {
    /**
     * The same map instance the builder wrote into, so puts made on that builder after build()
     * also appear in containers it has already built.
     */
    private final Map<String, Object> map;

    protected WAShareOpenGraphValueContainer(WAShareOpenGraphValueContainer.Builder<P, B> builder) {
        map = builder.map;
    }

    @Nullable
    public Object get(String key) {
        // Null both when the key is absent and when a null was stored under it.
        return map.get(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // A value of the wrong type throws ClassCastException, and a stored null throws
        // NullPointerException on unboxing. Either one is caught, its stack trace is printed and
        // defaultValue is returned; for example, a key holding Integer 1 makes getBoolean return
        // defaultValue.
        if (map.containsKey(key)) {
            try {
                return (Boolean) map.get(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return defaultValue;
    }

    @Nullable
    public boolean[] getBooleanArray(String key) {
        // A missing key gives null, but a value of another type throws ClassCastException to the
        // caller.
        return (boolean[]) map.get(key);
    }

    public double getDouble(String key, double defaultValue) {
        if (map.containsKey(key)) {
            try {
                // No numeric widening happens: a value stored with putInt is an Integer, so
                // getDouble(key, 0.0) returns 0.0 instead of the number.
                return (Double) map.get(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return defaultValue;
    }

    @Nullable
    public double[] getDoubleArray(String key) {
        return (double[]) map.get(key);
    }

    public int getInt(String key, int defaultValue) {
        if (map.containsKey(key)) {
            try {
                return (Integer) map.get(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return defaultValue;
    }

    @Nullable
    public int[] getIntArray(String key) {
        return (int[]) map.get(key);
    }

    public long getLong(String key, long defaultValue) {
        if (map.containsKey(key)) {
            try {
                return (Long) map.get(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return defaultValue;
    }

    @Nullable
    public long[] getLongArray(String key) {
        return (long[]) map.get(key);
    }

    public WAShareOpenGraphObject getObject(String key) {
        Object object = map.get(key);
        // Returns a new object built from a copy of the stored object's map, so changing the
        // result does not change what this container holds. A missing key, or a value of another
        // type, gives null.
        if (object != null && object instanceof WAShareOpenGraphObject) {
            WAShareOpenGraphObject original = (WAShareOpenGraphObject) object;
            WAShareOpenGraphObject copy = new WAShareOpenGraphObject.Builder().putAll(original.getMap()).build();
            return copy;
        }

        return null;
    }

    @Nullable
    public ArrayList<WAShareOpenGraphObject> getObjectArrayList(String key) {
        // Only the ArrayList cast is checked here; element types are not checked when the list is
        // returned.
        return (ArrayList<WAShareOpenGraphObject>) map.get(key);
    }

    @Nullable
    public WASharePhoto getPhoto(String key) {
        Object object = map.get(key);
        if (object != null && object instanceof WASharePhoto) {
            // Returns the stored photo itself, not a copy.
            return (WASharePhoto) object;
        }

        return null;
    }

    @Nullable
    public ArrayList<WASharePhoto> getPhotoArrayList(String key) {
        return (ArrayList<WASharePhoto>) map.get(key);
    }

    @Nullable
    public String getString(String key) {
        if (map.containsKey(key)) {
            Object object = map.get(key);
            // Null when the key is absent or holds a non-String value.
            if (object instanceof String) {
                return (String) object;
            }
        }

        return null;
    }

    @Nullable
    public ArrayList<String> getStringArrayList(String key) {
        if (map.containsKey(key)) {
            Object object = map.get(key);
            // Only the container type is checked, so a list stored with putPhotoArrayList or
            // putObjectArrayList is also returned here.
            if (object instanceof ArrayList) {
                return (ArrayList<String>) object;
            }
        }

        return null;
    }

    public Map<String, Object> getMap() {
        // A fresh HashMap with the same entries: adding or removing keys in it leaves this
        // container alone, but the values inside are shared.
        Map<String, Object> res = new HashMap<>();
        res.putAll(map);
        return res;
    }

    public Set<String> keySet() {
        // A live view of the internal map's keys; removing a key through it removes the entry from
        // this container.
        return map.keySet();
    }

    /**
     * Each put returns this, cast to B, for chaining. A later put with the same key replaces the
     * earlier value whatever its type.
     */
    public abstract static class Builder<P extends WAShareOpenGraphValueContainer, B extends WAShareOpenGraphValueContainer.Builder>
            implements WAShareContentBuilder<P, B> {
        private final Map<String, Object> map;

        public Builder() {
            this.map = new HashMap<>();
        }

        public B putBoolean(String key, boolean value) {
            // Stored boxed as a Boolean, which is the type getBoolean casts back to.
            this.map.put(key, value);
            return (B) this;
        }


        public B putBooleanArray(String key, @Nullable boolean[] value) {
            this.map.put(key, value);
            return (B) this;
        }

        public B putDouble(String key, double value) {
            this.map.put(key, value);
            return (B) this;
        }

        public B putDoubleArray(String key, @Nullable double[] value) {
            this.map.put(key, value);
            return (B) this;
        }

        public B putInt(String key, int value) {
            this.map.put(key, value);
            return (B) this;
        }

        public B putIntArray(String key, @Nullable int[] value) {
            this.map.put(key, value);
            return (B) this;
        }

        public B putLong(String key, long value) {
            this.map.put(key, value);
            return (B) this;
        }

        public B putLongArray(String key, @Nullable long[] value) {
            this.map.put(key, value);
            return (B) this;
        }


        public B putObject(String key, @Nullable WAShareOpenGraphObject value) {
            // A null object, or one with an empty map, is dropped and leaves any existing value
            // under the key unchanged.
            if (value == null) {
                return (B) this;
            }

            Map<String, Object> objMap = value.getMap();
            if (objMap == null || objMap.isEmpty()) {
                return (B) this;
            }

            this.map.put(key, value);
            return (B) this;
        }


        public B putObjectArrayList(String key, @Nullable ArrayList<WAShareOpenGraphObject> value) {
            // A null or empty list is dropped in the same way; most other puts store null as is,
            // so the key is present with a null value.
            if (value == null || value.isEmpty()) {
                return (B) this;
            }

            this.map.put(key, value);
            return (B) this;
        }


        public B putPhoto(String key, @Nullable WASharePhoto value) {
            // Null is stored as is, so get returns null while keySet still lists the key.
            this.map.put(key, value);
            return (B) this;
        }


        public B putPhotoArrayList(String key, @Nullable ArrayList<WASharePhoto> value) {
            this.map.put(key, value);
            return (B) this;
        }

        public B putString(String key, @Nullable String value) {
            this.map.put(key, value);
            return (B) this;
        }

        public B putAll(Map<String, Object> value) {
            // A null map is ignored. Entries overwrite existing keys and are not type-checked, so
            // values of any type can enter the map this way.
            if (value != null) {
                this.map.putAll(value);
            }

            return (B) this;
        }

        public B putStringArrayList(String key, @Nullable ArrayList<String> value) {
            this.map.put(key, value);
            return (B) this;
        }
    }
}
