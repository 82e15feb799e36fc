/*
 * Abstract base holding a Config2 that setConfig replaces and Java serialization skips.
 */
package unnamed;

public abstract class ConfigHolder {

  public transient Config2 config;

  public void setConfig(Config2 config) {
    this.config = config;
  }
}
