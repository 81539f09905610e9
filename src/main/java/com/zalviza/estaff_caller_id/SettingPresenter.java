/*
 * Connects SettingsActivity to the stored settings and to the server login check. attachView loads
 * the stored values into the screen and marks the first start as done. checkLogin reads the fields
 * and sends a login request through Provider off the main thread, then reports the server's
 * message or a connection error as a toast. detachView disposes any pending request and drops the
 * view.
 */
package com.zalviza.estaff_caller_id;

import com.zalviza.estaff_caller_id.retrofit.Provider;
import com.zalviza.estaff_caller_id.util.BaseContext;
import com.zalviza.estaff_caller_id.util.Shared;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class SettingPresenter {

    private SettingsActivity view;

    private Disposable checkLoginDisposable;

    public void attachView(SettingsActivity view) {
        this.view = view;
        viewIsReady();
    }

    public void viewIsReady() {
        Shared.setBoolean("firstStartApp", false);
        view.setValues("serverAddress", "port", "login", "password", "checkBoxHTTPS", "checkBoxAddress",
                "checkBoxBackground");
    }

    public void detachView() {
        // Disposing first keeps a late response from reaching the view after it is set to null.
        if (checkLoginDisposable != null) checkLoginDisposable.dispose();
        view = null;
    }

    public void checkLogin() {
        view.showProgress();
        view.getValues((serverAddress, port, login, password, checkBoxHTTPS) -> {
            checkLoginDisposable = Provider.get(serverAddress, port, login, password, checkBoxHTTPS).checkLogin(Provider.language())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // A response without an error body shows its own message. Otherwise the
                        // error body is parsed as JSON, and the message inside its "error" object
                        // is shown.
                        if (result.errorBody() == null) {
                            view.showToast(result.body().getMessage());
                        } else {
                            String string = result.errorBody().string();
                            JSONObject jsonObject = new JSONObject(string).getJSONObject("error");
                            String responseMessage = jsonObject.getString("message");
                            view.showToast(responseMessage);
                        }
                        view.hideProgress();
                        }, throwable -> {
                            // A failed request shows the localized connection_error text instead.
                            String errorMessage = BaseContext.baseContext.getString(R.string.connection_error);
                            view.showToast(errorMessage);
                            view.hideProgress();
                        });

            // The fields are saved right after the request starts, without waiting for it, so they
            // are stored whether or not the login succeeds.
            Shared.setString("serverAddress", serverAddress);
            Shared.setString("port", port);
            Shared.setString("login", login);
            Shared.setString("password", password);
            Shared.setBoolean("checkBoxHTTPS", checkBoxHTTPS);
        });
    }
}
