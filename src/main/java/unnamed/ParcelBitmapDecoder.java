/*
 * Adapts a Downsampler to the SourceDecoder contract for ParcelFileDescriptor sources, passing
 * each call straight through to it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.resource.bitmap.Downsampler;

import java.io.IOException;

/**
 * A {@link SourceDecoder} that decodes
 * {@link Bitmap bitmaps} from
 * {@link ParcelFileDescriptor}s.
 */
public final class ParcelBitmapDecoder implements SourceDecoder<ParcelFileDescriptor, Bitmap> {
    public final Downsampler decoder;

    public ParcelBitmapDecoder(Downsampler downsampler) {
        this.decoder = downsampler;
    }

    @Override
    public DecodedResource<Bitmap> decode(ParcelFileDescriptor parcelFileDescriptor, int i, int i2, DecodeOptions options) throws IOException {
        return this.decoder.decode(parcelFileDescriptor, i, i2, options);
    }

    @Override
    public boolean handles(ParcelFileDescriptor parcelFileDescriptor, DecodeOptions options) {
        // The options argument is ignored here; only the descriptor decides whether the
        // downsampler accepts the source.
        return this.decoder.handles(parcelFileDescriptor);
    }
}
