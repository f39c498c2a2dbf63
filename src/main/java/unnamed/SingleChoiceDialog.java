/*
 * The ListView in single-choice mode holds the selection itself. The constructor checks the given
 * index when it is in range, a tap moves the check, and the listener then dismisses the dialog.
 * getCheckedIndex reads the checked position back from the list. MultiChoiceDialog.entries
 * supplies the row texts.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A list of entries (summary, with the description under it when there is one) of which one is
 * checked; tapping an entry checks it and closes the dialog. getCheckedIndex is -1 while none is
 * checked.
 */
public class SingleChoiceDialog extends AlertDialog {

    private final ListView listView;

    public SingleChoiceDialog(Activity activity, CharSequence[] summaries, CharSequence[] descriptions,
                              int index, String title) {
        super(activity);
        setTitle(title);
        listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<CharSequence>(activity,
                android.R.layout.simple_list_item_single_choice, MultiChoiceDialog.entries(summaries, descriptions)));
        // An index out of range, for example -1 or summaries.length, leaves no row checked.
        if (index >= 0 && index < summaries.length) {
            listView.setItemChecked(index, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has already moved its check to the tapped row before this listener
                // runs, so reading getCheckedIndex after dismissal gives the tapped position.
                dismiss();
            }
        });
        setView(listView);
    }

    public int getCheckedIndex() {
        return listView.getCheckedItemPosition();
    }
}
