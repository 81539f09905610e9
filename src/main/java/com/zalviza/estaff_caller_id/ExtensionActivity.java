/*
 * Imports connection settings from a JSON file opened with this app, then shows SettingsActivity.
 * onCreate hands the intent's URI to importData, which reads the whole file as text and checks
 * that all five fields are present before writing any of them to the Shared preferences. A bad
 * file therefore leaves the stored settings untouched. Any failure shows a short toast and closes
 * the activity.
 */
package com.zalviza.estaff_caller_id;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.zalviza.estaff_caller_id.util.Shared;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class ExtensionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri data = intent.getData();
        if(data != null) {
            intent.setData(null);
            try {
                importData(data);
            } catch (Exception ex) {
                Toast toast = Toast.makeText(ExtensionActivity.this, "Error reading file", Toast.LENGTH_SHORT);
                toast.show();
                this.finish();
                return;
            }
            Intent settingsIntent = new Intent(ExtensionActivity.this, SettingsActivity.class);
            // CLEAR_TOP reuses a settings screen already in the back stack and drops whatever is
            // above it.
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(settingsIntent);
            this.finish();
        }
    }

    // Reads connection settings from a JSON file and stores them in the preferences
    private void importData(Uri uri) throws Exception {
        String data = "";
        InputStream is = null;
        try {
            is = getContentResolver().openInputStream(uri);
            // A null stream returns without error, so the settings screen still opens with nothing
            // imported.
            if (is == null)
                return;
            StringBuffer buf = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String str;
            if (is!=null)
                while ((str = reader.readLine()) != null)
                    buf.append(str+"\n");
            is.close();
            data = buf.toString();
        } catch (Exception ex) {
            if (is != null) is.close();
            throw ex;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            // getString and getBoolean throw when a key is missing, and every read comes before
            // any write, so no preference changes unless all fields are present.
            String server = jsonObject.getString("server");
            String port = jsonObject.getString("port");
            String login = jsonObject.getString("login");
            String password = jsonObject.getString("password");
            boolean https = jsonObject.getBoolean("https");

            Shared.setString("serverAddress", server);
            Shared.setString("port", port);
            Shared.setString("login", login);
            Shared.setString("password", password);
            Shared.setBoolean("checkBoxHTTPS", https);
        } catch (Exception e) {
            throw e;
        }
    }

}
