/*
 * Runs the last signup step: it gathers a birth date from a date picker, a country from
 * CountryPickerDialog and a phone number, then sends them with Bridge.updateMoreData. The chosen
 * date and country id are kept in fields and sent as they are when the end button is tapped. The
 * reply arrives as a UserUpdateResponse on the HTTP bus, which this fragment listens to only
 * between onResume and onPause. On success the updated user is stored and the host, which must
 * implement SignupInterface, is told that registration has ended.
 */
package com.dratatro.ricettario.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.api.Bridge;
import com.dratatro.ricettario.api.responses.UserUpdateResponse;
import com.dratatro.ricettario.fragments.dialogs.CountryPickerDialog;
import com.dratatro.ricettario.interfaces.SignupInterface;
import com.dratatro.ricettario.models.Country;
import com.dratatro.ricettario.models.User;
import com.dratatro.ricettario.tools.PersistentDataUtils;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class RegisterMoreDataFragment extends Fragment {

    /**
     * Built in onCreate with the pattern dd/MM/yyyy in GMT, so 5 March 1990 is shown as
     * "05/03/1990".
     */
    private SimpleDateFormat
            sdf;

    private EditText
            birthdateEdit,
            countryEdit,
            phoneEdit;

    private Button
            endButton;

    private ProgressBar
            endProgress;

    private SignupInterface
            commInter;

    /**
     * Stays null until a date is picked, and it is sent as null if the user never picks one.
     */
    private Date
            currentBirthDate;

    /**
     * Holds the picked country's id apart from the name shown in the field. It is null until a
     * country is chosen.
     */
    private Long
            currentCountryId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_more_data, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdf = new SimpleDateFormat("dd/MM/yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (commInter != null) {
            // Reports step 4 to the host. commInter is set in onAttach, which runs before
            // onViewCreated.
            commInter.onRegisterStep(4);
        }

        birthdateEdit = (EditText) view.findViewById(R.id.register_birthday);
        countryEdit = (EditText) view.findViewById(R.id.register_address_country);
        phoneEdit = (EditText) view.findViewById(R.id.register_phone);
        endButton = (Button) view.findViewById(R.id.register_end_button);
        view.findViewById(R.id.register_indicator_four).setSelected(true);
        endProgress = (ProgressBar) view.findViewById(R.id.register_end_progress);

        // Focusing the field, for example by moving from the previous field, opens the picker the
        // same way a tap does, because performClick runs the click listener.
        birthdateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    birthdateEdit.performClick();
                }
            }
        });

        birthdateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today's date, not on a date picked before.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog =
                        new DatePickerDialog(getActivity(),
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    // The picker's month is zero-based, just as GregorianCalendar
                                    // expects, so it is passed on unchanged.
                                    GregorianCalendar
                                            appCal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                                    // The calendar and sdf both use GMT, so the text shows the
                                    // same day the user picked.
                                    appCal.setTimeZone(TimeZone.getTimeZone("GMT"));


                                    currentBirthDate = new Date(appCal.getTimeInMillis());
                                    birthdateEdit.setText(sdf.format(currentBirthDate));

                                }
                            }, mYear, mMonth, mDay);
                datePickerDialog.setTitle(getString(R.string.your_birthday));
                datePickerDialog.show();
            }
        });

        countryEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    countryEdit.performClick();
                }
            }
        });

        countryEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountryPickerDialog
                        pickerDialog = new CountryPickerDialog();

                pickerDialog.setListener(new CountryPickerDialog.OnCountrySelectedListener() {
                    @Override
                    public void onCountrySelected(Country country) {
                        countryEdit.setText(country.getName());
                        // Only the name is shown, while the id is what gets sent in
                        // updateMoreData.
                        currentCountryId = country.getId();
                    }
                });

                // Using the child fragment manager ties the dialog to this fragment's lifecycle.
                pickerDialog.show(getChildFragmentManager(), "dialog");
            }
        });

        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commInter != null) {
                    commInter.onRegisterStepNext(4);
                }

                // The button is hidden until onUserUpdateResponse shows it again. The phone number
                // is trimmed, while the date and country may still be null.
                endProgress.setVisibility(View.VISIBLE);
                endButton.setVisibility(View.GONE);
                Bridge.updateMoreData(currentBirthDate, phoneEdit.getText().toString().trim(), currentCountryId);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        commInter = (SignupInterface) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        commInter = (SignupInterface) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        commInter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for the bus so onUserUpdateResponse receives replies until onPause unregisters
        // it.
        KenwoodApp.getInstance().getHttpBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        KenwoodApp.getInstance().getHttpBus().unregister(this);
    }

    @Subscribe
    public void onUserUpdateResponse(UserUpdateResponse res){
        if (!res.hasError()){
            User
                    me = res.getUser();
            // The new user is stored in the application object and in persistent data before the
            // host ends registration.
            KenwoodApp.getInstance().setMe(me);
            PersistentDataUtils.saveCurrentUser(me);

            if (commInter != null) {
                commInter.onRegisterEnded();
            }
        } else {
            // On failure the response's own error text is shown in a toast.
            Toast.makeText(getActivity(), res.getError(), Toast.LENGTH_SHORT).show();
        }

        // Runs in both branches, so the end button always comes back once a reply arrives.
        endProgress.setVisibility(View.GONE);
        endButton.setVisibility(View.VISIBLE);
    }
}
