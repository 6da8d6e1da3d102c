/*
 * Keeps Java-serialized objects as files in one directory and tracks them in an access-ordered map
 * from file name to absolute path, so iteration runs from least to most recently touched.
 * openCache validates the directory, and the constructor indexes any files already there.
 * put(Object) writes a new file, registers it, then evicts the eldest entries once the count
 * passes the limit. Readers take entries from the eldest end through getFirstCache, getCache or
 * removeFirst. Methods that read or change the map do so while holding its lock.
 */
package com.wa.sdk.wa.common;

import android.content.Context;

import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.common.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <p> 一个工具类，实现本地缓存相关功能 </p><br/>
 */
public class DiskLruCache {

    /**
     * Invoked after each successful put(Object), once eviction has run, with the current item
     * count and the configured limit.
     */
    public interface Callback {
        void onAddCache(int cacheItemSize, int maxItemSize);
    }

    /**
     * Both the file-name filter and createCacheKey use this prefix, so this class indexes and
     * deletes only files whose names start with it.
     */
    private final static String CACHE_FILENAME_PREFIX = "Cache_";

    private final static int INITIAL_CAPACITY = 32;

    private static final float LOAD_FACTOR = 0.75f;

    /**
     * Caps evictions per flushCache call. For example, 30 indexed files with a limit of 20 drop to
     * 27 after the next put (31 minus 4), not to 20.
     */
    private static final int MAX_REMOVALS = 4;

    private final File mCacheDir;

    // 限制本地缓存文件数量上限
    private int maxCacheItemSize = 20;

    /**
     * Mirrors mLinkedHashMap.size() and is reassigned after every insert or removal.
     */
    private int mCacheItemSize = 0;

    /**
     * The third argument, true, selects access order, so a get on a key moves it to the newest
     * end; iterating entrySet does not reorder. The explicit synchronized blocks lock this
     * wrapper, which is the same monitor synchronizedMap uses, so multi-step sequences run under
     * one lock.
     */
    private final Map<String, String> mLinkedHashMap =
            Collections.synchronizedMap(new LinkedHashMap<String, String>(INITIAL_CAPACITY, LOAD_FACTOR, true));

    private Callback mCallback = null;

    private static final FilenameFilter mCacheFileFilter = new FilenameFilter() {

        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith(CACHE_FILENAME_PREFIX);
        }
    };

    /**
     * Indexes existing cache files immediately. No eviction happens here, so the count may start
     * above the limit.
     */
    private DiskLruCache(File cacheDir) {
        mCacheDir = cacheDir;
        loadAllCache();
    }

    /**
     * Creates the directory if needed and returns null when it is still not a writable directory,
     * so callers must check for null.
     */
    public static DiskLruCache openCache(File cacheDir) {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        if (cacheDir.isDirectory() && cacheDir.canWrite()) {
            return new DiskLruCache(cacheDir);
        }
        return null;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Deletes only Cache_-prefixed files in the resolved directory; other files and the directory
     * itself stay.
     */
    public static void clearCache(Context context, File sDir, String uniqueDir) {
        clearCache(getDiskCacheDir(context, sDir, uniqueDir));
    }

    private static void clearCache(File dir) {
        File[] files = dir.listFiles(mCacheFileFilter);
        // listFiles returns null when the directory is missing or unreadable, which ends the call
        // without error.
        if (files == null)
            return;

        for (File f : files) {
            f.delete();
        }
    }

    /**
     * This method use to retrieve the cache directory relate to given dir.
     * (maybe could use custom path, or use sdcard cache directory default)
     *
     * @param context the context
     * @param sDir the specific directory
     * @param uniqueDir the unique name
     * @return the unique name directory related to given dir, or related to
     *         the system cache directory if given dir cannot be used.
     */
    public static File getDiskCacheDir(Context context, File sDir, String uniqueDir) {
        // Falls back to the system cache directory when sDir is null or cannot be created.
        if (sDir != null) {
            if (sDir.exists() || sDir.mkdirs()) {
                return new File(sDir, uniqueDir);
            }
        }
        return new File(getSystemCacheDir(context), uniqueDir);
    }

    public void loadAllCache() {
        if (!(mCacheDir != null && mCacheDir.exists() && mCacheDir.isDirectory())) {
            return; // Check cache dir.
        }

        synchronized (mLinkedHashMap) {
            // File names become the map keys, matching the keys put(Object) generates. Insertion
            // order follows listFiles, which has no guaranteed order, so eviction order among
            // reloaded files is arbitrary.
            File[] files = mCacheDir.listFiles(mCacheFileFilter);
            if (files == null)
                return;

            for (File file : files) {
                // load cache item
                put(file.getName(), file.getAbsolutePath());
            }
        }
    }

    public void put(Object object) {
        synchronized (mLinkedHashMap) {
            final String key = createCacheKey(object);
            // An existing key means an object of the same class and hashCode is already stored.
            // Nothing is written, but this get moves that entry to the newest end of the access
            // order.
            if (mLinkedHashMap.get(key) == null) {
                try {
                    final String filePath = new File(mCacheDir, key).getAbsolutePath();
                    // A non-Serializable object makes this return false, so it is dropped with no
                    // entry, no callback and no log.
                    if (writeObjectToFile(object, filePath)) {
                        put(key, filePath);
                        // Eviction runs before the callback, so the count reported there already
                        // reflects removals.
                        flushCache();
                        if (mCallback != null) {
                            mCallback.onAddCache(mCacheItemSize, maxCacheItemSize);
                        }
                        LogUtil.i("WA_INTERFACE_3.8.0", "Add an object to cache: " + filePath);
                    }
                } catch (IOException e) {
                    LogUtil.e("WA_INTERFACE_3.8.0", "Error in put object to file : " + LogUtil.getStackTrace(e));
                }
            }
        }
    }

    /**
     * 获取第一个本地缓存，不删除
     */
    public Object getFirstCache() {
        // Returns the object from the eldest entry without removing it. Returns null when the map
        // is empty or when that file can no longer be read.
        synchronized (mLinkedHashMap) {
            if (mLinkedHashMap.isEmpty()) {
                return null;
            }
            Iterator<Map.Entry<String, String>> iter = mLinkedHashMap.entrySet().iterator();

            Object obj = get(iter.next().getValue());

            return obj;
        }
    }

    public List<Object> getCache(int size, boolean isRemove) {
        // Collects up to size readable objects from the eldest end. For example, with entries A
        // (readable), B (unreadable), C (readable) and D, a size of 2 returns [A, C] and deletes B
        // and its file. A and C are deleted too only when isRemove is true, and D is not visited.
        // A size of 0 or less returns an empty list without locking.
        List<Object> list = new LinkedList<>();
        if (size > 0) {
            synchronized (mLinkedHashMap) {
                // 遍历结束后再删除，避免遍历时修改集合；读不出的缓存文件也一并删除
                List<String> removeKeys = new LinkedList<>();
                Iterator<Map.Entry<String, String>> iter = mLinkedHashMap.entrySet().iterator();
                while (size > 0 && iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    Object obj = get(entry.getValue());
                    if (obj != null) {
                        list.add(obj);
                        size--;
                        if (isRemove) {
                            removeKeys.add(entry.getKey());
                        }
                    } else {
                        removeKeys.add(entry.getKey());
                    }
                }
                for (String key : removeKeys) {
                    remove(key, true);
                }
            }
        }
        return list;
    }

    public Object get(String filePath) {
        try {
            // Logs and returns null for missing files, I/O errors and unknown classes, so callers
            // see an unreadable entry only as null.
            return readObjectFromFile(filePath);
        } catch (IOException | ClassNotFoundException e) {
            LogUtil.e("WA_INTERFACE_3.8.0", "Read object from file error: " + filePath + "\n" + LogUtil.getStackTrace(e));
        }
        return null;
    }

    public void removeFirst(boolean isDeleteFile) {
        synchronized (mLinkedHashMap) {
            if (mLinkedHashMap.isEmpty()) {
                return;
            }
            Iterator<Map.Entry<String, String>> iter = mLinkedHashMap.entrySet().iterator();
            // With isDeleteFile false, only the index entry is removed. The file stays on disk and
            // will be indexed again by the next loadAllCache.
            remove(iter.next().getKey(), isDeleteFile);
        }
    }

    public void clearCache() {
        synchronized (mLinkedHashMap) {
            // Deletes the prefixed files on disk before clearing the index, which leaves the count
            // at 0.
            clearCache(mCacheDir);
            mLinkedHashMap.clear();
            mCacheItemSize = mLinkedHashMap.size();
        }
    }

    public void setMaxCacheItemSize(int size) {
        // Takes effect at the next put(Object); lowering the limit does not evict anything right
        // away.
        maxCacheItemSize = size;
    }

    /**
     * 创建缓存Key
     */
    private static String createCacheKey(Object cacheObject) {
        return CACHE_FILENAME_PREFIX + cacheObject.getClass().getSimpleName() + "@" + (cacheObject.hashCode())
                + ".cache";
    }

    private static File getSystemCacheDir(Context context) {
        // Uses the internal app cache only when FileUtil reports both no external storage and
        // removable storage. Every other combination goes to FileUtil.getExternalCacheDir.
        if (!FileUtil.hasExternalStorage() && FileUtil.isExternalStorageRemovable()) {
            return context.getCacheDir();
        } else {
            return FileUtil.getExternalCacheDir(context);
        }
    }

    /**
     * Flush the cache.
     */
    private void flushCache() {
        // Runs only from put(Object), inside its lock. While the count exceeds the limit, it
        // removes entries from the eldest end, at most MAX_REMOVALS times per call, and deletes
        // each entry's file as well.
        Map.Entry<String, String> eldestEntry;
        File eldestFile;
        int count = 0;
        while (count < MAX_REMOVALS && (mCacheItemSize > maxCacheItemSize)) {
            eldestEntry = mLinkedHashMap.entrySet().iterator().next();

            eldestFile = new File(eldestEntry.getValue());

            String key = eldestEntry.getKey();
            mLinkedHashMap.remove(key);
            eldestFile.delete();
            mCacheItemSize = mLinkedHashMap.size();
            count++;

            LogUtil.d("WA_INTERFACE_3.8.0", "flushCache - Removed cache file, " + eldestFile);

        }
    }

    private void put(String key, String filePath) {
        // Putting an existing key again only replaces its path, so recomputing the count from the
        // map size keeps it from being counted twice.
        mLinkedHashMap.put(key, filePath);
        mCacheItemSize = mLinkedHashMap.size();
    }

    private void remove(String key, boolean isDeleteFile) {
        // Unknown keys are ignored.
        if (mLinkedHashMap.containsKey(key)) {
            String filePath = mLinkedHashMap.get(key);
            mLinkedHashMap.remove(key);
            if (isDeleteFile) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            mCacheItemSize = mLinkedHashMap.size();
        }
    }

    /**
     * 把对象 {@code object} 通过序列化的方式存储到文件中。
     *
     * @param object 要存储的对象
     * @param filePath 文件路径
     * @return 对象存储到文件是否成功
     * @throws IOException
     */
    private boolean writeObjectToFile(Object object, String filePath) throws IOException {
        // This check comes before the file is opened, so a rejected object leaves no empty file
        // behind.
        if (!(object instanceof Serializable)) {
            return false;
        }

        ObjectOutputStream objectOutputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // FileOutputStream truncates any existing file at this path.
            fileOutputStream = new FileOutputStream(filePath);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(object);
        } finally {
            // The object stream is closed first so that its buffered data is flushed through to
            // the file stream.
            if (objectOutputStream != null) {
                objectOutputStream.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
        return true;
    }

    /**
     * 从文件中读取对象
     *
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private Object readObjectFromFile(String filePath) throws IOException, ClassNotFoundException {
        Object object;
        ObjectInputStream objectInputStream = null;
        FileInputStream fileInputStream = null;

        try {
            // Throws if the file was deleted outside this class; get() turns that into null.
            fileInputStream = new FileInputStream(new File(filePath));
            objectInputStream = new ObjectInputStream(fileInputStream);
            object = objectInputStream.readObject();
        } finally {
            if (objectInputStream != null) {
                objectInputStream.close();
            }
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        }
        return object;
    }

}
