/*
 * Both branches are lazy lambdas, so only the chosen provider's code runs; execute does the same
 * for actions that return nothing.
 */
package unnamed

/** Runs the Huawei branch only when Huawei services are present, else the Google one. */
object ProviderSelector {
    @JvmStatic
    fun <T> select(huawei: () -> T, gms: () -> T): T =
        if (MobileServices.INSTANCE.isHmsAvailable()) huawei() else gms()

    @JvmStatic
    fun execute(huawei: () -> Unit, gms: () -> Unit) {
        select(huawei, gms)
    }
}
