/*
 * Orders Wi-Fi scan results by signal level, weakest level first.
 */
package app.callforwarding

import android.net.wifi.ScanResult

class ScanLevelComparator: Comparator<ScanResult> {
    override fun compare(first: ScanResult, second: ScanResult): Int {
        return first.level.compareTo(second.level)
    }
}
