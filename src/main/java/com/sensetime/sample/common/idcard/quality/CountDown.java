/*
 * A CountDownTimer that disables a TextView when built and shows the remaining whole seconds in it
 * on each tick.
 */
package com.sensetime.sample.common.idcard.quality;

import android.os.CountDownTimer;
import android.widget.TextView;

public class CountDown extends CountDownTimer {

    private final TextView textView;

    public CountDown(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        textView.setEnabled(false);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounds up: with 4500 ms left, 4500 / 1000 = 4, plus 1 shows "5".
        textView.setText(millisUntilFinished / 1000 + 1 + "");
    }

    @Override
    public void onFinish() {
    }
}
