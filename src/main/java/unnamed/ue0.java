/*
 * Loads a local File as a data type supplied by a d opener. Method b pairs an sn1 built from the
 * file with a c fetcher, which opens the data in d, hands it to the callback, and closes it in b.
 * Nested a is the factory making ue0 from an opener, and b and e are factories preset for
 * ParcelFileDescriptor and FileInputStream.
 */
package unnamed;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ue0<Data> implements bi1<File, Data> {
    public final d<Data> a;

    public ue0(d<Data> opener) {
        this.a = opener;
    }

    @Override
    public bi1.a<Data> b(File file, int width, int height, hr1 options) {
        return new bi1.a<>(new sn1(file), new c<>(file, this.a));
    }

    @Override
    public boolean a(File file) {
        // Every file is accepted.
        return true;
    }

    public static final class c<Data> implements qz<Data> {

        public final File a;
        public final d<Data> b;
        /**
         * Opened data kept so b() can close it; null until d has opened something.
         */
        public Data c;

        public c(File file, d<Data> opener) {
            this.a = file;
            this.b = opener;
        }

        @Override
        public Class<Data> a() {
            return this.b.a();
        }

        @Override
        public void b() {
            // Close errors are ignored, and nothing happens if the file was never opened.
            Data data = this.c;
            if (data != null) {
                try {
                    this.b.b(data);
                } catch (IOException e) {
                    // ignored
                }
            }
        }

        @Override
        public void cancel() {
        }

        @Override
        public void d(Priority priority, qz.a<? super Data> callback) {
            try {
                this.c = this.b.c(this.a);
                callback.f(this.c);
            } catch (FileNotFoundException e) {
                if (Log.isLoggable("FileLoader", 3)) {
                    Log.d("FileLoader", "Failed to open file", e);
                }
                callback.c(e);
            }
        }

        @Override
        public DataSource e() {
            // Reports the data as coming from a local source.
            return DataSource.LOCAL;
        }
    }

    public static class b extends ue0.a<ParcelFileDescriptor> {
        public b() {
            super(new d<ParcelFileDescriptor>() {

                @Override
                public Class<ParcelFileDescriptor> a() {
                    return ParcelFileDescriptor.class;
                }

                @Override
                public void b(ParcelFileDescriptor parcelFileDescriptor) throws IOException {
                    parcelFileDescriptor.close();
                }

                @Override
                public ParcelFileDescriptor c(File file) throws FileNotFoundException {
                    return ParcelFileDescriptor.open(file, 268435456);
                }
            });
        }
    }

    public static class e extends ue0.a<InputStream> {
        public e() {
            super(new d<InputStream>() {

                @Override
                public Class<InputStream> a() {
                    return InputStream.class;
                }

                @Override
                public void b(InputStream inputStream) throws IOException {
                    inputStream.close();
                }

                @Override
                public InputStream c(File file) throws FileNotFoundException {
                    return new FileInputStream(file);
                }
            });
        }
    }

    /**
     * Opener contract: c opens the file, b closes what c returned, and a names the produced type.
     */
    public interface d<Data> {
        void b(Data data) throws IOException;

        Class<Data> a();

        Data c(File file) throws FileNotFoundException;
    }

    public static class a<Data> implements ci1<File, Data> {
        public final d<Data> a;

        public a(d<Data> opener) {
            this.a = opener;
        }

        @Override
        public final bi1<File, Data> b(gj1 factory) {
            return new ue0<>(this.a);
        }
    }
}
