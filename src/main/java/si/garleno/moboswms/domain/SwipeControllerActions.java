package si.garleno.moboswms.domain;

/**
 * Row actions of SwipeController. onRightClicked runs when the button revealed on the right of a
 * row (by swiping it to the left) is tapped.
 */
public abstract class SwipeControllerActions {

    public void onRightClicked(int position) {
    }
}
