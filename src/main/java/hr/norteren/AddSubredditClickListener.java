/*
 * Turns the text typed into the add field into a stored subreddit entry and passes it to the
 * activity as a new item, or calls showAddDialog again when nothing usable is left. It handles
 * three input shapes: a bracketed name followed by a .json path, the word FrontPage, or a plain
 * name.
 */
package hr.norteren;

import android.view.View;
import android.widget.EditText;

final class AddSubredditClickListener implements View.OnClickListener {
    final ManagerActivity activity;
    final EditText editText;

    AddSubredditClickListener(ManagerActivity managerActivity, EditText editText) {
        this.activity = managerActivity;
        this.editText = editText;
    }

    @Override
    public final void onClick(View view) {
        String sub = this.editText.getText().toString().replaceAll("\\s", "").replaceAll("[\\{\\}<>|]", "");
        if (sub.length() == 0) {
            this.activity.showAddDialog();
            return;
        }
        if (sub.startsWith("[") && sub.contains("]") && sub.contains(".json")) {
            String[] split = sub.substring(1).split("]", -1);
            sub = "[" + split[0] + "]";
            sub = SubredditFormat.formatSub(sub + "<" + "https://www.reddit.com" + split[1].replaceAll("\\s", ""), 2);
        } else {
            if (sub.equalsIgnoreCase("FrontPage")) {
                sub = SubredditFormat.formatSub("Front Page", 1);
            } else {
                sub = sub.replace("/", "");
                if (sub.length() == 0) {
                    this.editText.setText("");
                    this.activity.showAddDialog();
                    return;
                }
                sub = SubredditFormat.formatSub(sub, 1);
            }
        }
        this.activity.updateSubreddit(null, sub);
        this.editText.setText("");
    }
}
