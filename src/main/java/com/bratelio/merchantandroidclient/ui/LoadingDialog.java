/*
 * Modal loading dialog that shows the loading_mask layout. The first two constructors block
 * dismissal by an outside touch and finish the owning Activity when the dialog is cancelled. The
 * third constructor leaves cancelling entirely to the caller's flag and listener.
 */
package com.bratelio.merchantandroidclient.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bratelio.merchantandroidclient.R;

public class LoadingDialog extends AlertDialog {
  public LoadingDialog(Context context) {
    super(context, R.style.LoadingDialog);

    setCanceledOnTouchOutside(false);
    // A cancel, for example from the back key, closes the host screen as well, but only when the
    // context is an Activity.
    setOnCancelListener(new OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        if (context instanceof Activity) {
          ((Activity) context).finish();
        }
      }
    });
  }

  public LoadingDialog(Context context, int theme) {
    super(context, theme);

    setCanceledOnTouchOutside(false);
    setOnCancelListener(new OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        if (context instanceof Activity) {
          ((Activity) context).finish();
        }
      }
    });
  }

  public LoadingDialog(Context context, int theme, boolean cancelable, OnCancelListener cancelListener) {
    super(context, theme);
    
    // Outside-touch cancelling is not turned off here, unlike the other two constructors.
    setCancelable(cancelable);
    setOnCancelListener(cancelListener);    
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {   
    setView(getLayoutInflater().inflate(R.layout.loading_mask, null));
    setContentView(R.layout.loading_mask);    
  }

  @Override
  public void show() {
    super.show();
  }
}
