/*
 * Lists sectors by name using the platform's single-line row layout. The adapter holds one list
 * that setSectors swaps in. getItemCount, onBindViewHolder and getSector all index into that list,
 * so a tapped position maps straight to its Sector.
 */
package ie.jallavex.freelance.Register;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ie.jallavex.freelance.SDK.Models.Sector;

import java.util.ArrayList;

/**
 * One row per sector showing its name. Taps are handled by the list's RecyclerTouchListener.
 */
public class MySectorRecyclerViewAdapter extends RecyclerView.Adapter<MySectorRecyclerViewAdapter.ViewHolder> {

    /**
     * Starts empty, so the list shows zero rows until setSectors is called.
     */
    private ArrayList<Sector> sectors = new ArrayList<>();

    public void setSectors(ArrayList<Sector> sectors) {
        // Keeps the given list itself and redraws every row.
        this.sectors = sectors;
        notifyDataSetChanged();
    }

    /**
     * Throws if position is outside the current list, for example a tap that lands after a shorter
     * list was set.
     */
    public Sector getSector(int position) {
        return sectors.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.nameTextView.setText(sectors.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return sectors.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTextView;

        public ViewHolder(View view) {
            super(view);
            // text1 is the TextView inside simple_list_item_1, the layout inflated in
            // onCreateViewHolder.
            nameTextView = (TextView) view.findViewById(android.R.id.text1);
        }
    }
}
