/*
 * Stand-in for Android's media store (the "media" content provider, a part of the phone), written
 * from the app's queries in MediaShare/PhotoFileStore, MusicFileStore and VideoFileStore: like the
 * media store it lists the files found on the phone's external storage
 * (Environment.getExternalStorageDirectory()), one table per kind, found by the file's extension.
 * Only the external image, audio and video tables, a row of them by its id URI (what another app
 * hands the plug screens) and the columns the app reads are served; no projection means the common
 * columns, and the one selection the app passes, "_data=?", picks a file. Durations and artists come from the
 * platform's metadata reader (MediaMetadataRetriever), as the media store's scanner takes them.
 * The host registers it under the authority "media".
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreStandIn extends ContentProvider {
    public static final String AUTHORITY = "media";

    private static final String[] IMAGE = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png",
        "gif", "image/gif", "bmp", "image/x-ms-bmp", "webp", "image/webp"};
    private static final String[] AUDIO = {"mp3", "audio/mpeg", "wav", "audio/x-wav", "ogg", "audio/ogg",
        "m4a", "audio/mp4", "aac", "audio/aac", "flac", "audio/flac", "amr", "audio/amr", "mid", "audio/midi"};
    private static final String[] VIDEO = {"mp4", "video/mp4", "3gp", "video/3gpp", "avi", "video/avi",
        "mkv", "video/x-matroska", "webm", "video/webm", "mov", "video/quicktime", "ts", "video/mp2ts"};

    /** Ids stay with their file, as the media store's do. */
    private final Map<String, Integer> ids = new HashMap<String, Integer>();
    private final Map<String, Integer> albums = new HashMap<String, Integer>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String[] kinds;
        String id = null;
        if (uri.getLastPathSegment().matches("\\d+")) {
            id = uri.getLastPathSegment();
            uri = uri.buildUpon().path(uri.getPath().substring(0, uri.getPath().lastIndexOf('/'))).build();
        }
        if (projection == null) {
            projection = new String[] {"_id", "_data", "_display_name", "title", "mime_type", "_size"};
        }
        if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            kinds = IMAGE;
        } else if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
            kinds = AUDIO;
        } else if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
            kinds = VIDEO;
        } else {
            return null;
        }
        List<File> files = new ArrayList<File>();
        walk(Environment.getExternalStorageDirectory(), kinds, files);
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File f : files) {
            if ((id != null && !id.equals(String.valueOf(column("_id", f, kinds))))
                    || ("_data=?".equals(selection) && !f.getPath().equals(selectionArgs[0]))) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = column(projection[i], f, kinds);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private synchronized Object column(String name, File f, String[] kinds) {
        String fileName = f.getName();
        int dot = fileName.lastIndexOf('.');
        switch (name) {
            case "_id":
                Integer id = ids.get(f.getPath());
                if (id == null) {
                    id = ids.size() + 1;
                    ids.put(f.getPath(), id);
                }
                return id;
            case "_data":
                return f.getPath();
            case "_display_name":
                return fileName;
            case "title":
                return dot > 0 ? fileName.substring(0, dot) : fileName;
            case "mime_type":
                return mimeType(fileName, kinds);
            case "_size":
                return f.length();
            case "duration":
                String d = metadata(f, MediaMetadataRetriever.METADATA_KEY_DURATION);
                return d != null ? Long.parseLong(d) : 0L;
            case "artist":
                String a = metadata(f, MediaMetadataRetriever.METADATA_KEY_ARTIST);
                return a != null ? a : "<unknown>";
            case "album_id":
                // Files without album tags are grouped by folder, as the media store does.
                String album = metadata(f, MediaMetadataRetriever.METADATA_KEY_ALBUM);
                String key = album != null ? album : f.getParent();
                Integer albumId = albums.get(key);
                if (albumId == null) {
                    albumId = albums.size() + 1;
                    albums.put(key, albumId);
                }
                return albumId;
            default:
                throw new IllegalArgumentException("no column " + name);
        }
    }

    private static String metadata(File f, int key) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(f.getPath());
            return r.extractMetadata(key);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
    }

    private static String mimeType(String fileName, String[] kinds) {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String ext = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (int i = 0; i < kinds.length; i += 2) {
            if (kinds[i].equals(ext)) {
                return kinds[i + 1];
            }
        }
        return null;
    }

    private static void walk(File dir, String[] kinds, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        Arrays.sort(list);
        for (File f : list) {
            if (f.isDirectory()) {
                walk(f, kinds, out);
            } else if (mimeType(f.getName(), kinds) != null) {
                out.add(f);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the app only reads the media store");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app only reads the media store");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app only reads the media store");
    }
}
