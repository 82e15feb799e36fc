/*
 * Gives the HMS push message service an executor that runs submitted tasks one at a time, in
 * order.
 */
package pl.obsalix.msb.messaging.hms

import com.huawei.hms.push.HmsMessageService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal class HMSMessagingService: HmsMessageService() {

    @JvmField
    val executor = ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, LinkedBlockingQueue()).apply {
        // Lets the one worker thread exit after 60 idle seconds, so an idle service holds no
        // thread.
        allowCoreThreadTimeOut(true)
    }
}
