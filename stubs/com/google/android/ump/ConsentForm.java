// Stand-in for UMP's ConsentForm, which is not served here: only its dismissal callback (no form is shown).
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
