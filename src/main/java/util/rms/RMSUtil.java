/*
 * Two ways to open a record store by name: openERMS never creates one and lets
 * RecordStoreException propagate, while openARMS creates it when missing and returns null on
 * failure, so its callers must check for null.
 */
package util.rms;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 记录库工具
 */
public final class RMSUtil {
    /**
     * 打开已存在的记录库, 不存在时抛出异常
     */
    public static final RecordStore openERMS(String name) throws RecordStoreException {
        return RecordStore.openRecordStore(name, false);
    }

    /**
     * 打开记录库, 不存在时创建; 失败时返回null
     */
    public static final RecordStore openARMS(String name) {
        try {
            return RecordStore.openRecordStore(name, true);
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return null;
        }
    }
}
