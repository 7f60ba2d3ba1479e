/*
 * First registration step, where the user picks a sector from a list fetched from the API. The
 * list, divider and tap handling are set up, and the sector request starts as each view is
 * created. Tapping a row stores the sector on the shared User instance and opens the tag screen
 * with the user and that sector.
 */
package ie.jallavex.freelance.Register;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import ie.jallavex.freelance.Common.Alert;
import ie.jallavex.freelance.Common.ClickListener;
import ie.jallavex.freelance.Common.RecyclerTouchListener;
import ie.jallavex.freelance.R;
import ie.jallavex.freelance.SDK.Managers.APIManager;
import ie.jallavex.freelance.SDK.Models.Sector;
import ie.jallavex.freelance.SDK.Models.User;
import ie.jallavex.freelance.UI.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectSectorFragment extends Fragment {

    private int mColumnCount = 1;
    /**
     * Key under which newInstance stores the user; onCreateView reads it back.
     */
    private static final String USERPARAM = "USER";
    private User user;
    /**
     * Starts empty; rows appear only once the sector request succeeds and setSectors fills it.
     */
    private MySectorRecyclerViewAdapter sectorAdapter;

    @Bind(R.id.select_sector_progress_bar) ProgressBar progressBar;
    @Bind(R.id.select_sector_recycler_view) RecyclerView recyclerView;


    public SelectSectorFragment() {

    }

    public static SelectSectorFragment newInstance(User user) {
        SelectSectorFragment fragment = new SelectSectorFragment();
        Bundle args = new Bundle();
        args.putSerializable(USERPARAM, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_sector_list, container, false);
        ButterKnife.bind(this, view);
        // The user is read here, on every view creation, rather than in onCreate.
        user = (User)getArguments().getSerializable(USERPARAM);

        //register UI
        sectorAdapter = new MySectorRecyclerViewAdapter();
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(sectorAdapter);
        // The tapped position is mapped to a sector through the adapter, so taps before data
        // arrives have nothing to select.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Sector sector = sectorAdapter.getSector(position);
                // The sector goes on the shared User.getInstance() object, while the tag screen
                // receives the user from this fragment's arguments together with the sector.
                User.getInstance().setSector(sector);
                RegisterTagsFragment registerTagsFragment = RegisterTagsFragment.newInstance(user, sector);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Added over android.R.id.content with a back stack entry, so back returns to this
                // list.
                transaction.add(android.R.id.content, registerTagsFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }

            // Long presses are ignored.
            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        //populate data
        progressBar.setVisibility(View.VISIBLE);
        APIManager.get().getSectors().enqueue(new Callback<List<Sector>>() {
            @Override
            public void onResponse(Call<List<Sector>> call, Response<List<Sector>> response) {
                progressBar.setVisibility(View.INVISIBLE);
                if(response.code() == 200 && response.body() != null) {
                    // The response list is copied into a new ArrayList before the adapter receives
                    // it.
                    sectorAdapter.setSectors(new ArrayList<>(response.body()));
                }
                else {
                    // A non-200 status or empty body shows the paginated error message, and the
                    // list stays empty.
                    Alert.paginatedErrorMessage(getActivity());
                }
            }

            @Override
            public void onFailure(Call<List<Sector>> call, Throwable t) {
                // The runnable given here does nothing, so sectors are not fetched again until the
                // view is recreated.
                Alert.handleAPIError(getActivity(), new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                progressBar.setVisibility(View.INVISIBLE);
            }
        });


        return view;
    }


}
