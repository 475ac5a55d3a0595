/*
 * Shows the signed-in user's profile: name, category, wallet balance and up to three wallet
 * history rows. The Retrofit service is built in onCreate and the text views are found in
 * onViewCreated. The request is sent in onActivityCreated, which relies on both having already
 * run. The request uses the token and user id kept in shared preferences, and its callback either
 * fills the views or shows a toast. An "UNAUTHORIZED" error message clears the stored credentials
 * and sends the user to the login screen.
 */
package com.elrerel.crp.profile;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elrerel.crp.R;
import com.elrerel.crp.base.CrpBaseFragment;
import com.elrerel.crp.crpmodel.CrpUserModel;
import com.elrerel.crp.crpmodel.ErrorModel;
import com.elrerel.crp.login.LoginFragment;
import com.elrerel.crp.retrofit.CrpUserApi;
import com.elrerel.crp.retrofit.RetrofitManager;
import com.elrerel.crp.util.sharedpreference.SharedPreferenceUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.elrerel.crp.util.sharedpreference.SharedPreferenceKey.TOKEN;
import static com.elrerel.crp.util.sharedpreference.SharedPreferenceKey.USERID;

public class ProfileFragment extends CrpBaseFragment {
    /**
     * Set in onViewCreated and written later from the response callback through updateProfile.
     */
    private TextView userName;
    private TextView userCategory;
    private TextView coinBalance;

    /**
     * Both are set once in onCreate; onActivityCreated uses crpUserApi without a null check.
     */
    private RetrofitManager rm;
    private CrpUserApi crpUserApi;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each fragment instance builds its own manager, and so its own HTTP client.
        rm = new RetrofitManager();
        crpUserApi = rm.create(CrpUserApi.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        userName = view.findViewById(R.id.profile_user_name);
        userCategory = view.findViewById(R.id.profile_user_category);
        coinBalance = view.findViewById(R.id.profile_balance);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The token and id are read under the TOKEN and USERID keys; when nothing is stored, the
        // defaults are sent as they are.
        String userToken = SharedPreferenceUtil.getString(getContext(), TOKEN, "");
        int userId = SharedPreferenceUtil.getInt(getContext(), USERID, 0);
        Log.d("CRP", "userid : " + userId);

        // enqueue returns at once and the callback runs later, by which time the fragment may
        // already be detached, hence the isAdded checks.
        Call<CrpUserModel> call = crpUserApi.getUser(userToken, userId);
        call.enqueue(new Callback<CrpUserModel>() {
            @Override
            public void onResponse(Call<CrpUserModel> call, Response<CrpUserModel> response) {
                /** the user left the screen before the answer came */
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    CrpUserModel user = response.body();
                    updateProfile(user);
                } else {
                    /** error handling */
                    String errorBody = getString(response.errorBody());
                    // with no ErrorModel in the body, the HTTP status is shown
                    String message = ErrorModel.messageOf(errorBody, response);
                    Toast.makeText(getContext(),  message, Toast.LENGTH_SHORT).show();

                    // check user need to login again
                    if ("UNAUTHORIZED".equals(message)) {
                        SharedPreferenceUtil.put(getContext(), TOKEN, "");
                        SharedPreferenceUtil.put(getContext(), USERID, 0);
                        needLogin();
                    }
                }
            }

            // Gives back "" when the body is null or reading it throws IOException, so the caller
            // always gets a non-null string.
            private String getString(ResponseBody errorBody) {
                String bodyString = "";
                try {
                    bodyString = errorBody == null ? "" : errorBody.string();
                } catch (IOException e) {
                    /** do nothing */
                }

                return bodyString;
            }

            @Override
            public void onFailure(Call<CrpUserModel> call, Throwable t) {
                // Same guard as in onResponse: a detached fragment has no context for the toast.
                if (!isAdded()) return;
                Toast.makeText(getContext(),  "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // update profile view
    private void updateProfile(CrpUserModel user) {
        /** user information */
        userName.setText(user.getName());
        userCategory.setText(user.getCategory());
        // One decimal place, formatted with the default locale, for example 12.345 becomes "12.3".
        coinBalance.setText(String.format("%.1f", user.getWalletAmount()));

        /** wallet history */
        if (user.getWalletHistories() != null && !user.getWalletHistories().isEmpty()) {
            updateWalletHistory(user.getWalletHistories());
        }
    }

    // shows up to the first three wallet history entries
    private void updateWalletHistory(List<CrpUserModel.CrpUserWalletHistoryModel> walletHistories) {
        // Each row is filled only when the list is long enough; for example, 2 entries fill rows
        // 01 and 02 and leave row 03 untouched.
        int dataSize = walletHistories.size();

        if (dataSize > 0) {
            /** set first data */
            CrpUserModel.CrpUserWalletHistoryModel model01 = walletHistories.get(0);
            setHistoryItemView(model01, R.id.profile_wallet_history_date_01, R.id.profile_wallet_history_amount_01, R.id.profile_wallet_history_type_01);
        }

        if (dataSize > 1) {
            /** set second data */
            CrpUserModel.CrpUserWalletHistoryModel model02 = walletHistories.get(1);
            setHistoryItemView(model02, R.id.profile_wallet_history_date_02, R.id.profile_wallet_history_amount_02, R.id.profile_wallet_history_type_02);
        }

        if (dataSize > 2) {
            /** set third data */
            CrpUserModel.CrpUserWalletHistoryModel model03 = walletHistories.get(2);
            setHistoryItemView(model03, R.id.profile_wallet_history_date_03, R.id.profile_wallet_history_amount_03, R.id.profile_wallet_history_type_03);
        }
    }

    /**
     * Looks up the three views in the fragment's root view on every call, so the view must still
     * exist when this runs.
     */
    private void setHistoryItemView(CrpUserModel.CrpUserWalletHistoryModel model, int dateId, int amountId, int typeId) {
        TextView date = getView().findViewById(dateId);
        TextView amount = getView().findViewById(amountId);
        TextView type = getView().findViewById(typeId);

        date.setText(model.getCreatedAt());
        amount.setText(String.format("%.1f", model.getAmount()));
        type.setText(model.getType());
    }

    /**
     * Pops the back stack first, then replaces the current screen with a new LoginFragment through
     * mainActivity.
     */
    private void needLogin() {
        FragmentManager fm = getFragmentManager();
        fm.popBackStack("", FragmentManager.POP_BACK_STACK_INCLUSIVE);

        LoginFragment loginFragment = new LoginFragment();
        mainActivity.replaceFragment(loginFragment, false);
    }
}
