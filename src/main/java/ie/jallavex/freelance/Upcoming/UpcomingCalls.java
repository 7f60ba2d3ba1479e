/*
 * Fragment that pages through upcoming calls from APIManager into a RecyclerView, 25 per request.
 * onCreateView wires up the list, a tap handler that opens CallDetail, pull-to-refresh, a reload
 * link and a scroll listener. It then either restores the saved list or loads from offset 0. Every
 * load goes through loadUpcomingCalls, whose callback replaces the list for offset 0 and appends
 * otherwise. The shared loading flag stops the scroll listener from asking for another page while
 * one is pending or after a short page.
 */
package ie.jallavex.freelance.Upcoming;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import ie.jallavex.freelance.Call.CallDetail;
import ie.jallavex.freelance.Common.Alert;
import ie.jallavex.freelance.Common.ClickListener;
import ie.jallavex.freelance.Common.RecyclerTouchListener;
import ie.jallavex.freelance.R;
import ie.jallavex.freelance.SDK.Managers.APIManager;
import ie.jallavex.freelance.SDK.Models.Call;
import ie.jallavex.freelance.UI.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Callback;
import retrofit2.Response;

/*
    This fragment shows a list of the upcoming calls
 */
public class UpcomingCalls extends Fragment {

    /**
     * Bundle key under which the loaded calls survive recreation, such as a rotation.
     */
    private static final String UPCOMING = "UPCOMING";
    private static final String TAG = UpcomingCalls.class.getSimpleName();

    // Resources
    @Bind(R.id.upcoming_calls_recycler_view)
    RecyclerView recyclerView;
    @Bind(R.id.upcoming_calls_progress_bar)
    ProgressBar progressBar;
    @Bind(R.id.upcoming_calls_refresh)
    SwipeRefreshLayout refreshLayout;
    @Bind(R.id.upcoming_calls_empty_state)
    LinearLayout emptyState;
    @Bind(R.id.upcoming_calls_reload_calls_text_view)
    TextView reloadTextView;

    // Data
    private UpcomingCallsAdapter upcomingCallsAdapter;
    /**
     * Gates scroll paging. It is true while a page request is pending and also after a page
     * shorter than 25, which means there are no more pages. Each response sets it again, and
     * errors clear it.
     */
    private Boolean loading = false;

    public static UpcomingCalls newInstance() {

        UpcomingCalls fragment = new UpcomingCalls();
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_upcoming_calls, container, false);

        // Must run before any @Bind field is used below, because it fills those fields from the
        // inflated view.
        ButterKnife.bind(this, view);

        // A new adapter is made each time the view is created; it is filled below either from
        // saved state or by the first load.
        upcomingCallsAdapter = new UpcomingCallsAdapter();

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(upcomingCallsAdapter);

        // Recycler view touch listeners
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {

                Call call = upcomingCallsAdapter.getCall(position);

                CallDetail callDetail = CallDetail.newInstance(call);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Adds the detail on top of the whole content area rather than replacing this
                // fragment. The back stack entry lets Back remove the detail and show the list
                // again.
                transaction.add(android.R.id.content, callDetail);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack(null);
                transaction.commit();
            }

            @Override
            public void onLongClick(View view, int position) {
                Log.d(TAG, "On Long Click");
            }
        }));

        // Stays hidden until a load from offset 0 shows it.
        progressBar.setVisibility(View.INVISIBLE);

        // Pull to refresh listener
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUpcomingCalls(0);
            }
        });

        // Recycler view scroll listener
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // Any drag or fling hides the soft keyboard.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Paging is checked only while scrolling toward the end.
                if (dy > 0) {

                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    int buffer = 3;

                    if (!loading) {
                        // Loads the next page once the last visible row is within three of the
                        // end. With 25 items, 6 visible and the first at 16, 6 + 16 = 22 >= 25 -
                        // 3, so the request uses offset 25. The flag is set first so further
                        // scroll events do not repeat the request.
                        if ((visibleItemCount + pastVisiblesItems) >= (totalItemCount - buffer)) {
                            loading = true;
                            Log.d(TAG, "Last Item Wow !");
                            loadUpcomingCalls(totalItemCount);
                        }
                    }
                }
            }
        });

        reloadTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUpcomingCalls(0);
            }
        });

        // Check if there is saved state (i.e. if the orientation has changed)
        if (savedInstanceState != null) {
            // Restores the list saved in onSaveInstanceState instead of fetching it again.
            ArrayList<Call> savedCalls = savedInstanceState.getParcelableArrayList(UPCOMING);
            upcomingCallsAdapter.addCalls(savedCalls);
            updateEmptyState();
        } else {
            // Get upcoming calls
            loadUpcomingCalls(0);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the adapter's own list, which holds every page loaded so far.
        outState.putParcelableArrayList(UPCOMING, upcomingCallsAdapter.getCalls());
    }


    // Load upcoming calls and update the recycler view
    private void loadUpcomingCalls(final int offset) {

        // Only initial loads and refreshes show the progress bar; later pages load without it.
        if (offset == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // The page size 25 is also the full-page count tested in onResponse.
        final retrofit2.Call<List<Call>> upcomingCallsService = APIManager.get().getUpcomingCalls(offset, 25);

        upcomingCallsService.enqueue(new Callback<List<Call>>() {
            @Override
            public void onResponse(retrofit2.Call<List<Call>> call, Response<List<Call>> response) {

                progressBar.setVisibility(View.INVISIBLE);
                refreshLayout.setRefreshing(false);

                // Only status 200 with a body counts as success; any other code shows the
                // paginated error alert.
                if (response.code() == 200 && response.body() != null) {

                    // Add models to adapter and reload data
                    if (offset == 0) {
                        // Offset 0 replaces everything with a copy of the response and drops pages
                        // loaded before; other offsets append.
                        upcomingCallsAdapter.setCalls(new ArrayList<>(response.body()));
                    } else {
                        upcomingCallsAdapter.addCalls(response.body());
                    }

                    // Update loader
                    int responseCount = response.body().size();
                    // A full page of 25 clears the flag so scrolling can fetch more. A shorter
                    // page, for example 12, leaves it true, and paging stops until a refresh
                    // returns 25.
                    loading = responseCount != 25;

                    updateEmptyState();
                } else {
                    Alert.paginatedErrorMessage(getActivity());
                    loading = false;
                }
            }

            @Override
            public void onFailure(retrofit2.Call<List<Call>> call, Throwable t) {

                // The runnable given to the alert clears the flag and restarts from offset 0.
                Alert.handleAPIError(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        loadUpcomingCalls(0);
                    }
                });
                // Cleared here too, so a cancelled alert does not stop paging.
                loading = false;
                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.INVISIBLE);

                // Shows the empty state only if nothing was loaded before the failure.
                updateEmptyState();
            }
        });
    }

    // Show or hide the empty state
    private void updateEmptyState() {

        // Reads the adapter's current list, so it reflects both replacements and appends.
        if (upcomingCallsAdapter.getCalls().isEmpty()) {
            emptyState.setVisibility(View.VISIBLE);
        } else {
            emptyState.setVisibility(View.GONE);
        }
    }
}
