/*
 * Declares one callback that builds an argument array from an object, two lists and a file.
 */
package unnamed;

import java.io.File;
import java.util.List;

public interface ArgsResolver {
  Object[] resolveArgs(Object obj, List field1, File file, List fields2);
}
