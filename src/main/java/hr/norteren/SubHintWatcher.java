/*
 * Keeps the nickname field's hint equal to the subreddit field's text as the user types, so an
 * empty nickname shows the name the dialog stores in its place.
 */
package hr.norteren;

import android.text.Editable;
import android.text.TextWatcher;

final class SubHintWatcher implements TextWatcher {
    final SubredditEditDialog dialog;

    SubHintWatcher(SubredditEditDialog subredditEditDialog) {
        this.dialog = subredditEditDialog;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        this.dialog.nicknameEdit.setHint(this.dialog.subEdit.getText());
    }
}
