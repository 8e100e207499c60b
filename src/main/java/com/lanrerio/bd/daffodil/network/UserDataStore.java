/*
 * Holds a user's profile strings and persists them in the private SharedPreferences file
 * "USERDATA". The constructor used picks the mode. With "GET" it loads every field with fallback
 * text, with "SIGNOUT" it clears the file, and the full constructor sets values that save() writes
 * out. setCard and setDCard write a single key straight to storage, and the getters only return
 * the in-memory fields.
 */
package com.lanrerio.bd.daffodil.network;

import android.content.Context;
import android.content.SharedPreferences;

public class UserDataStore {
    private Context context;
    /**
     * This is assigned only by the "GET" constructor, the two setters and save(); the getters
     * never read it.
     */
    private SharedPreferences preferences;

    private String name;
    private String email;
    private String department;
    private String gender;
    private String phone;
    private String type;
    private String saveMail;
    private String token;
    private String card;
    private String dCard;
    private String alumni;
    private String message;
    private String userId;
    private String institute;

    /**
     * With this constructor every field stays null, so the getters return null; it serves the
     * setters, which need only the context.
     */
    public UserDataStore(Context context) {

        this.context = context;

    }

    public UserDataStore(Context context, String key) {

        this.context = context;

        // key is compared with equals, so a null key throws NullPointerException. Any value other
        // than "GET" or "SIGNOUT" leaves the fields null and storage untouched.
        if(key.equals("GET")) {

            preferences = this.context.getSharedPreferences("USERDATA", Context.MODE_PRIVATE);

            // When a key is absent, most fields get "Data not Found", email gets "Email not Found"
            // and token gets the string "false".
            name        = preferences.getString("mName", "Data not Found");
            email       = preferences.getString("mEmail", "Email not Found");
            department  = preferences.getString("mDepartment", "Data not Found");
            gender      = preferences.getString("mGender", "Data not Found");
            phone       = preferences.getString("mPhone", "Data not Found");
            type        = preferences.getString("mType", "Data not Found");
            token       = preferences.getString("mToken", "false");
            card        = preferences.getString("mCard", "Data not Found");
            dCard       = preferences.getString("dcard", "Data not Found");
            alumni      = preferences.getString("mAlumni", "Data not Found");
            message     = preferences.getString("mMessage", "Data not Found");
            saveMail    = preferences.getString("mSaveMail", "Data not Found");
            userId      = preferences.getString("user_id", "Data not Found");
            institute   = preferences.getString("institute", "Data not Found");
        } else if(key.equals("SIGNOUT")) {

            SharedPreferences settings = this.context.getSharedPreferences("USERDATA", Context.MODE_PRIVATE);
            // clear() removes every key in the USERDATA file, and commit() writes it
            // synchronously.
            settings.edit().clear().commit();
        }
    }

    /**
     * All fourteen values are Strings, so passing them in the wrong order still compiles. Note
     * that token comes after type here, not in field order.
     */
    public UserDataStore(Context context, String name, String email, String department, String gender, String phone, String type, String token, String card, String dCard,
                         String alumni, String message, String saveMail, String userId, String institute) {

        this.context = context;
        this.name = name;
        this.email = email;
        this.department = department;
        this.gender = gender;
        this.phone = phone;
        this.type = type;
        this.token = token;
        this.card = card;
        this.dCard = dCard;
        this.alumni = alumni;
        this.message = message;
        this.saveMail = saveMail;
        this.userId = userId;
        this.institute = institute;

    }

    public String getInstitute() {
        return institute;
    }

    /**
     * Only storage is updated, and the card field of this object is left unchanged.
     */
    public void setCard(String card) {
        preferences = this.context.getSharedPreferences("USERDATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("mCard", card);
        editor.commit();
    }

    public String getUserId() {
        return userId;
    }

    /**
     * getDCard on this same object still returns the old field value; reloading with "GET" picks
     * up the new one.
     */
    public void setDCard(String dCard) {
        preferences = this.context.getSharedPreferences("USERDATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("dcard", dCard);
        editor.commit();
    }

    public String getDCard() {
        return dCard;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getSaveMail() {
        return saveMail;
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }


    /**
     * All fourteen keys are written in one synchronous commit, using the same key names the "GET"
     * constructor reads. putString with a null value removes that key, so a later "GET" falls back
     * to its default text.
     */
    public void save() {

        preferences = this.context.getSharedPreferences("USERDATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("mName", name);
        editor.putString("mEmail", email);
        editor.putString("mDepartment", department);
        editor.putString("mGender", gender);
        editor.putString("mPhone", phone);
        editor.putString("mType", type);
        editor.putString("mToken", token);
        editor.putString("mCard", card);
        editor.putString("dcard", dCard);
        editor.putString("mAlumni", alumni);
        editor.putString("mMessage", message);
        editor.putString("mSaveMail", saveMail);
        editor.putString("user_id", userId);
        editor.putString("institute", institute);
        editor.commit();

    }

}
