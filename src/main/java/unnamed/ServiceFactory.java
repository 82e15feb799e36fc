/*
 * Provider that builds a new ConfigService on every get(). It takes the Context from the
 * ContextSource that the first provider yields and the options from the second. Both results are
 * cast, so a provider of the wrong type fails with ClassCastException inside get.
 */
package unnamed;

import android.content.Context;

public final class ServiceFactory implements Provider {
  public final Provider contextSourceProvider;
  public final Provider configOptionsProvider;

  public ServiceFactory(
      Provider contextSourceProvider,
      Provider configOptionsProvider) {
    this.contextSourceProvider = contextSourceProvider;
    this.configOptionsProvider = configOptionsProvider;
  }

  @Override
  public final Object get() {
    Context context = ((ContextSource) contextSourceProvider.get()).getContext();
    Object configOptions = configOptionsProvider.get();
    return new ConfigService(context, (ConfigOptions) configOptions);
  }

}
