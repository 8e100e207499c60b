/*
 * Shows a selected bank's logo and name, takes or presets a tuition amount, and recomputes the
 * service charge and total whenever that amount changes. When the user continues, it posts a
 * payment request and, on success, opens a payment web page. onCreateView binds the views, builds
 * the HTTP stack, turns the fragment arguments into a BankChargeInfo, and runs updateCharges for
 * preset amounts before it attaches the text watcher and the continue click. updateCharges sets
 * isAmountValid, which the continue click checks before it either asks for confirmation or calls
 * submitPayment. The request reads static state on ActivityTuitionFee (studentName, enrolledId,
 * serviceAmount, invoiceList) and turns backEnabled off until a response or error arrives.
 */
package com.lanrerio.bd.daffodil.tuition_fees;

import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.HurlStack;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.dic_dis.InvoiceDis.InvoiceItem;
import com.lanrerio.bd.daffodil.network.StringDecoder;
import com.lanrerio.bd.daffodil.network.SslSocketFactoryProvider;
import com.lanrerio.bd.daffodil.network.UiUtils;
import com.lanrerio.bd.daffodil.network.UserDataStore;
import com.lanrerio.bd.daffodil.network.VolleyStackManager;
import com.lanrerio.bd.daffodil.webs.WebViewForPayment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetTuitionAmountFragment extends Fragment {


    private View rootView;

    //ui variable
    private LinearLayout amountBody;
    private RelativeLayout loadingBody;
    private ImageView bankImageView, footerLogo;
    private TextView bankNameTextView, bankChargeTextView, totalAmountTextView;
    private EditText enterAmountEditText;
    private CardView continueCardView;
    /**
     * Only updateCharges sets this flag, and the continue click will not submit while it is false.
     */
    private boolean isAmountValid;


    //bank info variable
    private String bankLogo,
            bankTitle,
            bankCharge,
            bankChargeType,
            bankId,
            dclCharge,
            paymentType;

    /**
     * Entered amount plus the bank charge, as returned by BankChargeInfo.calculateTotal; it is
     * used only for the text on screen, while the request body sends the typed text or preset
     * values.
     */
    private double totalAmount;

    /**
     * Created in onCreateView and created again in the click handler if it is null, so the click
     * never reads it unset.
     */
    private UserDataStore shared;
    /**
     * Shared by showAlert and the error listener; each alert replaces it with a new builder.
     */
    private AlertDialog.Builder builder;

    /**
     * Built in onCreateView and passed to VolleyStackManager twice, once to get the instance and
     * once with the queued request.
     */
    private HurlStack httpStack;
    private SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider();
    /**
     * Built by readArguments; updateCharges and submitPayment both call into it, so readArguments
     * must run before either of them, as it does in onCreateView.
     */
    private BankChargeInfo bankChargeInfo;

    public SetTuitionAmountFragment() {
        // Required empty public constructor
    }

    /**
     * Confirmation dialog whose single "Ok" button submits the payment; closing the dialog any
     * other way submits nothing.
     */
    private void showAlert(String title, String msg) {
        builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                submitPayment();

            }
        });
        builder.create().show();
    }


    private void submitPayment() {

        // Passes loadingBody as the first view and amountBody as the second; both listeners later
        // call showSecondView with the same pair to bring the amount form back.
        UiUtils.showFirstView(loadingBody, amountBody);


        // Back navigation stays off while the request is pending; the success and error listeners
        // both set it back to true before anything else.
        ActivityTuitionFee.backEnabled = false;

        UserDataStore userData = new UserDataStore(getActivity(), "GET");


        //creation of url
        String url;

        // These strings are never used as they stand: the chosen one goes through
        // StringDecoder.decode when the request is built.
        String college = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2RpYy90dWl0aW9uZmVlcy9wYXk=";
        String diis = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2Rpcy90dWl0aW9uZmVlcy9wYXk=";

        String general = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL3R1aXRpb25mZWVzL3BheQ==";

        String guestStudent = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2d1ZXN0L3R1aXRpb25mZWVzL3BheQ==";


        //condition of user
        if (userData.getType().equals("guest")) {
            url = guestStudent;
        } else if (userData.getType().equals("college")) {
            url = college;
        } else if (userData.getType().equals("school")) {
            url = diis;

        } else {
            url = general;
        }

        // Later checks overwrite earlier ones: user type picks a base endpoint, "training"
        // replaces it, and a matching institute replaces it again. For example, a non-guest "Dpi"
        // user in training ends up with the Dpi non-guest string, not the training one.
        if (ActivityTuitionFee.studentName.equals("training")) {
            url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL3NraWxsam9icy9wYXk=";
        }

        // Institute names are matched with case-sensitive equals, and each block checks a
        // different name, so at most one of these blocks changes the URL.
        if (userData.getInstitute().equals("Diit")) {
            if (userData.getType().equals("guest")) {
                url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2d1ZXN0L2RpaXQvcGF5";
            } else {
                url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2RpaXQvcGF5";
            }
        }

        if (userData.getInstitute().equals("Dpi")) {
            if (userData.getType().equals("guest")) {
                url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2d1ZXN0L2RwaS9wYXk=";
            } else {
                url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2RwaS9wYXk=";
            }
        }

        if (userData.getInstitute().equals("Dia")) {
            if (userData.getType().equals("guest")) {
                url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2d1ZXN0L2RpYS9wYXk=";
            } else {
                url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2RpYS9wYXk=";
            }
        }

        if (userData.getInstitute().equals("Dti")) {
            if (userData.getType().equals("guest")) {
                url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2d1ZXN0L2R0aS9wYXk=";
            } else {
                url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2R0aS9wYXk=";
            }
        }

        if (userData.getInstitute().equals("Djit")) {
            if (userData.getType().equals("guest")) {
                url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2d1ZXN0L2RqaXQvcGF5";
            } else {
                url = "aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2RqaXQvcGF5";
            }
        }


        //set body
        JSONObject json = new JSONObject();
        try {
            json.put("bank_id", bankChargeInfo.getId());
            if (ActivityTuitionFee.studentName.equals("training")) {
                // Sent only when studentName is "training", alongside the bank id.
                json.put("enrolled_id", ActivityTuitionFee.enrolledId);
            }

            // The body's shape depends on user type: non-school users send one "amount" field,
            // while school users send a "payment" list built from the invoice items.
            if (!userData.getType().equals("school")) {
                if (userData.getInstitute().equals("Diit")) {
                    // For Diit the preset service amount is sent; bindViews shows this same value
                    // in a disabled field.
                    json.put("amount", ActivityTuitionFee.serviceAmount);
                } else {
                    // The raw field text, which updateCharges has already checked to lie strictly
                    // between 49 and 500000.
                    json.put("amount", enterAmountEditText.getText().toString());
                }
            } else {

                JSONArray jsonArray = new JSONArray();
                InvoiceItem invoiceItem;
                ArrayList<InvoiceItem> invoiceItems = ActivityTuitionFee.invoiceList;

                // Each invoice item becomes an object keyed by its code. Type "M" items also carry
                // their months as "paid" and keep the amount as returned, while all other items
                // send the amount as a string.
                for (int k = 0; k < invoiceItems.size(); k++) {

                    JSONObject jsonObject = new JSONObject();
                    invoiceItem = invoiceItems.get(k);
                    jsonObject.put("id", invoiceItem.getCode());
                    if (invoiceItem.getType().equals("M")) {

                        jsonObject.put("amount", invoiceItem.getAmount());
                        jsonObject.put("paid", String.valueOf(invoiceItem.getMonths()));
                    } else
                        jsonObject.put("amount", String.valueOf(invoiceItem.getAmount()));

                    jsonArray.put(jsonObject);

                }
                // The array is stored as its JSON text, so "payment" holds a string such as
                // "[{\"id\":...}]" rather than a nested array.
                json.put("payment", jsonArray.toString());

            }


        } catch (JSONException e) {
            // A JSONException is only printed; the request is still sent with whatever fields were
            // put before it.
            e.printStackTrace();
        }


        // Made final so the anonymous request subclass can read it in getBody.
        final String requestBody = json.toString();


        //make request
        Request volleyRequest = new JsonObjectRequest(
                Request.Method.POST,

                StringDecoder.decode(url),
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        ActivityTuitionFee.backEnabled = true;
                        // A fragment already left (the screen turned) has no activity to open the
                        // payment page from or to show a message in.
                        if (getActivity() == null) {
                            return;
                        }
                        JSONObject obj;
                        try {
                            // The response must carry a "data" object and a top-level "message";
                            // if either is missing, the JSONException lands in the catch below.
                            obj = response.getJSONObject("data");
                            String message = response.getString("message");

                            // On "success" the host activity is finished and WebViewForPayment is
                            // started with the "paymentUrl" from data and the bank title as the
                            // toolbar title, using the left and right slide animations.
                            if (message.equals("success")) {
                                getActivity().finish();
                                Intent intent = new Intent(getContext(), WebViewForPayment.class);
                                intent.putExtra("api", obj.getString("paymentUrl"));
                                intent.putExtra("toolBarTitle", bankTitle);
                                ActivityOptions options = ActivityOptions.makeCustomAnimation(
                                        getActivity(),
                                        R.anim.activity_to_left,
                                        R.anim.activity_to_right

                                );

                                Bundle bundle = options.toBundle();

                                //navigate to webView component
                                startActivity(intent, bundle);
                            } else {
                                // On any other message the form comes back, and the toast shows
                                // the "message" inside the data object, not the top-level one.
                                UiUtils.showSecondView(loadingBody, amountBody);
                                Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ActivityTuitionFee.backEnabled = true;
                        // The form is restored before the activity check, so the views are reset
                        // even when no alert can be shown.
                        UiUtils.showSecondView(loadingBody, amountBody);

                        //showing alert, unless the fragment was already left
                        if (getActivity() == null) {
                            return;
                        }
                        // "Retry" calls submitPayment again with the same inputs; cancelling the
                        // dialog finishes the host activity.
                        builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                        builder.setTitle("Try Again!");
                        builder.setMessage("" + UiUtils.getErrorMessage(error));
                        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                submitPayment();

                            }
                        });

                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                getActivity().finish();
                            }
                        });
                        builder.create().show();


                    }
                }
        ) {
            @Override
            public String getBodyContentType() {
                // Declares the body as JSON to match the bytes returned by getBody.
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                // The stored token is sent as the Authorization value exactly as UserDataStore
                // returns it.
                headers.put("Authorization", userData.getToken());
                return headers;
            }

            @Override
            public byte[] getBody() {
                try {
                    // Encodes the prepared JSON body as UTF-8 bytes.
                    return requestBody.getBytes("utf-8");
                } catch (Exception uee) {
                    return null;
                }
            }

        };

        // Each attempt waits up to 20000 ms, using Volley's default retry count and backoff
        // multiplier.
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        VolleyStackManager.getInstance(getActivity(), httpStack)
                .addToRequestQueue(volleyRequest, httpStack);

    }


    private void updateCharges() {
        // Accepts only amounts strictly between 49 and 500000, so 50 passes and 49 or 500000 fail;
        // text with no digit (blank, or a lone ".") is checked first so parseDouble never sees it.
        if (enterAmountEditText.getText().toString().matches(".*\\d.*") && Double.parseDouble(enterAmountEditText.getText().toString()) > 49 && Double.parseDouble(enterAmountEditText.getText().toString()) < 500000) {

            // The total comes from BankChargeInfo using the raw text. The charge shown is the
            // difference between the parsed amount and that total, formatted by "##.##" to at most
            // two decimals. For example, a charge of 12.456 displays as "12.46" and 12.5 as
            // "12.5".
            totalAmount = bankChargeInfo.calculateTotal(enterAmountEditText.getText().toString());
            isAmountValid = true;
            bankChargeTextView.setText("Service Charge: " +
                    new DecimalFormat("##.##").format(bankChargeInfo.difference(Double.parseDouble((enterAmountEditText.getText().toString())), totalAmount)));
            totalAmountTextView.setText("Total Amount: " + new DecimalFormat("##.##").format(totalAmount));
            // A valid amount switches the continue card to the active color; the else branch sets
            // it back to gray.
            continueCardView.setCardBackgroundColor(getResources().getColor(R.color.colorBlueLight2Add));
        } else {
            // Any invalid text resets the flag and both labels, so a stale total never stays
            // visible.
            isAmountValid = false;
            bankChargeTextView.setText("Service Charge: 0");
            totalAmountTextView.setText("Total Amount: 0");
            continueCardView.setCardBackgroundColor(getResources().getColor(R.color.colorGrayADD));
        }

    }


    private void setupContinueClick() {
        continueCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Needs non-empty text and a valid amount; otherwise the tap does nothing.
                if (!enterAmountEditText.getText().toString().equals("") && isAmountValid) {
                    if (shared == null)
                        shared = new UserDataStore(getActivity(), "GET");

                    // Only users whose type is "student" must first confirm that the payment goes
                    // to their name and id; every other type submits at once.
                    if (shared.getType().equals("student")) {
                        showAlert("Confirmation!", "The selected amount will be paid for " + shared.getName() + " (" + shared.getUserId() + ").");
                    } else {
                        submitPayment();
                    }

                }
            }
        });
    }

    /**
     * The watcher reruns updateCharges on every edit. It is attached after bindViews has already
     * filled in preset amounts, so those fills do not trigger it.
     */
    private void setupAmountWatcher() {
        enterAmountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCharges();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void readArguments() {
        // Each value is read from the fragment arguments under a fixed key; all of them feed the
        // BankChargeInfo built below.
        bankLogo = getArguments().getString("bank_logo");
        bankTitle = getArguments().getString("bank_title");
        bankCharge = getArguments().getString("bank_charge");
        bankChargeType = getArguments().getString("bank_charge_type");
        bankId = getArguments().getString("bank_id");
        dclCharge = getArguments().getString("dcl_charge");
        paymentType = getArguments().getString("payment_type");

        // A paymentType of "dbbl" selects one footer drawable and any other value selects the
        // second one. footerLogo must already be bound, which is why bindViews runs first.
        if (paymentType.equals("dbbl")) {
            footerLogo.setImageResource(R.drawable.footer_logo_dbbl);
        } else {
            footerLogo.setImageResource(R.drawable.footer_logo_ssl_commerz);
        }

        // Arguments are passed in the order id, logo, title, charge, charge type, dcl charge,
        // payment type.
        bankChargeInfo = new BankChargeInfo(bankId, bankLogo, bankTitle, bankCharge, bankChargeType, dclCharge, paymentType);

    }

    private void bindViews() {
        amountBody = rootView.findViewById(R.id.linearLayout_tuitionFee_amount_fragment);
        loadingBody = rootView.findViewById(R.id.tuitionFee_amount_loading_body);
        bankImageView = rootView.findViewById(R.id.imageView_bank_info_logo_set_amount);
        bankNameTextView = rootView.findViewById(R.id.textView_bank_info_bank_name);
        enterAmountEditText = rootView.findViewById(R.id.editText_bank_info_enter_amount);
        bankChargeTextView = rootView.findViewById(R.id.textView_bank_info_bank_charge);
        totalAmountTextView = rootView.findViewById(R.id.textView_bank_info_total_amount);
        TextView disclaimer = rootView.findViewById(R.id.tv_pay_service_notice);

        continueCardView = rootView.findViewById(R.id.cardView_tuition_fee_continue);
        footerLogo = rootView.findViewById(R.id.imageView_tuition_amount_fee_footer);

        // The continue card starts gray until updateCharges finds a valid amount.
        continueCardView.setCardBackgroundColor(getResources().getColor(R.color.colorGrayADD));

        UserDataStore userData = new UserDataStore(getActivity(), "GET");
        // For college and school users the amount is fixed to serviceAmount and cannot be edited.
        if (userData.getType().equals("college") || userData.getType().equals("school")) {
            enterAmountEditText.setText(String.valueOf(ActivityTuitionFee.serviceAmount));
            enterAmountEditText.setEnabled(false);
        }

        if (userData.getInstitute().equals("Diit")) {
            enterAmountEditText.setText(String.valueOf(ActivityTuitionFee.serviceAmount));
            enterAmountEditText.setEnabled(false);
        }

        // A non-zero ActivityTuitionFee.amount replaces any text set above, but it does not change
        // whether the field is enabled.
        if (ActivityTuitionFee.amount != 0) {
            enterAmountEditText.setText(String.valueOf(ActivityTuitionFee.amount));
        }

        if (userData.getInstitute().equals("Diu")) {
        }


    }

    private void showBankInfo() {

        bankNameTextView.setText(bankTitle);

        // Glide loads the logo as a bitmap straight into the bank image view.
        RequestBuilder<Bitmap> request = Glide.with(getActivity()).asBitmap();
        request.load(bankLogo);
        request.into(bankImageView);

        if (bankChargeType.equals("P")) {
        }

        // The charge label starts at zero until updateCharges runs.
        bankChargeTextView.setText("Service Charge: 0");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_fragment_set_tuition_amount, container, false);
        // Views are bound before readArguments and showBankInfo, since both write into those
        // views.
        bindViews();

        // The stack is created before any submit, since submitPayment hands it to
        // VolleyStackManager.
        httpStack = sslProvider.createSslHttpStack(getActivity());

        // Marks on the shared activity state that the amount step is now showing.
        ActivityTuitionFee.isAmountFragmentShown = true;

        readArguments();
        showBankInfo();

        // A preset amount has to be priced here because the watcher is not attached yet. This
        // applies to college or school users, training, Diit, or a non-zero
        // ActivityTuitionFee.amount, and more than one call is harmless since each one recomputes
        // the same result.
        shared = new UserDataStore(getActivity(), "GET");
        if (shared.getType().equals("college") || shared.getType().equals("school"))
            updateCharges();

        if (ActivityTuitionFee.studentName.equals("training")) {
            updateCharges();
        }

        if (shared.getInstitute().equals("Diit")) {
            updateCharges();
        }

        if (ActivityTuitionFee.amount != 0) {
            updateCharges();
        }

        //setting watcher
        setupAmountWatcher();

        //click listener
        setupContinueClick();


        // The click and watcher are wired only after the preset state is computed, so the first
        // tap sees the correct isAmountValid.
        return rootView;
    }

}
