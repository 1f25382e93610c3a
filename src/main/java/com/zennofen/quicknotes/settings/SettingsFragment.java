/*
 * Settings screen for editing the labels of several node categories in the data store, and for
 * backing up, restoring or clearing data. Each editing dialog comes from buildDialog, which shows
 * twelve length-limited fields. The caller pre-fills slot i with the text of the i-th stored node
 * of its category and keeps those texts as originals. On confirm, each slot is compared with its
 * original to add, delete or update that node, and the hosting MainActivity's fragments are then
 * told to refresh. The dataStore field is set in onCreate and used by every handler, and the rows
 * of the root view send their clicks through onClick.
 */
package com.zennofen.quicknotes.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zennofen.quicknotes.R;
import com.zennofen.quicknotes.activity.MainActivity;
import com.zennofen.quicknotes.base.AppConstants;
import com.zennofen.quicknotes.database.DataStore;
import com.zennofen.quicknotes.model.Account;
import com.zennofen.quicknotes.model.Node;
import com.zennofen.quicknotes.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * The hosting activity must be a MainActivity, because every save path casts getActivity() to it
 * to reach the sibling fragments it refreshes.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned in onCreate, which the fragment lifecycle runs before onCreateView, so it is
     * already set by the time any row can be clicked.
     */
    private DataStore dataStore;

    /**
     * 显示日程地点设置对话框
     */
    private void showScheduleLocationDialog() {
        // The jump value and index given here are passed to showEntryDialog, where the jump value
        // applies only to nodes added by this dialog.
        showEntryDialog(getString(R.string.schedule_location_settings), 1, 12);
    }

    /**
     * 显示日程事件设置对话框
     */
    private void showScheduleEventDialog() {
        // Differs from the location dialogs only in the jump value given to newly added entries
        // and in the category index that is read and written.
        showEntryDialog(getString(R.string.schedule_event_settings), 6, 13);
    }

    /**
     * 显示钱包地点设置对话框
     */
    private void showWalletLocationDialog() {
        showEntryDialog(getString(R.string.wallet_location_settings), 1, 14);
    }

    /**
     * 显示钱包事件设置对话框
     */
    private void showWalletEventDialog() {

        // Builds its own confirm handler instead of using showEntryDialog, because this category
        // adds a keyword check and derives each entry's jump value from its text.
        DialogHolder holder = buildDialog(getString(R.string.wallet_event_settings));
        AlertDialog dialog = holder.dialog;
        EditText[] inputs = holder.inputs;

        final int count = inputs.length;
        // originals[i] stays null for slots beyond the stored nodes, which is how the confirm
        // handler tells a new entry from an edited one.
        final String[] originals = new String[count];

        //获取原始数据列表
        final List<Node> nodeList = dataStore.getNodesByIndex(16);
        // The node list is read once, when the dialog opens. Slot i shows node i in list order, so
        // the diff on confirm works by position: with stored [A, B], clearing slot 0 and typing C
        // in slot 2 deletes A, keeps B and adds C.
        int listCount = nodeList.size();
        for (int i = 0; i < listCount; i++) {
            originals[i] = nodeList.get(i).getText();
            inputs[i].setText(originals[i]);
        }

        holder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] strings = new String[count];
                boolean[] booleans = new boolean[count];
                // Every field is reset to the normal dialog text color on each click, so a field
                // painted red by an earlier failed attempt returns to normal once it is fixed.
                int color = ContextCompat.getColor(getContext(), R.color.alertDialogTextColor);
                int enter = 0;
                boolean wrong = false;
                for (int i = 0; i < count; i++) {
                    inputs[i].setTextColor(color);
                    String s = inputs[i].getText().toString();
                    if (s.length() != 0) {
                        strings[i] = s;
                        enter++;
                        // Every non-empty event must name one of the three keywords. The keyword
                        // also picks the stored jump value: transfer gives 1, anything else gives
                        // 2.
                        if (!(s.contains(getString(R.string.transfer)) || s.contains(getString(R.string.income)) || s.contains(getString(R.string.cost)))) {
                            booleans[i] = true;
                            wrong = true;
                        }
                    }
                }
                // This test runs before the keyword rule. With only one filled field, the user
                // sees the count message even if that field lacks a keyword.
                if (enter < 2) {
                    ToastUtils.show(getString(R.string.please_input_at_least_two_options));
                } else if (wrong) {
                    // Only the fields missing a keyword turn red. Nothing is saved and the dialog
                    // stays open for another try.
                    for (int i = 0; i < count; i++) {
                        if (booleans[i]) inputs[i].setTextColor(Color.RED);
                    }
                    ToastUtils.show(getString(R.string.account_event_must_contain_keywords_income_or_cost_or_transfer));
                } else {
                    // Each slot falls into one case: a null original with text adds, an original
                    // with an emptied field deletes, changed text updates, and identical text or
                    // two nulls are skipped.
                    for (int i = 0; i < count; i++) {
                        String original = originals[i];
                        String string = strings[i];
                        if (original == null) {
                            //添加
                            if (string != null) {
                                dataStore.addNode(new Node(string, string.contains(getString(R.string.transfer)) ? 1 : 2, 1, 16));
                            }
                        } else if (string == null) {
                            //删除
                            dataStore.deleteNode(nodeList.get(i));
                        } else if (!original.equals(string)) {
                            //修改
                            Node node = nodeList.get(i);
                            node.setText(string);
                            // The jump value is recomputed on rename, as a new name can add or drop
                            // the transfer keyword.
                            node.setJumpValue(string.contains(getString(R.string.transfer)) ? 1 : 2);
                            dataStore.updateNode(node);
                        }
                    }
                    ((MainActivity) getActivity()).getHomeFragment().updateItems(dataStore.getNodesByIndex(16), 16);
                    // Reached only after every change is written and the home fragment has been
                    // refreshed from a new read of index 16, so it reflects what is stored rather
                    // than the field texts.
                    dialog.dismiss();
                    ToastUtils.show(getString(R.string.save_successfully));
                }
            }
        });
    }

    /**
     * 显示钱包账户设置对话框
     */
    private void showWalletAccountDialog() {

        // Accounts are kept in three parallel collections that this dialog edits together: nodes
        // at index 15, nodes at index 17 and the wallet account records.
        DialogHolder holder = buildDialog(getString(R.string.wallet_account_settings));
        AlertDialog dialog = holder.dialog;
        EditText[] inputs = holder.inputs;

        final int count = inputs.length;
        final String[] originals = new String[count];

        final List<Node> accountNodes = dataStore.getNodesByIndex(15);
        final List<Node> targetNodes = dataStore.getNodesByIndex(17);
        final List<Account> accountList = new ArrayList<>();
        // Position i of accountNodes, targetNodes and accountList is treated as the same account.
        // The three must therefore load in matching order for deletes and renames to reach the
        // right entries.
        dataStore.loadWalletAccounts(accountList);

        int listCount = accountNodes.size();
        for (int i = 0; i < listCount; i++) {
            originals[i] = accountNodes.get(i).getText();
            inputs[i].setText(originals[i]);
        }

        holder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] strings = new String[count];
                boolean[] booleans = new boolean[count];
                int color = ContextCompat.getColor(getContext(), R.color.alertDialogTextColor);
                int enter = 0;
                boolean wrong = false;
                for (int i = 0; i < count; i++) {
                    inputs[i].setTextColor(color);
                    String s = inputs[i].getText().toString();
                    if (s.length() != 0) {
                        strings[i] = s;
                        enter++;
                        // Each filled field is compared only with later fields, and the scan stops
                        // at the first match. Later duplicates are still caught on their own turn.
                        // For A, B, A, A: i=0 marks slots 0 and 2, and i=2 marks slots 2 and 3, so
                        // all three As turn red.
                        for (int j = i + 1; j < count; j++) {
                            if (s.equals(inputs[j].getText().toString())) {
                                booleans[j] = true;
                                booleans[i] = true;
                                wrong = true;
                                break;
                            }
                        }
                    }
                }
                // With fewer than two filled fields, the duplicate marks are not painted and only
                // the count message is shown.
                if (enter < 2) {
                    ToastUtils.show(getString(R.string.please_input_at_least_two_options));
                } else {
                    for (int i = 0; i < count; i++) {
                        // Painting happens before the duplicate test, but when nothing was marked
                        // this loop changes no field.
                        if (booleans[i]) inputs[i].setTextColor(Color.RED);
                    }
                    if (wrong) {
                        ToastUtils.show(getString(R.string.wallet_account_name_must_be_different));
                    } else {
                        for (int i = 0; i < count; i++) {
                            String original = originals[i];
                            String string = strings[i];
                            if (original == null) {
                                //添加
                                if (string != null) {
                                    // A new account is written as three records: one node under
                                    // each index, and an account with a zero balance and its flag
                                    // set to true.
                                    dataStore.addNode(new Node(string, 1, 1, 15));
                                    dataStore.addNode(new Node(string, 1, 1, 17));
                                    dataStore.addWalletAccount(new Account(string, new BigDecimal("0.00"), true));
                                }
                            } else if (string == null) {
                                //删除
                                dataStore.deleteNode(accountNodes.get(i));
                                // Deletion removes the entry at the same position i from all three
                                // collections.
                                dataStore.deleteNode(targetNodes.get(i));
                                dataStore.deleteWalletAccount(accountList.get(i));
                            } else if (!original.equals(string)) {
                                //修改
                                Node accountNode = accountNodes.get(i);
                                Node targetNode = targetNodes.get(i);
                                accountNode.setText(string);
                                targetNode.setText(string);
                                dataStore.updateNode(accountNode);
                                dataStore.updateNode(targetNode);
                                Account account = accountList.get(i);
                                account.setName(string);
                                dataStore.updateWalletAccount(account);
                                // The node text has already been changed above, so the old name is
                                // taken from original, not read back from the node.
                                dataStore.renameAccount(original, string);
                            }
                        }
                        ((MainActivity) getActivity()).getHomeFragment().updateItems(dataStore.getNodesByIndex(15), 15);
                        ((MainActivity) getActivity()).getHomeFragment().updateItems(dataStore.getNodesByIndex(17), 17);
                        ((MainActivity) getActivity()).getWalletFragment().reload(true, true);
                        // The wallet fragment is reloaded as well as both node lists, since this
                        // save can change account records too.
                        dialog.dismiss();
                        ToastUtils.show(getString(R.string.save_successfully));
                    }
                }
            }
        });
    }

    /**
     * 备份数据库
     */
    private void backupData() {
        // The backup target is a fixed file name under AppConstants.storagePath, so each backup
        // overwrites the previous one at that path.
        final String path = AppConstants.storagePath + File.separator + "QuickNotes.db";
        new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.data_will_be_saved_at) + "\n" + path)
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The source is the live database file, found through the platform's
                        // database path for the same name.
                        File oldFile = getContext().getDatabasePath("QuickNotes.db");
                        File newFile = new File(path);
                        copyFile(oldFile, newFile, getString(R.string.backup_data_successful));
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create().show();
    }

    /**
     * 恢复数据库
     */
    private void restoreData() {
        final String path = AppConstants.storagePath + File.separator + "QuickNotes.db";
        new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.local_data_will_be_covered_are_you_sure) + "\n" + getString(R.string.path) + path)
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File oldFile = new File(path);
                        // The existence check keeps a missing backup from reaching copyFile and
                        // shows its own message instead.
                        if (oldFile.exists()) {
                            File newFile = getContext().getDatabasePath("QuickNotes.db");
                            // Copies the backup over the live database file, then asks the home,
                            // schedule and wallet fragments to reload their data.
                            copyFile(oldFile, newFile, getString(R.string.restore_data_successful));
                            ((MainActivity) getActivity()).getHomeFragment().reloadButtonData();
                            ((MainActivity) getActivity()).getScheduleFragment().reload(true, true);
                            ((MainActivity) getActivity()).getWalletFragment().reload(true, true);
                        } else {
                            ToastUtils.show(getString(R.string.backup_data_is_not_exists));
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create().show();
    }

    /**
     * 复制文件
     *
     * @param oldFile 旧文件
     * @param newFile 目标文件
     * @param s       成功时提示
     */
    private void copyFile(File oldFile, File newFile, String s) {
        // Both channels start as null so the finally block can tell which of them were opened
        // before a failure.
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(oldFile).getChannel();
            // Opening a FileOutputStream creates the target file, or truncates an existing one to
            // zero length, before the copy starts.
            outChannel = new FileOutputStream(newFile).getChannel();
            // Asks for the whole source, from position 0 of the target up to the source's current
            // size, in a single transferFrom call.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
            // The success toast sits inside the try, so it appears only when opening and
            // transferring finished without an IOException.
            ToastUtils.show(s);
        } catch (IOException e) {
            // A failure is reported only as a toast with the exception message. The caller gets no
            // return value to act on.
            ToastUtils.show(e.getMessage());
        } finally {
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            } catch (IOException e) {
                ToastUtils.show(e.getMessage());
            }
        }
    }

    /**
     * 清理数据
     */
    private void cleanupData() {
        new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.cleanup_data_message))
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only after the user confirms. The cancel button has a null listener
                        // and just closes the dialog.
                        dataStore.clearTransientRecords();
                        ToastUtils.show(getString(R.string.cleanup_data_successful));
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create().show();
    }

    private void showAbout() {
        // Stays empty if the package lookup fails, leaving the title with no version number after
        // the version label.
        String versionName = "";
        try {
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.about_quicknotes) + " " + getString(R.string.version) + " " + versionName)
                .setMessage(getString(R.string.any_questions_or_suggestions_please_submit_a_issues_or_send_a_email))
                .setPositiveButton(getString(R.string.confirm), null)
                .setNeutralButton(getString(R.string.rate_app), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The neutral button opens a fixed web page through a generic view intent.
                        getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://github.com/example-dev/QuickNotes")));
                    }
                })
                .create().show();
    }

    /**
     * 生成对话框
     *
     * @return 对话框及其组件的引用
     */
    private DialogHolder buildDialog(String title) {

        // The layout must contain twelve EditTexts with ids et_0 to et_11. Their order here
        // defines slot i for every caller, and the array length becomes each caller's count.
        View dialogView = View.inflate(getContext(), R.layout.layout_me_set_data_dialog, null);
        EditText[] inputs = new EditText[12];
        inputs[0] = dialogView.findViewById(R.id.et_0);
        inputs[1] = dialogView.findViewById(R.id.et_1);
        inputs[2] = dialogView.findViewById(R.id.et_2);
        inputs[3] = dialogView.findViewById(R.id.et_3);
        inputs[4] = dialogView.findViewById(R.id.et_4);
        inputs[5] = dialogView.findViewById(R.id.et_5);
        inputs[6] = dialogView.findViewById(R.id.et_6);
        inputs[7] = dialogView.findViewById(R.id.et_7);
        inputs[8] = dialogView.findViewById(R.id.et_8);
        inputs[9] = dialogView.findViewById(R.id.et_9);
        inputs[10] = dialogView.findViewById(R.id.et_10);
        inputs[11] = dialogView.findViewById(R.id.et_11);
        // One shared filter limits every field to 5 characters when AppConstants.isChinese is set,
        // and to 10 otherwise.
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(AppConstants.isChinese ? 5 : 10)};
        for (EditText editText : inputs) {
            editText.setFilters(filters);
        }
        // The positive button gets a null listener here. Each caller attaches its real handler to
        // the Button fetched below, which replaces the default dismiss-on-click behaviour, so a
        // failed validation leaves the dialog open.
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setView(dialogView)
                .setPositiveButton(getString(R.string.confirm), null)
                .setNegativeButton(getString(R.string.cancel), null)
                .create();
        // show() must come before getButton, because AlertDialog creates its buttons only when it
        // is first shown and getButton returns null before that.
        dialog.show();

        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        return new DialogHolder(dialog, okButton, inputs);

    }

    /**
     * 生成对话框里的组件的引用
     */
    private class DialogHolder {
        /**
         * Returned to callers so they can pre-fill the inputs, attach the confirm handler and
         * dismiss the dialog themselves after a successful save.
         */
        AlertDialog dialog;
        Button confirmButton;
        EditText[] inputs;

        DialogHolder(AlertDialog dialog, Button confirmButton, EditText[] inputs) {
            this.dialog = dialog;
            this.confirmButton = confirmButton;
            this.inputs = inputs;
        }
    }

    /**
     * Shared edit flow for categories that need no validation beyond the two-entry minimum. index
     * names the category that is both read and written.
     */
    private void showEntryDialog(String title, final int jumpValue, final int index) {
        //生成对话框并返回引用
        DialogHolder holder = buildDialog(title);
        final AlertDialog dialog = holder.dialog;
        final EditText[] inputs = holder.inputs;

        final int count = inputs.length;
        final String[] originals = new String[count];

        //设置原始数据文本
        final List<Node> nodeList = dataStore.getNodesByIndex(index);
        int listCount = nodeList.size();
        for (int i = 0; i < listCount; i++) {
            originals[i] = nodeList.get(i).getText();
            inputs[i].setText(originals[i]);
        }

        //给确定按钮添加点击事件
        holder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[] strings = new String[count];
                int enter = 0;
                for (int i = 0; i < count; i++) {
                    // Emptiness is judged on the raw text, so a field holding only spaces counts
                    // as filled and is saved as it is.
                    String s = inputs[i].getText().toString();
                    if (s.length() != 0) {
                        strings[i] = s;
                        enter++;
                    }
                }
                // A failed count leaves the dialog open with the fields as typed, so the user can
                // correct them and confirm again.
                if (enter < 2) {
                    ToastUtils.show(getString(R.string.please_input_at_least_two_options));
                } else {
                    for (int i = 0; i < count; i++) {
                        String original = originals[i];
                        String string = strings[i];
                        if (original == null) {
                            //添加
                            if (string != null) {
                                // jumpValue is stamped only on new nodes. A renamed node keeps
                                // whatever jump value it already had.
                                dataStore.addNode(new Node(string, jumpValue, 1, index));
                            }
                        } else if (string == null) {
                            //删除
                            dataStore.deleteNode(nodeList.get(i));
                        } else if (!original.equals(string)) {
                            //修改
                            Node node = nodeList.get(i);
                            node.setText(string);
                            dataStore.updateNode(node);
                        }
                    }
                    ((MainActivity) getActivity()).getHomeFragment().updateItems(dataStore.getNodesByIndex(index), index);
                    dialog.dismiss();
                    ToastUtils.show(getString(R.string.save_successfully));
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_me, container, false);
        // Every row sends its clicks to this fragment's onClick, which dispatches on the view id.
        view.findViewById(R.id.schedule_location_settings).setOnClickListener(this);
        view.findViewById(R.id.schedule_event_settings).setOnClickListener(this);
        view.findViewById(R.id.wallet_location_settings).setOnClickListener(this);
        view.findViewById(R.id.wallet_event_settings).setOnClickListener(this);
        view.findViewById(R.id.wallet_account_settings).setOnClickListener(this);
        view.findViewById(R.id.backup_data).setOnClickListener(this);
        view.findViewById(R.id.restore_data).setOnClickListener(this);
        view.findViewById(R.id.cleanup_data).setOnClickListener(this);
        view.findViewById(R.id.about_quicknotes).setOnClickListener(this);
        // The backup and restore rows and their dividers are set to GONE. Their listeners stay
        // attached, but a gone view receives no taps.
        view.findViewById(R.id.backup_data).setVisibility(View.GONE); //隐藏备份/恢复入口
        view.findViewById(R.id.backup_data_divider).setVisibility(View.GONE);
        view.findViewById(R.id.restore_data).setVisibility(View.GONE);
        view.findViewById(R.id.restore_data_divider).setVisibility(View.GONE);
        //给清理数据行设置上边距
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.findViewById(R.id.cleanup_data).getLayoutParams();
        // The params object is changed in place before the view is first laid out, so the new top
        // margin is used at the first layout.
        params.topMargin = getResources().getDimensionPixelOffset(R.dimen.default_margin);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataStore = DataStore.getInstance();
    }

    @Override
    public void onClick(View v) {

        // Ids that are not listed fall to the default branch and do nothing.
        switch (v.getId()) {

            case R.id.schedule_location_settings:
                //设置日程地点
                showScheduleLocationDialog();
                break;

            case R.id.schedule_event_settings:
                //设置日程事件
                showScheduleEventDialog();
                break;

            case R.id.wallet_location_settings:
                //设置钱包地点
                showWalletLocationDialog();
                break;

            case R.id.wallet_event_settings:
                //设置钱包事件
                showWalletEventDialog();
                break;

            case R.id.wallet_account_settings:
                //设置钱包账户
                showWalletAccountDialog();
                break;

            case R.id.backup_data:
                //备份数据
                backupData();
                break;

            case R.id.restore_data:
                //恢复数据
                restoreData();
                break;

            case R.id.cleanup_data:
                //清理数据
                cleanupData();
                break;

            case R.id.about_quicknotes:
                //关于
                showAbout();
                break;

            default:
                break;

        }

    }

}
