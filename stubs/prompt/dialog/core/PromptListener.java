// Stand-in for the rate prompt's listener: told which button of the prompt was pressed.
package prompt.dialog.core;

public interface PromptListener {

    /**
     * @param which DialogInterface.BUTTON_POSITIVE (rate), BUTTON_NEUTRAL (later) or
     *              BUTTON_NEGATIVE (no, thanks)
     */
    void onAction(int which);
}
