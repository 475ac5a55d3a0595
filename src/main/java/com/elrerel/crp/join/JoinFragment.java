/*
 * A sign-up screen that collects a name, an email, a password typed twice and an optional
 * category, checks each field as it is typed, and sends the result with CrpUserApi. Categories are
 * requested when the fragment is created and, if any arrive, fill the spinner behind a hint item.
 * Four TextWatchers keep the valid flags and the checkmark views up to date. A click on
 * registration reads those flags, builds a CrpUserDto and enqueues the join call. On success the
 * success layout appears, and its button pops the back stack.
 */
package com.elrerel.crp.join;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrerel.crp.R;
import com.elrerel.crp.base.CrpBaseFragment;
import com.elrerel.crp.crpmodel.CrpUserDto;
import com.elrerel.crp.crpmodel.CrpUserModel;
import com.elrerel.crp.crpmodel.ErrorModel;
import com.elrerel.crp.crpmodel.UserCategory;
import com.elrerel.crp.retrofit.CrpUserApi;
import com.elrerel.crp.retrofit.RetrofitManager;
import com.elrerel.crp.util.string.StringUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * User joins via API.
 */
public class JoinFragment extends CrpBaseFragment {
  private EditText name;
  private EditText email;
  private EditText password01;
  private EditText password02;
  private AppCompatSpinner category;
  private ImageView registration;

  /**
   * Checkmark views are VISIBLE while the matching field passes its check and GONE otherwise, so
   * they mirror the valid flags below.
   */
  private View validateNameChecker;
  private View validateEmailChecker;
  private View validatePassword01Checker;
  private View validatePassword02Checker;

  /**
   * The success layout only changes here when a join response is successful; its button then
   * closes the fragment.
   */
  private View joinSuccessLayout;
  private View joinSuccessButton;

  private RetrofitManager rm;
  private CrpUserApi crpUserApi;
  /**
   * Filled from the categories response. initCategorySpinner inserts the hint at index 0, so the
   * list returned by getData must accept insertion.
   */
  private List<String> categoryList;

  // Validation values of user input.
  boolean validName = false;
  /**
   * All flags start false, so a form nobody has typed into fails validation on the first check.
   */
  boolean validEmail = false;
  boolean validPassword01 = false;
  boolean validPassword02 = false;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // crpUserApi must exist before getCategoriesFromApi, which uses it to start the categories
    // request while the layout is still to be inflated.
    rm = new RetrofitManager();
    crpUserApi = rm.create(CrpUserApi.class);
    getCategoriesFromApi();
  }

  @Nullable
  @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_join, container, false);
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    name = view.findViewById(R.id.join_edittext_name);
    validateNameChecker = view.findViewById(R.id.join_validate_name);

    email = view.findViewById(R.id.join_edittext_email);
    validateEmailChecker = view.findViewById(R.id.join_validate_email);

    password01 = view.findViewById(R.id.join_edittext_password_01);
    validatePassword01Checker = view.findViewById(R.id.join_validate_password_01);

    password02 = view.findViewById(R.id.join_edittext_password_02);
    validatePassword02Checker = view.findViewById(R.id.join_validate_password_02);

    category = view.findViewById(R.id.join_spinner_category);
    category.setPadding(0, 0, 0, 0);

    registration = view.findViewById(R.id.join_button_registration);
    joinSuccessLayout = view.findViewById(R.id.join_layout_success);
    joinSuccessButton = view.findViewById(R.id.join_button_success);

    // Watchers are attached only after every view is found, because the password01 watcher reads
    // password02 and both password checkmarks.
    name.addTextChangedListener(getNameTextWatcher());
    email.addTextChangedListener(getEmailTextWatcher());
    password01.addTextChangedListener(getPassword01TextWatcher());
    password02.addTextChangedListener(getPassword02TextWatcher());

    // One listener serves both buttons and tells them apart by view id.
    registration.setOnClickListener(clickListener);
    joinSuccessButton.setOnClickListener(clickListener);
  }

  /**
   * This function is a api call for user joins.
   */
  private void requestJoin() {
    // Nothing is sent unless all four flags are true; the check shows a dialog for the first
    // failing field.
    if (!checkValidateDataFromView()) return;

    CrpUserDto crpUserDto = createCrpUserDtoFromView();

    Call<CrpUserModel> call = crpUserApi.join(crpUserDto);
    call.enqueue(new Callback<CrpUserModel>() {
      @Override public void onResponse(Call<CrpUserModel> call, Response<CrpUserModel> response) {
        // The user left the screen before the answer came.
        if (!isAdded()) return;
        // Retrofit reports only transport failures to onFailure, so an HTTP error status arrives
        // here with isSuccessful false.
        if (response.isSuccessful()) {
          joinSuccessLayout.setVisibility(View.VISIBLE);
        } else {
          // A non-2xx response is expected to carry a JSON error body matching ErrorModel.
          // getString gives an empty string when the body is missing or cannot be read. Without an
          // ErrorModel in the body, messageOf gives the HTTP status.
          String errorBodyStr = getString(response.errorBody());
          Toast.makeText(getContext(), ErrorModel.messageOf(errorBodyStr, response),
              Toast.LENGTH_SHORT).show();
        }
      }

      // ResponseBody.string() consumes the body, so it is read once. An IOException is swallowed
      // and leaves the empty string.
      private String getString(ResponseBody responseBody) {
        String bodyString = "";
        try {
          bodyString = (responseBody != null) ? responseBody.string() : "";
        } catch (IOException e) {
        }
        return bodyString;
      }

      // Reached when no HTTP response was received at all, for example with no connection.
      @Override public void onFailure(Call<CrpUserModel> call, Throwable t) {
        if (!isAdded()) return;
        Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
      }
    });
  }

  /** Validate values of EditText for request joins. */
  private boolean checkValidateDataFromView() {
    // Checks run in the order name, email, password, confirmation. With an empty name and a bad
    // email, only the name alert is shown.
    if (!validName) {
      showAlert(R.string.join_toast_invalid_name);
      return false;
    }

    if (!validEmail) {
      showAlert(R.string.join_toast_invalid_email);
      return false;
    }

    if (!validPassword01) {
      showAlert(R.string.join_toast_invalid_password);
      return false;
    }

    if (!validPassword02) {
      showAlert(R.string.join_toast_invalid_password02);
      return false;
    }

    return true;
  }

  /**
   * Show alert via dialog.
   *
   * @param resId resource id of alert.
   */
  private void showAlert(int resId) {
    // The message comes from a string resource. Because the dialog is cancelable, back or an
    // outside touch also dismisses it, just as OK does.
    new AlertDialog.Builder(getContext()).setMessage(resId)
        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        })
        .setCancelable(true)
        .show();
  }

  /**
   * Get values from view and store them in {@link CrpUserDto}.
   *
   * @return CrpUserDto {@link CrpUserDto}
   */
  @NonNull private CrpUserDto createCrpUserDtoFromView() {
    CrpUserDto crpUserDto = new CrpUserDto();
    crpUserDto.setName(name.getText().toString());
    crpUserDto.setEmail(email.getText().toString());
    crpUserDto.setPassword(password01.getText().toString());

    // The spinner has no items when the categories could not be loaded.
    Object selectedItem = category.getItemAtPosition(category.getSelectedItemPosition());
    // AdapterView.getItemAtPosition returns null when no adapter is set or the position is
    // negative, as happens with no selection.
    if (selectedItem != null) {
      String selectedCategory = selectedItem.toString();
      // The hint sits at position 0, so selecting it means no category was chosen and the DTO's
      // category is left unset.
      if (!getString(R.string.join_hint_category).equals(selectedCategory)) {
        crpUserDto.setCategory(selectedCategory);
      }
    }
    return crpUserDto;
  }

  /** Close join fragment via back stack. */
  private void closeFragment() {
    // Pops the top back-stack entry at once, returning to the screen beneath; LoginFragment adds
    // this fragment with addFragment(join, true).
    getFragmentManager().popBackStackImmediate();
  }

  /** Get categories from API. */
  private void getCategoriesFromApi() {
    // If the request fails, onFailure does nothing: the spinner keeps no adapter and the join
    // request carries no category.
    Call<UserCategory> call = crpUserApi.getCategories();
    call.enqueue(new Callback<UserCategory>() {
      @Override public void onResponse(Call<UserCategory> call, Response<UserCategory> response) {
        // The user left the screen before the categories came.
        if (!isAdded()) return;
        if (response.isSuccessful()) {
          UserCategory userCategory = response.body();
          categoryList = userCategory.getData();
          initCategorySpinner();
        }
      }

      @Override public void onFailure(Call<UserCategory> call, Throwable t) {

      }
    });
  }

  /** Initialize category spinner element. */
  private void initCategorySpinner() {
    // A null or empty list leaves the spinner without an adapter, so no lone hint item is ever
    // shown.
    if (categoryList == null || categoryList.size() == 0) return;
    // For data [A, B] the list becomes [hint, A, B], and position 0 shows the hint.
    categoryList.add(0, getString(R.string.join_hint_category));
    ArrayAdapter adapter =
        new ArrayAdapter(getContext(), R.layout.item_simple_spinner, categoryList.toArray());
    category.setAdapter(adapter);
    category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      // On each selection the spinner's displayed view, child 0, is recolored white.
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
      }

      @Override public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    // Starts on the hint, so the user must pick an item for a category to be sent.
    category.setSelection(0);
  }

  /**
   * @return TextWatcher {@link TextWatcher} about a editText for user name.
   */
  private TextWatcher getNameTextWatcher() {
    return new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        // getTrimmedLength skips leading and trailing whitespace, so "   " gives 0 and fails,
        // while " a " gives 1 and passes.
        int length = TextUtils.getTrimmedLength(s);
        validName = length >= 1;

        validateNameChecker.setVisibility((validName) ? View.VISIBLE : View.GONE);
      }

      @Override public void afterTextChanged(Editable s) {
      }
    };
  }

  /**
   * @return TextWatcher {@link TextWatcher} about a editText for user email.
   */
  private TextWatcher getEmailTextWatcher() {
    return new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The email rule lives entirely in StringUtil.isValidEmail; the checkmark follows its
        // result.
        validEmail = StringUtil.isValidEmail(s.toString());
        validateEmailChecker.setVisibility((validEmail) ? View.VISIBLE : View.GONE);
      }

      @Override public void afterTextChanged(Editable s) {
      }
    };
  }

  /**
   * @return TextWatcher {@link TextWatcher} about a editText for user password01 and it dependency
   * on same value between password01 and password02.
   */
  private TextWatcher getPassword01TextWatcher() {
    return new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        int length = TextUtils.getTrimmedLength(s);
        // The trimmed length must be between 8 and 16 inclusive, and StringUtil.isValidPassword
        // gets the untrimmed text. For example, "abcd1234" has length 8 and passes the length
        // part.
        validPassword01 =
            length >= 8 && length <= 16 && StringUtil.isValidPassword(s.toString());
        validatePassword01Checker.setVisibility((validPassword01) ? View.VISIBLE : View.GONE);

        // Changing the first password can break or restore the match, so the confirmation flag is
        // recomputed here as plain equality of both fields.
        validPassword02 =
            password01.getText().toString().equals(password02.getText().toString());
        // The confirmation checkmark appears only when the first password is valid and the two
        // fields match.
        boolean valid = validPassword01 && validPassword02;
        validatePassword02Checker.setVisibility((valid) ? View.VISIBLE : View.GONE);
      }

      @Override public void afterTextChanged(Editable s) {
      }
    };
  }

  /**
   * @return TextWatcher {@link TextWatcher} about a editText for user password02.
   */
  private TextWatcher getPassword02TextWatcher() {
    return new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        int length = TextUtils.getTrimmedLength(s);
        // Needs a non-blank confirmation and an exact, untrimmed match. For example, "abcd1234 "
        // does not equal "abcd1234".
        validPassword02 =
            length > 0 && password01.getText().toString().equals(password02.getText().toString());
        validatePassword02Checker.setVisibility((validPassword02) ? View.VISIBLE : View.GONE);
      }

      @Override public void afterTextChanged(Editable s) {
      }
    };
  }

  /** Listener of click events for view in this fragment. */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      // Clicks from any other id fall through the switch and do nothing.
      switch (v.getId()) {
        case R.id.join_button_registration:
          requestJoin();
          break;
        case R.id.join_button_success:
          closeFragment();
          break;
      }
    }
  };
}
