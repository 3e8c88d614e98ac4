/*
 * Builds one centred TextView for each candidate word, coloured from the given WavyKeyboardView.
 */
package com.dalvitra.fancykeyboard;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class CandidateAdapter {

    WavyKeyboardView keyboardView;
    Context context;

    public CandidateAdapter(Context context, WavyKeyboardView keyboardView) {
        this.context = context;
        this.keyboardView = keyboardView;
    }

    /**
     * Position 0 gets firstCandidateTextColor and every other position gets highlightTextColor;
     * with a null keyboardView, the TextView keeps its default colour. Text size is in sp and
     * padding in raw pixels.
     */
    TextView createCandidateView(int position, String label) {
        TextView candidateView = new TextView(context);
        candidateView.setTextSize(19);
        candidateView.setPadding(15, 5, 15, 5);
        candidateView.setGravity(Gravity.CENTER);
        candidateView.setText(label);
        if (keyboardView != null) {
            candidateView.setTextColor(position != 0 ? keyboardView.highlightTextColor :
                    keyboardView.firstCandidateTextColor);
        }
        return candidateView;
    }
}
