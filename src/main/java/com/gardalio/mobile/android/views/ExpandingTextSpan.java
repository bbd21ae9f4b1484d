/*
 * Clickable text span that passes each click on its text, with the clicked widget, to the listener
 * given at construction.
 */
package com.gardalio.mobile.android.views;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable span that forwards clicks to a listener.
 */
class ExpandingTextSpan extends ClickableSpan {
  final ExpandingTextView owner;
  private View.OnClickListener clickListener;

  public ExpandingTextSpan(ExpandingTextView owner, View.OnClickListener clickListener) {
      super();
      this.owner = owner;
      this.clickListener = clickListener;
  }

  @Override
  public void onClick(View widget) {
      // A null listener passed to the constructor makes this throw NullPointerException on the
      // first click.
      clickListener.onClick(widget);
  }

}
