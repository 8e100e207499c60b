/*
 * Launches the ZXing scanner on first creation and writes its outcome into one text view when the
 * scan returns through onActivityResult: the decoded text, or a cancelled message.
 */
package com.lanrerio.bd.daffodil;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Scans a QR code with the camera and shows the text read from it.
 */
public class QRPaymentActivity extends AppCompatActivity {

    /**
     * Kept as a field because onActivityResult, not onCreate, writes the outcome.
     */
    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_payment);

        resultText = (TextView) findViewById(R.id.textView_qr_payment_result);

        // The scanner opens once, when the screen is first created.
        if (savedInstanceState == null) {
            IntentIntegrator integrator = new IntentIntegrator(this);
            // Limits decoding to QR codes, so the scanner ignores other barcode types.
            integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
            integrator.setPrompt(getString(R.string.qr_payment_prompt));
            integrator.setBeepEnabled(false);
            integrator.initiateScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns null when this result did not come from the integrator's scan request; such
        // results are passed on to super below.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Null contents means the scan ended without a code, such as when the user backs out.
            if (result.getContents() != null) {
                resultText.setText(result.getContents());
            } else {
                resultText.setText(R.string.qr_payment_cancelled);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
