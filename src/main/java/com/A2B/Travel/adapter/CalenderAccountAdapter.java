/*
 * Lists calendars in a RecyclerView, one row per CalenderUtil.MyCalendar showing its owner
 * account, and reports a tapped row to a CalenderAccountSelectionListener. The list, dialog and
 * listener are fixed at construction. Each view holder installs its click handler once and looks
 * up the calendar by its layout position at tap time, so the list must still hold that index when
 * the row is tapped. The adapter itself never uses the dialog; it only hands it back unchanged
 * with each selection.
 */
package com.A2B.Travel.adapter;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.A2B.Travel.R;
import com.A2B.Travel.util.CalenderUtil;

import java.util.ArrayList;

public class CalenderAccountAdapter extends RecyclerView.Adapter<CalenderAccountAdapter.AccountViewHolder> {
    private Dialog dialog;
    private ArrayList<CalenderUtil.MyCalendar> myCalendars;
    private CalenderAccountSelectionListener selectionListener;

    public CalenderAccountAdapter(Dialog dialog, ArrayList<CalenderUtil.MyCalendar> myCalendars, CalenderAccountSelectionListener selectionListener) {
        this.dialog = dialog;
        this.myCalendars = myCalendars;
        this.selectionListener = selectionListener;
    }

    @NonNull
    @Override
    public CalenderAccountAdapter.AccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_calender_acc, null);
        return new AccountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CalenderAccountAdapter.AccountViewHolder holder, int position) {
        holder.accountName.setText(myCalendars.get(position).getOwner());
    }

    @Override
    public int getItemCount() {
        return myCalendars.size();
    }

    public class AccountViewHolder extends RecyclerView.ViewHolder {
        private TextView accountName;

        public AccountViewHolder(View itemView) {
            super(itemView);
            accountName = itemView.findViewById(R.id.txtCalenderAccount);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens rather than captured at bind
                    // time, so a recycled holder reports the row it currently shows.
                    selectionListener.onAccountSelected(dialog, myCalendars.get(AccountViewHolder.this.getLayoutPosition()));
                }
            });
        }
    }

    public interface CalenderAccountSelectionListener {
        void onAccountSelected(Dialog dialog, CalenderUtil.MyCalendar myCalendar);
    }
}
