/*
 * Share content that carries an Open Graph action and a preview property name on top of the
 * WAShareContent fields. Builder.setAction rebuilds the given action from a copy of its map before
 * storing it, and build() fixes the action and the name into final fields. getAction hands out a
 * freshly built copy of the stored action, while getFBAction returns the stored instance itself.
 */
package com.wa.sdk.social.model;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class WAShareOpenGraphContent extends WAShareContent<WAShareOpenGraphContent, WAShareOpenGraphContent.Builder> {
    /**
     * Null when setAction was never called, or was called only with null or with an action whose
     * map is empty.
     */
    private final WAShareOpenGraphAction action;
    private final String previewPropertyName;

    private WAShareOpenGraphContent(WAShareOpenGraphContent.Builder builder) {
        super(builder);
        this.action = builder.action;
        this.previewPropertyName = builder.previewPropertyName;
    }

    @Nullable
    public WAShareOpenGraphAction getAction() {
        if (this.action == null) {
            return null;
        }
        WAShareOpenGraphAction copy;
        // The type is set first, but putAll then writes every entry, including "og:type", so the
        // copy ends up with the stored map's values. The copy is a new object, but arrays, lists
        // and nested objects inside it are the same references.
        WAShareOpenGraphAction.Builder builder = new WAShareOpenGraphAction.Builder().setActionType(this.action.getActionType());
        builder.putAll(action.getMap());
        copy = builder.build();
        return copy;
    }

    public WAShareOpenGraphAction getFBAction() {
        // No copy is made here, unlike getAction.
        return action;
    }

    @Nullable
    public String getPreviewPropertyName() {
        return this.previewPropertyName;
    }

    public static final class Builder extends WAShareContent.Builder<WAShareOpenGraphContent, WAShareOpenGraphContent.Builder> {
        private WAShareOpenGraphAction action;
        private String previewPropertyName;

        public Builder() {
        }

        /**
         * A null action, or one with an empty map, returns early without clearing the field, so an
         * action set earlier stays in place.
         */
        public WAShareOpenGraphContent.Builder setAction(@Nullable WAShareOpenGraphAction action) {
            if (action == null) {
                return this;
            } else {
                Map<String, Object> actionMap = action.getMap();
                if (actionMap == null || actionMap.isEmpty()) {
                    return this;
                }

                WAShareOpenGraphAction.Builder builder = new WAShareOpenGraphAction.Builder()
                        .setActionType(action.getActionType());

                // Each non-null value goes to the typed put matching its runtime type. Note that
                // putObject drops an object whose map is empty, and putObjectArrayList drops an
                // empty list.
                Set<String> keys = actionMap.keySet();
                Iterator<String> it = keys.iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    Object value = actionMap.get(key);
                    if (value == null) {
                        continue;
                    }

                    if (value instanceof Boolean) {
                        builder.putBoolean(key, (Boolean) value);
                    } else if (value instanceof boolean[]) {
                        builder.putBooleanArray(key, (boolean[]) value);
                    } else if (value instanceof Double) {
                        builder.putDouble(key, (Double) value);
                    } else if (value instanceof double[]) {
                        builder.putDoubleArray(key, (double[]) value);
                    } else if (value instanceof Integer) {
                        builder.putInt(key, (Integer) value);
                    } else if (value instanceof int[]) {
                        builder.putIntArray(key, (int[]) value);
                    } else if (value instanceof Long) {
                        builder.putLong(key, (Long) value);
                    } else if (value instanceof long[]) {
                        builder.putLongArray(key, (long[]) value);
                    } else if (value instanceof WAShareOpenGraphObject) {
                        builder.putObject(key, (WAShareOpenGraphObject) value);
                    } else if (value instanceof WASharePhoto) {
                        builder.putPhoto(key, (WASharePhoto) value);
                    } else if (value instanceof String) {
                        builder.putString(key, (String) value);
                    } else if (value instanceof ArrayList) {
                        // 仅处理这三种类型的集合，按第一个元素判断类型
                        if (((ArrayList) value).isEmpty()) {
                            continue;
                        }

                        // The element type is judged only from the first element: a list starting
                        // with a String goes to putStringArrayList even if later elements differ,
                        // and a list starting with any other type is not copied by this loop.
                        Object listItem = ((ArrayList) value).get(0);
                        if (listItem instanceof WAShareOpenGraphObject) {
                            builder.putObjectArrayList(key, (ArrayList<WAShareOpenGraphObject>) value);
                        } else if (listItem instanceof WASharePhoto) {
                            builder.putPhotoArrayList(key, (ArrayList<WASharePhoto>) value);
                        } else if (listItem instanceof String) {
                            builder.putStringArrayList(key, (ArrayList<String>) value);
                        }
                    }
                }

                // Copies every entry of actionMap as is, after the typed puts. Entries the loop
                // skipped (null values, empty lists, objects with empty maps, unrecognised types)
                // are therefore also present, and each key ends with its original value.
                builder.putAll(actionMap);
                // actionMap came from getMap, a new HashMap, so later puts on the caller's action
                // builder do not reach this copy.
                this.action = builder.build();
                return this;
            }
        }

        public WAShareOpenGraphContent.Builder setPreviewPropertyName(@Nullable String previewPropertyName) {
            this.previewPropertyName = previewPropertyName;
            return this;
        }

        public WAShareOpenGraphContent build() {
            // The built content keeps this builder's action instance; it is not copied again.
            return new WAShareOpenGraphContent(this);
        }
    }
}
