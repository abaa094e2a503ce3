/*
 * Walks a recipe's steps one at a time, showing each one and reading it aloud with TextToSpeech,
 * then opening the speech recogniser when the reading ends. onCreate unpacks the serialized recipe
 * and starts the engine, whose onInit sets Italian, installs the progress listener and reads the
 * current step. Buttons and recognised commands all go through showStep, which clamps the index,
 * updates the text and speaks. The recogniser result comes back through onActivityResult, which
 * moves, repeats, dismisses or asks again.
 */
package com.dratatro.ricettario.fragments.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatro.ricettario.R;
import com.dratatro.ricettario.models.Recipe;
import com.dratatro.ricettario.models.RecipeStep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Reads the recipe's steps aloud and follows spoken commands: "avanti"/"prossimo",
 * "indietro", "ripeti", "stop". After each step it listens for the next command.
 * The recogniser is started from the activity, so its result comes back through
 * RecipeDetailsActivity and RecipeDetailsFragment, which forward it here (tag "dialog").
 */
public class VocalStepsDialog extends DialogFragment implements TextToSpeech.OnInitListener {

    /**
     * Request code used with the activity's startActivityForResult; a forwarded result is acted on
     * only when it carries this value.
     */
    public static final int REQUEST_SPEECH = 1001;
    private static final String KEY_RECIPE = "recipe";

    private Recipe recipe;
    private List<RecipeStep> steps;
    /**
     * Index of the shown step; only showStep changes it, and it clamps the value to the list.
     */
    private int current = 0;
    private TextToSpeech tts;
    /**
     * False until onInit succeeds; before that speak does nothing, and onInit then reads the
     * current step itself.
     */
    private boolean ttsReady = false;
    private TextView indexText;
    private TextView stepText;

    /**
     * onCreate reads the recipe from the arguments, so the dialog must be created here rather than
     * with the plain constructor.
     */
    public static VocalStepsDialog newInstance(Recipe recipe) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_RECIPE, recipe);
        VocalStepsDialog dialog = new VocalStepsDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recipe = (Recipe) getArguments().getSerializable(KEY_RECIPE);
        steps = recipe.getSteps();
        tts = new TextToSpeech(getActivity(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_vocal_steps, container, false);
        ((TextView) view.findViewById(R.id.vocal_steps_title)).setText(recipe.getTitle());
        indexText = (TextView) view.findViewById(R.id.vocal_steps_index);
        stepText = (TextView) view.findViewById(R.id.vocal_steps_text);
        view.findViewById(R.id.vocal_steps_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep(current - 1);
            }
        });
        view.findViewById(R.id.vocal_steps_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep(current + 1);
            }
        });
        view.findViewById(R.id.vocal_steps_listen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listen();
            }
        });
        // If the engine is not ready yet this only shows the text; onInit speaks it later.
        showStep(current);
        return view;
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS || tts == null) return;
        tts.setLanguage(Locale.ITALIAN);
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // Called on the speech thread: the recogniser is started on the main thread.
                Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isAdded stops a finished reading from opening the recogniser after the
                        // dialog is gone.
                        if (isAdded()) listen();
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
            }
        });
        ttsReady = true;
        speak();
    }

    /** Shows and reads the step at index, kept within the list. */
    private void showStep(int index) {
        if (steps == null || steps.isEmpty()) {
            stepText.setText(R.string.vocal_no_steps);
            return;
        }
        // With 5 steps, index 7 gives min(7, 4) = 4 and index -1 gives max(0, -1) = 0.
        current = Math.max(0, Math.min(index, steps.size() - 1));
        // Passes current + 1 and the step count, so index 2 of 5 steps gives the numbers 3 and 5.
        indexText.setText(getString(R.string.vocal_step_of, current + 1, steps.size()));
        stepText.setText(stepText(current));
        speak();
    }

    /** The step's description is HTML: the plain text is shown and spoken. */
    private String stepText(int index) {
        String description = steps.get(index).getDescription();
        return description == null ? "" : Html.fromHtml(description).toString().trim();
    }

    private void speak() {
        if (!ttsReady || steps == null || steps.isEmpty()) return;
        HashMap<String, String> params = new HashMap<>();
        // The progress listener's onDone fires only for utterances that carry an id; this one
        // names the step, as in step2.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "step" + current);
        // QUEUE_FLUSH drops any reading still in progress, so moving to another step cuts off the
        // previous one.
        tts.speak(stepText(current), TextToSpeech.QUEUE_FLUSH, params);
    }

    private void listen() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.ITALY.toString());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.vocal_prompt));
        try {
            // Started from the activity, not the fragment, so the result reaches this dialog only
            // when the activity forwards it.
            getActivity().startActivityForResult(intent, REQUEST_SPEECH);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.vocal_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled recogniser stops listening; the button starts it again.
        if (requestCode != REQUEST_SPEECH || resultCode != Activity.RESULT_OK || data == null) return;
        ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (results == null) return;
        // Results are tried in the order returned and the first containing a keyword decides;
        // within one result next wins over back, repeat and stop.
        for (String result : results) {
            String said = result.toLowerCase(Locale.ITALIAN);
            if (said.contains("avanti") || said.contains("prossimo")) {
                showStep(current + 1);
                return;
            } else if (said.contains("indietro")) {
                showStep(current - 1);
                return;
            } else if (said.contains("ripeti")) {
                speak();
                return;
            } else if (said.contains("stop")) {
                dismiss();
                return;
            }
        }
        // Nothing matched in any result: the toast shows and the recogniser opens again straight
        // away.
        Toast.makeText(getActivity(), R.string.vocal_not_understood, Toast.LENGTH_SHORT).show();
        listen();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop and shutdown free the engine; nulling tts makes a late onInit return early.
        tts.stop();
        tts.shutdown();
        tts = null;
    }
}
