/*
 * Holds the calls that MyCalls displays and draws each one as a call_list_row. The list is a
 * public field, and the fragment reads it directly for the empty state and for saving state. Each
 * method that changes it then calls notifyDataSetChanged, so every visible row is rebound.
 * updateCall and removeCall find entries with contains and indexOf, so they depend on how Call
 * defines equals.
 */
package ie.jallavex.freelance.MyCalls;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import ie.jallavex.freelance.App;
import ie.jallavex.freelance.Components.TagListView;
import ie.jallavex.freelance.R;
import ie.jallavex.freelance.SDK.Models.Call;
import ie.jallavex.freelance.SDK.Models.Tag;
import ie.jallavex.freelance.UI.AvenirTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MyCallsAdapter extends RecyclerView.Adapter<MyCallsAdapter.MyCallsViewHolder> {

    private static final String TAG = MyCallsAdapter.class.getSimpleName();

    public ArrayList<Call> calls = new ArrayList<>();

    public MyCallsAdapter() {
        calls = new ArrayList<>();
    }

    /**
     * Stores the given list itself, not a copy, so later addCalls and addCall calls change that
     * same object.
     */
    public void setCalls(ArrayList<Call> calls) {
        this.calls = calls;
        notifyDataSetChanged();
    }

    public Call getCall(int position) { return calls.get(position);}

    public void addCalls(ArrayList<Call> calls) {
        this.calls.addAll(calls);
        notifyDataSetChanged();
    }

    public void addCall(Call call) {
        calls.add(call);
        notifyDataSetChanged();
    }

    /**
     * Replaces the first entry equal to call. A call not in the list is ignored and no refresh
     * happens.
     */
    public void updateCall(Call call) {
        if (calls.contains(call)) {
            calls.set(calls.indexOf(call), call);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes by index, so only the first equal entry goes. A call not found leaves the list
     * untouched.
     */
    public void removeCall(Call call) {
        if (calls.contains(call)) {
            calls.remove(calls.indexOf(call));
            notifyDataSetChanged();
        }
    }

    /**
     * Fills one row from the call at position. For example, a start date in early March shows as
     * "Mar 05". The single role is wrapped in a one-element list for the tag view, and the
     * production title gets a "for " prefix.
     */
    @Override
    public void onBindViewHolder(MyCallsViewHolder holder, int position) {
        Call call = calls.get(position);
        holder.callTitleTextView.setText(call.getTitle());
        holder.callDescriptionTextView.setText(call.getCallDescription());
        holder.callLocationTextView.setText(call.getLocation());

        SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM dd", Locale.US);
        holder.callDateTextView.setText(dateFormatter.format(call.getStartDate()));
        ArrayList<Tag> role = new ArrayList<>();
        role.add(call.getRole());
        holder.tagListView.setupForTags(role);
        holder.productionNameTextView.setText("for " + call.getProduction().getTitle());

        // If the call has an owner, the owner's photo is loaded with the placeholder shown
        // meanwhile. Otherwise the placeholder itself is loaded, so a recycled row never keeps the
        // previous call's photo.
        if (call.getOwner() != null) {
            Picasso.with(App.getContext()).load(call.getOwner().getProfilePhoto()).placeholder(R.drawable.image_placeholder).into(holder.imageView);
        } else {
            Picasso.with(App.getContext()).load(R.drawable.image_placeholder).into(holder.imageView);
        }

    }

    @Override
    public MyCallsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View callCell = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_list_row, parent, false);
        return new MyCallsViewHolder(callCell);
    }

    @Override
    public int getItemCount() {
        return calls.size();
    }

    /**
     * Looks up the row's views once, when the row is created, so binding does no view lookups.
     */
    public class MyCallsViewHolder extends RecyclerView.ViewHolder {
        //UI Elements
        public AvenirTextView callDateTextView;
        public AvenirTextView callTitleTextView;
        public AvenirTextView callDescriptionTextView;
        public AvenirTextView callLocationTextView;
        public CircleImageView imageView;
        public TagListView tagListView;
        public AvenirTextView productionNameTextView;

        public MyCallsViewHolder(View view) {
            super(view);

            callDateTextView = (AvenirTextView) view.findViewById(R.id.call_cell_date_text_view);
            callTitleTextView = (AvenirTextView) view.findViewById(R.id.call_cell_call_title_text_view);
            callDescriptionTextView = (AvenirTextView) view.findViewById(R.id.call_cell_description_text_view);
            callLocationTextView = (AvenirTextView) view.findViewById(R.id.call_cell_location_text_view);
            imageView = (CircleImageView) view.findViewById(R.id.call_cell_image_view);
            tagListView = (TagListView) view.findViewById(R.id.call_cell_tag_view);
            productionNameTextView = (AvenirTextView) view.findViewById(R.id.call_cell_production_name_text_view);
        }
    }

}
