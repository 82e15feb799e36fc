/*
 * Abstract factory that creates a PeriodPrinter from a given string.
 */
package unnamed;

public abstract class FontProviderFactory {
    public abstract PeriodPrinter createProvider(String str);
}
