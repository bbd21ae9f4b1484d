/*
 * Shows the user's stored non-partner accounts, sorted, in a list with an optional partner header
 * row, and opens a chosen account in a secure or standard in-app browser. Taps on the add button,
 * the partner row and list rows show a progress dialog and run a CloudJsUpdater with an action
 * object through executeTask; the launch and dialog methods here dismiss that progress dialog.
 * Launch, delete, rename and credential actions are gated by requestSecurityAuth: a true result
 * proceeds at once, and otherwise the same step is resumed from onActivityResult by its request
 * code. Financial and partner accounts first ask the sign-on service for a site, which comes back
 * through onResponse, and resolveAccountUrl may run a DNS and IP-range check before openBrowser.
 * The fields selectedAccount, accounts, isPlayback, accountKey and loadingMessage carry the user's
 * choice across these asynchronous steps, so they must be set before the PIN check or the service
 * request that follows.
 */
package com.gardalio.mobile.android.fastpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.activity.AbstractHomeActivity;
import com.gardalio.mobile.android.activity.BrowserActivity;
import com.gardalio.mobile.android.activity.SecureBrowserActivity;
import com.gardalio.mobile.android.activity.WSActivity;
import com.gardalio.mobile.android.adapter.AccountListAdapter;
import com.gardalio.mobile.android.action.ActionDispatcher;
import com.gardalio.mobile.android.bizdata.AccountManager;
import com.gardalio.mobile.android.bizdata.AccountSecureData;
import com.gardalio.mobile.android.bizdata.CategoryType;
import com.gardalio.mobile.android.dialogs.AccountCredsDialog;
import com.gardalio.mobile.android.dialogs.DialogHelper;
import com.gardalio.mobile.android.dialogs.EditAccountNameDialog;
import com.gardalio.mobile.android.dialogs.MessageDialogFragment;
import com.gardalio.mobile.android.interfaces.ResponseListener;
import com.gardalio.mobile.android.models.AccountsAddPlayStatus;
import com.gardalio.mobile.android.scripts.CloudJsCallback;
import com.gardalio.mobile.android.scripts.CloudJsUpdater;
import com.gardalio.mobile.android.security.PinManager;
import com.gardalio.mobile.android.service.ServiceResponse;
import com.gardalio.mobile.android.service.SignOnRequester;
import com.gardalio.mobile.android.service.SignOnSite;
import com.gardalio.mobile.android.tracking.Tracker;
import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.mobile.android.util.BackgroundTask;
import com.gardalio.mobile.android.util.DnsLookupTask;
import com.gardalio.mobile.android.util.IpRangeChecker;
import com.gardalio.mobile.android.views.ExpandingTextView;

import java.util.Collections;
import java.util.List;

public abstract class AccountListFragment extends ChildStackListFragment implements View.OnClickListener, ResponseListener<ServiceResponse> {
    private View rootView;
    /**
     * Holds the partner accounts loaded by updatePartnerAccountRow, not the adapter's rows; it
     * drives the partner row's label, selectFirstAccount, getAccounts and the partner branch of
     * the context menu.
     */
    private List<AccountSecureData> accounts;
    /**
     * Target of the pending launch, edit or delete. It is set before the PIN check so that
     * onActivityResult can act on it, and it is saved by key and restored across recreation.
     */
    private AccountSecureData selectedAccount;
    /**
     * Inflated only in initViews when the list has no adapter yet and the partner flag is on, yet
     * updatePartnerAccountRow uses it whenever shouldShowPartnerAccount returns true.
     */
    private View partnerHeaderView;
    private AccountListAdapter accountAdapter;
    private String pendingName; //Stores name entered during rename flow when pin dialog is shown
    private boolean isPlayback = false; //Tracks flow during playingBack account - vs new sign on
    private String loadingMessage; //Message shown in loading dialog
    private String accountKey; //Key of the accounts launched

    /**
     * Constructor
     */
    public AccountListFragment() {
        super();
        // Retaining the instance keeps these fields through configuration changes, so only the
        // views are rebuilt in onCreateView.
        setRetainInstance(true);
        AppLog.logDebug(getClass().getSimpleName() + " Created");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // We need to find if the user visits/returns from browser activity,
        // Flag accountsChanged is static flag.
        accountsChanged = false;
        rootView = inflater.inflate(getLayoutResId(), container, false);
        // Restores a rename that was waiting on the PIN screen; the key matches the one written in
        // onSaveInstanceState and read by onPositiveClick.
        if (savedInstanceState != null) {
            pendingName = savedInstanceState.getString("new_name");
        }
        initViews(rootView);
        return rootView;
    }


    @Override
    protected String getTrackingName() {
        return "Accounts List";
    }

    /**
     * Subclasses may return another layout, but it must still contain android.R.id.list,
     * btn_add_account and expandingText, because initViews and updateExpandingText look them up.
     */
    protected int getLayoutResId() {
        return R.layout.accounts_activity;
    }

    //Sets up the account list and adds partner account row, if needed
    protected void initViews(View root) {
        ListView listView = (ListView) root.findViewById(android.R.id.list);
        // The adapter holds only non-partner accounts; partner accounts appear through the header
        // row instead.
        accountAdapter = new AccountListAdapter(getSherlockActivity(), loadSortedAccounts());

        //Register listview as context menu receiver
        registerForContextMenu(listView);

        //Prepare partner header row if applicable
        if (getListAdapter() == null && shouldShowPartnerAccount()) {
            // Headers are added before setAdapter, because older ListView versions reject
            // addHeaderView after an adapter is set.
            partnerHeaderView = LayoutInflater.from(getSherlockActivity()).inflate(R.layout.partner_account_layout, listView, false);
            // The partner row is added as not selectable, so it does not take list selection;
            // clicks reach it through its own click listener, which updatePartnerAccountRow sets.
            listView.addHeaderView(partnerHeaderView, null, false);
            View headerDivider = new View(getSherlockActivity(), null, R.style.PreferenceItemDivider);
            // With the partner row and this divider both present, getHeaderViewsCount is 2, which
            // openAccountOnWebPage subtracts from tapped positions.
            listView.addHeaderView(headerDivider);
        }
        // Also fills the accounts field, so it must run before anything that reads the partner
        // list.
        updatePartnerAccountRow();

        listView.setAdapter(accountAdapter);

        //Add account button
        Button addAccountButton = (Button) root.findViewById(R.id.btn_add_account);
        addAccountButton.setOnClickListener(this);
    }

    protected boolean shouldShowPartnerAccount() {
        return WSApplication.getInstance().getResources().getBoolean(R.bool.show_partner_account);
    }


    /**
     * Implemented by subclasses, called when there are no accounts to launch
     */
    public abstract void onNoAccounts();


    /**
     * Static, so a change can be flagged without a reference to this fragment. onResume consumes
     * it by reloading the list and the partner row, and onCreateView clears it.
     */
    public static boolean accountsChanged = false;

    protected void updateExpandingText() {
        ExpandingTextView expandingTextView = (ExpandingTextView) rootView.findViewById(R.id.expandingText);
        // The text is collapsed when any account exists, or once on a first visit when the intro
        // screen is not due. For example, with no accounts and the intro off, the first onStart
        // collapses it and clears firstVisit, and the next onStart expands it, until startIntent
        // sets firstVisit again.
        if (
                (accountAdapter.getCount() > 0) ||
                        (accounts.size() > 0) ||
                        (!WSApplication.getInstance().shouldDisplayIntroScreen() && firstVisit)
                ) {
            expandingTextView.showCollapsed();
            firstVisit = false;
        }
        else {
            expandingTextView.showExpanded();
        }
    }

    private void updatePartnerAccountRow() {
        // Reloads the partner list on every call, so this method doubles as the refresh for the
        // accounts field.
        accounts = AccountManager.getInstance().getPartnerAccounts();
        if (shouldShowPartnerAccount()) {
            partnerHeaderView.setOnClickListener(this);
            TextView text = (TextView) partnerHeaderView.findViewById(R.id.partner_account_name);
            // With no partner account the row shows the default label in black; otherwise it uses
            // the partner color and label and becomes a context menu target.
            if (accounts.size() == 0) {
                text.setTextColor(getResources().getColor(R.color.text_black));
                text.setText(R.string.partner_account_name);
            } else {
                registerForContextMenu(partnerHeaderView);
                text.setTextColor(getResources().getColor(R.color.partner_account_color));
                text.setText(R.string.partner_account_my_comcast_bill_pay);
            }
        }
    }

    private List<AccountSecureData> loadSortedAccounts() {
        // Sorts in place the list returned by AccountManager; a null list is passed to the adapter
        // unchanged.
        List<AccountSecureData> accounts = AccountManager.getInstance().getNonPartnerAccounts();
        if (accounts != null) {
            Collections.sort(accounts, new AccountNameComparator(this));
        }
        return accounts;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_account: {
                executeTask(new AddAccountAction(this));
                break;
            }
            // The partner row's root view carries the partner_account_layout id, so the header
            // itself arrives here.
            case R.id.partner_account_layout: {
                // Only the partner branch checks connectivity first; the add button runs its task
                // regardless.
                if (!WSApplication.getInstance().isNetworkAvailable()) {
                    WSApplication.getInstance().showNoInternetError(getSherlockActivity());
                } else {
                    // Choose partner only if the action dispatcher does not handle it
                    if (!ActionDispatcher.getInstance().shouldHandle((AbstractHomeActivity) getActivity())) {
                        executeTask(new ChoosePartnerAction(this));
                    }
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * Launches the first account in the list, or calls onNoAccounts if the list is empty
     */
    final void selectFirstAccount() {
        // Null or empty both count as no partner accounts: the playback state and the selection
        // are cleared before the subclass decides what to show.
        if (accounts == null || accounts.size() == 0) {
            isPlayback = false;
            selectedAccount = null;
            onNoAccounts();
        } else {
            DialogHelper.dismissProgress(getSherlockActivity());
            // Launches the first partner account, not the first row in the list.
            selectedAccount = accounts.get(0);
            if (requestSecurityAuth(REQCODE_PIN_AUTH_LAUNCH)) launchSelectedAccount();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        updateExpandingText();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dialog tag 3005 is the update-login dialog opened by showUpdateLoginDialog, which is
        // removed once the application's timer has expired.
        if (((WSApplication) getSherlockActivity().getApplication()).timerExpired) {
            DialogHelper.dismissByTag(this.getSherlockActivity(), 3005);
        }
        if (accountsChanged) {
            accountsChanged = false;
            // Reloads both lists, because a change may affect either the partner accounts or the
            // regular ones.
            refreshList();
            updatePartnerAccountRow();
        }
    }

    /**
     * Shows the screen for choosing the type of a new account
     */
    protected void showChooseAccountType() {
        // The new screen replaces this fragment, so any progress dialog from executeTask has to be
        // dismissed first.
        DialogHelper.dismissProgress(getSherlockActivity()); //Remove any progress dialogs

        Fragment chooseAccountTypeFragment = ChooseAccountTypeFragment.instantiate(getSherlockActivity(),
                ChooseAccountTypeFragment.class.getName());
        ((WSActivity) getSherlockActivity()).replaceFragmentAnimated(this, chooseAccountTypeFragment, "ChooseAccountTypeFragment");
    }


    /**
     * @return The list of accounts shown in this screen
     */
    protected List<AccountSecureData> getAccounts() {
        // Returns the partner list held in the accounts field, not the adapter's accounts.
        return accounts;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Call the site
        if (!WSApplication.getInstance().isNetworkAvailable()) {
            WSApplication.getInstance().showNoInternetError(getSherlockActivity());
        } else {
            // The row is resolved only later in openAccountOnWebPage, after the script update
            // finishes, so the position and list are passed along.
            executeTask(new AccountSelectAction(this, position, l));
        }
    }

    //Handles the clicked item in the list
    void openAccountOnWebPage(int position, ListView l) {
        DialogHelper.dismissProgress(getSherlockActivity());
        // Turns a ListView position into an adapter index. With the partner row and divider (2
        // headers), tapping position 3 selects adapter index 1; a position below the header count
        // is used as is.
        position = (position >= l.getHeaderViewsCount()) ? (position - l.getHeaderViewsCount()) : position;
        selectedAccount = accountAdapter.getAccountAt(position);
        // When the PIN is already verified the account opens immediately; otherwise
        // REQCODE_PIN_AUTH_LAUNCH brings control back to launchSelectedAccount through
        // onActivityResult.
        if (requestSecurityAuth(REQCODE_PIN_AUTH_LAUNCH)) launchSelectedAccount();
    }

    //Plays back the selected account
    private void launchSelectedAccount() {
        // The last-used time is persisted before showAllSecureData is applied to the in-memory
        // account.
        selectedAccount.setTimeLastUsed(System.currentTimeMillis());
        AccountManager.getInstance().updateAccount(selectedAccount, PinManager.getInstance().getSessionKey());
        selectedAccount.showAllSecureData(PinManager.getInstance().getSessionKey());
        // loadingMessage and accountKey are stored in fields, because openBrowser reads them after
        // the asynchronous service and DNS steps.
        loadingMessage = "Loading " + selectedAccount.getName();
        accountKey = selectedAccount.getKey();
        // Tells onResponse and openBrowser to treat this as playback rather than recording.
        isPlayback = true;
        if (selectedAccount.getCategoryType() == CategoryType.FINANCIAL || selectedAccount.getCategoryType() == CategoryType.PARTNER) {
            // The database id is sent as a string; the sign-on site comes back through onResponse,
            // which continues with resolveAccountUrl.
            SignOnRequester.submitSignOnRequest(Integer.toString(selectedAccount.getDatabaseId()), this.getSherlockActivity(), this, "");
        } else {
            // Other categories skip the service and use the account's stored URL with no IP list.
            resolveAccountUrl(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save name entered during rename flow, if pin dialog is triggered
        outState.putString("new_name", pendingName);
        // The account is saved by key only; onActivityCreated looks it up again in AccountManager.
        if (selectedAccount != null)
            outState.putString("accountSelectedKey", selectedAccount.getKey());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restore the selected account
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("accountSelectedKey")) {
                String selectedAccountKey = savedInstanceState.getString("accountSelectedKey");
                // An unknown key yields whatever AccountManager.getAccount returns for it, and
                // that becomes the selection.
                selectedAccount = AccountManager.getInstance().getAccount(selectedAccountKey);
            }
        }
    }

    /**
     * Request codes for PinManager.verifyForFragment and the browser launch. They must stay
     * distinct, since onActivityResult routes on them alone.
     */
    private static final int REQCODE_PIN_AUTH_LAUNCH = 12;
    private static final int REQCODE_PIN_AUTH_LOGIN = 11;
    private static final int REQCODE_PIN_AUTH_DELETE = 13;
    private static final int REQCODE_PIN_AUTH_RENAME = 16;
    private static final int REQCODE_PIN_AUTH_VIEW = 15;
    /**
     * Used only by launchSecureBrowser, so that returning from that browser reloads the lists.
     */
    private static final int REQCODE_STATUS_BROWSER_START = 17;

    /**
     * Requests PIN authentication
     *
     * @param requestCode Request code returned in onActivityResult
     */
    public boolean requestSecurityAuth(int requestCode) {
        // Callers treat true as permission to act at once; otherwise they rely on onActivityResult
        // receiving requestCode with RESULT_OK.
        return PinManager.getInstance().verifyForFragment(this, requestCode);
    }

    private void resolveAccountUrl(SignOnSite result) {
        String webUrl;
        String goodIps;
        // A null result means the stored-URL path: tracking uses the account name and no IP list
        // applies. A service result supplies the sign-on URI, the allowed IPs and a database id
        // for tracking.
        if (result == null) {
            Tracker.getInstance().trackAccountName(selectedAccount.getName());
            webUrl = selectedAccount.getUrl().getSecureData();
            goodIps = null;
        } else {
            Tracker.getInstance().trackAccountName(result.getDatabaseId() + "");
            webUrl = result.signOnUri;
            goodIps = result.goodIps;
        }

        //Resolve IP addresses
        if ((goodIps != null)) {
            try {
                //Get IP and start browser
                DialogHelper.showProgress(getSherlockActivity(), "");
                // The DNS task receives the URL and passes AccountOpenCallback the URL, the IP
                // list and the site.
                new DnsLookupTask(new AccountOpenCallback(this, webUrl, goodIps, result))
                        .executeOnExecutor(BackgroundTask.EXECUTOR, webUrl);
            } catch (Exception e) {
                // If the task cannot be started the error is only logged and no browser opens.
                AppLog.logError("Error getting ip");
            }
        } else {
            //Launch browser
            openBrowser(webUrl, goodIps, result);
        }
    }

    //Attempts to launch secure or standard browser
    final void openBrowser(String url, String goodIps, SignOnSite result) {
        // If there is an IP list for the account, make sure the device's IP is listed.
        if (goodIps == null || IpRangeChecker.isIpListed(goodIps)) {
            // A null IP list skips the check; otherwise the device's address must fall within the
            // list, or the failure is reported with the account's database id.
            Intent intent;
            // Financial and partner accounts both open SecureBrowserActivity and are marked
            // FINANCIAL; here the enum itself is put in the intent, whereas launchSecureBrowser
            // puts accountType.getValue().
            if (selectedAccount.getCategoryType().equals(CategoryType.FINANCIAL) || selectedAccount.getCategoryType().equals(CategoryType.PARTNER)) {
                intent = new Intent(this.getSherlockActivity(), SecureBrowserActivity.class);
                intent.putExtra("accountType", CategoryType.FINANCIAL);
            } else {
                intent = new Intent(this.getSherlockActivity(), BrowserActivity.class);
                intent.putExtra("accountType", CategoryType.OTHER);
            }

            intent.putExtra("loading", loadingMessage);
            intent.putExtra("webUrl", url);
            intent.putExtra("account_key", accountKey);
            intent.putExtra("account_data", result);
            // The status extra follows isPlayback as set by launchSelectedAccount or openAccount.
            if (isPlayback) {
                intent.putExtra("accountStatus", AccountsAddPlayStatus.PLAYBACK.getNumVal());
            } else {
                intent.putExtra("accountStatus", AccountsAddPlayStatus.RECORDING.getNumVal());
            }
            // Started without a result, so the REQCODE_STATUS_BROWSER_START refresh does not
            // apply; any later reload depends on accountsChanged in onResume.
            startIntent(intent);
        } else {
            AppLog.logInfo("Check IP", "------IP check failed.");
            ((WSActivity) this.getSherlockActivity()).reportIpFailure(Integer.toString(selectedAccount.getDatabaseId()), IpRangeChecker.getAddress());
        }
    }

    private boolean firstVisit = true; //Set when an activity is launched, cleared once the expanding text is collapsed.

    protected void startIntent(Intent intent) {
        // Setting firstVisit before leaving lets updateExpandingText collapse the text once when
        // this screen returns.
        firstVisit = true;
        startActivity(intent);
    }


    /**
     * Starts an activity and sets first visit flag
     */
    protected void startIntentForResult(Intent intent, int requestCode) {
        firstVisit = true;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Process launch and return if OK
        if (resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK resumes the step that was waiting on the PIN; any other result drops
            // that step.
            switch (requestCode) {
                case REQCODE_PIN_AUTH_LOGIN:
                    showUpdateLoginDialog();
                    break;
                case REQCODE_PIN_AUTH_LAUNCH: //Launch selected account
                    launchSelectedAccount();
                    break;
                case REQCODE_PIN_AUTH_DELETE:
                    deleteAccount();
                    break;
                case REQCODE_PIN_AUTH_RENAME:
                    renameAccount();
                    break;
                case REQCODE_PIN_AUTH_VIEW:
                    openAccount(selectedAccount);
                    break;
                default:
                    break;
            }
        }

        //Refresh the list and partner row after returning from the browser
        if (requestCode == REQCODE_STATUS_BROWSER_START) {
            // Runs whatever the result code, so the lists reflect changes made in the browser even
            // when it was cancelled.
            refreshList();
            updatePartnerAccountRow();
        }
    }


    ////////////////////////////////////////////////// Dialog Methods //////////////////////////////////////////////////

    /**
     * Launches update login dialog
     */
    final void showUpdateLoginDialog() {
        AccountCredsDialog dialog = new AccountCredsDialog();
        Bundle args = new Bundle();
        args.putString("bundle_key_account_key", selectedAccount.getKey());
        // 3005 is used both as the dialog's own id and as the tag that onResume dismisses after
        // the timer expires.
        args.putInt("dialogId", 3005);
        dialog.setArguments(args);
        dialog.showDialog(getSherlockActivity().getSupportFragmentManager(), 3005);
    }

    private void showRenameDialog() {
        EditAccountNameDialog dialog = new EditAccountNameDialog();
        Bundle args = new Bundle();
        args.putString("bundle_key_account_key", selectedAccount.getKey());
        // onPositiveClick matches 3004 and reads the entered name from the "new_name" key.
        args.putInt("dialogId", 3004);
        dialog.setArguments(args);
        // Display the dialog
        dialog.showDialog(getSherlockActivity().getSupportFragmentManager(), 3004);
    }

    private void deleteAccount() {
        // Deletes with the current session key and refreshes only the regular list; the partner
        // row is reloaded on the next refresh path.
        AccountManager.getInstance().deleteAccount(selectedAccount, PinManager.getInstance().getSessionKey());
        AppLog.logDebug("Deleting " + selectedAccount.getName());
        refreshList();
    }

    private void refreshList() {
        // Reloads from AccountManager rather than editing the adapter, so the sort order is
        // reapplied.
        accountAdapter.setAccounts(loadSortedAccounts());
        accountAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // For the partner header registered on its own nothing is added. For list rows, delete and
        // rename are left out when the long-pressed row is the partner header, so it gets only the
        // login and credentials entries.
        if (v.getId() != R.id.partner_account_layout) {
            if (((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.getId() != R.id.partner_account_layout) {
                // Every item is in group 100, which onContextItemSelected checks. The order values
                // 0 to 3 show rename, update login, view credentials, then delete.
                menu.add(100, 101, 3, R.string.menu_delete);
                menu.add(100, 103, 0, R.string.menu_edit_account_name);
            }
            menu.add(100, 102, 1, R.string.menu_update_account_login);
            menu.add(100, 104, 2, R.string.menu_view_creds);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean handled = false;
        if (item.getGroupId() == 100) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            if (info.targetView.getId() != R.id.partner_account_layout) {
                // The row id reported by the list is used as the adapter index.
                int listPosition = (int) info.id;
                selectedAccount = accountAdapter.getAccountAt(listPosition);
            } else {
                // A long-press on the partner header acts on the first partner account.
                selectedAccount = accounts.get(0);
            }
            // Stored because launchSecureBrowser and onResponse pass this key on with the intent.
            accountKey = selectedAccount.getKey();

            // Switch on the menu item id
            switch (item.getItemId()) {

                case 101: //Delete account
                    // Only asks for confirmation; the actual deletion starts in onPositiveClick
                    // for dialog 3002, which then asks for the PIN.
                    MessageDialogFragment dialog = MessageDialogFragment.newMessageDialog(this.getString(R.string.menu_delete), this.getString(R.string.dialog_delete_account_message), this.getString(R.string.dialog_yes), this.getString(R.string.dialog_no), 3002);
                    dialog.showDialog(getSherlockActivity().getSupportFragmentManager(), 3002);

                    handled = true;
                    break;
                case 102: //Update account login
                    // Uses REQCODE_PIN_AUTH_VIEW, so after a PIN prompt onActivityResult calls
                    // openAccount with the same selection.
                    if (requestSecurityAuth(REQCODE_PIN_AUTH_VIEW)) openAccount(selectedAccount);
                    handled = true;
                    break;
                case 103: //Rename account
                    showRenameDialog();
                    handled = true;
                    break;
                case 104: //View credentials
                    // Uses REQCODE_PIN_AUTH_LOGIN, so after a PIN prompt onActivityResult calls
                    // showUpdateLoginDialog directly, without the delay used here.
                    if (requestSecurityAuth(REQCODE_PIN_AUTH_LOGIN)) {
                        // Wait 50 ms before showing the dialog
                        new Handler().postDelayed(new LoginUpdateCallback(this), 50);
                    }
                    handled = true;
                    break;
                default:
                    // Ids outside 101 to 104 in this group go to the superclass; items from other
                    // groups report unhandled.
                    handled = super.onContextItemSelected(item);
            }
        }
        return handled;
    }

    //Launches the selected account in non-playback mode for sign on management
    private void openAccount(AccountSecureData account) {
        // Financial and partner accounts get the secure browser, OTHER the standard one; any other
        // category leaves the intent null.
        Intent intent = null;
        if (account.getCategoryType().equals(CategoryType.FINANCIAL) || account.getCategoryType().equals(CategoryType.PARTNER)) {
            intent = new Intent(
                    this.getSherlockActivity(), SecureBrowserActivity.class);
        } else if (account.getCategoryType().equals(CategoryType.OTHER)) {
            intent = new Intent(
                    this.getSherlockActivity(), BrowserActivity.class);
        }

        //Decrypt secure data
        account.showAllSecureData(PinManager.getInstance().getSessionKey());
        // Marks recording mode, so a service response takes the non-playback branch in onResponse.
        isPlayback = false;

        // Accounts other than OTHER with a database id above 255 go through the sign on service
        if (account.getCategoryType().equals(CategoryType.OTHER) || account.getDatabaseId() <= 255) {
            // For example, a financial account with database id 12 opens its stored URL at once,
            // while one with id 300 waits for the sign-on service.
            String url = account.getUrl().getSecureData();
            launchSecureBrowser(intent, url, account.getCategoryType(), account.getKey(), null);
        } else {
            SignOnRequester.submitSignOnRequest(Integer.toString(account.getDatabaseId()), this.getSherlockActivity(), this, "");
        }
    }

    @Override
    public void onResponse(ServiceResponse response) {
        if (response != null) {
            SignOnSite result = response.getResponseObject(SignOnSite.class);
            if (result != null) {
                // In playback the account is rebuilt from the site, so openBrowser picks the
                // browser by the category derived from the service data.
                if (isPlayback) { //Playback URL and launch browser
                    selectedAccount = new AccountSecureData(result);
                    resolveAccountUrl(result);
                } else {
                    // The partner id comes from a string resource parsed as an int. When it
                    // matches, no partner account exists and nothing is selected, the partner flow
                    // starts with a null key, which means no stored account.
                    if ((Integer.parseInt(getString(R.string.partner_db_id)) == result.getDatabaseId()) && accounts.size() == 0 && selectedAccount == null) {
                        launchSecureBrowser(new Intent(this.getSherlockActivity(), SecureBrowserActivity.class), result.signOnUri, CategoryType.PARTNER, null, result);
                    } else {
                        if (selectedAccount != null && selectedAccount.getCategoryType() == CategoryType.PARTNER) {
                            launchSecureBrowser(new Intent(this.getSherlockActivity(), SecureBrowserActivity.class), result.signOnUri, CategoryType.PARTNER, accountKey, result);
                        } else {
                            launchSecureBrowser(new Intent(this.getSherlockActivity(), SecureBrowserActivity.class), result.signOnUri, CategoryType.FINANCIAL, accountKey, result);
                        }
                    }
                }
            } else {
                // A playback with no site downgrades the account to OTHER and persists that, so
                // later launches skip the service and use the stored URL directly.
                if (isPlayback) {
                    if (selectedAccount.getCategoryType() != CategoryType.OTHER) {
                        selectedAccount.setCategoryType(CategoryType.OTHER);
                        AccountManager.getInstance().updateAccount(selectedAccount, PinManager.getInstance().getSessionKey());
                        selectedAccount.showAllSecureData(PinManager.getInstance().getSessionKey());
                    }
                    resolveAccountUrl(null);
                } else {
                    // With no sign-on site the account's own database id and stored URL are used.
                    String storedUrl = selectedAccount.getUrl().getSecureData();
                    // Mirrors the branch above, but it compares the selected account's own id and
                    // does not require that nothing is selected.
                    if ((Integer.parseInt(getString(R.string.partner_db_id)) == selectedAccount.getDatabaseId()) && accounts.size() == 0) {
                        launchSecureBrowser(
                                new Intent(
                                        this.getSherlockActivity(), SecureBrowserActivity.class),
                                storedUrl, CategoryType.PARTNER, null, result);
                    } else {
                        if (selectedAccount != null && selectedAccount.getCategoryType() == CategoryType.PARTNER) {
                            launchSecureBrowser(
                                    new Intent(
                                            this.getSherlockActivity(), SecureBrowserActivity.class),
                                    storedUrl, CategoryType.PARTNER, accountKey, result);
                        } else {
                            launchSecureBrowser(
                                    new Intent(
                                            this.getSherlockActivity(), SecureBrowserActivity.class),
                                    storedUrl, CategoryType.FINANCIAL, accountKey, result);
                        }
                    }
                }
            }
        } else {
            // Check for connectivity if they dont have data service
            if (!WSApplication.getInstance().isNetworkAvailable()) {
                WSApplication.getInstance().showNoInternetError(getSherlockActivity());
            } else {
                WSApplication app = WSApplication.getInstance();
                String title = app.getString(R.string.error_generic_title);
                String message = app.getString(R.string.error_TN_site_fail);
                // An error with dialog code 2000, shown when the network is up but the service gave no
                // response.
                DialogHelper.showMessageWithCode(getSherlockActivity(), title, message,
                        R.string.ok, 0, 0, 0, 2000);
            }
        }
    }

    /**
     * Always records rather than plays back, and waits for a result so that onActivityResult
     * reloads the lists on return.
     */
    private void launchSecureBrowser(Intent intent, String webUrl, CategoryType accountType, final String key, SignOnSite result) {
        intent.putExtra("accountStatus", AccountsAddPlayStatus.RECORDING.getNumVal());
        intent.putExtra("loading", loadingMessage);
        intent.putExtra("account_data", result);
        intent.putExtra("webUrl", webUrl);
        intent.putExtra("account_key", key);
        // The category is sent as its value, not as the enum used in openBrowser.
        intent.putExtra("accountType", accountType.getValue());
        startIntentForResult(intent, REQCODE_STATUS_BROWSER_START);
    }

    @Override
    public android.view.animation.Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // When the activity shows no home tabs, a zero-length ServicesAnimation replaces the
        // default transition.
        if (!((AbstractHomeActivity) getSherlockActivity()).showsHomeTabs()) {
            android.view.animation.Animation animation = new ServicesAnimation(this);
            animation.setDuration(0);
            return animation;
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    private void renameAccount() {
        // pendingName comes from onPositiveClick or from the saved state, so a rename can finish
        // after returning from the PIN screen even if the fragment was recreated.
        selectedAccount.setName(pendingName);
        AccountManager.getInstance().updateAccount(selectedAccount, PinManager.getInstance().getSessionKey());
        refreshList();
    }

    @Override
    public void onPositiveClick(int dialogId, Bundle data) {
        if (3002 == dialogId) {
            // Both confirmations lead to a PIN check; if it is not already verified, the step
            // finishes through onActivityResult.
            if (requestSecurityAuth(REQCODE_PIN_AUTH_DELETE)) deleteAccount();
        } else if (3004 == dialogId) {
            // Stored before the PIN check, because renameAccount may run later from
            // onActivityResult.
            pendingName = data.getString("new_name");
            if (PinManager.getInstance().verifyForFragment(this, REQCODE_PIN_AUTH_RENAME)) renameAccount();
        }
    }


    /**
     * Declining or cancelling either dialog changes nothing; any stored pendingName stays until it
     * is replaced.
     */
    @Override
    public void onNegativeClick(int dialogId, Bundle data) {

    }

    @Override
    public void onNeutralClick(int dialogId, Bundle data) {

    }

    @Override
    public void onCancelled(int dialogId, Bundle data) {

    }

    private void executeTask(CloudJsCallback callback) {
        // The progress dialog stays up until the follow-up method dismisses it, such as
        // openAccountOnWebPage, selectFirstAccount or showChooseAccountType.
        DialogHelper.showProgress(getSherlockActivity(), "");
        new CloudJsUpdater(callback).executeOnExecutor(BackgroundTask.EXECUTOR);
    }
}
