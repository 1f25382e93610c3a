/*
 * Shows a MagicButton and a text line that echoes what the user has picked so far. Each name the
 * button reports through the selection listener is appended to selectedItems, and the whole text
 * is rebuilt from that list by buildText. When a selection finishes, NoteSaver stores the list,
 * and the matching list in MainActivity is reloaded. The shown text then clears after two seconds.
 * The undo and reset buttons forward to the MagicButton. The fields created in onCreate must exist
 * before onCreateView wires up the button.
 */
package com.zennofen.quicknotes.settings;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennofen.quicknotes.R;
import com.zennofen.quicknotes.activity.MainActivity;
import com.zennofen.quicknotes.database.DataStore;
import com.zennofen.quicknotes.base.AppConstants;
import com.zennofen.quicknotes.model.Node;
import com.zennofen.quicknotes.util.NoteSaver;
import com.zennofen.quicknotes.util.ToastUtils;
import com.zennofen.quicknotes.view.MagicButton;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener{
    private MagicButton magicButton;
    private TextView resultText;
    private List<String> selectedItems;
    private StringBuilder textBuilder;
    private NoteSaver noteSaver;
    private Handler handler;
    private Runnable clearTextTask;

    /**
     * Shares selectedItems, resultText, handler and clearTextTask with the fragment. The list is
     * the only record of the current selection.
     */
    private MagicButton.OnSelectionListener selectionListener = new MagicButton.OnSelectionListener() {
        @Override
        public void onFinish() {
            int res = noteSaver.save(selectedItems);
            // A result of 2 means the save failed. A result of 0 refreshes the schedule list, and any
            // other result refreshes the wallet list.
            if (res==2){
                ToastUtils.show(getString(R.string.save_failed));
            } else {
                if (res==0){
                    ((MainActivity)getActivity()).getScheduleFragment().reload(true, true);
                } else {
                    ((MainActivity)getActivity()).getWalletFragment().reload(true, true);
                }
                ToastUtils.show(getString(R.string.save_successfully));
            }
            // The list is emptied right away for the next selection, but the text stays on screen
            // until clearTextTask runs two seconds later.
            selectedItems.clear();
            handler.postDelayed(clearTextTask, 2000);
        }

        @Override
        public void onSelect(String name) {
            // Cancels a clear still pending from the last save, so it cannot wipe the text of a
            // new selection.
            handler.removeCallbacks(clearTextTask);
            selectedItems.add(name);
            resultText.setText(buildText(selectedItems));
        }

        @Override
        public void onBack() {
            // Drops the most recent pick and redraws the text from the picks that remain.
            selectedItems.remove(selectedItems.size()-1);
            resultText.setText(buildText(selectedItems));
        }

        @Override
        public void onReset() {
            selectedItems.clear();
            resultText.setText("");
        }
    };

    /**
     * Rebuilds the whole string on every call, reusing one builder. Custom-time and date entries
     * are never shown; they carry previousName forward, so spacing follows the last shown name.
     * Example: ["go", custom_time, "a"] gives "go", then skips, then adds a space because "go" has
     * two characters, giving "go a".
     */
    private String buildText(List<String> items){
        textBuilder.setLength(0);
        String previousName = "";
        for (int i = 0, ii = items.size(); i < ii ; i++){
            String name = items.get(i);
            if (name.equals(getString(R.string.custom_time))){
                name = previousName;
            } else if (name.equals(getString(R.string.xxxx_xx_xx))){
                name = previousName;
            } else {
                // A separator goes in only after a shown name, and only when the current name or
                // the previous shown name is longer than one character. For example, "a" then "b"
                // gives "ab".
                if (textBuilder.length()>0 && (previousName.length()>1 || name.length()>1)){
                    textBuilder.append(AppConstants.spacer);
                }
                textBuilder.append(name);
            }
            previousName = name;
        }
        return textBuilder.toString();
    }

    /**
     * Replaces the button's nodes with every node in DataStore and redraws it.
     */
    public void reloadButtonData(){
        magicButton.setDataSet(DataStore.getInstance().getAllNodes());
        magicButton.refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_homepage, container, false);

        magicButton = view.findViewById(R.id.magic_button);
        magicButton.setOnSelectionListener(selectionListener);
        // Runs after the listener is attached, so the button is complete before the view is
        // returned.
        reloadButtonData();

        resultText = view.findViewById(R.id.homepage_text_view);
        view.findViewById(R.id.undo).setOnClickListener(this);
        view.findViewById(R.id.reset).setOnClickListener(this);
        return view;
    }

    public void updateItems(List<Node> nodes, int index){
        // Replaces the button's data from the given index with these nodes, then redraws.
        magicButton.replaceDataSet(nodes, index);
        magicButton.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedItems = new ArrayList<>();
        textBuilder = new StringBuilder();
        // The no-argument Handler binds to this thread's Looper, so clearTextTask runs on the UI
        // thread.
        handler = new Handler();
        clearTextTask = new Runnable() {
            @Override
            public void run() {
                // Relies on resultText, which is only set in onCreateView.
                resultText.setText("");
            }
        };
        noteSaver = new NoteSaver(getContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.undo:
                magicButton.goBack();
                break;
            case R.id.reset:
                magicButton.reset();
                break;
        }
    }
}
