/*
 * Shows a splash layout for two seconds and then picks the next screen. When the welcome flag is
 * unset or true, it clears the flag and shows a five-page slider whose last page reveals a next
 * button. Otherwise, or after that button, it replaces itself with the profile screen if a
 * non-empty token is stored, or with the login screen if not. The timer lives from
 * onActivityCreated to onDestroyView, so its callback runs only while this fragment's view exists.
 */
package com.elrerel.crp.intro;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrerel.crp.R;
import com.elrerel.crp.base.CrpBaseFragment;
import com.elrerel.crp.login.LoginFragment;
import com.elrerel.crp.profile.ProfileFragment;
import com.elrerel.crp.util.sharedpreference.SharedPreferenceUtil;
import com.elrerel.crp.util.string.StringUtil;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.concurrent.TimeUnit;

import static com.elrerel.crp.util.sharedpreference.SharedPreferenceKey.SHOW_WELCOME;
import static com.elrerel.crp.util.sharedpreference.SharedPreferenceKey.TOKEN;

public class IntroFragment extends CrpBaseFragment {
    /**
     * Holds the pending splash delay; it is disposed with the view, so the callback cannot reach a
     * destroyed view or switch screens after the user has left.
     */
    private Disposable timer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The timer runs on RxJava's background scheduler, so observeOn moves the callback back to
        // the main thread, which it needs to read views and commit fragment transactions.
        timer = Completable.timer(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() {

                        // The welcome slides are shown only on the first launch
                        boolean showWelcome = SharedPreferenceUtil.getBoolean(getContext(), SHOW_WELCOME, true);

                        // The flag is cleared before the slides appear, so a user who leaves
                        // mid-slider goes straight to profile or login on the next launch.
                        if(showWelcome) {
                            SharedPreferenceUtil.put(getContext(), SHOW_WELCOME, false);
                            showWelcomeLayout();
                            return;
                        }

                        checkInit();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // The view goes when the screen rotates or the user leaves; a new view starts a new timer.
        timer.dispose();
        super.onDestroyView();
    }

    /**
     * Both branches replace this fragment without adding it to the back stack, so pressing Back on
     * the next screen does not return to the splash.
     */
    private void checkInit() {
        if(checkLoginSession()) {
            showUserProfile();
        } else {
            showNeedLogin();
        }
    }

    private void showWelcomeLayout() {

        // getView() is non-null here because the timer that leads to this call is disposed in
        // onDestroyView.
        final ImageView slideIndicator = getView().findViewById(R.id.intro_slider_indicator);
        final View goToNext = getView().findViewById(R.id.intro_button_next);

        goToNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInit();
            }
        });

        slideIndicator.setVisibility(View.VISIBLE);

        // There are five pages, and the listener below treats index 4 as the last one, so adding
        // or removing a page means changing that number too.
        IntroSliderAdapter adapter = new IntroSliderAdapter();
        adapter.put(R.layout.layout_welcome_01);
        adapter.put(R.layout.layout_welcome_02);
        adapter.put(R.layout.layout_welcome_03);
        adapter.put(R.layout.layout_welcome_04);
        adapter.put(R.layout.layout_welcome_05);

        ViewPager viewPager = getView().findViewById(R.id.intro_slider_welcome);
        viewPager.setAdapter(adapter);
        viewPager.setVisibility(View.VISIBLE);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Indicator levels start at 1: page 0 shows level 1 and page 4 shows level 5.
                slideIndicator.setImageLevel(position+1);
                boolean last = position == 4;
                // On the last page the indicator hides and the next button appears; swiping back
                // to page 3 reverses both.
                slideIndicator.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
                goToNext.setVisibility(last ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * Any stored non-empty token counts as a session; the token is not checked against the server
     * here. An absent key yields the empty default and leads to login.
     */
    private boolean checkLoginSession() {
        String token = SharedPreferenceUtil.getString(getContext(), TOKEN, "");
        return StringUtil.isNotEmpty(token);
    }

    private void showUserProfile() {
        ProfileFragment profileFragment = new ProfileFragment();
        mainActivity.replaceFragment(profileFragment, false);
    }

    private void showNeedLogin() {
        LoginFragment loginFragment = new LoginFragment();
        mainActivity.replaceFragment(loginFragment, false);
    }

}
