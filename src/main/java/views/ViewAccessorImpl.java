/*
 * Wraps one view of an activity behind the ViewAccessor calls. The public constructor makes a root
 * holding no view; its find looks an id up in the activity and returns a new accessor with that
 * view and the same activity, and the setters act on that held view. setText and setTextColor cast
 * to TextView, so they need a text view.
 */
package views;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

/**
 * Made with the activity, it finds the activity's views by id; each view found is an accessor of
 * its own.
 */
public class ViewAccessorImpl implements ViewAccessor {

    private final Activity activity;
    private final View view;

    public ViewAccessorImpl(Activity activity) {
        this(activity, null);
    }

    private ViewAccessorImpl(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Each call looks the id up again and returns a fresh accessor; an id missing from the layout
     * gives an accessor holding null.
     */
    public ViewAccessor find(int id) {
        return new ViewAccessorImpl(activity, activity.findViewById(id));
    }

    @Override
    public void setText(String text) {
        ((TextView) view).setText(text);
    }

    @Override
    public void setBackground(int drawableId) {
        view.setBackgroundResource(drawableId);
    }

    @Override
    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    @Override
    public void animate(int animId) {
        view.startAnimation(AnimationUtils.loadAnimation(activity, animId));
    }

    @Override
    public void setTextColor(int color) {
        ((TextView) view).setTextColor(color);
    }
}
