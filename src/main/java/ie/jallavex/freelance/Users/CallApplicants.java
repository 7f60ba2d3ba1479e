/*
 * Shows the users who replied to one call in a swipe-to-refresh list, fetched from the API 25 at a
 * time. newInstance stores the call in the arguments bundle. onCreateView reads it back, sets up
 * the list, the tap handler that opens a user's detail, the refresh gesture and the scroll
 * listener, then requests the first page. getApplicants is the one loader: offset 0 replaces the
 * list and later offsets append to it. The shared loading flag stops the scroll listener from
 * asking for another page while one is running or after a short page.
 */
package ie.jallavex.freelance.Users;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import ie.jallavex.freelance.Common.Alert;
import ie.jallavex.freelance.Common.ClickListener;
import ie.jallavex.freelance.Common.RecyclerTouchListener;
import ie.jallavex.freelance.Profile.UserDetail;
import ie.jallavex.freelance.R;
import ie.jallavex.freelance.SDK.Managers.APIManager;
import ie.jallavex.freelance.SDK.Models.Call;
import ie.jallavex.freelance.SDK.Models.User;
import ie.jallavex.freelance.UI.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Callback;
import retrofit2.Response;

public class CallApplicants extends Fragment {

    private static final String TAG = UserSelection.class.getSimpleName();

    @Bind(R.id.call_applicants_recycler_view)
    RecyclerView recyclerView;
    @Bind(R.id.call_applicants_progress_bar)
    ProgressBar progressBar;
    @Bind(R.id.call_applicants_refresh)
    SwipeRefreshLayout refreshLayout;

    private UserAdapter userAdapter;
    private List<User> users;
    private Handler handler;
    /**
     * Shared by the scroll listener and the response callbacks. It is true while a page request is
     * outstanding, and it stays true after a short page so scrolling stops fetching.
     */
    private Boolean loading = false;

    /**
     * The call is stored in the arguments bundle under "call" as a Serializable, so it survives
     * re-creation of the fragment; onCreateView reads the same key back.
     */
    public static CallApplicants newInstance(Call call) {
        CallApplicants fragment = new CallApplicants();
        Bundle args = new Bundle();
        args.putSerializable("call", call);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_applicants, container, false);
        ButterKnife.bind(this, view);

        // Needs the fragment to have been made through newInstance; without the "call" argument
        // the dereferences below fail.
        final Call call = (Call) getArguments().getSerializable("call");

        // Setup UI
        userAdapter = new UserAdapter();
        users = call.getReplies();
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(userAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position indexes the adapter's current list. The detail fragment is added
                // over android.R.id.content and put on the back stack, so Back returns to this
                // list.
                User user = userAdapter.getUser(position);
                FragmentTransaction tx = getFragmentManager().beginTransaction();
                tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                tx.add(android.R.id.content, UserDetail.newInstance(user, UserDetail.Mode.VIEW));
                tx.addToBackStack("");
                tx.commit();
            }

            @Override
            public void onLongClick(View view, int position) {
                Log.d(TAG, "On Long Click");
            }
        }));

        // Hidden until getApplicants shows it for a first-page load.
        progressBar.setVisibility(View.INVISIBLE);

        // Setup refresh listener which triggers new data loading
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh restarts from offset 0, which replaces the list rather than
                // appending to it.
                getApplicants(call.getCallId(), 0);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any drag or fling hides the soft keyboard.
                if(newState != RecyclerView.SCROLL_STATE_IDLE){
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can approach the end of the list, so upward ones skip the
                // check.
                if (dy > 0) {
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();


                    if (!loading) {
                        // Prefetches when the last visible row is within three rows of the end,
                        // using the loaded count as the next offset. Example: 25 rows loaded, 5 on
                        // screen, first visible at 17 gives 22 >= 22, so offset 25 is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount - 3) {
                            // Set before the request so the scroll events that follow don't start
                            // duplicate page loads.
                            loading = true;
                            getApplicants(call.getCallId(), totalItemCount);
                        }
                    }
                }
            }
        });

        getApplicants(call.getCallId(), 0);
        return view;
    }

    /**
     * Requests one page of 25 applicants from offset. The callback later updates the adapter and
     * sets loading from the page size.
     */
    private void getApplicants(int callId, final int offset) {
        // Only a first-page load shows the progress bar; appended pages load without it.
        if (offset == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }

        APIManager.get().getApplicantsForCall(callId, offset, 25).enqueue(new Callback<List<User>>() {
            @Override
            public void onResponse(retrofit2.Call<List<User>> call, Response<List<User>> response) {
                // Both indicators are cleared on any response, whichever one was showing.
                progressBar.setVisibility(View.INVISIBLE);
                refreshLayout.setRefreshing(false);
                if (response.code() == 200 && response.body() != null) {
                    if (offset == 0) {
                        // Copies the body into an ArrayList, which the adapter keeps and later
                        // appends to.
                        userAdapter.replaceUsers(new ArrayList<>(response.body()));
                    } else {
                        userAdapter.addUsersNoAnimations(response.body());
                    }
                    // A full page of 25 clears the flag so the next scroll may fetch more. A
                    // shorter page, including an empty one, leaves it true and stops paging until
                    // a later full page clears it. Example: 25 rows gives false, 12 rows gives
                    // true.
                    loading = response.body().size() != 25;

                } else {
                    // On a non-200 code or missing body, the paging error is shown and loading is
                    // cleared so scrolling can try again.
                    Alert.paginatedErrorMessage(getActivity());
                    loading = false;
                }
            }

            @Override
            public void onFailure(retrofit2.Call<List<User>> call, Throwable t) {
                // On failure, loading is cleared only inside the runnable handed to
                // Alert.handleAPIError, not directly in this callback.
                Alert.handleAPIError(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                    }
                });
                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

}
