/*
 * Binds ModelContact entries to call-log rows and turns row taps into callbacks that the hosting
 * activity installs. setData must run before binding, as both the list and the item count come
 * from it. The list is held, not copied, so the sub-menu flag written on a tap lands in the
 * caller's objects and survives recycling. Each bind first resets every view a recycled holder
 * might carry over (initial letter, tint, sub-menu state) before applying the entry's own values.
 */
package com.zalviza.estaff_caller_id;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalviza.estaff_caller_id.util.FormatDate;
import com.zalviza.estaff_caller_id.util.MobileApi;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

public class CallLogAdapter extends RecyclerView.Adapter<CallLogAdapter.ViewHolder> {

    private ArrayList<ModelContact> modelContacts;
    /**
     * Fixed when setData runs; later changes to the list's size are not reflected until setData is
     * called again.
     */
    private int adapterSize = 0;
    private CallClickCallback callClickCallback;
    private OpenWebViewCallback openWebViewCallback;
    private FindAtDatexCallback findAtDatexCallback;

    public void setData(ArrayList<ModelContact> modelContacts) {
        this.modelContacts = modelContacts;
        this.adapterSize = modelContacts.size();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_log, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Context cntx = holder.nameTV.getContext();

        String name;
        // Unknown numbers have no cached name, so the number doubles as the title.
        if(modelContacts.get(position).getName() != null) {
            name = modelContacts.get(position).getName();
        } else {
            name = modelContacts.get(position).getPhoneNumber();
        }
        holder.nameTV.setText(name);
        holder.durationTV.setText(modelContacts.get(position).getDuration());

        // sameCount counts merged repeat calls beyond the first, so the label shows the total:
        // sameCount 2 gives "(3)", and a single call shows nothing.
        if(modelContacts.get(position).getSameCount() > 0) {
            holder.sameCountTV.setText("(" + (modelContacts.get(position).getSameCount() + 1) + ")");
        } else {
            holder.sameCountTV.setText("");
        }

        // lastCallTime is in seconds, as stored by ModelContact.
        String date = FormatDate.set(modelContacts.get(position).getLastCallTime());
        holder.dateTV.setText(date);
        // The listener captures the position at bind time; the activity maps it back into its own
        // list to get the number.
        holder.callButtonLayout.setOnClickListener(view -> callClickCallback.onClick(position));
        // Cleared first because a recycled holder may still show another contact's initial.
        holder.contactNameSymbol.setText("");
        Bitmap bitmap = null;
        try {
            // Reads the entry's photo URI; on IOException the bitmap stays null and the
            // placeholder branches below apply.
            bitmap = MediaStore.Images.Media.getBitmap(cntx.getContentResolver(), modelContacts.get(position).getPhoto());
        } catch (IOException e) {
        }
        if(bitmap != null) {
            // Removes a tint left by an earlier bind so the photo shows in its own colours.
            holder.contactCircle.setColorFilter(null);
            holder.contactCircle.setImageBitmap(bitmap);
        } else if(modelContacts.get(position).getName() != null) {
            // Named contacts without a photo get the white circle tinted with the accent colour
            // plus their first letter; an empty name gets the circle only.
            Picasso.with(cntx).load(R.drawable.white_circle).into(holder.contactCircle);
            holder.contactCircle.setColorFilter(ContextCompat.getColor(cntx, R.color.colorAccent));
            if(modelContacts.get(position).getName().length() > 0) {
                holder.contactNameSymbol.setText(modelContacts.get(position).getName().substring(0, 1));
            }
        } else {
            Picasso.with(cntx).load(R.drawable.white_circle).into(holder.contactCircle);
            holder.contactCircle.setColorFilter(ContextCompat.getColor(cntx, R.color.grayLight));
        }

        // Reset, then reopened from the model flag, so a recycled row does not inherit another
        // entry's open menu.
        holder.subMenuLayout.setVisibility(View.GONE);
        if(modelContacts.get(position).isSubMenuOpened()) {
            holder.subMenuLayout.setVisibility(View.VISIBLE);
        }

        holder.layoutData.setOnClickListener(view -> {
            // The tap flips both the visible menu and the model flag, keeping them in step for
            // later rebinds.
            if(holder.subMenuLayout.getVisibility() == View.VISIBLE) {
                modelContacts.get(position).setSubMenuOpened(false);
                holder.subMenuLayout.setVisibility(View.GONE);
            } else {
                modelContacts.get(position).setSubMenuOpened(true);
                holder.subMenuLayout.setVisibility(View.VISIBLE);
            }
        });
        // For named contacts the shared text is the name, a space and the number, e.g. "Ann 123";
        // otherwise it is just "123", avoiding the number twice since it already served as the
        // title.
        String finalName = modelContacts.get(position).getName() != null ? name + " " : "";
        holder.shareNumber.setOnClickListener(view -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, finalName + modelContacts.get(position).getPhoneNumber());
            sendIntent.setType("text/plain");
            cntx.startActivity(sendIntent);
        });
        holder.addContactToDateX.setOnClickListener(view -> {
            // Both CRM buttons build a URL from the phone number with MobileApi and hand it to the
            // activity, which shows it in its web view.
            String url = MobileApi.AddContact(modelContacts.get(position).getPhoneNumber());
            openWebViewCallback.onClick(url);
        });

        holder.findAtDateX.setOnClickListener(view -> {
            String url = MobileApi.FindContact(modelContacts.get(position).getPhoneNumber());
            openWebViewCallback.onClick(url);
        });

        // Incoming and outgoing calls get their own arrows; every other call-log type, such as
        // missed or rejected, falls to the cancel arrow.
        switch (modelContacts.get(position).getType()) {
            case CallLog.Calls.INCOMING_TYPE:
                Picasso.with(cntx).load(R.drawable.arrow_input).into(holder.callType);
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                Picasso.with(cntx).load(R.drawable.arrow).into(holder.callType);
                break;
            default:
                Picasso.with(cntx).load(R.drawable.arrow_cancel).into(holder.callType);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return adapterSize;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView contactCircle;
        private TextView nameTV;
        private TextView durationTV;
        private RelativeLayout callButtonLayout;
        private TextView dateTV;
        private TextView contactNameSymbol;
        private LinearLayout subMenuLayout;
        private RelativeLayout layoutData;
        private TextView shareNumber;
        private TextView addContactToDateX;
        private TextView findAtDateX;
        private ImageView callType;
        private TextView sameCountTV;

        public ViewHolder(View view) {
            super(view);
            nameTV = view.findViewById(R.id.name);
            durationTV = view.findViewById(R.id.duration);
            dateTV = view.findViewById(R.id.date);
            callButtonLayout = view.findViewById(R.id.call_button_layout);
            contactCircle = view.findViewById(R.id.contact_circle);
            contactNameSymbol = view.findViewById(R.id.contact_name_symbol);
            subMenuLayout = view.findViewById(R.id.sub_menu_layout);
            layoutData = view.findViewById(R.id.layout_data);
            shareNumber = view.findViewById(R.id.send_number);
            addContactToDateX = view.findViewById(R.id.add_contact_to_datexcrm);
            findAtDateX = view.findViewById(R.id.find_at_datexcrm);
            callType = view.findViewById(R.id.call_type);
            sameCountTV = view.findViewById(R.id.same_count);
        }
    }

    public void setCallClickCallback(CallClickCallback callClickCallback) {
        this.callClickCallback = callClickCallback;
    }

    /**
     * Receives the adapter position of the tapped call button, not the number.
     */
    public interface CallClickCallback {
        void onClick(int pos);
    }

    public interface OpenWebViewCallback {
        void onClick(String url);
    }

    public void setOpenWebViewCallback(OpenWebViewCallback openWebViewCallback) {
        this.openWebViewCallback = openWebViewCallback;
    }

    public void setFindAtDatexCallback(FindAtDatexCallback findAtDatexCallback) {
        this.findAtDatexCallback = findAtDatexCallback;
    }

    public interface FindAtDatexCallback {
        void onClick(String number);
    }

}
