/*
 * Builds a ResourceTransition from the data source and whether it is the first resource.
 */
package unnamed;

import com.bumptech.glide.load.DataSource;

public interface ResourceTransitionFactory<R> {
    ResourceTransition<R> buildTransition(DataSource dataSource, boolean firstResource);
}
