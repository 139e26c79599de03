package com.A2B.Travel.newModel

/**
 * Replaces the generated equals and hashCode, so list lookups like contains or indexOf go through
 * these overrides.
 */
data class SaveAlarmBean(
        var tripid: String,
        var alarmPosition: Int,
        var tripAlarmReqCode: Int
) {
    // Two beans count as equal when they hold the same alarm position
    override fun equals(other: Any?): Boolean {
        return alarmPosition == (other as SaveAlarmBean).alarmPosition
    }

    override fun hashCode(): Int {
        var result = tripid.hashCode()
        // Expands to 961*tripid.hashCode() + 31*alarmPosition + tripAlarmReqCode; hash 1, position
        // 2, code 5 gives 1028.
        result = 31 * result + alarmPosition
        result = 31 * result + tripAlarmReqCode
        return result
    }
}
