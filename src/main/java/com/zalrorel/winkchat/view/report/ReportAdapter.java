/*
 * Single-choice list of report reasons. reportId holds the chosen reason's id, or -1 when none is
 * chosen, and ReportActivity reads it at submit. Tapping the chosen row clears the choice, tapping
 * any other row selects that row, and every row is then rebound so that only the matching one
 * shows as selected.
 */
package com.zalrorel.winkchat.view.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.model.beans.Config;

import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ViewHolder> {
    private List<Config.result.ReportReasonBean> data;
    /**
     * -1 means nothing is selected; reason ids are compared against this value.
     */
    private int reportId = -1;
    private Context context;

    public ReportAdapter(Context context, List<Config.result.ReportReasonBean> data) {
        this.context = context;
        this.data = data;
    }

    public int getReportId() {
        return reportId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.report_content_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Config.result.ReportReasonBean bean = data.get(position);
        holder.desc.setText(bean.getTitle());
        holder.selected.setSelected(bean.getId() == reportId);
        holder.itemView.setOnClickListener(view -> {
            // Toggle: with id 5 selected, tapping 5 resets to -1, and tapping 7 switches to 7.
            if (reportId == bean.getId()){
                reportId = -1;
            } else {
                reportId = bean.getId();
            }
            // Rebinds all rows, because the previously selected row must also lose its selected
            // state.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView desc;
        public ImageView selected;
        public ViewHolder(View view) {
            super(view);
            desc = view.findViewById(com.zalrorel.winkchat.store2.R.id.desc);
            selected = view.findViewById(R.id.selected);
        }
    }
}
