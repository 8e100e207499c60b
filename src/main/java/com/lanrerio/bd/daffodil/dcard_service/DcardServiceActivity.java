/*
 * Reads the stored D-card number through UserDataStore when the screen opens and shows it. On
 * save, it writes the trimmed input through one UserDataStore and then reads it back through a
 * fresh "GET" instance, so the label shows what the store returned rather than what was typed.
 */
package com.lanrerio.bd.daffodil.dcard_service;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.network.UserDataStore;

/**
 * Shows the D-card number stored on this device and stores a new one typed in.
 */
public class DcardServiceActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView currentDCard;
    private EditText newDCard;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dcard_service);

        currentDCard = (TextView) findViewById(R.id.textView_dcard_current);
        newDCard = (EditText) findViewById(R.id.editText_dcard_new);
        saveButton = (Button) findViewById(R.id.btn_dcard_save);

        // The label is filled from the store, not from any field here, so it reflects whatever was
        // saved earlier, even by another screen.
        currentDCard.setText(new UserDataStore(this, "GET").getDCard());

        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimming first means "  1234 " is saved as "1234", and input made only of spaces becomes
        // "" and is turned away by the check below.
        String dCard = newDCard.getText().toString().trim();

        if (dCard.isEmpty()) {
            Toast.makeText(this, "Enter a D-Card number", Toast.LENGTH_SHORT).show();
            return;
        }

        // setDCard writes the preference itself; the stored value is read back for display.
        new UserDataStore(this).setDCard(dCard);
        currentDCard.setText(new UserDataStore(this, "GET").getDCard());
        // The input is cleared only after a save, so a rejected empty entry leaves the field as it
        // was.
        newDCard.setText("");

        Toast.makeText(this, "D-Card saved", Toast.LENGTH_SHORT).show();
    }
}
