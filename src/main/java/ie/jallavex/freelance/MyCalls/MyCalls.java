/*
 * A fragment that lists calls in one of two modes, chosen by its createdCalls argument: calls the
 * user created, or calls the user applied to. onCreateView binds the views and sets up the list,
 * then either restores a saved list or fetches page zero. getCalls sends each request to the API
 * method for the current mode, and that method's callback replaces or extends the adapter's list
 * and refreshes the empty state. A shared loading flag stops the scroll listener from starting
 * overlapping page requests. Tapping a call opens CallDetail; in created mode a local broadcast
 * opens CreateCallFragment. Both report back through the listener methods at the end, which edit
 * the adapter in place.
 */
package ie.jallavex.freelance.MyCalls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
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

public class MyCalls extends Fragment implements CallDetail.CallDetailFragmentListener, CreateCallFragment.CreateCallFragmentListener {

    private static final String TAG = MyCalls.class.getSimpleName();
    /**
     * Bundle key under which the adapter's list is saved and restored, in either mode.
     */
    private static final String CREATED_CALLS = "CREATED_CALLS";
    @Bind(R.id.my_calls_recycler_view)
    RecyclerView recyclerView;
    @Bind(R.id.my_calls_progress_bar)
    ProgressBar progressBar;
    @Bind(R.id.my_calls_refresh)
    SwipeRefreshLayout refreshLayout;
    @Bind(R.id.created_calls_empty_state)
    LinearLayout emptyState;
    @Bind(R.id.created_calls_image_view)
    ImageView imageView;
    @Bind(R.id.created_calls_no_calls_text_view)
    TextView mainMessage;
    @Bind(R.id.created_calls_details_text_view)
    TextView infoMessage;

    private MyCallsAdapter myCallsAdapter;
    /**
     * While this is true the scroll listener asks for no more pages. It is set before a
     * scroll-triggered request and left true after a short page, which marks the end. It is
     * cleared by a full page, an error response or a failure.
     */
    private Boolean loading = false;
    /**
     * Read from the arguments in onCreateView. It picks the request method, the empty-state image
     * and texts, and whether a broadcast receiver is created.
     */
    private Boolean createdCalls = false;

    /**
     * Created only in created mode and null otherwise, so onResume registers nothing for the
     * applied-to list.
     */
    BroadcastReceiver createCallReceiver;

    /**
     * Equivalent to newInstance(false), which gives the applied-to list.
     */
    public static MyCalls newInstance() {
        MyCalls fragment = new MyCalls();
        Bundle args = new Bundle();
        args.putBoolean("createdCalls", false);
        fragment.setArguments(args);
        return fragment;
    }

    public static MyCalls newInstance(Boolean createdCalls) {
        MyCalls fragment = new MyCalls();
        Bundle args = new Bundle();
        args.putBoolean("createdCalls", createdCalls);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_calls, container, false);
        ButterKnife.bind(this, view);

        // Both factories put this key. A missing key reads as false, which means applied-to mode.
        createdCalls = getArguments().getBoolean("createdCalls");
        myCallsAdapter = new MyCallsAdapter();

        // Hidden until a request for page zero shows it.
        progressBar.setVisibility(View.INVISIBLE);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(myCallsAdapter);
        // Tapping a row opens CallDetail over the whole content area and adds it to the back
        // stack, so Back closes it. Setting this fragment as its target lets CallDetail report
        // deletes and updates back here.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Call call = myCallsAdapter.getCall(position);
                CallDetail callDetail = CallDetail.newInstance(call);
                callDetail.setTargetFragment(MyCalls.this, 0);
                android.support.v4.app.FragmentManager fragmentManager = getFragmentManager();
                android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(android.R.id.content, callDetail);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack(null);
                transaction.commit();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Pull-to-refresh reloads page zero, which replaces the whole list. The callback stops the
        // spinner whether the request succeeds or fails.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCalls(0);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any drag or fling hides the soft keyboard.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can request a page. Example: with 8 rows visible, the
                // first at position 14, and 25 loaded, 8 + 14 = 22 and 22 >= 25 - 3, so the next
                // page is requested at offset 25, the count already held.
                if (dy > 0) {//check for scroll down
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int pastVisibleItems = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();

                    if (!loading) {
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount - 3) {
                            loading = true;
                            getCalls(totalItemCount);
                        }
                    }
                }

            }
        });

        // Created mode gets a receiver that opens the create screen, plus the empty-state content
        // for created calls.
        if (createdCalls) {
            createCallReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    createCallPressed();
                }
            };
            imageView.setImageResource(R.drawable.social);
            mainMessage.setText(R.string.created_calls_main_message);
            infoMessage.setText(R.string.created_calls_info);
        } else {
            imageView.setImageResource(R.drawable.no_calls);
            mainMessage.setText(R.string.applied_to_calls_main_message);
            infoMessage.setText(R.string.applied_to_calls_info);
        }

        // On recreation the saved list is restored and no request is made. A fresh fragment loads
        // the first page, as does one given a state without the list (TabActivity's pager hands a
        // page rebuilt for a pro-status change the state of the page that was at its position).
        ArrayList<Call> savedCalls = savedInstanceState == null ? null : savedInstanceState.<Call>getParcelableArrayList(CREATED_CALLS);
        // No callback will run for a restored list, so the empty state is updated here.
        if (savedCalls != null) {
            myCallsAdapter.setCalls(savedCalls);
            updateEmptyState();
        } else {
            getCalls(0);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the adapter's whole current list, including appended pages, so a recreated
        // fragment shows it without a request.
        outState.putParcelableArrayList(CREATED_CALLS, myCallsAdapter.calls);
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so the receiver only hears broadcasts while
        // this fragment is resumed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(createCallReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (createCallReceiver != null) {
            // The "FabCreateCallPressed" action is what triggers createCallPressed for the created
            // list.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(createCallReceiver, new IntentFilter("FabCreateCallPressed"));
        }
    }

    /**
     * Requests up to 25 created calls starting at offset. Offset 0 replaces the list and any other
     * offset appends to it.
     */
    private void getCreatedCalls(final int offset) {
        // The central progress bar only appears for the first page; the refresh spinner or the
        // list itself covers later loads.
        if (offset == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }

        APIManager
                .get()
                .getCreatedCalls(offset, 25)
                .enqueue(new Callback<List<Call>>() {
                    @Override
                    public void onResponse(retrofit2.Call<List<Call>> call, Response<List<Call>> response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        refreshLayout.setRefreshing(false);
                        if (response.code() == 200 && response.body() != null) {
                            if (offset == 0) {
                                // The response is copied into a new ArrayList because the adapter
                                // keeps the list it is given and later appends to it.
                                myCallsAdapter.setCalls(new ArrayList<>(response.body()));
                            } else {
                                myCallsAdapter.addCalls(new ArrayList<>(response.body()));
                            }
                            int responseCount = response.body().size();
                            // A full page of 25 clears loading so scrolling can fetch more. A
                            // shorter page, for example 12, leaves loading true, which stops
                            // paging until a later full page clears it. The 25 here must match the
                            // page size in the request.
                            loading = responseCount != 25;
                            updateEmptyState();
                        } else {
                            // A non-200 code or missing body keeps the current list, shows an
                            // error, and clears loading so a later scroll retries.
                            Alert.paginatedErrorMessage(getActivity());
                            loading = false;
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<List<Call>> call, Throwable t) {
                        // Loading is cleared whether the alert is retried or cancelled, so a
                        // later scroll tries again.
                        Alert.handleAPIError(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                loading = false;
                            }
                        });
                        // Loading is also cleared straight away, without waiting for the alert,
                        // along with both spinners.
                        loading = false;
                        refreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Shows the empty-state panel when the adapter holds no calls and removes it from layout
     * otherwise. It runs after every change that can alter the count.
     */
    private void updateEmptyState() {
        if (myCallsAdapter.calls.isEmpty()) {
            emptyState.setVisibility(View.VISIBLE);
        } else {
            emptyState.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same paging, replace-or-append and loading rules as getCreatedCalls, but for
     * calls the user applied to.
     */
    private void getAppliedToCalls(final int offset) {
        if (offset == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }

        APIManager
                .get()
                .getCallsAppliedTo(offset, 25)
                .enqueue(new Callback<List<Call>>() {
                    @Override
                    public void onResponse(retrofit2.Call<List<Call>> call, Response<List<Call>> response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        refreshLayout.setRefreshing(false);
                        if (response.code() == 200 && response.body() != null) {
                            if (offset == 0) {
                                myCallsAdapter.setCalls(new ArrayList<>(response.body()));
                            } else {
                                myCallsAdapter.addCalls(new ArrayList<>(response.body()));
                            }
                            int responseCount = response.body().size();
                            loading = responseCount != 25;
                            updateEmptyState();
                        } else {
                            Alert.paginatedErrorMessage(getActivity());
                            loading = false;
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<List<Call>> call, Throwable t) {
                        // As in getCreatedCalls, loading is cleared whether the alert is retried
                        // or cancelled.
                        Alert.handleAPIError(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                loading = false;
                            }
                        });
                        loading = false;
                        refreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * offset is the number of items already loaded; 0 means reload from the start.
     */
    private void getCalls(int offset) {
        if (createdCalls) {
            getCreatedCalls(offset);
        } else {
            getAppliedToCalls(offset);
        }
    }

    public void createCallPressed() {
        CreateCallFragment createCallFragment = CreateCallFragment.newInstance();
        // Setting this fragment as the target lets the create screen hand its new call to
        // onCreateCallDidComplete.
        createCallFragment.setTargetFragment(this, 0);
        android.support.v4.app.FragmentManager fragmentManager = getFragmentManager();
        android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(android.R.id.content, createCallFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onCallDetailDidDeleteCall(Call call) {
        // The list may now be empty, so the empty state is rechecked.
        myCallsAdapter.removeCall(call);
        updateEmptyState();
    }

    @Override
    public void onCallDetailDidUpdateCall(Call call) {
        // The count does not change, so the empty state is left alone.
        myCallsAdapter.updateCall(call);
    }

    @Override
    public void onCreateCallDidComplete(Call call) {
        // The new call goes to the end of the list and the empty panel is hidden if it was
        // showing.
        myCallsAdapter.addCall(call);
        updateEmptyState();
    }
}
