/*
 * Runs step 3 of signup, where the user marks accessories as owned or wanted before the choice is
 * sent to the server. The list comes from the application's cache or, when nothing is cached, from
 * Bridge.getAccessories, whose AccessoriesResponse replaces it. The grid shows the list between a
 * full-width first row and a full-width last row. Taps open a dialog that moves an id between
 * ownedIds and desideredIds, which never share an id. Next sends both lists, and the birthdate
 * picker appears once a successful UserUpdateResponse has stored the returned user; Skip goes to
 * the picker at once.
 */
package com.dratatro.ricettario.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.adapters.RegisterAccessoriesAdapter;
import com.dratatro.ricettario.api.Bridge;
import com.dratatro.ricettario.api.responses.AccessoriesResponse;
import com.dratatro.ricettario.api.responses.UserUpdateResponse;
import com.dratatro.ricettario.interfaces.SignupInterface;
import com.dratatro.ricettario.models.Accessory;
import com.dratatro.ricettario.models.User;
import com.dratatro.ricettario.tools.PersistentDataUtils;
import com.dratatro.ricettario.tools.RecyclerItemClickListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class RegisterAccessoriesFragment extends Fragment {

    private SignupInterface commInter;
    private int currentPage = 1;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private ArrayList<Accessory> accessories;
    /**
     * Accessory ids the user wants; the tap dialog keeps each id here at most once and never also
     * in ownedIds.
     */
    private ArrayList<Long> desideredIds = new ArrayList<>();
    private ArrayList<Long> ownedIds = new ArrayList<>();
    private RegisterAccessoriesAdapter adapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts from the application's cached list and page number; a request is made only when
        // nothing is cached, and it uses that page.
        accessories = KenwoodApp.getInstance().getAccessories();
        currentPage = KenwoodApp.getInstance().getLastAccessoriesPage();
        if (accessories == null) {
            Bridge.getAccessories(currentPage);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement SignupInterface or this cast throws ClassCastException.
        commInter = (SignupInterface)context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens only while resumed, after onViewCreated has run, so
        // onAccessoriesResponse always finds the adapter set.
        KenwoodApp.getInstance().getHttpBus().register(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        KenwoodApp.getInstance().getHttpBus().unregister(this);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        commInter = (SignupInterface)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        commInter = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_accessories,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (commInter != null) {
            // Tells the host that this is step 3 each time the view is built.
            commInter.onRegisterStep(3);
        }
        recyclerView = (RecyclerView)view.findViewById(R.id.register_accessories_recycler);
        // Three columns. Position 0 and the last position span all three, and every other position
        // takes one cell. Example: with 8 items, position 0 fills a row, positions 1 to 6 fill two
        // rows of three, and position 7 fills the last row.
        layoutManager = new GridLayoutManager(getActivity(),3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 3;
                } else if (adapter.getItemCount() - 1 == position) {
                    return 3;
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        adapter = new RegisterAccessoriesAdapter(getActivity(), accessories, ownedIds, desideredIds);
        adapter.setFooterButtonPressListener(new RegisterAccessoriesAdapter.FooterButtonPressListener() {
            @Override
            public void onSkipPressed() {
                if (commInter != null) {
                    commInter.showBirtdatePicker();
                    commInter.onRegisterStepSkip(3);
                }
            }

            @Override
            public void onNextPressed() {
                if (commInter != null) {
                    commInter.onRegisterStepNext(3);
                }
                // Sent after the host is told; the birthdate picker follows from
                // onUserUpdateResponse, not from here.
                Bridge.updateAccessories(ownedIds, desideredIds);
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                if (accessories == null) return;
                // Adapter positions are one past the list index because position 0 is the first
                // row; position 0 and any position past the list, such as the last row, open no
                // dialog.
                if (position -1 >= accessories.size() || position -1 < 0) return;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setPositiveButton(getString(R.string.owned), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // accessoryId is a Long, so remove picks ArrayList.remove(Object) and
                        // drops the matching id rather than the element at that index.
                        Long accessoryId = accessories.get(position -1).getId();
                        if (desideredIds.contains(accessoryId)) {
                            desideredIds.remove(accessoryId);
                        }
                        if (!ownedIds.contains(accessoryId)) {
                            ownedIds.add(accessoryId);
                        }
                        adapter.updateData(accessories, ownedIds, desideredIds);
                    }
                });
                builder.setNegativeButton(getString(R.string.desidered), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Long accessoryId = accessories.get(position -1).getId();
                        if (ownedIds.contains(accessoryId)) {
                            ownedIds.remove(accessoryId);
                        }
                        if (!desideredIds.contains(accessoryId)) {
                            desideredIds.add(accessoryId);
                        }
                        adapter.updateData(accessories, ownedIds, desideredIds);
                    }
                });
                // Cancel clears both marks on the accessory instead of only closing the dialog.
                builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Long accessoryId = accessories.get(position -1).getId();
                        if (desideredIds.contains(accessoryId)) {
                            desideredIds.remove(accessoryId);
                        }
                        if (ownedIds.contains(accessoryId)) {
                            ownedIds.remove(accessoryId);
                        }
                        adapter.updateData(accessories, ownedIds, desideredIds);
                    }
                });
                builder.show();
            }
        },null,false));
    }

    @Subscribe
    public void onUserUpdateResponse(UserUpdateResponse userUpdateResponse) {
        // On an error nothing is stored and the user stays on this step.
        if (userUpdateResponse.hasError() == false) {
            User u = userUpdateResponse.getUser();
            KenwoodApp.getInstance().setMe(u);
            PersistentDataUtils.saveCurrentUser(u);
            if (commInter != null) {
                commInter.showBirtdatePicker();
            }
        }
    }

    @Subscribe
    public void onAccessoriesResponse(AccessoriesResponse accessoriesResponse) {
        if (accessoriesResponse.hasError() == false) {
            // The response replaces the list held here while ownedIds and desideredIds are kept,
            // so marks made earlier survive; the tap handler reads this field, so it indexes into
            // the new list.
            accessories = accessoriesResponse.getAccessories();
            adapter.updateData(accessories, ownedIds, desideredIds);
        }
    }
}
