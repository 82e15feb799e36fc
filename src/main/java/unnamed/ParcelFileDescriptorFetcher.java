/*
 * Supplies LocalUriFetcher with the hooks it needs for one content Uri: open it read-only as a
 * ParcelFileDescriptor, close that descriptor again, and report ParcelFileDescriptor as the data
 * type. The resolver and Uri given to the constructor are held by the base class and passed back
 * into loadResource.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Retrieves a ParcelFileDescriptor for a local Uri using a ContentResolver.
 */
public class ParcelFileDescriptorFetcher extends LocalUriFetcher<ParcelFileDescriptor> {

  public ParcelFileDescriptorFetcher(ContentResolver contentResolver, Uri uri) {
    super(contentResolver, uri);
  }

  @Override
  public ParcelFileDescriptor loadResource(Uri uri, ContentResolver contentResolver)
      throws FileNotFoundException {
    AssetFileDescriptor assetFileDescriptor = contentResolver.openAssetFileDescriptor(uri, "r");
    // A null descriptor becomes FileNotFoundException, the checked exception this method declares,
    // so callers handle a single failure path.
    if (assetFileDescriptor == null) {
      throw new FileNotFoundException("FileDescriptor is null for: " + uri);
    }
    // Only the underlying ParcelFileDescriptor is returned, so any start offset or length the
    // AssetFileDescriptor carries is not passed on.
    return assetFileDescriptor.getParcelFileDescriptor();
  }

  @Override
  public void close(ParcelFileDescriptor parcelFileDescriptor) throws IOException {
    parcelFileDescriptor.close();
  }


  @Override
  public Class<ParcelFileDescriptor> getDataClass() {
    return ParcelFileDescriptor.class;
  }
}
