/*
 * Looks up a phone number on the server and passes the first matching person and organisation to a
 * callback on the main thread. find builds the request from the stored settings, cancels any
 * earlier lookup, and keeps the new subscription so destroy can cancel it. Parsed values are held
 * in instance fields between calls. Malformed answers and request failures also show a toast, in
 * addition to calling onError.
 */
package com.zalviza.estaff_caller_id.util;

import android.widget.Toast;

import com.zalviza.estaff_caller_id.R;
import com.zalviza.estaff_caller_id.retrofit.Provider;
import com.zalviza.estaff_caller_id.retrofit.modelQueryContact.Phone;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class FindContactAtDatex {

    /**
     * Hold the last reported values. fullName, name and genderId are reset on every non-empty
     * result, and organisation is reassigned on every non-empty result.
     */
    private String fullName = "";
    private String name = "";
    private String organisation = "";
    private String genderId = "0";
    private Disposable queryContact;

    /**
     * Returns at once. The request runs on the io scheduler and the callbacks run on the main
     * thread. Each lookup ends in exactly one onResult or onError call, unless it is disposed
     * first.
     */
    public void find(String phone, FindResult findResult){

        Phone phoneJson = new Phone();
        phoneJson.setPhone(phone);
        phoneJson.setLang(BaseContext.baseContext.getResources().getString(R.string.language));
        // Disposing before the new subscribe stops an earlier, slower lookup from calling its
        // callback after this one has started.
        destroy();

            // A new client is built from the current settings on every call, so edited server
            // settings take effect on the next lookup.
            queryContact = Provider.get(Shared.getString(Shared.SERVER_ADDRESS),Shared.getString(Shared.PORT),
                    Shared.getString(Shared.LOGIN),Shared.getString(Shared.PASSWORD),
                    Shared.getBoolean(Shared.HTTPS_CHECK_BOX))
                    .queryContact(phoneJson)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(modelQueryContact -> //onResponse
                            {
                                // A null results list counts as a malformed answer and shows a
                                // toast. An empty list means no match and calls onError(null)
                                // without a toast.
                                if (modelQueryContact.getResults() != null) {
                                    // Если сотрудник присутствует (длина больше нуля)
                                    if (modelQueryContact.getResults().size() > 0) {
                                        fullName = "";
                                        name = "";
                                        genderId = "0";
                                        // Only the first result is used. A missing person or field
                                        // leaves fullName and name as "" and genderId as "0".
                                        if (modelQueryContact.getResults().get(0).getPerson() != null) {
                                            if (modelQueryContact.getResults().get(0).getPerson().getFullname() != null) {
                                                fullName = modelQueryContact.getResults().get(0).getPerson().getFullname();
                                            }
                                            if (modelQueryContact.getResults().get(0).getPerson().getTypeName() != null) {
                                                name = modelQueryContact.getResults().get(0).getPerson().getTypeName();
                                            }
                                            if (modelQueryContact.getResults().get(0).getPerson().getGenderId() != null) {
                                                genderId = modelQueryContact.getResults().get(0).getPerson().getGenderId();
                                            }
                                        }
                                        if (modelQueryContact.getResults().get(0).getOrg() != null) {
                                            // getName may itself return null, and that null is
                                            // passed to onResult as is.
                                            organisation = modelQueryContact.getResults().get(0).getOrg().getName();
                                        }else {
                                            organisation = "";
                                        }

                                        findResult.onResult(fullName, name, organisation, genderId);

                                    } else {
                                        findResult.onError(null);
                                    }
                                } else {
                                    Toast.makeText(BaseContext.baseContext, R.string.error_answer, Toast.LENGTH_SHORT).show();
                                    findResult.onError(null);
                                }

                            }, throwable ->//onError
                            {
                                // Network errors, timeouts and parse failures arrive here, and the
                                // throwable's text goes to onError.
                                Toast.makeText(BaseContext.baseContext, "Window pop up error...", Toast.LENGTH_SHORT).show();
                                findResult.onError(throwable.toString());
                            });

    }

    /**
     * onError(null) means no match or a malformed answer; a non-null message means the request
     * itself failed.
     */
    public interface FindResult{
        void onResult(String fullName, String name, String organisation, String genderId);
        void onError(String error);
    }

    /**
     * Can be called repeatedly, or before any find has run. A disposed lookup delivers no further
     * callbacks.
     */
    public void destroy() {
        if (queryContact != null) {
            queryContact.dispose();
        }
    }
}
