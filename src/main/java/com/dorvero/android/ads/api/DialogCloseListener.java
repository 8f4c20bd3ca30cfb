/*
 * Closes the clicked dialog and does nothing else. The VmaxAdView passed in is not kept.
 */
package com.dorvero.android.ads.api;

import android.content.DialogInterface;

final class DialogCloseListener implements DialogInterface.OnClickListener {

    DialogCloseListener(VmaxAdView view) {

    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        dialog.cancel();
        dialog.dismiss();
    }

}
