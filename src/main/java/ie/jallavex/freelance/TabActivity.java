/*
 * Runs the app's main tabbed screen: a pager of four or five pages, where the count depends on
 * whether the current user is a pro user, with a floating action menu that is rebuilt on each page
 * change. onCreate binds the views, attaches a headless network fragment and wires the pager, tabs
 * and menu. It may also overlay a call detail taken from a push extra and a sector picker for an
 * invalid user, and it starts GCM registration when Play Services is available. While the screen
 * is resumed, a local "userUpdated" broadcast re-checks the pro flag and rebuilds the pages, and
 * onResume also refetches the current user from the API. The menu buttons send local broadcasts
 * for other screens to act on.
 */
package ie.jallavex.freelance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import ie.jallavex.freelance.Call.CallDetail;
import ie.jallavex.freelance.Common.Alert;
import ie.jallavex.freelance.Common.NetworkHelper;
import ie.jallavex.freelance.GCM.GCMRegistrationIntentService;
import ie.jallavex.freelance.MyCalls.MyCalls;
import ie.jallavex.freelance.Profile.UserDetail;
import ie.jallavex.freelance.Register.SelectSectorFragment;
import ie.jallavex.freelance.SDK.Managers.APIManager;
import ie.jallavex.freelance.SDK.Models.User;
import ie.jallavex.freelance.Settings.SettingsFragment;
import ie.jallavex.freelance.Upcoming.UpcomingCalls;
import ie.jallavex.freelance.Users.UserSelection;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TabActivity extends AppCompatActivity {

  private static final String TAG = TabActivity.class.getSimpleName();
  /**
   * Request code handed to the Play Services error dialog in checkPlayServices.
   */
  private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

  /**
   * The four bound views are only filled in by ButterKnife.bind in onCreate, so they must not be
   * touched before that call.
   */
  @Bind(R.id.container)
  ViewPager mViewPager;

  @Bind(R.id.toolbar)
  Toolbar toolbar;

  @Bind(R.id.tabs)
  TabLayout tabLayout;

  @Bind(R.id.fab) FloatingActionMenu floatingActionMenu;

  private SectionsPagerAdapter mSectionsPagerAdapter;
  /**
   * Created in onCreate and registered only between onResume and onPause, so pro-status changes
   * broadcast while paused are not seen here.
   */
  BroadcastReceiver userUpdateReceiver;
  NetworkHelper networkHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_tab);
    ButterKnife.bind(this);

    // The lookup by tag comes first so that a recreated activity reuses the fragment the framework
    // restored instead of adding a second copy. This uses the platform fragment manager, not the
    // support manager that holds the pages.
    networkHelper = (NetworkHelper) getFragmentManager().findFragmentByTag("NetworkHelper");
    if (networkHelper == null) {
      networkHelper = NetworkHelper.newInstance();
      getFragmentManager().beginTransaction().add(networkHelper, "NetworkHelper").commit();
    }

    setSupportActionBar(toolbar);

    // Create the adapter that will return a fragment for each of the
    // primary sections of the activity.
    mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
    // The flag is set before setAdapter so that the first getCount call already returns the right
    // page count.
    mSectionsPagerAdapter.isPro = User.getInstance().isProUser();

    // Set up the ViewPager with the sections adapter.
    mViewPager.setOffscreenPageLimit(5);
    mViewPager.setAdapter(mSectionsPagerAdapter);

    // The tabs take their titles from getPageTitle and follow later adapter refreshes.
    tabLayout.setupWithViewPager(mViewPager);

    // The menu starts hidden without animation because page 0 is shown first and only pages 3 and
    // up use it.
    floatingActionMenu.hideMenuButton(false);

    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // The buttons are removed and rebuilt on every selection so that buttons from the previous
        // page never linger. For example, a pro user on page 3 ("Create a Call") gets one Create
        // Call button, while a non-pro user on page 3 ("Profile") or any user on page 4 gets Edit
        // User and Add Previous Role.
        if (position >= 3) {
          floatingActionMenu.showMenuButton(true);
          floatingActionMenu.removeAllMenuButtons();
          // This reads the singleton's live pro status rather than the adapter's isPro, and the
          // two can differ until a "userUpdated" broadcast arrives.
          if (position == 3 && User.getInstance().isProUser()) {
            FloatingActionButton createButton = new FloatingActionButton(TabActivity.this);
            createButton.setLabelText("Create Call");
            createButton.setColorNormalResId(R.color.red);
            createButton.setImageResource(R.drawable.ic_movie_creation);
            createButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                didPressMenuForType(MenuSelectionType.CREATE_CALL);
              }
            });
            floatingActionMenu.addMenuButton(createButton);
          }
          else {

            FloatingActionButton editButton = new FloatingActionButton(TabActivity.this);
            editButton.setLabelText("Edit User");
            editButton.setColorNormalResId(R.color.red);
            editButton.setImageResource(R.drawable.ic_edit_white);
            editButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                didPressMenuForType(MenuSelectionType.EDIT_USER);
              }
            });
            floatingActionMenu.addMenuButton(editButton);

            FloatingActionButton addButton = new FloatingActionButton(TabActivity.this);
            addButton.setLabelText("Add Previous Role");
            addButton.setColorNormalResId(R.color.red);
            addButton.setImageResource(R.drawable.ic_add_white);
            addButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                didPressMenuForType(MenuSelectionType.CREATE_JOB);
              }
            });
            floatingActionMenu.addMenuButton(addButton);
          }

        } else {
          floatingActionMenu.hideMenuButton(true);
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    // The pager is only refreshed when the adapter's flag no longer matches the singleton. The
    // refresh rebuilds every page and moves the count between 4 and 5.
    userUpdateReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        User user = User.getInstance();
        if (mSectionsPagerAdapter.isPro != user.isProUser()) {
          mSectionsPagerAdapter.isPro = User.getInstance().isProUser();
          mSectionsPagerAdapter.notifyDataSetChanged();
        }
      }
    };

    // 0 is the default when the extra is absent, so a call id of 0 is never opened this way.
    int callId = getIntent().getIntExtra("pushCallId", 0);
    // A recreated activity already holds the detail it restored.
    if (callId != 0 && savedInstanceState == null) {

      Handler handler = new Handler();
      // The detail is added 100 ms later on the main thread. It goes over the whole content area
      // with a back-stack entry, so Back removes it and shows the tabs again.
      handler.postDelayed(new Runnable() {
        public void run() {
          CallDetail callDetail = CallDetail.newInstance(callId);
          FragmentManager fragmentManager = getSupportFragmentManager();
          FragmentTransaction transaction = fragmentManager.beginTransaction();
          transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
          transaction.add(android.R.id.content, callDetail);
          transaction.addToBackStack(null);
          transaction.commit();
        }
      }, 100);

    }

    // Registration only starts when Play Services reports success; otherwise checkPlayServices has
    // already shown a dialog or logged the failure.
    if (checkPlayServices()) {
      // Start IntentService to register this application with GCM.
      Intent intent = new Intent(this, GCMRegistrationIntentService.class);
      startService(intent);
    }

    // The sector picker is overlaid without a back-stack entry, so Back does not dismiss it. A
    // recreated activity already holds the picker it restored.
    if (!User.getInstance().isValid() && savedInstanceState == null) {
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      // The picker is handed the User singleton itself.
      SelectSectorFragment selectSectorFragment = SelectSectorFragment.newInstance(User.getInstance());
      fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      fragmentTransaction.add(android.R.id.content, selectSectorFragment);
      fragmentTransaction.commit();
    }

  }

  @Override
  protected void onPause() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(userUpdateReceiver);
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    LocalBroadcastManager.getInstance(this).registerReceiver(userUpdateReceiver,
        new IntentFilter("userUpdated"));

    // The current user is refetched each time the screen returns to the foreground.
    updateUser();
  }


  private void updateUser() {
    APIManager.get().currentUser().enqueue(new Callback<User>() {
      @Override
      public void onResponse(Call<User> call, Response<User> response) {

        // Only HTTP 200 with a body counts as success, so any other status, including other 2xx
        // codes, takes the error path.
        if (response.code() == 200 && response.body() != null) {
          User user = response.body();
          user.saveUser();
        } else {
          // The Runnable handed over re-runs updateUser, so a retry repeats the same request with
          // the same callbacks.
          Alert.handleAPIError(TabActivity.this, new Runnable() {
            @Override
            public void run() {
              updateUser();
            }
          });
        }

      }

      @Override
      public void onFailure(Call<User> call, Throwable t) {
        Alert.handleAPIError(TabActivity.this, new Runnable() {
          @Override
          public void run() {
            updateUser();
          }
        });
        Log.d(TAG, "Current User Failure");
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_tab, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar item clicks here.
    int id = item.getItemId();

    //noinspection SimplifiableIfStatement
    if (id == R.id.action_settings) {
      // Settings is laid over the content with a named back-stack entry, so Back pops it.
      // Returning true marks the click as handled.
      FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
      tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      tx.add(android.R.id.content, SettingsFragment.newInstance());
      tx.addToBackStack(SettingsFragment.class.getSimpleName());
      tx.commit();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Returns true only for ConnectionResult.SUCCESS. A resolvable error shows Google's dialog, any
   * other error is just logged, and both return false.
   */
  private boolean checkPlayServices() {
    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
    int resultCode = apiAvailability.isGooglePlayServicesAvailable(TabActivity.this);
    if (resultCode != ConnectionResult.SUCCESS) {
      if (apiAvailability.isUserResolvableError(resultCode)) {
        apiAvailability.getErrorDialog(TabActivity.this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                .show();
      } else {
        Log.i(TAG, "This device is not supported.");
      }

      return false;
    }
    return true;
  }

  /**
   * The local user is deleted and the logout request is only enqueued; LoginActivity is started
   * right away without waiting for a reply. The two flags clear the existing task, so this screen
   * does not stay on the back stack. The stored push token is read with an empty-string default
   * when none has been saved.
   */
  public void logout(Boolean hardAuthFail) {

    User.deleteUser();
    String pushToken = getSharedPreferences("tokenStore", Context.MODE_PRIVATE)
            .getString("pushToken","");

    APIManager.get().logout(pushToken).enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call call, Response response) {
        // The cookie store is cleared on both success and failure, so the session cookies go
        // whatever the server answers, though only once the call completes.
        APIManager.cookieStore.clear();
        Log.d(TAG, "Logout Success");
      }

      @Override
      public void onFailure(Call call, Throwable t) {
        APIManager.cookieStore.clear();
        Log.d(TAG, "Logout failure");
      }
    });
    Intent intent = new Intent(this, LoginActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    if (hardAuthFail)
      intent.putExtra("HardAuthFailed", true);

    startActivity(intent);

  }

  /**
   * Inner, non-static adapter that keeps page fragments as saved state rather than in memory once
   * they leave the pager's limit.
   */
  public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Decides both the page count and what page 3 holds; the activity sets it in onCreate and in
     * the update receiver.
     */
    public Boolean isPro = false;

    public SectionsPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // getItem is called to instantiate the fragment for the given page.
      switch (position) {
        case 0:
          return UpcomingCalls.newInstance();
        case 1:
          return UserSelection.newInstance();
        case 2:
          return MyCalls.newInstance();
        case 3:

          // Page 3 is the pro user's second MyCalls page (created with true) or, for a non-pro
          // user, the editable profile.
          if (isPro)
            return MyCalls.newInstance(true);
          else
            return UserDetail.newInstance(User.getInstance(), UserDetail.Mode.EDIT);
        default:
          // Reached at position 4, which only exists for pro users, so their profile moves one
          // page to the right.
          return UserDetail.newInstance(User.getInstance(), UserDetail.Mode.EDIT);
      }
    }


    @Override
    public int getItemPosition(Object object) {
      // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page. This is needed
      // because page 3 changes type when isPro flips.
      return POSITION_NONE;
    }

    @Override
    public int getCount() {
      // 5 pages for a pro user, 4 otherwise.
      return isPro?5:4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      switch (position) {
        case 0:
          return "New Calls";
        case 1:
          return "Users";
        case 2:
          return "My Calls";
        case 3:
          // The title follows getCount so that it matches getItem: with 4 pages, page 3 is
          // "Profile", and with 5 it is "Create a Call".
          return (getCount() == 4)?"Profile":"Create a Call";
        default:
          return "Profile";
      }
    }


  }


  private void didPressMenuForType(MenuSelectionType menuSelectionType) {

    // The menu is closed with animation before the action is sent.
    floatingActionMenu.close(true);
    Intent intent = new Intent();

    // Each of the three types maps to its own action string, so the empty Intent set above is
    // always replaced.
    switch (menuSelectionType) {
      case CREATE_CALL:
        intent = new Intent("FabCreateCallPressed");
        break;

      case CREATE_JOB:
        intent = new Intent("FabAddJobPressed");
        break;

      case EDIT_USER:
        intent = new Intent("FabEditUserPressed");
        break;
    }

    // The broadcast goes out on the application context's local manager, and receivers registered
    // for these action strings elsewhere do the actual work.
    LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);

  }


  /**
   * Names the three floating-menu actions that didPressMenuForType turns into broadcasts.
   */
  private enum MenuSelectionType {

    CREATE_JOB,
    EDIT_USER,
    CREATE_CALL

  }
}
