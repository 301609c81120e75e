package com.lemon.faceu.common.compatibility;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lemon.faceu.common.core.AppEnvironment;

/**
 * The country the phone's SIM card is from (its MCC's ISO code), "" when it has none.
 */
public class CountryInfo {

    public static String getCountryCode() {
        Context context = AppEnvironment.getInstance().getContext();
        TelephonyManager telephony = context == null ? null
                : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = telephony == null ? null : telephony.getSimCountryIso();
        return code == null ? "" : code;
    }
}
