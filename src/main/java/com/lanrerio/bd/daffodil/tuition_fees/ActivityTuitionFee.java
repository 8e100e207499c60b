/*
 * Starts the tuition-fee payment flow. It reads the launch extras into the shared statics and, for
 * school users, also loads the invoice list and service amount. It then opens either the payable
 * selection or the bank list, depending on the stored institute. Screens are pushed through
 * addFragment, which keys each back-stack entry by the fragment's class name. Back handling checks
 * the static backEnabled flag, so back presses are ignored while another screen holds it false.
 */
package com.lanrerio.bd.daffodil.tuition_fees;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.dic_dis.InvoiceDis.InvoiceItem;
import com.lanrerio.bd.daffodil.network.UserDataStore;
import com.lanrerio.bd.daffodil.tuition_fees.payable.SelectPayableFragment;

import java.util.ArrayList;

/**
 * Holds the tuition-fee payment flow in one fragment container; the statics carry state between
 * its fragments and outlive the activity, and each launch sets the course fee's values from its
 * extras or empties them.
 */
public class ActivityTuitionFee extends AppCompatActivity {
  /**
   * amount has no initializer, so it keeps its last value across launches until loadIntentExtras
   * sets it; serviceAmount is set here for school users and by the bank-list response for college
   * users.
   */
  public static double amount, serviceAmount = 0;
  public static String enrolledId = "";
  /**
   * Screens clear backEnabled while a network load runs and set it again when it ends; isPayBySlip
   * has no initializer and keeps whatever value it last held.
   */
  public static boolean backEnabled = true, isPayBySlip;
  public static boolean isAmountFragmentShown;
  public static String header = "", quantity = "1", studentName = "";

  public static ArrayList<InvoiceItem> invoiceList = new ArrayList<>();

  private TextView titleView;
  private ImageButton backButton;

  /**
   * popBackStackImmediate(name, 0) returns to an existing entry for this class and then nothing is
   * added; otherwise the fragment is committed only if no fragment already carries that tag, so
   * asking twice for the same screen never stacks a copy.
   */
  private void addFragment(Fragment fragment) {
    String backStateName = fragment.getClass().getName();
    FragmentManager manager = getSupportFragmentManager();
    if (!manager.popBackStackImmediate(backStateName, 0) && manager.findFragmentByTag(backStateName) == null) {
      FragmentTransaction ft = manager.beginTransaction();
      ft.replace(R.id.tuition_fee_service_fragment_container, fragment, backStateName);
      // fade transition
      ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
      ft.addToBackStack(backStateName);
      ft.commit();
    }
  }

  private void loadIntentExtras() {

    try {
      // All four extras must be present; a launch without them starts from the empty values.
      if (getIntent().getStringExtra("header") != null && getIntent().getStringExtra("name")
          != null && getIntent().getStringExtra("amount") != null
          && getIntent().getStringExtra("enrolled_id") != null) {

        header = getIntent().getStringExtra("header");
        studentName = getIntent().getStringExtra("name");
        enrolledId = getIntent().getStringExtra("enrolled_id");

        try {
          // A value that is not a number, such as "12a", throws NumberFormatException and amount
          // falls back to 0.
          amount = Double.parseDouble(getIntent().getStringExtra("amount"));
        } catch (Exception e) {
          amount = 0;
        }
        // The title changes only when all four extras are present; otherwise the layout's own text
        // stays.
        titleView.setText(header);
      } else {
        // The chained assignment resets all three strings, so values left from an earlier launch
        // are not reused.
        header = studentName = enrolledId = "";
        amount = 0;
      }
    } catch (Exception e) {
      Toast.makeText(this, "Error occurred! please contact with smart card office.",
          Toast.LENGTH_LONG).show();
    }
  }

  private void loadInvoiceData() {
    // The list is replaced by whatever the extra holds; with no "invoice" extra,
    // getSerializableExtra returns null.
    invoiceList = (ArrayList) getIntent().getSerializableExtra("invoice");
    try {
      // Guarded like the parse in loadIntentExtras: a missing or non-numeric "amount" becomes 0.
      serviceAmount = Double.parseDouble(getIntent().getStringExtra("amount"));
    } catch (Exception e) {
      serviceAmount = 0;
    }
  }

  private void bindViews() {
    backButton = findViewById(R.id.tuition_fee_actionbar_back);
    titleView = findViewById(R.id.textView_payment_gateway_title);
  }


  private void showBankListFragment() {
    addFragment(new BankListFragment());
  }

  private void showTuitionFragment() {
    addFragment(new SelectPayableFragment());
  }

  @Override public void onBackPressed() {

    // With one entry left, popping it would empty the container, so the activity finishes instead
    // and slides out to the right.
    if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
      if (backEnabled) {
        finish();
        overridePendingTransition(R.anim.entry_from_left, R.anim.exit_to_right);
      }
    } else if (backEnabled) {
      super.onBackPressed();
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tution_fee);

    // bindViews has to run before loadIntentExtras, which writes the header into titleView.
    bindViews();
    loadIntentExtras();
    UserDataStore userData = new UserDataStore(ActivityTuitionFee.this, "GET");
    // Only school users read the invoice extras; for other users serviceAmount keeps its earlier
    // value unless the bank-list response sets it.
    if (userData.getType().equals("school")) {
      loadInvoiceData();
    }

    // The "Diit" institute starts at the payable selection; every other institute starts at the
    // bank list.
    if (userData.getInstitute().equals("Diit")) {
      showTuitionFragment();
    } else {
      showBankListFragment();
    }

    // The toolbar button takes the same path as the hardware back key, including the backEnabled
    // check.
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onBackPressed();
      }
    });
  }
}
