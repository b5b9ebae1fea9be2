/* Replacement for the MaterialStyledDialogs builder, which is not served here: it keeps the calls the app makes
 * and hands on to the served afollestad MaterialDialog, whose buttons call the app's callbacks. */
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public class MaterialStyledDialog {
  public static class Builder {
    private final MaterialDialog.Builder dialog;
    private boolean dialogAnimation;

    public Builder(Context context) {
      dialog = new MaterialDialog.Builder(context);
    }

    public Builder setTitle(String title) {
      dialog.title(title);
      return this;
    }

    public Builder setDescription(String description) {
      dialog.content(description);
      return this;
    }

    /**
     * This stub applies the color to the title text through titleColorRes, while the real builder
     * colors the dialog's header.
     */
    public Builder setHeaderColor(int colorRes) {
      dialog.titleColorRes(colorRes);
      return this;
    }

    public Builder withDialogAnimation(Boolean animate) {
      dialogAnimation = animate;
      return this;
    }

    public Builder setPositiveText(String text) {
      dialog.positiveText(text);
      return this;
    }

    public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
      dialog.onPositive(callback);
      return this;
    }

    public Builder setNegativeText(String text) {
      dialog.negativeText(text);
      return this;
    }

    public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
      dialog.onNegative(callback);
      return this;
    }

    public MaterialDialog show() {
      MaterialDialog shown = dialog.show();
      if (dialogAnimation) {
        shown.getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
      }
      return shown;
    }
  }
}
