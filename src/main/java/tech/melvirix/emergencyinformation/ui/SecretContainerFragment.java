/*
 * Hosts a PIN lock screen and the secrets screen it guards in one child container. On view
 * creation, and on every TabClick posted to the activity-wide view model, a fresh SecretsFragment
 * is put in the container so the lock appears again. A correct PIN replaces it with a
 * SecretsDataFragment that receives this fragment's isFromNotification flag.
 */
package tech.melvirix.emergencyinformation.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.model.livedata.TabClick;
import tech.melvirix.emergencyinformation.utils.GenericViewModel;

public class SecretContainerFragment extends Fragment {

    private SecretsFragment secretsFragment;
    private SecretsDataFragment secretsDataFragment;
    private boolean isFromNotification;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.secret_container_fragment, container, false);
        // The lock screen is always shown first, so the secrets are never shown without a PIN.
        getChildFragmentManager().beginTransaction().replace(R.id.secret_container, getSecretsFragment(), "LockScreen").commit();
        listenLiveData();
        if (getArguments() != null) {
            // The callback reads this field only when a PIN is entered, so setting it after the
            // commit still reaches SecretsDataFragment.
            isFromNotification = getArguments().getBoolean("isFromNotification");
        }
        return view;
    }


    private void listenLiveData() {
        try {
            GenericViewModel genericViewModel;
            genericViewModel = ViewModelProviders.of(getActivity()).get(GenericViewModel.class);
            genericViewModel.getSelected().observe(getViewLifecycleOwner(), new Observer() {
                @Override
                public void onChanged(@Nullable Object o) {
                    if (o instanceof TabClick) {
                        // A tab click resets the container to a new lock screen, hiding any
                        // secrets already shown.
                        getChildFragmentManager().beginTransaction().replace(R.id.secret_container, getSecretsFragment(), "LockScreen").commit();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private Fragment getSecretsFragment() {
        // Each call builds a new lock screen with its own listener, replacing the one kept in the
        // field.
        secretsFragment = new SecretsFragment();
        secretsFragment.setListener(new SecretsFragment.OnCorrectPinEnteredListener() {
            @Override
            public void onCorrectPinEntered() {
                secretsDataFragment = new SecretsDataFragment();
                Bundle bundle = new Bundle();
                // The flag is passed on so the secrets screen can change its behavior when opened
                // from a notification.
                bundle.putBoolean("isFromNotification", isFromNotification);
                secretsDataFragment.setArguments(bundle);
                getChildFragmentManager().beginTransaction().replace(R.id.secret_container, secretsDataFragment, "SecretsData").commit();
            }
        });

        return secretsFragment;
    }

}
