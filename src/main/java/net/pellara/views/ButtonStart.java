/*
 * Start button with three display states: 0 shows the heart with the start ripple, 1 shows a
 * countdown, and 2 shows the session heart. A tap moves to state 1, which starts a 3999 ms
 * CountDownTimer. When the timer ends the view enters state 2, reports onCountdownFinished, and
 * swaps the click listener so later taps report onStopClicked. A tap during the countdown cancels
 * it and returns to state 0. State changes go through setState, which stores the value and lets
 * applyState update the views.
 */
package net.pellara.views;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.pellara.demo.R;

public class ButtonStart extends RelativeLayout {

    /**
     * Set when a countdown starts and cleared only when one is cancelled; startCountdown treats
     * non-null as a running countdown.
     */
    private CountDownTimer countDownTimer;

    private ButtonStartCallback callback;
    //states
    private int state;

    private TextView countdownText;
    //button image
    private ImageView heartIcon;
    private AnimatorSet heartAnimator;

    private RelativeLayout buttonLayout;

    //button background
    private RippleBackground startRipple;
    private RippleBackground sessionRipple;

    public ButtonStart(Context context) {
        super(context);
        initViews();
    }

    public ButtonStart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ButtonStart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Works as a toggle: the first call starts the timer, and a call while the field is set
     * cancels it and returns to state 0.
     */
    private void startCountdown(int millis){
        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
            setState(0);
        } else {
            countDownTimer = new CountDownTimer(millis, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Whole seconds by integer division: the first tick sees about 3999 ms and
                    // shows 3, then 2 and 1. A length of 4000 would have shown 4 first.
                    long sec = millisUntilFinished / 1000;
                    countdownText.setText(sec + "");
                }

                public void onFinish() {
                    setState(2);
                    callback.onCountdownFinished();
                }
            }.start();
        }
    }

    private void initViews(){

        // Inflates the layout with this view as parent, so the findViewById calls below find its
        // children.
        inflate(getContext(), R.layout.button_start, this);

        buttonLayout = (RelativeLayout) findViewById(R.id.button);
        countdownText = (TextView) findViewById(R.id.tv);
        heartIcon = (ImageView) findViewById(R.id.iv);
        heartAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.heart_animation);
        heartAnimator.setTarget(heartIcon);

        sessionRipple = (RippleBackground) findViewById(R.id.ripple_session);
        startRipple = (RippleBackground) findViewById(R.id.ripple_start);
        startRipple.startRippleAnimation();

        //feedback button start click
        buttonLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setState(1);
            }
        });

        // No-op default, so the timer's finish and the stop click never reach a null callback
        // before setCallback is used.
        callback = new ButtonStartCallback() {
            public void onCountdownFinished() {}      //finish countdown
            public void onStopClicked() {}            //stop button clicked (to stop session)
        };

    }

    private void applyState(){
        //set view according to state
        switch (state){
            case 0: {                       //start
                startRipple.startRippleAnimation();
                heartIcon.setVisibility(VISIBLE);
                countdownText.setVisibility(INVISIBLE);
                break;
            }
            case 1: {                       //countdown
                startRipple.stopRippleAnimation();
                heartIcon.setVisibility(INVISIBLE);
                countdownText.setVisibility(VISIBLE);
                // If a countdown is already running, this call cancels it, and its setState(0)
                // reapplies the start state over the views just set above.
                startCountdown(3999);
                break;
            }
            case 2: {                       //session
                startRipple.stopRippleAnimation();
                heartIcon.setVisibility(VISIBLE);
                heartIcon.setImageResource(R.drawable.ic_heart_w);
                countdownText.setVisibility(INVISIBLE);

                //set stop session
                buttonLayout.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        //click stop button
                        callback.onStopClicked();
                    }
                });
                break;
            }
        }
    }

    private void setState(int state){
        this.state = state;
        applyState();
    }

    /**
     * Starts both the heart animator and the session ripple; applyState does not call this itself.
     */
    public void startHeartAnimation(){
        heartAnimator.start();
        sessionRipple.startSessionAnimation();
    }

    //getters
    public RelativeLayout getButton(){
        return buttonLayout;
    }

    public TextView getTextView(){
        return countdownText;
    }


    // Callbacks
    public void setCallback(ButtonStartCallback callback){
        this.callback = callback;
    }

    public interface ButtonStartCallback{
        void onCountdownFinished();
        void onStopClicked();
    }
}
