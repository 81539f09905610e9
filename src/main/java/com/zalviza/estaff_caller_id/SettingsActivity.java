/*
 * Shows the settings screen: server address, port, login, password, and checkboxes for HTTPS,
 * contact lookup and background mode. Values are loaded from Shared through SettingPresenter when
 * the screen opens. Each checkbox writes its state to Shared as soon as it changes. The text
 * fields are saved only when the check connection button runs the presenter's login check. Opening
 * the screen also starts the caller service.
 */
package com.zalviza.estaff_caller_id;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalviza.estaff_caller_id.util.Shared;
import com.zalviza.estaff_caller_id.util.Utils;

public class SettingsActivity extends AppCompatActivity {

    private SettingPresenter presenter;

    private EditText serverAddress;
    private EditText portET;
    private EditText loginEditText;
    private EditText passwordEditText;
    private LinearLayout checkBoxHTTPSLayout;
    private CheckBox checkBoxHTTPS;
    private LinearLayout checkBoxAddressLayout;
    private CheckBox checkBoxAddress;
    private LinearLayout checkBoxBackgroundLayout;
    private CheckBox checkBoxBackground;
    private Button checkConnectionButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        String settings = getResources().getString(R.string.settings);
        setTitle(settings);

        init();

        // Starting the caller service here means that opening settings also starts call-state
        // listening.
        Utils.StartCallerService(this);
    }

    private void init() {
        serverAddress = findViewById(R.id.server_et);
        portET = findViewById(R.id.port_et);
        loginEditText = findViewById(R.id.login_et);
        passwordEditText = findViewById(R.id.password_et);
        checkBoxHTTPSLayout = findViewById(R.id.checkbox_https_layout);
        checkBoxHTTPS = findViewById(R.id.checkbox_https);
        checkBoxAddressLayout = findViewById(R.id.checkbox_address_layout);
        checkBoxAddress = findViewById(R.id.checkbox_address);
        checkBoxBackgroundLayout = findViewById(R.id.checkbox_background_layout);
        checkBoxBackground = findViewById(R.id.checkbox_background);
        checkConnectionButton = findViewById(R.id.check_connection_button);

        // Clicking the whole row toggles its checkbox, and the checkbox listener then stores the
        // new state, so row clicks and checkbox clicks are saved the same way.
        checkBoxHTTPSLayout.setOnClickListener(v -> checkBoxHTTPS.setChecked(!checkBoxHTTPS.isChecked()));
        checkBoxHTTPS.setOnCheckedChangeListener((buttonView, isChecked) -> Shared.setBoolean("checkBoxHTTPS", isChecked));
        checkBoxAddressLayout.setOnClickListener(v -> checkBoxAddress.setChecked(!checkBoxAddress.isChecked()));
        checkBoxAddress.setOnCheckedChangeListener((buttonView, isChecked) -> Shared.setBoolean("checkBoxAddress", isChecked));
        checkBoxBackgroundLayout.setOnClickListener(v -> checkBoxBackground.setChecked(!checkBoxBackground.isChecked()));
        checkBoxBackground.setOnCheckedChangeListener((buttonView, isChecked) -> Shared.setBoolean("checkBoxBackground", isChecked));
        checkConnectionButton.setOnClickListener(v -> presenter.checkLogin());

        // The checkbox listeners are set before attachView, so the setChecked calls in setValues
        // fire them and write the loaded values straight back to Shared.
        presenter = new SettingPresenter();
        presenter.attachView(this);
    }

    /**
     * The key names come from the presenter. Text fields get Shared.getString and checkboxes get
     * Shared.getBoolean for the keys in argument order.
     */
    public void setValues(String serverKey, String portKey, String loginKey, String passwordKey, String httpsKey, String addressKey, String backgroundKey) {
        serverAddress.setText(Shared.getString(serverKey));
        portET.setText(Shared.getString(portKey));
        loginEditText.setText(Shared.getString(loginKey));
        passwordEditText.setText(Shared.getString(passwordKey));
        checkBoxHTTPS.setChecked(Shared.getBoolean(httpsKey));
        checkBoxAddress.setChecked(Shared.getBoolean(addressKey));
        checkBoxBackground.setChecked(Shared.getBoolean(backgroundKey));
    }

    /**
     * Hands the current field values to the listener synchronously, in the order
     * ValuesChangesCallback declares.
     */
    public void getValues(ValuesChangesCallback listener) {
        // Every space is stripped from the server, port and login fields; the password is kept as
        // typed. Other whitespace is kept.
        listener.onChange(serverAddress.getText().toString().replaceAll(" ", ""), portET.getText().toString().replaceAll(" ", ""), loginEditText.getText().toString().replaceAll(" ", ""), passwordEditText.getText().toString(), checkBoxHTTPS.isChecked());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * checkLogin pairs showProgress with hideProgress, hiding the bar on both success and failure.
     */
    public void showProgress() {
        findViewById(R.id.pb).setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        findViewById(R.id.pb).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching disposes any login check still running, so its callbacks do not reach this
        // finished activity.
        presenter.detachView();
    }

    /**
     * The parameter order must match the call in getValues: server, port, login, password, then
     * the HTTPS flag.
     */
    public interface ValuesChangesCallback{
        void onChange(String serverAddress, String port, String login, String password, boolean checkBoxHTTPS);
    }
}
