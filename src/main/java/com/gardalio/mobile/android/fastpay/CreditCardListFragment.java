/*
 * Lists the stored credit cards and handles adding, opening and deleting them. Opening a tapped
 * card, or deleting one confirmed in a dialog, first calls PinManager.verifyForFragment with
 * request code 42 or 111. If that returns true the action runs at once; otherwise it runs from
 * onActivityResult when the same code comes back with RESULT_OK. selectedCard carries the chosen
 * card between these steps and survives recreation as a key in the saved state. An expanding intro
 * text is shown open only when the list is empty and the application asks for the intro, and
 * makeDemoLink turns its see_demo phrase into a link.
 */
package com.gardalio.mobile.android.fastpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.activity.CreditCardDetailActivity;
import com.gardalio.mobile.android.adapter.CreditCardAdapter;
import com.gardalio.mobile.android.bizdata.CreditCardManager;
import com.gardalio.mobile.android.bizdata.CreditCardSecureData;
import com.gardalio.mobile.android.dialogs.DialogHelper;
import com.gardalio.mobile.android.interfaces.LoadingListener;
import com.gardalio.mobile.android.security.PinManager;
import com.gardalio.mobile.android.tablet.activity.CreditCardDetailTabletActivity;
import com.gardalio.mobile.android.util.DeviceUtils;
import com.gardalio.mobile.android.views.ExpandingTextView;

public class CreditCardListFragment extends ChildStackFragment implements OnClickListener, OnItemClickListener,
        LoadingListener
{
    /**
     * The card that the open and delete flows act on. It is set by a tap or a long-press menu,
     * read after verification, and restored from its key after recreation.
     */
    private CreditCardSecureData selectedCard = null;
    /**
     * Kept so the context menu and the deletion refresh can reach the adapter without looking the
     * view up again.
     */
    private ListView listView;

    @Override
    protected String getTrackingName()
    {
        return "Credit Card List";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated without a parent, so the root's XML layout params are not
        // applied; that is why MATCH_PARENT params are set on it before returning.
        View result = inflater.inflate(R.layout.credit_card_list, null);

        listView = (ListView) result.findViewById(R.id.list);
        // A fresh adapter reads the card store, and its count decides below whether the intro
        // starts expanded.
        listView.setAdapter(new CreditCardAdapter(getActivity().getApplicationContext(),
                R.layout.credit_card_list_item));
        listView.setOnItemClickListener(this);
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        ExpandingTextView expandingText = (ExpandingTextView) result.findViewById(R.id.expandingText);
        String longText;
        // Tablets use a different string; if it lacks the see_demo phrase, makeDemoLink gives it
        // an empty span and nothing is clickable.
        if (DeviceUtils.isTablet(getActivity().getApplicationContext()) == true)
            longText = getString(R.string.cc_expanded_text_no_demo);
        else
            longText = getString(R.string.cc_expanded_text);
                
        expandingText.setLongText(makeDemoLink(longText));

        // The intro is expanded with a visible demo link only when there are no cards and
        // WSApplication says to display the intro. Otherwise it is collapsed and the link is
        // hidden.
        if ((listView.getCount() <= 0) && (WSApplication.getInstance().shouldDisplayIntroScreen()))
        {
            expandingText.showExpanded();
            TextView demoLinkButton = (TextView) result.findViewById(R.id.demoText);
            // The null check lets layouts without a demoText view work.
            if (demoLinkButton != null)
            {
                SpannableString demoLink = makeDemoLink(getString(R.string.see_demo));
                demoLinkButton.setMovementMethod(LinkMovementMethod.getInstance());
                demoLinkButton.setText(demoLink);
                demoLinkButton.setVisibility(View.VISIBLE);
            }
        }

        else
        {
            expandingText.showCollapsed();
            TextView demoLinkButton = (TextView) result.findViewById(R.id.demoText);
            if (demoLinkButton != null)
                demoLinkButton.setVisibility(View.GONE);
        }

        // Registers this fragment, which implements LoadingListener, with the expanding text.
        expandingText.addExpandListener(this);

        result.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Clicks on the add button are handled in onClick.
        result.findViewById(R.id.addCard).setOnClickListener(this);
        return result;
    }

    /**
     * turns a SS into a dynamic link to the CCIntroActivity that is clickable.
     *
     * @param s
     *            - string that may contain the see_demo text
     * @return string with the see_demo text turned into a clickable link.
     */
    private SpannableString makeDemoLink(String s)
    {
        SpannableString result = null;
        // This finds the first occurrence of the see_demo phrase; later occurrences are not
        // linked.
        int charToHighlight = s.indexOf(getString(R.string.see_demo));
        // if demo isn't in copy, the span starts at the end and is empty.
        if (charToHighlight < 0)
            charToHighlight = s.length();

        result = new SpannableString(s);
        // The span ends with the demo phrase, so text after it is not clickable.
        int end = Math.min(charToHighlight + getString(R.string.see_demo).length(), s.length());
        // For example, with an 8-character phrase at index 20 of a 40-character string the span
        // runs from 20 to 28. When the phrase is missing, start is 40 and 40 + 8 would pass the
        // end, so min clamps end to 40.
        result.setSpan(new DemoLinkSpan(this), charToHighlight, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return (result);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The adapter is rebuilt on every resume so the list reflects the card store after
        // returning from another activity.
        ListView list = (ListView) getView().findViewById(R.id.list);
        list.setAdapter(new CreditCardAdapter(getActivity().getApplicationContext(), R.layout.credit_card_list_item));
        // this keeps the expanding text view in sync with the view state.
        // user has a list but the demo text was showing.  hide it.
        if (list.getCount() > 0)
        {
            ExpandingTextView expandingText = (ExpandingTextView) getView().findViewById(R.id.expandingText);
            expandingText.showCollapsed();
            TextView demoLinkButton = (TextView) getView().findViewById(R.id.demoText);
            if (demoLinkButton != null)
                demoLinkButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.addCard:
        {
            Intent intent;
            // Unlike openCardDetail, no selectedKey extra is put on this intent.
            if (DeviceUtils.isTablet(getActivity().getApplicationContext()) == false)
            {
                intent = new Intent(getActivity().getApplicationContext(), CreditCardDetailActivity.class);
            }

            else
            {
                intent = new Intent(getActivity().getApplicationContext(), CreditCardDetailTabletActivity.class);
            }

            startActivity(intent);
            break;
        }

        default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK ends the flow: the card is neither opened nor deleted,
        // and selectedCard stays set.
        if (resultCode == Activity.RESULT_OK)
        {
            // Codes 42 and 111 are the request codes that onItemClick and onPositiveClick pass to
            // PinManager.verifyForFragment.
            switch (requestCode)
            {
            case 42:
                // a card was selected, open up the proper view for it.
                if (selectedCard != null)
                {
                    // open the card after a short delay
                    new Handler().postDelayed(new OpenCardTask(this), 50);
                }
                break;

            case 111:
                // No second confirmation is shown, because the delete dialog was already answered
                // before verification was requested.
                deleteSelectedCard();
                break;

            default:
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int index, long id)
    {
        // The card is stored before verification so that a deferred open from onActivityResult
        // still knows which card was tapped.
        selectedCard = ((CreditCardAdapter) adapter.getAdapter()).getCardAt(index);
        if (selectedCard != null)
        {
        		// On tablets, verification is requested for the parent fragment rather than this
        		// one.
        		Fragment callback;
				if (DeviceUtils.isTablet(getSherlockActivity()) == true)
					callback = getParentFragment();
				else
					callback = this;

            // When this returns true the card opens immediately; otherwise opening is left to
            // onActivityResult with request code 42.
            if (PinManager.getInstance().verifyForFragment(callback, 42) == true)
            {
                openCardDetail();
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // This is the only item added, and its id 201 is matched in onContextItemSelected.
        menu.add(0, 201, 0, R.string.cc_delete_card);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean handled = true;

        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        // The adapter's row id is used as the index into getCardAt, so this relies on each row's
        // id being its position.
        int index = (int) info.id;

        // The card is set before the switch, so the later onPositiveClick and deleteSelectedCard
        // act on this card.
        selectedCard = ((CreditCardAdapter) listView.getAdapter()).getCardAt(index);
        switch (item.getItemId())
        {
        case 201:
            // Every "$" in the message is replaced with the card description. Dialog code 531
            // comes back through onPositiveClick.
            DialogHelper.showMessageWithFlagAndCode(getActivity(), getString(R.string.dialog_delete_card_title),
                    getString(R.string.dialog_delete_card_message).replace("$", selectedCard.getDescription()),
                    R.string.ok, R.string.cancel, 0, 0, true, 531);
            break;

        default:
            handled = super.onContextItemSelected(item);
            break;
        }

        return (handled);
    }

    /**
     * Opens the detail screen for the selected card.
     */
    /* package */final void openCardDetail()
    {
        // Called both directly after verification and from OpenCardTask; with no card selected it
        // does nothing.
        if (selectedCard != null)
        {
            Intent intent;
            if (DeviceUtils.isTablet(getActivity().getApplicationContext()) == false)
            {
                intent = new Intent(getActivity().getApplicationContext(), CreditCardDetailActivity.class);
            }

            else
            {
                intent = new Intent(getActivity().getApplicationContext(), CreditCardDetailTabletActivity.class);
            }

            // pass along a credit card for the details view to work with
            intent.putExtra("selectedKey", selectedCard.getKey());
            // The detail screen receives only the card's key under "selectedKey", not the card
            // object.
            startActivity(intent);
        }
    }

    private void deleteSelectedCard()
    {
        CreditCardManager manager = CreditCardManager.getInstance();
        // The PinManager session key is passed along with the card, and a new adapter then makes
        // the list re-read the store.
        if (selectedCard != null)
        {
            // delete the card
            manager.deleteCard(selectedCard, PinManager.getInstance().getSessionKey());
            // refresh the list
            listView.setAdapter(new CreditCardAdapter(getActivity().getApplicationContext(),
                    R.layout.credit_card_list_item));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the key is saved; onActivityCreated looks the card up again through
        // CreditCardManager.getCard.
        if (selectedCard != null)
        {
            outState.putString("ccSelectedKey", selectedCard.getKey());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // state restoration
        if ((savedInstanceState != null) && (savedInstanceState.containsKey("ccSelectedKey")))
        {
            String selectedKey = savedInstanceState.getString("ccSelectedKey");
            if (selectedKey != null)
            {
                // This restores the card that a pending verification result will act on after the
                // fragment is recreated.
                selectedCard = CreditCardManager.getInstance().getCard(selectedKey);
            }
        }
    }

    @Override
    public void onPositiveClick(int id, Bundle args)
    {
        // delete a card
        if (id == 531)
        {
			// The verification target is chosen the same way as when a card is tapped.
			Fragment callback;
			if (DeviceUtils.isTablet(getSherlockActivity()) == true)
				callback = getParentFragment();
			else
				callback = this;

            // When this returns false, deletion waits for request code 111 in onActivityResult.
            if (PinManager.getInstance().verifyForFragment(callback, 111) == true)
            {
                // delete a card flow
                deleteSelectedCard();
            }
        }
    }

    /**
     * Negative, neutral and cancel answers leave the card in place and take no action.
     */
    @Override
    public void onNegativeClick(int id, Bundle args)
    {
    }

    @Override
    public void onNeutralClick(int id, Bundle args)
    {
    }

    @Override
    public void onCancelled(int id, Bundle args)
    {
    }

	@Override
	public void setLoading(boolean loading)
	{
		// true shows the demo link built the same way as in onCreateView, and false hides it;
		// layouts without demoText ignore the call.
		TextView demoLinkButton = (TextView) getView().findViewById(R.id.demoText);
		if (demoLinkButton != null)
		{
			if (loading == true)
			{
				SpannableString demoLink = makeDemoLink(getString(R.string.see_demo));
				demoLinkButton.setMovementMethod(LinkMovementMethod.getInstance());
				demoLinkButton.setText(demoLink);
				demoLinkButton.setVisibility(View.VISIBLE);
			}

			else
				demoLinkButton.setVisibility(View.GONE);
		}
	}
}
