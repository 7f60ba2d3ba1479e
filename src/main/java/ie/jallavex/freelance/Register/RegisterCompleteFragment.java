package ie.jallavex.freelance.Register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import ie.jallavex.freelance.R;
import ie.jallavex.freelance.TabActivity;
import ie.jallavex.freelance.UI.AvenirButton;

/**
 * Last registration screen. It is laid over LoginActivity after sign-up, or over TabActivity when
 * a signed-in user without a sector picks one; either way its button starts a fresh TabActivity
 * in a cleared task, so the registration screens underneath are gone.
 */
public class RegisterCompleteFragment extends Fragment {

    @Bind(R.id.register_complete_button) AvenirButton completeButton;

    public RegisterCompleteFragment() {
    }

    public static RegisterCompleteFragment newInstance() {
        return new RegisterCompleteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_complete, container, false);
        ButterKnife.bind(this, view);

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
            }
        });
        return view;
    }
}
