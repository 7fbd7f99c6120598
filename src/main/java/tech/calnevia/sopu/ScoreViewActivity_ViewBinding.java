/*
 * Binds the view with id bannerCon from the given root, the activity's decor view by default, to
 * ScoreViewActivity.adContainer. unbind clears the field and the target, and a second unbind
 * throws IllegalStateException.
 */
package tech.calnevia.sopu;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ScoreViewActivity_ViewBinding implements Unbinder {
  private ScoreViewActivity target;

  public ScoreViewActivity_ViewBinding(ScoreViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScoreViewActivity_ViewBinding(ScoreViewActivity target, View source) {
    this.target = target;

    target.adContainer = Utils.findRequiredViewAsType(source, R.id.bannerCon, "field 'adContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    ScoreViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adContainer = null;
  }
}
