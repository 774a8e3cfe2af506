/*
 * Handles image files on external storage: createImageFile and getImageDirPath prepare one fixed
 * folder under the storage root, decodeSampledBitmap reads a file at reduced size, saveBitmap
 * writes JPEG output, and the compress methods chain decode then save. captureScreen renders the
 * activity's content into the public pictures folder, and downloadImage copies a URL's body into a
 * file over a blocking HTTP connection. Failures are mostly reported through null or false returns
 * and log lines.
 */
package com.pelralia.bolebao.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.UUID;

/**
 * 图片相关的帮助类
 * 图片文件的创建、压缩、保存、截屏以及下载图片
 *
 */
public class ImageUtils {

    /**
     * 创建图片文件
     * @return 图片文件
     */
    public static File createImageFile() {
        // Only mounted external storage is used; otherwise the error is logged and null returned.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String storageState = Environment.getExternalStorageDirectory().getPath();
            String dirPath = storageState + "/bolebao/image";
            File dirFile = new File(dirPath);
            if( !dirFile.exists() ){
                if( !dirFile.mkdirs() ){
                    LogUtils.error("BitmapUtils", "Failed to create the image file dir..");
                }
            }else if( !dirFile.isDirectory() ){
                // A plain file occupying the folder's path is deleted so the folder can be made in
                // its place; a failed mkdirs is only logged and a File inside the folder is still
                // returned.
                dirFile.delete();
                if( !dirFile.mkdirs() ){
                    LogUtils.error("BitmapUtils", "Failed to create the image file dir..");
                }
            }

            // A random UUID forms the name, so it does not depend on the clock; only a path is
            // built here, no file is created on disk.
            String timeStamp = UUID.randomUUID().toString();
            return new File(dirFile.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        }
        LogUtils.error("BitmapUtils", "There is no SD card..");
        return null;
    }

    /**
     * 获取图片文件夹路径
     * @return 文件夹路径
     */
    public static String getImageDirPath() {
        // Same folder preparation as createImageFile, returning the folder path instead of a file
        // inside it.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String storageState = Environment.getExternalStorageDirectory().getPath();
            String dirPath = storageState + "/bolebao/image";
            File dirFile = new File(dirPath);
            if( !dirFile.exists() ){
                if( !dirFile.mkdirs() ){
                    LogUtils.error("BitmapUtils", "Failed to create the image file dir..");
                }
            }else if( !dirFile.isDirectory() ){
                dirFile.delete();
                if( !dirFile.mkdirs() ){
                    LogUtils.error("BitmapUtils", "Failed to create the image file dir..");
                }
            }

            return dirPath;
        }
        LogUtils.error("BitmapUtils", "There is no SD card..");
        return null;
    }

    /**
     * 压缩图片，压缩到指定的目标文件并删除源文件
     * @param srcFile 源文件
     * @param dstFile 压缩后新建的Bitmap对象需要存放的文件
     * @param reqWidth 需要压缩到的宽度
     * @param reqHeight 需要压缩到的高度
     * @return 返回压缩成功还是失败
     */
    public static boolean compressImageAndDelete(File srcFile, File dstFile, int reqWidth, int reqHeight) {
        // A null bitmap from a missing or undecodable source makes saveBitmap return false, so the
        // source is deleted only after the smaller copy was written.
        Bitmap bitmap = decodeSampledBitmap(srcFile, reqWidth, reqHeight);
        boolean res = saveBitmap(bitmap, dstFile);
        if (res) {
            srcFile.delete();
        }
        return res;
    }

    /**
     * 压缩图片，压缩到指定的目标文件
     * @param srcFile 源文件
     * @param dstFile 压缩后新建的Bitmap对象需要存放的文件
     * @param reqWidth 需要压缩到的宽度
     * @param reqHeight 需要压缩到的高度
     * @return 返回压缩成功还是失败
     */
    public static boolean compressImage(File srcFile, File dstFile, int reqWidth, int reqHeight) {
        Bitmap bitmap = decodeSampledBitmap(srcFile, reqWidth, reqHeight);
        return saveBitmap(bitmap, dstFile);
    }

    /**
     * 压缩图片，根据预想的宽度和高度计算采样率，压缩呈比较小的图
     * @param file 源File
     * @param reqWidth 请求的宽度
     * @param reqHeight 请求的高度
     * @return Bitmap
     */
    public static Bitmap decodeSampledBitmap(File file, int reqWidth, int reqHeight) {

        // If the file does not exist, return null.
        if (!file.exists()) {
            return null;
        }

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass with inJustDecodeBounds fills only outWidth and outHeight without
        // allocating pixels; the second pass decodes with the computed sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);

        // Calculate inSampleSize
        int inSampleSize;
        // The longer side is always passed first, so it is divided by reqWidth and the shorter by
        // reqHeight whatever the orientation.
        if (options.outHeight > options.outWidth) {
            inSampleSize = calculateInSampleSize(options.outHeight, options.outWidth, reqWidth, reqHeight);
        } else {
            inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * 计算采样大小
     * @param outWidth 实际的宽度
     * @param outHeight 实际的高度
     * @param destWidth 目标宽度
     * @param destHeight 目标高度
     * @return 采样大小
     */
    static int calculateInSampleSize(int outWidth, int outHeight, int destWidth, int destHeight) {
        // Example: a 3000 by 2000 image with a request of 800 by 600 gives ratios 3.75 and 3.33;
        // the smaller is rounded and 3 returned, and an image smaller than half the request rounds
        // to 0.
        double widthRatio = (double) outWidth / (double) destWidth;
        double heightRatio = (double) outHeight / (double) destHeight;
        double ratio = Math.min(widthRatio, heightRatio);
        float n = 1.0f;
        do {
            n *= 2;
        } while (n <= ratio);
        return (int) Math.round(ratio);
    }

    /**
     * 储存图片方法
     * @param bm 需要储存的图片
     * @param dstFile 目标文件
     * @return 是否保存成功
     */
    public static boolean saveBitmap(Bitmap bm, File dstFile) {
        String filePath = dstFile.getPath();
        return saveBitmap(bm, filePath);
    }

    /**
     * 储存图片方法
     * @param bm 需要储存的图片
     * @param filePath 目标文件路径
     * @return 是否保存成功
     */
    public static boolean saveBitmap(Bitmap bm, String filePath) {
        // If the bitmap or the filePath is null, return false.
        if (bm == null || filePath == null) {
            // A null bitmap or path returns false before any file is opened.
            return false;
        }

        // Create an output stream.
        FileOutputStream fos = null;
        boolean saved = false;
        try {
            fos = new FileOutputStream(filePath);
            // JPEG at quality 70; the result is whatever compress reports unless closing fails.
            saved = bm.compress(Bitmap.CompressFormat.JPEG, 70, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // The finally block still runs after this return, with fos null because the stream
            // never opened.
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed close turns the result to false even when compress reported
                    // success.
                    saved = false;
                }
            }
        }

        return saved;
    }

    /**
     * 截取屏幕的图
     * @param activity 当前屏幕上运行的Activity
     * @return 截取到的屏幕的图片的路径
     */
    public static String captureScreen(Activity activity) {
        Date now = new Date();
        // The file name comes from the current local time to the second.
        CharSequence formattedNow = DateFormat.format("yyyy-MM-dd_hh-mm-ss", now);
        try {
            File imageFile;
            String mPath;

            mPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/" + formattedNow + ".jpg";

            // create bitmap screen capture
            View v1 = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            // The first child of the content frame is the activity's own layout root; its drawing
            // cache is switched on only long enough to build a new Bitmap from it.
            v1 = ((ViewGroup) v1).getChildAt(0);
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            imageFile = new File(mPath);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            try {
                int quality = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
            } finally {
                // Closing in finally runs even if compress or flush throws; that exception then
                // reaches the outer catch.
                outputStream.close();
            }

            return mPath;
        } catch (Throwable e) {
            // Errors may come out with capturing the view or file handling
            Log.e("ScreenShot", e.getMessage());
            // Any Throwable from locating the view, drawing or writing the file is logged and
            // turned into a null return.
            return null;
        }
    }

    /**
     * 通过网络下载指定网址的图片保存到参数指定的路径，同步方法，返回值当字节流完全被读出并写入到文件
     * 并返回boolean的时候表明图片已下载下来，更新UI等功能最好放在这个方法返回后进行
     * @param img 指定的图片网址
     * @param imageFile 需要保存到的文件
     * @return 是否下载成功
     */
    public static boolean downloadImage(String img, File imageFile) {
        HttpURLConnection conn = null;
        try {
            // 1.获得URL链接
            URL url = new URL(img);
            // 2.获得HttpURLConnection对象
            conn = (HttpURLConnection) url.openConnection();
            // 3.配置连接参数
            conn.setRequestMethod("GET");
            // Only the connect timeout is set, at 5000 ms.
            conn.setConnectTimeout(5000);
            // 图片大小超过可用的存储空间时不下载
            if( conn.getContentLength() > StorageUtils.getAvailableStorage() ){
                // getContentLength returns -1 when the server sends no length, so this only stops
                // downloads whose declared size exceeds free space; reading it sends the request,
                // so the status code below comes from the same response.
                return false;
            }

            // 4.得到状态码
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 returns false before the target file is opened.
                return false;
            }
            // 5.得到服务器返回的流
            InputStream inputStream = null;
            FileOutputStream fos = null;
            try {
                inputStream = conn.getInputStream();
                try {
                    fos = new FileOutputStream(imageFile);
                    byte[] buffer = new byte[1024];
                    int len;
                    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                    while ((len = inputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                } catch (IOException e) {
                    LogUtils.error("downloadImageSync", "[1]Load image failed...");
                    // A write failure returns false; the finally blocks still close both streams
                    // and the outer one disconnects, but a partly written file is left on disk.
                    return false;
                } finally{
                    if( fos != null ){
                        fos.close();
                    }
                }
            } finally {
                if( inputStream != null ){
                    inputStream.close();
                }
            }
        } catch (Exception e) {
            // Any other exception, such as a malformed URL or a failed close, is logged and
            // returns false.
            LogUtils.error("downloadImageSync", "[2]Load image failed...");
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only after the whole body was copied and both streams closed.
        return true;
    }

}
