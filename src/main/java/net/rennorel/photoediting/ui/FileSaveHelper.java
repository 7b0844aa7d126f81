/*
 * Reserves a MediaStore image entry and reports its file path, so a caller can write the image
 * there. saveToFile queues work on one background thread. That work inserts an empty entry, reads
 * back its path and posts the result to a LiveData, whose lifecycle-bound observer passes it to
 * the stored callback on the main thread. Above Android Q the entry starts pending, and
 * markFileAsPublic, queued on the same thread, clears the flag using the values saved with the
 * last result. The executor is shut down when the observed lifecycle reaches ON_DESTROY.
 */
package net.rennorel.photoediting.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import util.AppLogger;

public final class FileSaveHelper implements LifecycleObserver {
    public static final Companion2 Companion = new Companion2(null);

    private final ContentResolver contentResolver;

    /**
     * There is one thread, so a markFileAsPublic task always runs after any insert submitted
     * before it.
     */
    private final ExecutorService executor;

    /**
     * Each saveToFile replaces it, so results of earlier saves that finish later go to the newest
     * callback.
     */
    private FileSaveCallback callback;

    /**
     * Holds the latest result. It is written from the worker thread with postValue and read back
     * by clearPendingFlag.
     */
    private final MutableLiveData<FileMeta> fileMetaLiveData;

    private final Observer<FileMeta> lifecycleObserver;

    /**
     * values is the same ContentValues object used for the insert, kept so the pending flag can be
     * cleared later.
     */
    private static final class FileMeta {

        private String path;

        private boolean success;

        private Uri uri;

        private String errorMessage;

        private ContentValues values;

        public FileMeta(boolean success, String path, Uri uri, String errorMessage, ContentValues contentValues) {
            this.success = success;
            this.path = path;
            this.uri = uri;
            this.errorMessage = errorMessage;
            this.values = contentValues;
        }

        public final String getErrorMessage() {
            return this.errorMessage;
        }

        public final String getPath() {
            return this.path;
        }

        public final ContentValues getValues() {
            return this.values;
        }

        public final Uri getUri() {
            return this.uri;
        }

        public final boolean getSuccess() {
            return this.success;
        }
    }

    /**
     * When built with only a resolver, nothing observes fileMetaLiveData and nothing calls release
     * on destroy. The activity constructor adds both.
     */
    public FileSaveHelper(ContentResolver contentResolver) {
        Intrinsics.checkNotNullParameter(contentResolver, "mContentResolver");
        this.contentResolver = contentResolver;
        this.executor = Executors.newSingleThreadExecutor();
        this.fileMetaLiveData = new MutableLiveData<>();
        this.lifecycleObserver = new Observer<FileMeta>() {
            @Override
            public final void onChanged(FileMeta fileMeta) {
                FileSaveHelper.notifyCallback(FileSaveHelper.this, fileMeta);
            }
        };
    }

    // Newer devices keep the new entry pending until markFileAsPublic clears the flag.
    private final Uri getContentUri(ContentValues contentValues) {
        if (Companion.isAfterQ()) {
            Uri contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            Intrinsics.checkNotNullExpressionValue(contentUri, "getContentUri(\n         \u2026NAL_PRIMARY\n            )");
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
            return contentUri;
        }
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    private static final void notifyCallback(FileSaveHelper fileSaveHelper, FileMeta fileMeta) {
        Intrinsics.checkNotNullParameter(fileSaveHelper, "this$0");
        Intrinsics.checkNotNullParameter(fileMeta, "fileMeta");
        FileSaveCallback fileSaveCallback = fileSaveHelper.callback;
        // With no callback set, the result is dropped, though it still stays in the LiveData.
        if (fileSaveCallback != null) {
            Intrinsics.checkNotNull(fileSaveCallback);
            fileSaveCallback.onResult(fileMeta.getSuccess(), fileMeta.getPath(), fileMeta.getErrorMessage(), fileMeta.getUri());
        }
    }

    private final void observeLifecycle(LifecycleOwner lifecycleOwner) {
        // LiveData delivers only while the owner is at least STARTED, and removes the observer
        // when the owner is destroyed. Adding this object as an observer lets release run on
        // ON_DESTROY.
        this.fileMetaLiveData.observe(lifecycleOwner, this.lifecycleObserver);
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    // Creates an empty media entry and reports its file path or the error.
    private static final void insertEmptyFile(FileSaveHelper fileSaveHelper, String fileNameToSave) {
        Intrinsics.checkNotNullParameter(fileSaveHelper, "this$0");
        Intrinsics.checkNotNullParameter(fileNameToSave, "$fileNameToSave");
        Cursor cursorQuery = null;
        try {
            try {
                ContentValues contentValues = new ContentValues();
                // getContentUri is evaluated before insertFile runs, so the is_pending flag it
                // adds goes in with the insert.
                Uri uri = fileSaveHelper.insertFile(fileNameToSave, contentValues, fileSaveHelper.getContentUri(contentValues));
                // Any failure from here on, such as a null cursor or an empty one, is caught below
                // and reported with success false and the exception's message.
                cursorQuery = fileSaveHelper.contentResolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                Intrinsics.checkNotNull(cursorQuery);
                int columnIndex = cursorQuery.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                cursorQuery.moveToFirst();
                // On success the values go with the result for clearPendingFlag. They now hold the
                // display name and, on newer devices, the pending flag.
                fileSaveHelper.postResult(true, cursorQuery.getString(columnIndex), null, uri, contentValues);
            } catch (Exception e) {
                e.printStackTrace();
                fileSaveHelper.postResult(false, null, e.getMessage(), null, null);
            }
        } finally {
            if (cursorQuery != null) {
                cursorQuery.close();
            }
        }
    }

    private static final void clearPendingFlag(FileSaveHelper fileSaveHelper, ContentResolver contentResolver) {
        Intrinsics.checkNotNullParameter(fileSaveHelper, "this$0");
        Intrinsics.checkNotNullParameter(contentResolver, "$contentResolver");
        // getValue sees a result only once the main thread has applied the postValue. With no
        // result yet, nothing is updated.
        FileMeta fileMeta = fileSaveHelper.fileMetaLiveData.getValue();
        if (fileMeta != null) {
            ContentValues values = fileMeta.getValues();
            Intrinsics.checkNotNull(values);
            // Cleared so the update writes only IS_PENDING = 0 and does not resend the display
            // name.
            values.clear();
            ContentValues values2 = fileMeta.getValues();
            Intrinsics.checkNotNull(values2);
            values2.put(MediaStore.MediaColumns.IS_PENDING, 0);
            Uri uri = fileMeta.getUri();
            Intrinsics.checkNotNull(uri);
            contentResolver.update(uri, fileMeta.getValues(), null, null);
        }
    }

    private final void postResult(boolean success, String path, String errorMessage, Uri uri, ContentValues values) {
        // postValue may be called from the worker thread. If two results are posted before the
        // main thread runs, only the last is delivered.
        this.fileMetaLiveData.postValue(new FileMeta(success, path, uri, errorMessage, values));
    }

    public final void saveToFile(final String fileNameToSave, FileSaveCallback callback) {
        Intrinsics.checkNotNullParameter(fileNameToSave, "fileNameToSave");
        this.callback = callback;
        ExecutorService executorService = this.executor;
        Intrinsics.checkNotNull(executorService);
        executorService.submit(new Runnable() {
            @Override
            public final void run() {
                FileSaveHelper.insertEmptyFile(FileSaveHelper.this, fileNameToSave);
            }
        });
    }

    public final void markFileAsPublic(final ContentResolver contentResolver) {
        Intrinsics.checkNotNullParameter(contentResolver, "contentResolver");
        // On API 29 and lower no pending flag was set, so there is nothing to clear.
        if (Companion.isAfterQ()) {
            ExecutorService executorService = this.executor;
            Intrinsics.checkNotNull(executorService);
            executorService.submit(new Runnable() {
                @Override
                public final void run() {
                    FileSaveHelper.clearPendingFlag(FileSaveHelper.this, contentResolver);
                }
            });
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void release() {
        ExecutorService executorService = this.executor;
        if (executorService != null) {
            // shutdownNow interrupts a running task and drops queued ones. Any later saveToFile or
            // markFileAsPublic call makes the executor throw RejectedExecutionException.
            executorService.shutdownNow();
        }
    }

    public FileSaveHelper(AppCompatActivity activity) {
        this(activity.getContentResolver());
        observeLifecycle(activity);
    }

    private final Uri insertFile(String fileNameToSave, ContentValues contentValues, Uri mediaContentUri) throws IOException {
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileNameToSave);
        Uri uriInsert = this.contentResolver.insert(mediaContentUri, contentValues);
        ContentResolver contentResolver = this.contentResolver;
        Intrinsics.checkNotNull(uriInsert);
        // Opening and closing the stream at once creates the file on disk with no content, so the
        // DATA query has a path to return.
        OutputStream outputStream = contentResolver.openOutputStream(uriInsert);
        Intrinsics.checkNotNull(outputStream);
        outputStream.close();
        return uriInsert;
    }

    public static final class Companion2 {
        public Companion2(DefaultConstructorMarker marker) {
            this();
        }

        public final boolean isAfterQ() {
            AppLogger appLogger = AppLogger.INSTANCE;
            int sdkInt = Build.VERSION.SDK_INT;
            appLogger.log("目标设备SDK版本：" + sdkInt);
            // Q is API 29, so this is true only from API 30: 29 gives false and 30 gives true.
            // Each call also logs the SDK level.
            return sdkInt > Build.VERSION_CODES.Q;
        }

        private Companion2() {
        }
    }

    public interface FileSaveCallback {
        /**
         * On success, path and uri are set and errorMessage is null. On failure, path and uri are
         * null and errorMessage is the exception's message, which may itself be null.
         */
        void onResult(boolean success, String path, String errorMessage, Uri uri);
    }
}
