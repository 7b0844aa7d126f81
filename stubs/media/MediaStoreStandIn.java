/*
 * STAND-IN for the device's media store (MediaStore, authority "media"), which has no provider
 * under Robolectric. Runs and tests register it as Android's media provider:
 *   Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
 * insert makes an empty file in a folder and returns its content uri; a query of _data answers
 * that file's path; openFile opens it; update takes is_pending.
 */
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MediaStoreStandIn extends ContentProvider {
    /** The entries by id: their files and their is_pending flags. */
    private final Map<Long, File> files = new HashMap<>();
    private final Map<Long, Integer> pending = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = files.size() + 1;
        String name = values.getAsString("_display_name");
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, name != null ? name : id + ".png");
        try {
            dir.mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        files.put(id, file);
        Integer isPending = values.getAsInteger("is_pending");
        pending.put(id, isPending != null ? isPending : 0);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "is_pending"});
        File file = files.get(ContentUris.parseId(uri));
        if (file != null) {
            cursor.addRow(new Object[]{file.getPath(), pending.get(ContentUris.parseId(uri))});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        long id = ContentUris.parseId(uri);
        if (!files.containsKey(id) || !values.containsKey("is_pending")) {
            return 0;
        }
        pending.put(id, values.getAsInteger("is_pending"));
        return 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = files.get(ContentUris.parseId(uri));
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }
}
