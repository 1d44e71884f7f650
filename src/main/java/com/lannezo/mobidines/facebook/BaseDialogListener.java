package com.lannezo.mobidines.facebook;

import android.os.Bundle;

/**
 * Told when a Facebook dialog is completed.
 *
 */
public abstract class BaseDialogListener {

	public abstract void onComplete(Bundle values);
}
