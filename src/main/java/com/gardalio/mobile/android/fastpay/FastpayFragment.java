/*
 * Lists the stored cards. When one is tapped, it verifies the PIN, fills the web page's form with
 * that card's contact, billing and address data, then replaces itself with a details fragment in
 * the parent's child stack. When verifyForFragment returns false, the flow continues only if
 * onActivityResult later receives request code 42 with RESULT_OK; AutofillRunnable then repeats
 * the autofill and details steps using selectedCard. The add button launches the phone or tablet
 * card-creation activity, and the right icon toggles Fastpay on the parent BrowserFragment.
 */
package com.gardalio.mobile.android.fastpay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.activity.CreditCardDetailActivity;
import com.gardalio.mobile.android.adapter.CreditCardAdapter;
import com.gardalio.mobile.android.bizdata.CreditCardSecureData;
import com.gardalio.mobile.android.interfaces.PageHost;
import com.gardalio.mobile.android.security.PinManager;
import com.gardalio.mobile.android.tablet.activity.CreditCardDetailTabletActivity;
import com.gardalio.mobile.android.tablet.fragment.FastpayCardDataFragment;
import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.mobile.android.util.DeviceUtils;
import com.gardalio.ui.view.ValidationException;
import com.gardalio.ui.view.WSSWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FastpayFragment extends ChildStackFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener{
    /**
     * Card chosen in onItemClick; it is package-visible so AutofillRunnable can read it after the
     * PIN check returns.
     */
    CreditCardSecureData selectedCard;

    public static final FastpayFragment newInstance() {
        return new FastpayFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View cardsView = inflater.inflate(R.layout.fastpay_card_list,null);
        ListView cardList = (ListView)cardsView.findViewById(R.id.list);
        CreditCardAdapter cardAdapter = new CreditCardAdapter(getActivity().getApplicationContext(), R.layout.fastpay_card_list_item);
        cardList.setAdapter(cardAdapter);

        // The empty view is shown in place of the list when the adapter has no cards.
        cardList.setEmptyView(cardsView.findViewById(android.R.id.empty));

        cardList.setOnItemClickListener(this);

        ImageView fastpayIcon = (ImageView)cardsView.findViewById(R.id.rightIcon);
        fastpayIcon.setOnClickListener(this);

        if(DeviceUtils.isTablet(getActivity().getApplicationContext()))
            cardsView.findViewById(R.id.border).setVisibility(View.VISIBLE);

        Button addCardButton = (Button)cardsView.findViewById(R.id.addCard);
        addCardButton.setOnClickListener(this);

        return cardsView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter is built on each resume, so the list reflects cards changed while the
        // fragment was paused. The subtitle then switches on whether the list is empty.
        ListView cardList = (ListView)getView().findViewById(R.id.list);
        CreditCardAdapter cardAdapter = new CreditCardAdapter(getActivity().getApplicationContext(), R.layout.fastpay_card_list_item);
        cardList.setAdapter(cardAdapter);

        TextView cardListSubtitle = (TextView)getView().findViewById(R.id.subtitle);
        if(cardList.getAdapter().getCount() <= 0)
            cardListSubtitle.setText(R.string.fastpay_alert_subtitle);
        else
            cardListSubtitle.setText(R.string.fastpay_header_subtitle);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CreditCardAdapter adapter = (CreditCardAdapter)parent.getAdapter();
        selectedCard = adapter.getCardAt(position);
        // A null card at the tapped position does nothing.
        if(selectedCard != null)
        {
            Fragment caller = getParentFragment();
            // On tablets the PIN request goes through the grandparent fragment when there is one,
            // and otherwise falls back to the parent.
            if(DeviceUtils.isTablet(getSherlockActivity())){
                caller = getParentFragment().getParentFragment();

                if(caller == null)
                    caller = getParentFragment();
            }

            // 42 is the request code matched in onActivityResult. A true result means the PIN is
            // already verified, so the autofill runs at once.
            if (PinManager.getInstance().verifyForFragment(caller, 42)) {
                autofill(selectedCard);
                showCardDetails();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flow continues only for a successful result with request code 42 while a card is
        // still selected.
        if(resultCode == android.app.Activity.RESULT_OK){
            switch(requestCode){
                case 42:
                {
                    if(selectedCard != null){
                        Handler handler = new Handler();
                        // Posts to a handler on the calling thread with a 50 ms delay instead of
                        // running the autofill inline.
                        handler.postDelayed(new AutofillRunnable(this), 50);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Tablets get FastpayCardDataFragment and phones get CardDetailsChooserFragment, both keyed by
     * selectedCard. This needs selectedCard to be non-null and the parent to be a
     * ChildStackFragment.
     */
    final void showCardDetails(){
        ChildStackFragment detailsFragment;
        String detailsTag;
        if(DeviceUtils.isTablet(getActivity().getApplicationContext())){
            detailsFragment = FastpayCardDataFragment.newInstance(selectedCard.getKey());
            detailsTag = "FastpayCardDataTag";
        }
        else{
            detailsFragment = CardDetailsChooserFragment.newInstance(selectedCard.getKey());
            detailsTag = "FastpayChooserTag";
        }

        ((ChildStackFragment)getParentFragment()).replaceChildFragment(this, detailsFragment, detailsTag);
    }

    /**
     * Does nothing when the host has no web view; a ValidationException from fillFields is logged
     * and not rethrown. The parameter shadows the field of the same name.
     */
    void autofill(CreditCardSecureData selectedCard)
    {
        PageHost pageHost = (PageHost)getActivity();

        WSSWebView webView = (WSSWebView)pageHost.getWebView();

        if(webView != null){
            // fillFields receives the four maps in the order buildFormData adds them: contact,
            // billing, shipping address, billing address.
            List<Map> formData = buildFormData(selectedCard);

            try {
                webView.fillFields(formData.get(0),
                        formData.get(1),
                        formData.get(2),
                        formData.get(3));
            } catch (ValidationException e) {
                AppLog.logError("Autofill error ", e);
            }
        }
    }

    //Build the nested hashtables required to populate a form in the web view
    private List<Map> buildFormData(CreditCardSecureData autofillCard)
    {
        List<Map> formData = new ArrayList<Map>();

        // Secure fields are revealed with the session key only while the maps are built, and are
        // hidden again just before returning.
        autofillCard.showAllSecureData(PinManager.getInstance().getSessionKey());

        Map<String, String> contactData = new HashMap<String, String>();
        contactData.put("email", autofillCard.getEmail());
        contactData.put("phone", autofillCard.getPhone());

        formData.add(contactData);

        Map<String, Object> billingData = new HashMap<String, Object>();
        // The card number and security code are converted to Strings from their secure data.
        billingData.put("cardNumber", new String(autofillCard.getCardNumber().getSecureData()));
        billingData.put("ccv", new String(autofillCard.getSecurityCode().getSecureData()));
        billingData.put("nameOnCard", autofillCard.getCardName());
        billingData.put("cardType", autofillCard.getTypeOfCard());
        // Expiration month and year are stored as Integers; for example, "07" becomes 7, and a
        // non-numeric value makes parseInt throw NumberFormatException.
        billingData.put("expireMonth", Integer.parseInt(autofillCard.getExpirationMonth()));
        billingData.put("expireYear", Integer.parseInt(autofillCard.getExpirationYear()));

        formData.add(billingData);

        // The shipping map uses the shipping address fields, while the billing address map below
        // uses the card's own address fields; both maps share the first and last name.
        Map<String, String> shippingAddressData = new HashMap<String, String>();
        shippingAddressData.put("firstName", autofillCard.getFirstName());
        shippingAddressData.put("lastName", autofillCard.getLastName());
        shippingAddressData.put("street", autofillCard.getShippingStreetAddress());
        shippingAddressData.put("city", autofillCard.getShippingCity());
        shippingAddressData.put("state", autofillCard.getShippingState());
        shippingAddressData.put("zip", autofillCard.getShippingZip());

        formData.add(shippingAddressData);

        Map<String, String> billingAddressData = new HashMap<String, String>();
        billingAddressData.put("firstName", autofillCard.getFirstName());
        billingAddressData.put("lastName", autofillCard.getLastName());
        billingAddressData.put("street", autofillCard.getStreetAddress());
        billingAddressData.put("city", autofillCard.getCity());
        billingAddressData.put("state", autofillCard.getState());
        billingAddressData.put("zip", autofillCard.getZip());

        formData.add(billingAddressData);

        autofillCard.hideAllSecureData(PinManager.getInstance().getSessionKey());

        return formData;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // Phones get CreditCardDetailActivity and tablets get CreditCardDetailTabletActivity.
            case R.id.addCard:
                Class nextActivity;
                if(!DeviceUtils.isTablet(getActivity().getApplicationContext())) {
                    nextActivity = CreditCardDetailActivity.class;
                }
                else {
                    nextActivity = CreditCardDetailTabletActivity.class;
                }
                Intent cardCreationIntent = new Intent(getActivity().getApplicationContext(), nextActivity);
                startActivity(cardCreationIntent);
                break;
            // Relies on the parent being a BrowserFragment; the cast fails otherwise.
            case R.id.rightIcon:
                ((BrowserFragment)getParentFragment()).toggleFastpay();
                break;
        }
    }

    @Override
    protected String getTrackingName() {
        return "Fastpay List";
    }

    /**
     * Dialog callbacks required by the parent class; all four are ignored.
     */
    @Override
    public void onPositiveClick(int dialogId, Bundle arguments) {
        // Nothing to do
    }

    @Override
    public void onNegativeClick(int dialogId, Bundle arguments) {
        // Nothing to do
    }

    @Override
    public void onNeutralClick(int dialogId, Bundle arguments) {
        // Nothing to do
    }

    @Override
    public void onCancelled(int dialogId, Bundle arguments) {
        // Nothing to do
    }
}
