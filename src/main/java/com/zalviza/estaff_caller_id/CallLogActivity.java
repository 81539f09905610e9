/*
 * Shows the device call log as a list and, on demand, a web view for CRM pages, acting as the view
 * side of CallLogPresenter. initUI wires the presenter and the adapter, and the presenter loads
 * entries from ModelContact and pushes them back through showContacts. Each row's buttons then
 * route into the presenter for dialling, into setWebView for web pages, or into a
 * FindContactAtDatex lookup shown as a custom toast. The list and the web view share one screen
 * area and are swapped by visibility, so the up button first closes an open page before leaving.
 */
package com.zalviza.estaff_caller_id;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalviza.estaff_caller_id.util.CustomToast;
import com.zalviza.estaff_caller_id.util.FindContactAtDatex;
import com.zalviza.estaff_caller_id.util.Utils;

import java.util.ArrayList;

public class CallLogActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private WebView webView;
    private ProgressBar progressBar;
    private CallLogAdapter adapterCallLog;
    private CallLogPresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_log);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.call_log));
        initUI();
        Utils.StartCallerService(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // While a page is shown, up returns to the list instead of finishing the activity.
                if (webView.getVisibility() == View.VISIBLE) {
                    closeWebView();
                } else {
                    onBackPressed();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the presenter's reference makes a late load callback skip showContacts, since
        // the presenter checks for null first.
        presenter.detachView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen returns to the foreground so new calls appear; on first
        // start this follows the load already triggered by viewIsReady in initUI.
        presenter.loadContacts();
    }

    private void initUI(){
        presenter = new CallLogPresenter();
        // viewIsReady below starts a load that uses progressBar and the adapter, so it must stay
        // after they are created.
        presenter.attachView(this);

        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.pb);
        recyclerView = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapterCallLog = new CallLogAdapter();
        recyclerView.setAdapter(adapterCallLog);
        presenter.viewIsReady();
    }

    /**
     * Callbacks are reinstalled on every load so they capture the current list; the dial callback
     * maps the tapped adapter position back into that list to get the number.
     */
    public void showContacts(ArrayList<ModelContact> modelContacts) {
        adapterCallLog.setData(modelContacts);
        adapterCallLog.setCallClickCallback((pos) -> presenter.setDialClick(modelContacts.get(pos).getPhoneNumber()));
        adapterCallLog.setOpenWebViewCallback((url) -> setWebView(url));
        adapterCallLog.setFindAtDatexCallback((number) -> {
            // Progress stays visible until the lookup reports either a result or an error.
            showProgress();
            FindContactAtDatex findContactAtDatex = new FindContactAtDatex();
            findContactAtDatex.find(number, new FindContactAtDatex.FindResult() {
                @Override
                public void onResult(String fullName, String name, String organisation, String genderId) {
                    // The layout is inflated with no parent and handed to CustomToast with the
                    // number, full name, name and organisation; genderId is not passed on.
                    LayoutInflater inflater = (LayoutInflater)CallLogActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
                    View layout = inflater.inflate(R.layout.custom_toast, null);
                    Toast toast = new Toast(getApplicationContext());
                    new CustomToast().open(toast, layout, number, fullName, name, organisation, true);
                    hideProgress();
                }
                @Override
                public void onError(String errorMessage) {
                    hideProgress();
                }
            });
        });
    }

    public void setWebView(String url) {
        setTitle(getResources().getString(R.string.add_contact_to_datexcrm));
        recyclerView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
        // A WebViewClient keeps links followed from the page inside this view.
        webView.setWebViewClient(new WebViewClient());
    }

    public void closeWebView() {
        setTitle(getResources().getString(R.string.call_log));
        recyclerView.setVisibility(View.VISIBLE);
        // The page stays loaded in the hidden web view; the next setWebView replaces it.
        webView.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarded unfiltered; the presenter acts only on its own call request code.
        presenter.requestPermissionListener(requestCode, permissions, grantResults);
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }


}
