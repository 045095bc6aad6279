/*
 * Builds and tracks the media that the phone offers for sharing. It reloads the shared static
 * directory and file lists in MobileApplication, and reads the folders saved for each media type
 * in SharedPreferences. It turns stored file paths into URLs served from the phone's WiFi address,
 * and keeps m_multiList as a set of entries picked for sharing. Media types are numbered 0, 1 and
 * 2 for photo, music and video, and the matching URL tags "&MP", "&MA" and "&MV" let
 * findCurrCtrType and findCurrentFile read the type back from a URL.
 */
package com.selnolix.multiscreen.mobile.MediaShare;

import android.app.Activity;
import android.content.SharedPreferences;

import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.MultiScreenAbroad.util.NetworkManagerUtil;
import com.selnolix.multiscreen.mobile.Device.media.MediaCloudActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaData {
    private final static String TAG = "MediaData";

    private MobileApplication mApp = null;
    private Activity mAti;
    /**
     * putMultiFile adds and removes these entries; each is a map with file_index, file_duration,
     * file_url and file_len.
     */
    public List<HashMap<String, Object>> m_multiList = null;    
    
    public static final String SHARE_DIR_KEY = "sh_dir";
    
    public static final String APP_DIR_NAME = "AppDir";
    public static final String PHOTO_DIR_NAME = "PhotoDir";
    public static final String MUSIC_DIR_NAME = "MusicDir";
    public static final String VIDEO_DIR_NAME = "VideoDir";

    public MediaData(MobileApplication app, Activity ati) {
        mApp = app;
        mAti = ati;
        m_multiList = new ArrayList<HashMap<String, Object>>();
    }

    public void scanDir() {
        // All six static lists are emptied before DirScanner runs, so each scan starts from empty
        // lists.
        MobileApplication.photoDirList.clear();
        MobileApplication.musicDirList.clear();
        MobileApplication.videoDirList.clear();
        MobileApplication.photoFileList.clear();
        MobileApplication.musicFileList.clear();
        MobileApplication.videoFileList.clear();
        
        DirScanner scanner = new DirScanner(mAti);
        scanner.getMediaDir();
    }
    
    // 读取共享目录：0 图片，1 音乐，2 视频
    private String getShareDirs(int whichButton) {
        // Each type has its own preferences file under the same key, with an empty string when
        // nothing is saved. A type outside 0 to 2 returns null.
        String shareDirs = null;

        if (whichButton == 0) {
            SharedPreferences sp = mAti.getSharedPreferences(PHOTO_DIR_NAME, 0);
            shareDirs = sp.getString(SHARE_DIR_KEY, "");
        } else if (1 == whichButton) {
            SharedPreferences sp = mAti.getSharedPreferences(MUSIC_DIR_NAME, 0);
            shareDirs = sp.getString(SHARE_DIR_KEY, "");
        } else if (2 == whichButton) {
            SharedPreferences sp = mAti.getSharedPreferences(VIDEO_DIR_NAME, 0);
            shareDirs = sp.getString(SHARE_DIR_KEY, "");
        }

        return shareDirs;
    }

    public String getFileUrl(List<HashMap<String, Object>> mShareFileList, int pos, int whichButton) {
        String url = null;
        if (mShareFileList == null || mShareFileList.isEmpty()) {
            return url;
        }
        // 获取文件地址
        String file_path = (String) ((String) mShareFileList.get(pos).get("file_path"));
        if (whichButton == 0) {
            url = "http://" + NetworkManagerUtil.getWiFiIpAddress(mApp)
                    + ":8085" + file_path + "&MP";
        } else if (1 == whichButton) {
            url = "http://" + NetworkManagerUtil.getWiFiIpAddress(mApp)
                    + ":8085" + file_path + "&MA";
        } else if (2 == whichButton) {
            url = "http://" + NetworkManagerUtil.getWiFiIpAddress(mApp)
                    + ":8085" + file_path + "&MV";
        }
        return url;
    }

    public void putMultiFile(List<HashMap<String, Object>> mShareFileList,
            int pos, int whichButton, boolean newcheck) {
        if (mShareFileList == null || mShareFileList.isEmpty()) {
            return;
        }
        HashMap<String, Object> tvMap = new HashMap<String, Object>();
        // 获取文件地址
        String file_url = getFileUrl(mShareFileList, pos, whichButton);

        // 获取文件时长，图片不含
        String file_duration = null;
        // Photos carry no duration, so their map holds null for it.
        if (whichButton != 0) {
            file_duration = String.valueOf(mShareFileList.get(pos)
                    .get("file_duration"));
        }

        // 获取文件长度
        String file_len = (String) (String) mShareFileList.get(pos).get(
                "file_len");

        tvMap.put("file_index", String.valueOf(pos));
        tvMap.put("file_duration", file_duration);
        tvMap.put("file_url", file_url);
        tvMap.put("file_len", file_len);

        // HashMap equality compares entries, so this check matches an earlier map built for the
        // same file and the list never holds that entry twice. Unchecking removes the matching
        // map.
        if (newcheck) {
            if (!m_multiList.contains(tvMap)) {
                m_multiList.add(tvMap);
            }
        } else {
            if (m_multiList.contains(tvMap)) {
                m_multiList.remove(tvMap);
            }
        }
    }

    // 判断当前播放的类型(图片,音乐,视频)
    public int findCurrCtrType(String url) {
        int currctr = -1;

        // The last two characters name the type and anything else gives -1. A URL shorter than two
        // characters throws.
        String ctr = url.substring(url.length() - 2);
        if (ctr.equalsIgnoreCase("MP")) {
            currctr = 0;
        } else if (ctr.equalsIgnoreCase("MA")) {
            currctr = 1;
        } else if (ctr.equalsIgnoreCase("MV")) {
            currctr = 2;
        }
        return currctr;
    }

    public int findCurrentFile(String url) {
        int currentFile = -1;
        HashMap<String, Object> fileMap = new HashMap<String, Object>();

        String ctr = url.substring(url.length() - 2);
        // Starts just after "8085" and drops the trailing "&Mx" tag to cut the URL down to the
        // stored path form; this gives a different index if "8085/" is absent.
        String path = url.substring(url.indexOf("8085/") + 4, url.length() - 3);
        String file_path;

        // Only music and video URLs are searched, and a photo tag or no match returns -1. The
        // value returned is the matched entry's file_duration parsed as an int.
        if (ctr.equalsIgnoreCase("MA")) {
            for (int i = 0; i < MobileApplication.musicCurList.size(); i++) {
                fileMap = MobileApplication.musicFileList.get(i);
                file_path = (String) fileMap.get("file_path");
                if (file_path.equals(path)) {
                    currentFile = Integer.parseInt(String.valueOf(fileMap
                            .get("file_duration")));
                    break;
                }
            }
        } else if (ctr.equalsIgnoreCase("MV")) {
            for (int i = 0; i < MobileApplication.videoCurList.size(); i++) {
                fileMap = MobileApplication.videoFileList.get(i);
                file_path = (String) fileMap.get("file_path");
                if (file_path.equals(path)) {
                    currentFile = Integer.parseInt(String.valueOf(fileMap
                            .get("file_duration")));
                    break;
                }
            }
        }

        return currentFile;
    }
    
    
    /**
     * 获取图片共享路径上的文件列表
     */
    public void getImageShareFile() {
        FileScanner fs = new FileScanner(mAti);
        MobileApplication.photoCurList.clear();
        MobileApplication.photoShareFileList.clear();
        String mShareDir = null;
        mShareDir = getShareDirs(0);
        // An empty saved value skips the scan and leaves image_num unchanged, and the lists
        // cleared above stay empty.
        if (!mShareDir.equals("")) {
            // 根据共享路径获取当前共享文件
            fs.getMediaFile(0, mShareDir);
            MediaCloudActivity.image_num = getDirNum(mShareDir);
        }
    }

    /**
     * 获取音频共享路径上的文件列表
     */
    public void getAudioShareFile() {
        FileScanner fs = new FileScanner(mAti);
        MobileApplication.musicCurList.clear();
        MobileApplication.musicShareFileList.clear();
        String mShareDir = "";
        mShareDir = getShareDirs(1);
        // Same flow as for images, using type 1 and updating audio_num.
        if (!mShareDir.equals("")) {
            // 根据共享路径获取当前共享文件
            fs.getMediaFile(1, mShareDir);
            MediaCloudActivity.audio_num = getDirNum(mShareDir);
        }
    }

    /**
     * 获取视频共享路径上的文件列表
     */
    public void getVideoShareFile() {
        FileScanner fs = new FileScanner(mAti);
        MobileApplication.videoCurList.clear();
        MobileApplication.videoShareFileList.clear();
        String mShareDir = "";
        mShareDir = getShareDirs(2);
        // Same flow using type 2 and updating video_num.
        if (!mShareDir.equals("")) {
            // 根据共享路径获取当前共享文件
            fs.getMediaFile(2, mShareDir);
            MediaCloudActivity.video_num = getDirNum(mShareDir);
        }
    }

    // 获取分享目录的数目
    public int getDirNum(String directory) {
        // Counts comma-separated entries, so "a,b,c" gives 3. split drops trailing empty entries,
        // so "a,b," gives 2.
        String[] str = directory.split(",");
        int num = 0;
        for (@SuppressWarnings("unused")
        String string : str) {
            num++;
        }

        return num;
    }
}
