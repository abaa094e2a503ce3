/*
 * Shows a screen with a single button that asks the host activity to open login. The host is
 * captured as MainInterface on attach and released on detach, so a click after detach does
 * nothing.
 */
package com.dratatro.ricettario.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dratatro.ricettario.R;
import com.dratatro.ricettario.interfaces.MainInterface;

public class GoToLoginFragment extends Fragment {

	private Button goToLogin;
	
	private MainInterface commInter;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_coming_soon, null);
		return view;
	}

	/**
	 * Both onAttach overloads store the same host, so it is set whichever one the platform calls.
	 * A host that does not implement MainInterface makes the cast throw.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		commInter = (MainInterface) context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		commInter = (MainInterface) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		commInter = null;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		goToLogin = (Button) view.findViewById(R.id.go_to_login);
		
		goToLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				if(commInter != null)
					commInter.showLogin();
			}
		});
	}
	
	
}
