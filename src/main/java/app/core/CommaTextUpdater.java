/*
 * An animator listener that shows each animated value as a comma-grouped whole number, e.g.
 * 1234567 as "1,234,567".
 */
package app.core;

import android.animation.ValueAnimator;
import android.widget.TextView;

import java.text.DecimalFormat;

public final class CommaTextUpdater implements ValueAnimator.AnimatorUpdateListener {

	public final TextView textView;

	public CommaTextUpdater(final TextView textView) {
		this.textView = textView;
	}

	@Override
	public final void onAnimationUpdate(final ValueAnimator animation) {
		final String str = animation.getAnimatedValue().toString();
		final String result;
		if (AppUtils.isEmptyString(str)) {
			result = "";
		} else {
			// The value's text must parse as a long, so an integer animator fits; "12.5" would
			// throw NumberFormatException.
			final long amount = Long.parseLong(str);
			result = new DecimalFormat("###,###").format(amount);
		}
		textView.setText(result);
	}
}
