package com.elrerel.crp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.elrerel.crp.intro.IntroFragment;

public class CrpMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crp_main);
        // A recreated activity gets its fragments back, so the splash is added on a fresh start only.
        if (savedInstanceState == null) {
            init();
        }
    }

    private void init() {
        showIntroFragment();
    }

    /**
     * Intro is the root screen, so it gets no back stack entry.
     */
    private void showIntroFragment() {
        IntroFragment introFragment = new IntroFragment();
        addFragment(introFragment, false);
    }

    /**
     * Adds on top of whatever is already in fragment_container, so the earlier fragment stays
     * attached. Pass true to let Back undo the add.
     */
    public void addFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, fragment);

        if(addToBackStack) {
            fragmentTransaction.addToBackStack("");
        }

        fragmentTransaction.commit();
    }

    /**
     * Removes every fragment in fragment_container first. Nothing earlier comes back on Back
     * unless addToBackStack is true. The splash timer and API answers call this, also while the app
     * is in the background, after its state is saved.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);

        if(addToBackStack) {
            fragmentTransaction.addToBackStack("");
        }

        fragmentTransaction.commitAllowingStateLoss();
    }
}
