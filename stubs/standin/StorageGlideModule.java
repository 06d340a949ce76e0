/*
 * Glide asks the appended factory for a Loader for each StorageReference model; the Loader keys
 * the load by the reference's string form and hands over a Fetcher that opens the file and closes
 * it again in cleanup.
 */
package standin;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.StorageReference;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Glide module for the Firebase Storage stand-in (stubs/com/google/firebase/storage); it takes the
 * place of the firebase-ui-storage image loader the app's Glide calls with a StorageReference model
 * need. It reads the stored object through its download URL (a file:// Uri in the stand-in).
 * Registered in AndroidManifest.xml as meta-data with the value "GlideModule", which Glide's
 * ManifestParser reads (the project has no annotation-processed AppGlideModule).
 */
public class StorageGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.append(StorageReference.class, InputStream.class, new ModelLoaderFactory<StorageReference, InputStream>() {
            @Override
            public ModelLoader<StorageReference, InputStream> build(MultiModelLoaderFactory multiFactory) {
                return new Loader();
            }

            @Override
            public void teardown() {
            }
        });
    }

    private static class Loader implements ModelLoader<StorageReference, InputStream> {

        @Override
        public LoadData<InputStream> buildLoadData(StorageReference model, int width, int height, Options options) {
            return new LoadData<>(new ObjectKey(model.toString()), new Fetcher(model));
        }

        @Override
        public boolean handles(StorageReference model) {
            return true;
        }
    }

    private static class Fetcher implements DataFetcher<InputStream> {

        private final StorageReference reference;
        private InputStream stream;

        Fetcher(StorageReference reference) {
            this.reference = reference;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            try {
                Uri uri = Tasks.await(reference.getDownloadUrl());
                stream = new FileInputStream(uri.getPath());
                callback.onDataReady(stream);
            } catch (Exception e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
            }
        }

        @Override
        public void cancel() {
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }
}
