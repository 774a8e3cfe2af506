/*
 * Reports free bytes: getAvailableStorage uses external storage when mounted and the internal data
 * partition otherwise, and both read StatFs and multiply block size by the count of available
 * blocks.
 */
package com.pelralia.bolebao.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * {@link Environment}环境辅助类
 *
 */
public class StorageUtils {

    /**
     * 获得可用的存储空间，外置存储挂载时取外置存储，否则取数据存储
     * @return 可用的存储空间
     */
    public static long getAvailableStorage() {

        if( isExternalStorageMounted() ){
            return getExternalStorageAvailable();
        }else{
            return getDataStorageAvailable();
        }
    }

    /**
     * 获得外置存储是否是挂载上了
     * @return 是否挂载上了外置存储
     */
    public static boolean isExternalStorageMounted(){
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 获得可用的外置存储空间
     * @return 可用的外置存储空间
     */
    public static long getExternalStorageAvailable() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both values are held as long before multiplying, so the product does not overflow int:
        // 4096-byte blocks times 1,000,000 free blocks gives 4,096,000,000 bytes.
        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks();
        return blockSize * blocks;
    }

    /**
     * 获得数据存储的可用存储空间
     * @return 可用的数据存储空间
     */
    public static long getDataStorageAvailable() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks();
        return blockSize * blocks;
    }
}
