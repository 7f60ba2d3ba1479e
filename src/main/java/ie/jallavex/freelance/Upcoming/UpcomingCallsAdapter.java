/*
 * Adapter that renders a list of Call models into call_list_row cells. The fragment hands it pages
 * through setCalls, which adopts the given list, or addCalls, which appends to the current one;
 * both redraw every row. getCalls returns that same live list, which the fragment saves and checks
 * for emptiness. Cell looks up each row's subviews once, so binding only sets values.
 */
package ie.jallavex.freelance.Upcoming;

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
import ie.jallavex.freelance.SDK.Models.User;
import ie.jallavex.freelance.UI.AvenirTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*
    Bindings for the upcoming calls RecyclerView
 */

public class UpcomingCallsAdapter extends RecyclerView.Adapter<UpcomingCallsAdapter.Cell> {

    private static final String TAG = UpcomingCallsAdapter.class.getSimpleName();
    /**
     * Backing list for positions. It starts empty, so getItemCount is 0 until a load arrives.
     */
    private ArrayList<Call> calls;

    // Views for each cell
    public class Cell extends RecyclerView.ViewHolder {

        public AvenirTextView callDateTextView;
        public AvenirTextView callTitleTextView;
        public AvenirTextView callDescriptionTextView;
        public AvenirTextView callLocationTextView;
        public AvenirTextView productionNameTextView;
        public CircleImageView imageView;
        public TagListView tagListView;

        public Cell(View view) {
            super(view);

            callDateTextView = (AvenirTextView) view.findViewById(R.id.call_cell_date_text_view);
            callTitleTextView = (AvenirTextView) view.findViewById(R.id.call_cell_call_title_text_view);
            callDescriptionTextView = (AvenirTextView) view.findViewById(R.id.call_cell_description_text_view);
            callLocationTextView = (AvenirTextView) view.findViewById(R.id.call_cell_location_text_view);
            productionNameTextView = (AvenirTextView) view.findViewById(R.id.call_cell_production_name_text_view);
            imageView = (CircleImageView) view.findViewById(R.id.call_cell_image_view);
            tagListView = (TagListView) view.findViewById(R.id.call_cell_tag_view);
        }
    }

    // Set initial calls
    public UpcomingCallsAdapter() {
        calls = new ArrayList<>();
    }

    public void setCalls(ArrayList<Call> calls) {
        // Keeps the caller's list object rather than copying it, so later changes to that list
        // show up here.
        this.calls = calls;
        notifyDataSetChanged();
    }

    /**
     * position must be within 0 to size - 1.
     */
    public Call getCall(int position) {
        return calls.get(position);
    }

    public ArrayList<Call> getCalls() {
        return calls;
    }

    public void addCalls(List<Call> calls) {
        this.calls.addAll(calls);
        // Redraws all rows rather than inserting a range, so existing cells are rebound too.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(Cell holder, int position) {

        // Set cell data
        Call call = calls.get(position);
        User user = call.getOwner();

        holder.callTitleTextView.setText(call.getTitle());
        holder.callDescriptionTextView.setText(call.getCallDescription());
        holder.callLocationTextView.setText(call.getLocation());

        // Formats the start date as a short month and a two-digit day in US English; for example,
        // 5 March becomes "Mar 05". A new formatter is built on each bind.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM dd", Locale.US);
        holder.callDateTextView.setText(dateFormatter.format(call.getStartDate()));

        // setupForTags takes a list, so the call's single role is wrapped in a one-element list.
        ArrayList<Tag> role = new ArrayList<>();
        role.add(call.getRole());
        holder.tagListView.setupForTags(role);

        // Shows the production title with a "for " prefix.
        holder.productionNameTextView.setText("for " + call.getProduction().getTitle());

        // Loads the owner's profile photo asynchronously and shows the placeholder until it
        // arrives.
        Picasso.with(App.getContext())
                .load(user.getProfilePhoto())
                .placeholder(R.drawable.image_placeholder)
                .into(holder.imageView);
    }

    @Override
    public Cell onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with the parent for layout params but not attached, because RecyclerView
        // attaches the cell itself.
        View callCell = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_list_row, parent, false);

        return new Cell(callCell);
    }

    @Override
    public int getItemCount() {
        return calls.size();
    }
}
