/*
 * Lists the ingredients of one recipe. newInstance stores the recipe as a serializable argument,
 * onCreate reads it back, and onViewCreated hands its ingredient list to an adapter on the list
 * view.
 */
package com.dratatro.ricettario.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dratatro.ricettario.R;
import com.dratatro.ricettario.adapters.IngredientsAdapter;
import com.dratatro.ricettario.models.Recipe;

public class IngredientsFragment extends Fragment {

	private static final String KEY_RECIPE = "recipe";
	
	private ListView list;
	private IngredientsAdapter adapter;
	
	private Recipe recipe;

	public static IngredientsFragment newInstance(Recipe recipe) {
		Bundle args = new Bundle();
		args.putSerializable(KEY_RECIPE, recipe);
		IngredientsFragment fragment = new IngredientsFragment();
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, recipe stays null, and onViewCreated calls getIngredients on it. The
		// fragment must therefore be built through newInstance.
		if(getArguments() != null)
			recipe = (Recipe) getArguments().getSerializable(KEY_RECIPE);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		View view = inflater.inflate(R.layout.fragment_ingredients, null);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		list = (ListView) view.findViewById(R.id.ingredients_list);
		adapter = new IngredientsAdapter(getActivity(),recipe.getIngredients());
		list.setAdapter(adapter);
	}
}
