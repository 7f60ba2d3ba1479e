/*
 * Lists all users in pages of 25, with a search box in the options menu that switches the list to
 * search results. getData pages through all users and searchUser pages through matches, and both
 * feed one adapter. The searching flag and currentQuery decide which loader the refresh gesture
 * and the scroll listener call. Typing is debounced through a Handler. The shown list, the search
 * flag and the query are saved in the instance state and restored instead of reloaded. The loading
 * flag blocks further page requests while one is running or after a short page.
 */
package ie.jallavex.freelance.Users;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import ie.jallavex.freelance.SDK.Models.User;
import ie.jallavex.freelance.UI.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserSelection extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    private static final String TAG = UserSelection.class.getSimpleName();
    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onCreateView.
     */
    private static final String USERS = "USERS";
    private static final String SEARCHING = "SEARCHING";
    private static final String CURRENT_QUERY = "CURRENT_QUERY";

    @Bind(R.id.user_selection_recycler_view)
    RecyclerView recyclerView;
    @Bind(R.id.user_selection_progress_bar)
    ProgressBar progressBar;
    @Bind(R.id.user_selection_refresh)
    SwipeRefreshLayout refreshLayout;

    private UserAdapter userAdapter;
    private List<User> users;
    private Handler handler;
    private Boolean loading = false;
    /**
     * Set by searchUser; cleared by onClose or by a short query after the debounce. A search
     * response checks it to drop results that arrive after the search ended.
     */
    private Boolean searching = false;
    /**
     * The query that refresh and scroll loading repeat; searchUser sets it and onClose empties it.
     */
    private String currentQuery = "";

    /**
     * Takes no arguments; the list is fetched or restored in onCreateView.
     */
    public static UserSelection newInstance() {
        UserSelection fragment = new UserSelection();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_selection, container, false);
        ButterKnife.bind(this, view);

        // Setup UI
        userAdapter = new UserAdapter();
        users = new ArrayList<>();
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(userAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position indexes the adapter's current list. The detail fragment goes over
                // android.R.id.content on the back stack, so Back returns here.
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

        progressBar.setVisibility(View.INVISIBLE);

        // Setup refresh listener which triggers new data loading
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads page 0 of whatever the list currently shows: the last search
                // or all users.
                if (searching) {
                    searchUser(0, currentQuery);
                } else {
                    getData(0);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any drag or fling hides the soft keyboard, which the search box may have opened.
                if(newState != RecyclerView.SCROLL_STATE_IDLE){
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (!loading) {
                        // Prefetches when the last visible row is within three rows of the end,
                        // using the loaded count as the offset. Example: 50 rows, 6 on screen,
                        // first visible at 41 gives 47 >= 47, so offset 50 is requested from the
                        // active loader.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount - 3) {
                            loading = true;
                            if (searching) {
                                searchUser(totalItemCount, currentQuery);
                            } else {
                                getData(totalItemCount);
                            }
                        }
                    }
                }
            }
        });

        // On re-creation the saved list comes back without a network call. addUsers on the new,
        // empty adapter inserts each saved user at its saved index. The search state is restored
        // too, so refresh and scrolling keep following the same query.
        if (savedInstanceState != null) {
            ArrayList<User> savedUsers = savedInstanceState.getParcelableArrayList(USERS);
            userAdapter.addUsers(savedUsers);
            searching = savedInstanceState.getBoolean(SEARCHING);
            currentQuery = savedInstanceState.getString(CURRENT_QUERY);
        } else {
            getData(0);
        }
        // Set has options menu
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the live adapter list, including any search results, and the search they came from.
        outState.putParcelableArrayList(USERS, userAdapter.getUsers());
        outState.putBoolean(SEARCHING, searching);
        outState.putString(CURRENT_QUERY, currentQuery);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // Routes both typing and closing of the search view to this fragment.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Created on the first keystroke, on the thread that calls this method.
        if (handler == null) {
            handler = new Handler();
        }
        // Drops any pending deferred load, so each keystroke restarts the one-second wait and only
        // the last text runs.
        handler.removeCallbacksAndMessages(null);
        // Three or more characters start a search. Shorter or null text returns to the full list
        // after the same delay. Example: "ann" searches, deleting to "an" reloads all users.
        if (newText != null && newText.length() > 2) {
            // Defer search for 1000 ms
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchUser(0, newText);
                }
            }, 1000);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searching = false;
                    getData(0);
                }
            }, 1000);
        }
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // do nothing as not needed
        return false;
    }

    @Override
    public boolean onClose() {
        // Load default data
        searching = false;
        getData(0);
        currentQuery = "";
        // Returning false lets the SearchView clear and close as it normally does.
        return false;
    }

    /**
     * Records the query and switches to search mode before the request, so refresh and scrolling
     * follow this search even before results arrive. Searches show no progress bar.
     */
    private void searchUser(final int offset, final String query) {
        currentQuery = query;
        searching = true;
        APIManager.get().searchUsers(offset, 25, query).enqueue(new Callback<List<User>>() {
            @Override
            public void onResponse(Call<List<User>> call, Response<List<User>> response) {
                refreshLayout.setRefreshing(false);
                // A search answered after the query was cleared no longer applies.
                if (!searching) {
                    return;
                }
                if (response.code() == 200 && response.body() != null) {
                    if (offset == 0) {
                        // A first page of results reshapes the current list through animateTo's
                        // per-item animations instead of a full reset.
                        userAdapter.animateTo(response.body());
                    } else {
                        userAdapter.addUsersNoAnimations(response.body());
                    }
                    // A full page of 25 lets the next scroll fetch more matches; a shorter page
                    // ends search paging.
                    loading = response.body().size() != 25;
                } else {
                    Alert.toast("Search Failed, try again later.");
                    loading = false;
                }
            }

            @Override
            public void onFailure(Call<List<User>> call, Throwable t) {
                Alert.handleAPIError(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        // The retry repeats the same search at the same offset.
                        searchUser(offset, query);
                    }
                });
                // Cleared at once here, whether or not Alert runs the retry.
                loading = false;
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Requests one page of 25 users from offset, replacing the list at offset 0 and appending
     * otherwise.
     */
    private void getData(final int offset) {
        // Only a first-page load shows the progress bar.
        if (offset == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }

        APIManager.get().getUsers(offset, 25).enqueue(new Callback<List<User>>() {
            @Override
            public void onResponse(Call<List<User>> call, Response<List<User>> response) {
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
                    // A full page of 25 clears the flag for the next scroll; a shorter or empty
                    // page leaves it true and stops paging.
                    loading = response.body().size() != 25;

                } else {
                    Alert.paginatedErrorMessage(getActivity());
                    loading = false;
                }
            }

            @Override
            public void onFailure(Call<List<User>> call, Throwable t) {
                // A failed request shows the same paging error as a bad response and resets both
                // indicators.
                Alert.paginatedErrorMessage(getActivity());
                loading = false;
                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

}
