package com.google.firebase.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.FirebaseData;

/**
 * Stand-in for Firebase Storage's UploadTask: writes the bytes to the object's file (see
 * FirebaseStorage), then, on the main looper, reports progress (all bytes) and finishes, so the
 * listeners added right after putBytes all hear of it.
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask(StorageReference reference, byte[] bytes) {
        IOException error = null;
        File file = reference.file();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            error = e;
        }
        TaskSnapshot snapshot = new TaskSnapshot(reference, error == null ? bytes.length : 0, bytes.length);
        IOException failure = error;
        FirebaseData.onMain(() -> {
            if (failure == null) {
                progress(snapshot);
                source.setResult(snapshot);
            } else {
                source.setException(failure);
            }
        });
    }

    public static class TaskSnapshot {

        private final StorageReference storage;
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(StorageReference storage, long bytesTransferred, long totalByteCount) {
            this.storage = storage;
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public StorageReference getStorage() {
            return storage;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
