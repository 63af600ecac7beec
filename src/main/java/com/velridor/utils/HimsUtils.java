/*
 * Static helpers for the app. They build local storage paths and server URLs from resource
 * strings, handle file names and directories, look up resources, show a confirmation dialog, log
 * byte buffers as hex, and write or read the capture JPEG. Paths all start from getFilePath
 * applied to HIMSValues.FILE_PATH, and URLs from the web_server_ip string resource. Both therefore
 * rely on HIMSApplication's context and locale being available before any call.
 */
package com.velridor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.DisplayMetrics;
import android.util.Log;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HIMSValues;
import com.velridor.common.HimsResManager;
import com.velridor.ebotviewer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

public class HimsUtils {
    private static final String TAG = HimsUtils.class.toString();
    
    public static String getFilePath(String filePath){
        // The prefix is joined directly with no separator added, so it must itself end with a
        // slash; the result always ends in one, ready for a name to be appended.
        return filePath + HIMSApplication.getContext().getPackageName() + "/";
    }
    
    public static String getHimsFileName(String fileName){
        return getFilePath(HIMSValues.FILE_PATH) + fileName;
    }
    
    public static String getHimsFileName(String uri, String fileName){
        // uri and fileName are concatenated as given, so uri must end with a separator for the
        // name to land inside it.
        return getFilePath(HIMSValues.FILE_PATH) + uri + fileName;
    }
    
    public static String getHimsPath(int uri){
        return getFilePath(HIMSValues.FILE_PATH) + getString(uri);
    }
    
    public static String getHimsThumbPath(String thumbUri){
        // Joins the folder, thumbUri and the thumb_uri string in that order, with no separators
        // inserted.
        return getFilePath(HIMSValues.FILE_PATH) + thumbUri + getString(R.string.thumb_uri);
    }
    
    public static DisplayMetrics getDisplayMetrics(Context cx) {  
        return cx.getResources().getDisplayMetrics();  
    }
    
    public static String[] getStringArray(int rid){
        return HIMSApplication.getLocale().getStringArray(rid); 
    }
    
    public static String getUrl(int uri, String dir){
        String url = "";
        try {
            // Only dir is URL-encoded as UTF-8, so a slash inside it becomes %2F and spaces become
            // plus signs; if encoding fails the empty string is returned.
            url = getString(R.string.web_server_ip) + getString(uri) + URLEncoder.encode(dir, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }
    
    public static String getUrl(String dir){
        String url = "";
        try {
            url = getString(R.string.web_server_ip) + URLEncoder.encode(dir, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }
    
    public static String getSubUrl(int uri){
        return getString(uri);
    }
    
    public static String getThumbUrl(int uri, String dir){
        String url = getString(R.string.web_server_ip) + getString(uri) + getString(R.string.thumb_uri);
        try {
            // Thumbnail names on the server are the encoded dir with a Tb_ prefix; on encoding
            // failure the bare thumbnail folder URL is returned.
            url += "Tb_" + URLEncoder.encode(dir, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }
    
    public static void deleteFile(Set<String> list, String dir){
        for(String name : list){
            // Only the last path component of each entry is kept and appended to dir, so dir needs
            // a trailing separator; entries whose file is absent are skipped.
            name = dir + extractFileName(name);
            File file = new File(name);
            if(file.exists()){
                boolean ret = file.delete(); 
                Log.i(TAG, "delete = " + ret + " name = " + name);
            }
        }
    }
    
    public static void deleteFile(String filename) {
        File file = new File(filename);
        file.delete();
    }
    
    public static String extractFileName(String dir){
        File f = new File(dir);
        return f.getName();
    }
    
    public static String extractThumbName(String filename){
        File f = new File(filename);
        // Keeps the base name and swaps its last extension for .jpg, e.g. /a/photo.png gives
        // photo.jpg and a name with no dot, photo, also gives photo.jpg.
        filename = getFileName(f.getName()) + ".jpg";
        return filename;
    }
    
    public static String getFileName(String filename){
        File f = new File(filename);
        String ret = f.getName();
        // lastIndexOf strips only the final extension: archive.tar.gz gives archive.tar.
        int pos = ret.lastIndexOf(".");
        // A name with no dot is kept whole.
        if(pos < 0){
            return ret;
        }
        return ret.substring(0, pos);
    }
    
    public static String extractDir(String dir){
        File f = new File(dir);
        // Returns null when the path has no parent component, such as a bare file name.
        return f.getParent();
    }
    
    public static void makeDir(String dir){
        File f = new File(dir);
        if(!f.exists()){
            // mkdirs also creates any missing parent folders.
            f.mkdirs();
        }
    }
    
    public static void sleep(long milis) {
        try {
            // An interrupt ends the sleep early; Thread.sleep clears the interrupt status when it
            // throws, and the exception is only printed.
            Thread.sleep(milis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * retrieve message string from res
     * @return String
     */
    public static String getString(int rid) {
        // Text comes from the locale resources object, whereas getIntArray and getInteger read the
        // application context's resources.
        return HIMSApplication.getLocale().getString(rid); 
    }
    
    public static int[] getIntArray(int rid){
        Context cx = HIMSApplication.getContext();
        return cx.getResources().getIntArray(rid);
    }
    
    public static int getInteger(int rid){
        Context cx = HIMSApplication.getContext();
        return cx.getResources().getInteger(rid);
    }
    
    public static int getColorIdx(int color){
        // Linear search of HimsResManager.mColors returning the first matching index, or -1 when
        // the colour is not in the table.
        int ret = -1;
        for(int i = 0; i < HimsResManager.mColors.length; i++){
            if(color == HimsResManager.mColors[i]){
                ret = i;
                break;
            }
        }
        return ret;
    }
    
    public static void showDlg(String msg, Activity activity, final boolean isFinish){
        // A null activity shows nothing.
        if(activity != null){
            new AlertDialog.Builder(activity) 
            .setIcon(android.R.drawable.ic_dialog_alert) 
            .setMessage(msg) 
            .setPositiveButton(getString(R.string.dlg_confirm), new DialogInterface.OnClickListener() { 
                public void onClick(DialogInterface dialoginterface, int i) {
                    if(isFinish){
                        // With isFinish set, confirming ends the whole process at once rather than
                        // just closing the dialog.
                        android.os.Process.killProcess(android.os.Process.myPid()); 
                    }
                }
            }) 
            .show();
        }
    }
    
    public static void logHex(byte[] bytes){
        StringBuilder result = new StringBuilder(); 
        int num = 0;
        for(byte b : bytes){
            String hex = String.format("%02x ", b);
            result.append(hex);
            // Trace for 20 bytes: "[ " follows the byte at index 9 and " ]" follows index 15,
            // leaving the last four bytes outside the brackets; when both marks fall on index 9,
            // as with 14 bytes, only the opening one is written.
            if(num == 9){
                result.append("[ ");
            } else if((bytes.length - 4) == num + 1){
                result.append(" ]");
            }
            num++;
        }
        Log.i(TAG, "snd hex: " + result.toString());
    }
    
    public static void log(String log){
        Log.i(">>>>>>>", log);
    }
    
    public static void logHexRecv(byte[] bytes){
        StringBuilder result = new StringBuilder(); 
        int num = 0;
        for(byte b : bytes){
            String hex = String.format("%02x ", b);
            result.append(hex);
            // Same bracketing as logHex; only the log prefix differs.
            if(num == 9){
                result.append("[ ");
            } else if((bytes.length - 4) == num + 1){
                result.append(" ]");
            }
            num++;
        }
        Log.i(TAG, "recv hex: " + result.toString());
    }
    
    public static void saveBitmap(Bitmap bmp){
        // Both saveBitmap overloads write to the same HIMSValues.CAPTUER_FILE path at JPEG quality
        // 100; createNewFile does nothing if the file exists, and the stream then replaces its
        // contents.
        File copyFile = new File(HIMSValues.CAPTUER_FILE);
        OutputStream out = null;
        try {
            copyFile.createNewFile();
            out = new FileOutputStream(copyFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            // out stays null if the file could not be opened, so only a stream that was created is
            // closed.
            if(out != null){
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public static void saveBitmap(byte[] bmp){
        File copyFile = new File(HIMSValues.CAPTUER_FILE);
        try {
            // The buffer is read as an NV21 frame of 1280 by 720 pixels and the full frame is
            // compressed, so the input must match that size and layout.
            YuvImage yuvimg = new YuvImage(bmp, ImageFormat.NV21, 1280, 720, null);
            copyFile.createNewFile();
            OutputStream out = new FileOutputStream(copyFile);
            yuvimg.compressToJpeg(new Rect(0, 0, 1280, 720), 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    
    
    public static Bitmap readBitmap(String file){
        BitmapFactory.Options opts = new BitmapFactory.Options();  
        // RGB_565 uses two bytes per pixel with no alpha, half the memory of ARGB_8888; decodeFile
        // returns null if the file is missing or cannot be decoded.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;  
        return BitmapFactory.decodeFile(file, opts);
    }
}
