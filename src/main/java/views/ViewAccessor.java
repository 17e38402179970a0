package views;

/**
 * One view of the screen, changed through the calls the screens make on it.
 */
public interface ViewAccessor {

    /** Sets the text of a TextView (an EditText too). */
    void setText(String text);

    /** Sets the view's background to a drawable resource. */
    void setBackground(int drawableId);

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE, which are passed on to View.setVisibility.
     */
    void setVisibility(int visibility);

    /** Starts an animation resource on the view. */
    void animate(int animId);

    /** Sets the text colour of a TextView. */
    void setTextColor(int color);
}
