/*
 * Dialog with a PaintView for a signature and two buttons. Rewrite clears the pad. Confirm checks
 * that something was drawn, closes the dialog and passes the pad's bitmap to the listener's
 * refreshActivity. A touch outside the dialog does not close it.
 */
package com.bratelio.shoushua.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.shoushua.listener.SignatureDialogListener;
import com.oblario.mpos.view.PaintView;

/**
 * The cardholder signs on the pad; rewrite clears it, confirm hands the signature Bitmap to the
 * listener.
 */
public class SignatureDialog extends Dialog implements View.OnClickListener
{
    private final SignatureDialogListener listener;
    
    private final PaintView paintView;
    
    public SignatureDialog(Context context, SignatureDialogListener listener)
    {
        super(context, R.style.dialog_screen);
        this.listener = listener;
        setContentView(R.layout.dialog_signature);
        setCanceledOnTouchOutside(false);
        paintView = (PaintView)findViewById(R.id.input_signature_edtv);
        paintView.init("", context);
        findViewById(R.id.rewrite_btn).setOnClickListener(this);
        findViewById(R.id.clickmake_btn).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rewrite_btn:
                paintView.clear();
                break;
            case R.id.clickmake_btn:
                // On an empty pad a toast asks for a signature and the dialog stays open, so the
                // listener is never called without a signature.
                if (!paintView.hasSign())
                {
                    Toast.makeText(getContext(), "请签名！", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Dismiss runs before the callback, so the dialog is already closed when the
                // listener runs.
                dismiss();
                listener.refreshActivity(paintView.getBitmap());
                break;
            default:
                break;
        }
    }
}
