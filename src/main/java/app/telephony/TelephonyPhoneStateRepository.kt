package app.telephony

import android.telephony.TelephonyManager

/** The phone state of one TelephonyManager, as the LTE reflection collector keeps it. */
class TelephonyPhoneStateRepository(val telephonyManager: TelephonyManager)
