/*
 * Holds one call-log entry for display and builds the list of entries from the system call log.
 * loadContacts reads every row of CallLog.Calls through the content resolver of
 * BaseContext.baseContext, which must be set beforehand. It folds runs of consecutive rows with
 * the same number into one entry, sorts the result newest first and passes it to the callback
 * synchronously on the calling thread. Without READ_CALL_LOG it returns before calling back, so
 * the caller receives nothing.
 */
package com.zalviza.estaff_caller_id;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;

import com.zalviza.estaff_caller_id.util.BaseContext;
import com.zalviza.estaff_caller_id.util.FormatDuration;

import java.util.ArrayList;
import java.util.Collections;

public class ModelContact {

    private long id;
    private String name;
    private String phoneNumber;
    /**
     * Already formatted for display by FormatDuration.
     */
    private String duration;
    private int type;
    /**
     * Row menu state written by the adapter so it survives view recycling.
     */
    private boolean subMenuOpened;
    /**
     * Seconds since the epoch, divided down from the call log's milliseconds.
     */
    private long lastCallTime;
    private Uri photo;
    /**
     * Decimal string of lastCallTime, used only as the sort key.
     */
    private String sort;
    /**
     * Number of extra consecutive calls folded into this entry; 0 for a single call.
     */
    private int sameCount;

    public int getSameCount() {
        return sameCount;
    }

    public void setSameCount(int sameCount) {
        this.sameCount = sameCount;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Uri getPhoto() {
        return photo;
    }

    public void setPhoto(Uri photo) {
        this.photo = photo;
    }

    public long getLastCallTime() {
        return lastCallTime;
    }

    public void setLastCallTime(long lastCallTime) {
        this.lastCallTime = lastCallTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSubMenuOpened() {
        return subMenuOpened;
    }

    public void setSubMenuOpened(boolean subMenuOpened) {
        this.subMenuOpened = subMenuOpened;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public interface LoadCallback {
        void onLoad(ArrayList<ModelContact> modelContacts);
    }

    public void loadContacts(LoadCallback loadCallback) {
        ArrayList<ModelContact> modelContacts = new ArrayList<>();
        ContentResolver contentResolver = BaseContext.baseContext.getContentResolver();
        if (ActivityCompat.checkSelfPermission(BaseContext.baseContext, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Cursor cursorLog = contentResolver.query(CallLog.Calls.CONTENT_URI, null,null,null, null);
        if (cursorLog.getCount() > 0) {
            int sameCount = 0;
            while (cursorLog.moveToNext()) {
                long id = cursorLog.getLong(cursorLog.getColumnIndex(CallLog.Calls._ID));
                String phoneNumber = cursorLog.getString(cursorLog.getColumnIndex(CallLog.Calls.NUMBER));
                String name = cursorLog.getString(cursorLog.getColumnIndex(CallLog.Calls.CACHED_NAME));
                String duration = cursorLog.getString(cursorLog.getColumnIndex(CallLog.Calls.DURATION));
                int photoId = cursorLog.getInt(cursorLog.getColumnIndex(CallLog.Calls.CACHED_PHOTO_ID));
                // The URI is built for every row, whether or not a photo id is set.
                Uri contactPhoto = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId);
                // Example: 1500000000123 ms becomes 1500000000 s, and the remainder is dropped.
                long lastCallTime = cursorLog.getLong(cursorLog.getColumnIndex(CallLog.Calls.DATE)) / 1000;
                // TYPE is read as text and parsed so the adapter can compare it against the
                // CallLog.Calls type constants.
                int type = Integer.parseInt(cursorLog.getString(cursorLog.getColumnIndex(CallLog.Calls.TYPE)));

                // consecutive calls with the same number are merged into one entry
                int position = 0;
                // A number different from the previous row opens a new entry and resets the
                // counter.
                if(isFirst(phoneNumber, modelContacts) || (modelContacts.size() <= 0)) {
                    sameCount = 0;
                    modelContacts.add(new ModelContact());
                    position = modelContacts.size() - 1;
                } else {
                    // Same number as the last entry: count the repeat and overwrite that entry.
                    sameCount ++;
                    position = modelContacts.size() -1;
                }
                // Fields are set for every row, so a merged entry keeps the values of the last row
                // of its run in cursor order; e.g. rows A, A, B, A give A with sameCount 1, then
                // B, then A with sameCount 0.
                modelContacts.get(position).setPhoneNumber(phoneNumber);
                modelContacts.get(position).setName(name);
                modelContacts.get(position).setDuration(new FormatDuration().change(duration));
                modelContacts.get(position).setType(type);
                modelContacts.get(position).setLastCallTime(lastCallTime);
                modelContacts.get(position).setPhoto(contactPhoto);
                modelContacts.get(position).setId(id);
                modelContacts.get(position).setSameCount(sameCount);
                modelContacts.get(position).setSort(String.valueOf(lastCallTime));
            }
        }
        cursorLog.close();
        // Compares the sort strings in reverse for newest first; string order equals numeric order
        // only while all timestamps have the same number of digits.
        Collections.sort(modelContacts, (modelContact, t1) -> t1.getSort().compareTo(modelContact.getSort()));
        loadCallback.onLoad(modelContacts);
    }

    // true if the number differs from the last entry in the list (or the list is empty)
    private boolean isFirst(String phoneNumber, ArrayList<ModelContact> modelContacts) {
        // Exact string match, so the same number written differently, such as with and without a
        // country prefix, starts a new entry.
        return modelContacts.size() <= 0 || !modelContacts.get(modelContacts.size() - 1).getPhoneNumber().equals(phoneNumber);
    }

}
