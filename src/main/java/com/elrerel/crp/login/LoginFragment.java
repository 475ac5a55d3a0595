package com.elrerel.crp.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrerel.crp.R;
import com.elrerel.crp.base.CrpBaseFragment;
import com.elrerel.crp.crpmodel.AuthDto;
import com.elrerel.crp.crpmodel.ErrorModel;
import com.elrerel.crp.crpmodel.TokenModel;
import com.elrerel.crp.join.JoinFragment;
import com.elrerel.crp.profile.ProfileFragment;
import com.elrerel.crp.retrofit.CrpUserApi;
import com.elrerel.crp.retrofit.RetrofitManager;
import com.elrerel.crp.util.sharedpreference.SharedPreferenceUtil;
import com.elrerel.crp.util.string.StringUtil;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.elrerel.crp.util.sharedpreference.SharedPreferenceKey.TOKEN;
import static com.elrerel.crp.util.sharedpreference.SharedPreferenceKey.USERID;

/**
 * LoginFragment is a login form.
 */
public class LoginFragment extends CrpBaseFragment {
  private EditText account;
  private EditText password;
  private ImageView buttonLogin;
  private TextView join;

  private RetrofitManager rm;
  private CrpUserApi crpUserApi;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    rm = new RetrofitManager();
    crpUserApi = rm.create(CrpUserApi.class);
  }

  @Nullable
  @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_login, container, false);
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    account = view.findViewById(R.id.login_edittext_email);
    password = view.findViewById(R.id.login_edittext_password);
    buttonLogin = view.findViewById(R.id.login_image_login);
    join = view.findViewById(R.id.login_text_join);

    buttonLogin.setOnClickListener(clickListener);
    join.setOnClickListener(clickListener);
  }

  /**
   * This function will save user token via SharedPreferences if the response is success.
   */
  private void requestLogin() {
    // Blank fields are stopped locally, before any request is made.
    if (StringUtil.isEmpty(account.getText().toString())
        || StringUtil.isEmpty(password.getText().toString())) {
      Toast.makeText(getContext(), R.string.login_toast_empty_value, Toast.LENGTH_SHORT).show();
      return;
    }

    Call<TokenModel> call = crpUserApi.authorize(getAuthDtoFromView());
    call.enqueue(new Callback<TokenModel>() {
      @Override public void onResponse(Call<TokenModel> call, Response<TokenModel> response) {
        // The user left the screen before the answer came.
        if (!isAdded()) return;
        if (response.isSuccessful()) {
          TokenModel tokenModel = response.body();
          // Token and user id are stored under these keys. Any code that reads them must use the
          // same names.
          SharedPreferenceUtil.put(getContext(), TOKEN, tokenModel.getToken());
          SharedPreferenceUtil.put(getContext(), USERID, tokenModel.getUserId());
          showProfile();
        } else {
          // For example, a 401 for wrong credentials wipes the stored login, while a 503 keeps an
          // earlier token.
          if (response.code() < 500) { // Clear shared preferences except on server error.
            SharedPreferenceUtil.put(getContext(), TOKEN, "");
            SharedPreferenceUtil.put(getContext(), USERID, 0);
          }
          // The error body is expected as JSON matching ErrorModel. getString gives an empty
          // string when the body is missing or unreadable, and it reads the body only once. Without
          // an ErrorModel in the body, messageOf gives the HTTP status.
          String errorBodyStr = getString(response.errorBody());
          Toast.makeText(getContext(), ErrorModel.messageOf(errorBodyStr, response),
              Toast.LENGTH_SHORT).show();
        }
      }

      private String getString(ResponseBody responseBody) {
        String bodyString = "";
        try {
          bodyString = (responseBody != null) ? responseBody.string() : "";
        } catch (IOException e) {
        }
        return bodyString;
      }

      // Transport failures arrive here and leave any stored token untouched.
      @Override public void onFailure(Call<TokenModel> call, Throwable t) {
        if (!isAdded()) return;
        Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Get values from view and store them in {@link AuthDto}.
   */
  private AuthDto getAuthDtoFromView() {
    AuthDto authDto = new AuthDto();
    // Email and password are sent as typed, without trimming.
    authDto.setEmail(account.getText().toString());
    authDto.setPassword(password.getText().toString());
    return authDto;
  }

  /**
   * Go to next fragment after login.
   */
  private void showProfile() {
    ProfileFragment fragment = new ProfileFragment();
    mainActivity.replaceFragment(fragment, false);
  }

  /**
   * Show the join form.
   */
  private void showJoin() {
    JoinFragment join = new JoinFragment();
    // JoinFragment returns from its success panel by popping the back stack.
    mainActivity.addFragment(join, true);
  }

  /**
   * Listener of click events for view in this fragment.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.login_image_login:
          requestLogin();
          break;
        case R.id.login_text_join:
          showJoin();
          break;
      }
    }
  };

}
